/*
 * Stand-in for the Adjust attribution SDK's start-up configuration (an attribution service, not
 * rebuilt). It only keeps what it is given, for Adjust and a caller to read.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    private final Context context;
    private final String appToken;
    private final String environment;
    private LogLevel logLevel;

    public AdjustConfig(Context aContext, String aAppToken, String aEnvironment) {
        this.context = aContext;
        this.appToken = aAppToken;
        this.environment = aEnvironment;
    }

    public void setLogLevel(LogLevel aLogLevel) {
        this.logLevel = aLogLevel;
    }

    public Context getContext() {
        return context;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    /** The level set with setLogLevel, or null. */
    public LogLevel getLogLevel() {
        return logLevel;
    }
}
