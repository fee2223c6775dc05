/*
 * Stand-in for the Facebook SDK's entry point (a sign-in / analytics service, not rebuilt). It keeps
 * the application context it is initialized with and the two switches it is given; nothing is sent
 * anywhere.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sApplicationContext;
    private static boolean sAutoLogAppEventsEnabled = true;
    private static boolean sDebugEnabled;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        sApplicationContext = app != null ? app : context;
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        sAutoLogAppEventsEnabled = enabled;
    }

    /** Throws FacebookException before sdkInitialize, as the SDK does. */
    public static synchronized Context getApplicationContext() {
        if (sApplicationContext == null) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        return sApplicationContext;
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }
}
