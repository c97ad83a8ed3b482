/*
 * Stand-in for the analytics SDK's GoogleAnalytics: one instance per process holding a local
 * queue of hits. It reaches no server: dispatching writes each hit to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> queue = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Logs every queued hit (tag "GAv4") and empties the queue. */
    public void dispatchLocalHits() {
        List<Map<String, String>> hits;
        synchronized (queue) {
            hits = new ArrayList<>(queue);
            queue.clear();
        }
        for (Map<String, String> hit : hits)
            Log.i("GAv4", "Dispatching hit: " + hit);
    }

    void enqueue(Map<String, String> hit) {
        synchronized (queue) {
            queue.add(hit);
        }
    }
}
