/*
 * Stand-in for the Facebook SDK's app-event constants: the parameter names the app puts in event
 * bundles, and the event name the AppEventsLogger stand-in records for activateApp.
 */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
