package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, which can't be had here: its trackers log the screen views.
 */
public final class GoogleAnalytics {

    private GoogleAnalytics() {}

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
