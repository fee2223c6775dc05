/*
 * Stand-in for the Facebook SDK's AppEventsLogger (an analytics service, not rebuilt). Nothing is
 * sent anywhere: every event is appended to LOGGED_EVENTS, where a caller (a test) can read what
 * tracking handed to Facebook and clear it. activateApp records an EVENT_NAME_ACTIVATED_APP event.
 * Like the SDK, activateApp and newLogger need FacebookSdk.sdkInitialize first.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    /** One logged event; valueToSum is null when the event was logged without a value. */
    public static final class LoggedEvent {
        public final String eventName;
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String eventName, Double valueToSum, Bundle parameters) {
            this.eventName = eventName;
            this.valueToSum = valueToSum;
            // A copy, so later changes to the caller's bundle do not alter what was logged.
            this.parameters = parameters == null ? null : new Bundle(parameters);
        }
    }

    public static final List<LoggedEvent> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        FacebookSdk.getApplicationContext();
        LOGGED_EVENTS.add(new LoggedEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, null));
    }

    public static AppEventsLogger newLogger(Context context) {
        FacebookSdk.getApplicationContext();
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        LOGGED_EVENTS.add(new LoggedEvent(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        LOGGED_EVENTS.add(new LoggedEvent(eventName, valueToSum, parameters));
    }
}
