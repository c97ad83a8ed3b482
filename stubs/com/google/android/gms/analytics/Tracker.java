/*
 * Stand-in for the analytics SDK's Tracker: stamps each hit with the tracking id and the current
 * screen name and queues it in its GoogleAnalytics instance.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Queues a copy of the hit with "&tid" (tracking id) and "&cd" (screen name) added. */
    public void send(Map<String, String> hit) {
        Map<String, String> stamped = new LinkedHashMap<>(hit);
        stamped.put("&tid", trackingId);
        if (screenName != null)
            stamped.put("&cd", screenName);
        analytics.enqueue(stamped);
    }
}
