package com.app.saud.blogpress.utils;

import android.content.Context;
import android.util.Log;

// no analytics service is reachable here: each hit goes to the Android log
public class AnalyticsHelper {

    private static final String TAG = "Analytics";

    public static void trackScreen(Context context, String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
