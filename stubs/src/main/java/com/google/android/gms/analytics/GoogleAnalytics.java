package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, which can't be had here: it hands out trackers that drop their
 * hits. Only the members the app calls.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
    }

    /**
     * The config resource is ignored, unlike the library, which reads the tracker's settings from
     * it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
