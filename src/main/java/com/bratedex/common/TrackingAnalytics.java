/*
 * Sends events to Firebase Analytics through a singleton that must first be initialized with a
 * context. logEvent tags every event with site "production" before sending it.
 */
package com.bratedex.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackingAnalytics {
    private FirebaseAnalytics mFirebaseAnalytics;
    private static TrackingAnalytics instance = null;
    public static TrackingAnalytics getInstance() {
        if (instance == null) {
            instance = new TrackingAnalytics();
        }
        return instance;
    }
    private TrackingAnalytics() {

    }
    /**
     * Until this runs, logEvent only writes to the debug log and sends nothing.
     */
    public void initAnalytics(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String eventName, Bundle params) {
        Log.e("TrackingAnalytics", "eventName " + eventName);
        // Events whose name fails Utils.validateString are also dropped.
        if (mFirebaseAnalytics != null && Utils.validateString(eventName)) {
            if (params == null) {
                params = new Bundle();
            }
            // The caller's Bundle is modified in place, so the "site" entry remains in it after
            // the call.
            params.putString("site", "production");
            Log.e("TrackingAnalytics", params.toString());

            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }
}
