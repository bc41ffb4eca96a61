// Stand-in for Firebase Analytics (com.google.firebase.analytics, not served by any registry).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Writes each event to the log. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle bundle) {
        // Only logs, while the real SDK queues events for upload.
        Log.i("FirebaseAnalytics", name + " " + bundle);
    }
}
