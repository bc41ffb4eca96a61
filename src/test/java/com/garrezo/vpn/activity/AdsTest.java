/*
 * Robolectric tests of the ad flows and analytics. They cover the splash ad and its skip
 * countdown, the minimum stay before home, the show and click limits, the analytics log format,
 * and the home banner with the ad shown on return. Each test sets AppPrefs flags and ad ids before
 * building an activity, which reads them when created. idle() moves the main looper's simulated
 * clock, and logs() counts "FirebaseAnalytics" log lines that contain a given text.
 */
package com.garrezo.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prefs.AppPrefs;

import com.garrezo.vpn.utils.AnalyticsLogger;
import com.garrezo.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.AdView;
import com.unlimited.vpn.proxy.chame.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int logs(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void splashAdWithCountdownOrHomeAfterMinimumStay() {
        AppPrefs.putBoolean("SPLASH_ENABLE", true);
        AppPrefs.putBoolean("free_trail_new_user", true);
        // With only the second id set, the splash ad still shows.
        AppPrefs.setSplashId("[\"\",\"splash-2\"]");
        GuidePolicyActivity splash = Robolectric.buildActivity(GuidePolicyActivity.class).setup().get();
        idle(0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_layout).getVisibility());
        TextView skip = splash.findViewById(R.id.skip_ad);
        // The countdown starts at 4 with skip disabled. 4000 ms later it reads Skip and nothing
        // has started, so home waits for the tap.
        assertEquals("Skip 4", skip.getText().toString());
        assertFalse(skip.isEnabled());
        idle(4000);
        assertEquals("Skip", skip.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        skip.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With both ids empty no ad shows, and home opens between 2900 and 3100 ms after launch.
        AppPrefs.setSplashId("[\"\",\"\"]");
        splash = Robolectric.buildActivity(GuidePolicyActivity.class).setup().get();
        idle(2900);
        assertEquals(View.GONE, splash.findViewById(R.id.ad_layout).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adLimitReportsOnceAndAnalyticsReachTheLog() {
        // With show and click counts both set to 1, one show crosses the limit. After the current
        // show count is reset to 0, one click crosses it too.
        AppPrefs.setAdShowCount(1);
        AppPrefs.setAdClickCount(1);
        assertTrue(NativeAdHelper.isWithinAdLimit());
        NativeAdHelper.incrementShowCount();
        assertFalse(NativeAdHelper.isWithinAdLimit());
        AppPrefs.setAdShowCountCurrent(0);
        NativeAdHelper.incrementClickCount();
        assertFalse(NativeAdHelper.isWithinAdLimit());
        // abnormal_user is logged once, although the limit was crossed twice.
        assertEquals(1, logs("abnormal_user Bundle[{"));

        AnalyticsLogger.logEvent("connect", "server", "Germany");
        AnalyticsLogger.logEvent("rate", new Bundle());
        // Both the key/value form and the Bundle form log as the event name followed by the
        // Bundle's text.
        assertEquals(1, logs("connect Bundle[{server=Germany}]"));
        assertEquals(1, logs("rate Bundle[{}]"));
    }

    @Test
    public void homeBannerAndReliveAdOnReturn() {
        AppPrefs.putBoolean("free_trail_new_user", true);
        AppPrefs.putBoolean("home_enable", true);
        AppPrefs.setHomeAdId("home-1");
        AppPrefs.putBoolean("RELIVE_ENABLE", true);
        AppPrefs.setReliveInId("[\"relive-1\"]");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(0);
        ViewGroup banner = home.get().findViewById(R.id.home_ad_layout);
        // Once the looper has run, the banner container holds a single AdView.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Stopping and restarting the activity counts as the return that shows the overlay ad.
        home.pause().stop();
        home.restart().resume();
        View overlay = home.get().findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A click on skip after 2500 ms hides the overlay.
        idle(2500);
        overlay.findViewById(R.id.skip_ad).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
