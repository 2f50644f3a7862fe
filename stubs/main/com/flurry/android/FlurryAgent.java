package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Flurry analytics, which can't be had here: sessions are only logged.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {}

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init");
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended");
    }
}
