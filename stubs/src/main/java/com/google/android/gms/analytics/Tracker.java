package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker (see GoogleAnalytics): hits are built and dropped.
 */
public class Tracker {

    public void setScreenName(String screenName) {
    }

    /**
     * This drops the hit, unlike the library.
     */
    public void send(Map<String, String> hit) {
    }
}
