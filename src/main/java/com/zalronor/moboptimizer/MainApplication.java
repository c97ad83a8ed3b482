package com.zalronor.moboptimizer;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MainApplication extends Application {

    private static MainApplication instance;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The application context, for helpers that are handed no Context.
     */
    public static Context getContext() {
        return instance;
    }

    /**
     * The app's one analytics tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getPackageName());
        }
        return mTracker;
    }
}
