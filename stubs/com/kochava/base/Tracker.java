/*
 * Stand-in for the Kochava attribution tracker (an attribution service, not rebuilt). Nothing is
 * sent anywhere: configure keeps the configuration and sendEvent keeps every event, in order, for a
 * caller to read. Events are accepted before configure too (TrackerApp sends one path unconfigured).
 */
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    /** The last configuration passed to configure, or null. */
    public static volatile Configuration configuration;
    /** Every event passed to sendEvent, oldest first. */
    public static final List<Event> sentEvents = Collections.synchronizedList(new ArrayList<Event>());

    private Tracker() {
    }

    public static void configure(Configuration aConfiguration) {
        if (aConfiguration == null) {
            return;
        }
        configuration = aConfiguration;
    }

    public static void sendEvent(Event aEvent) {
        if (aEvent == null) {
            return;
        }
        sentEvents.add(aEvent);
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid;
        private int logLevel;

        public Configuration(Context aContext) {
            this.context = aContext == null ? null : aContext.getApplicationContext();
        }

        public Configuration setAppGuid(String aAppGuid) {
            this.appGuid = aAppGuid;
            return this;
        }

        public Configuration setLogLevel(int aLogLevel) {
            this.logLevel = aLogLevel;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public String getAppGuid() {
            return appGuid;
        }

        public int getLogLevel() {
            return logLevel;
        }
    }

    public static final class Event {
        private final String eventName;
        private final Map<String, String> custom = new LinkedHashMap<>();
        private String name;
        private Double price;
        private String currency;

        public Event(String aEventName) {
            this.eventName = aEventName;
        }

        public Event addCustom(String aKey, String aValue) {
            custom.put(aKey, aValue);
            return this;
        }

        public Event setName(String aName) {
            this.name = aName;
            return this;
        }

        public Event setPrice(double aPrice) {
            this.price = aPrice;
            return this;
        }

        public Event setCurrency(String aCurrency) {
            this.currency = aCurrency;
            return this;
        }

        public String getEventName() {
            return eventName;
        }

        /** The custom values in the order they were added. */
        public Map<String, String> getCustom() {
            return Collections.unmodifiableMap(custom);
        }

        public String getName() {
            return name;
        }

        /** The price, or null if setPrice was never called. */
        public Double getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }
    }
}
