/*
 * Stand-in for the Adjust attribution SDK's entry point (an attribution service, not rebuilt).
 * Nothing is sent anywhere: it keeps the session state for a caller to read, that is the config it
 * was started with, whether the app is in the foreground (resumed) and how often it resumed and
 * paused.
 */
package com.adjust.sdk;

public final class Adjust {
    /** The config passed to onCreate, or null before it. */
    public static volatile AdjustConfig config;
    /** true between onResume and the next onPause. */
    public static volatile boolean resumed;
    public static volatile int resumeCount;
    public static volatile int pauseCount;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig aConfig) {
        config = aConfig;
    }

    public static synchronized void onResume() {
        resumed = true;
        resumeCount++;
    }

    public static synchronized void onPause() {
        resumed = false;
        pauseCount++;
    }
}
