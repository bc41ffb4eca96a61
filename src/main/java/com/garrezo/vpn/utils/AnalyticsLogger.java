/*
 * Sends Firebase Analytics events through the application context, either with a prebuilt bundle
 * or with at most one string parameter.
 */
package com.garrezo.vpn.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.garrezo.vpn.base.BaseApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    public static void logEvent(String eventType, String key, String value) {
        Bundle bundle = new Bundle();
        // If the key or value is null or empty, the event is still logged, just with an empty
        // bundle.
        if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value))) {
            bundle.putString(key, value);
        }
        FirebaseAnalytics.getInstance(BaseApplication.getContext()).logEvent(eventType, bundle);
    }

    public static void logEvent(String eventType, Bundle bundle){
        FirebaseAnalytics.getInstance(BaseApplication.getContext()).logEvent(eventType, bundle);
    }
}
