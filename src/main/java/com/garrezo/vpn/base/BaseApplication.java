/*
 * Sets up the process-wide objects in onCreate, in order: the static instance used as the app
 * context, AppPrefs' application reference, activity tracking, billing, the ad manager, and then a
 * cloud config fetch. The static accessors return null until onCreate has run.
 */
package com.garrezo.vpn.base;

import android.app.Application;
import android.content.Context;

import app.prefs.AppPrefs;

import com.garrezo.vpn.utils.ActivityTracker;
import com.garrezo.vpn.utils.AdManager;
import com.garrezo.vpn.utils.BillingManager;
import com.garrezo.vpn.utils.CloudConfigManager;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    public ActivityTracker activityTracker = new ActivityTracker();
    private BillingManager billingManager;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // The application itself serves as the context, for example for the interstitials in
        // InterstitialSlot.
        return instance;
    }

    public BillingManager getBillingManager() {
        // Creates one lazily only when asked before onCreate has built it.
        if (billingManager == null) {
            billingManager = new BillingManager(this);
        }
        return billingManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before the ad manager and the cloud config fetch below are started.
        AppPrefs.application = this;
        registerActivityLifecycleCallbacks(activityTracker);
        billingManager = new BillingManager(this);
        AdManager.getInstance();
        new CloudConfigManager().fetchCloudConfig();
    }
}
