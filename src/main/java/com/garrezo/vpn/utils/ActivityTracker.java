/*
 * Counts started activities to keep a static foreground flag. It posts a ReliveEvent when the home
 * activity starts while no other activity was started, RELIVE_ENABLE is on, and the last activity
 * to stop before going to background was not the ad activity.
 */
package com.garrezo.vpn.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.prefs.AppPrefs;

import org.greenrobot.eventbus.EventBus;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static boolean inForeground = false;

    private int startedActivityCount = 0;

    private boolean adActivityShowing;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {


    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!inForeground) {
            inForeground = true;
        }
        // A count of zero or below means nothing was started before this activity, so this is a
        // cold start or a return from background.
        if (startedActivityCount <= 0
                && "com.garrezo.vpn.activity.HomeActivity".equals(activity.getClass().getName())
                && AppPrefs.getBoolean("RELIVE_ENABLE", false)) {
            // 回到前台了
            if (!adActivityShowing) {
                EventBus.getDefault().post(new ReliveEvent());
            }
        }
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        // Only the final stop sets adActivityShowing, so a return caused by closing an ad posts no
        // ReliveEvent.
        if (startedActivityCount <= 0) {
            inForeground = false;
            // 如果是广告 则不做统计
            if ("com.google.android.gms.ads.AdActivity".equals(activity.getClass().getName())) {
                // 就是开了广告
                adActivityShowing = true;
            } else {
                adActivityShowing = false;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
