/*
 * Robolectric tests of the connect-result screen: its star rating row and the ads shown around a
 * connect. yellowStars counts the score stars whose drawable came from the yellow resource. next
 * takes one intent off the application's queue of started activities, so successive calls see
 * successive starts and null once the queue is empty. The second test turns every ad placement on
 * in AppPrefs, connects from HomeActivity, and follows the interstitial, the con-page ad, the back
 * ad on finish and the overlay ad.
 */
package com.garrezo.vpn.activity;

import static com.garrezo.vpn.activity.AdsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.core.common.ads.ConPageAdManager;
import app.prefs.AppPrefs;

import com.google.android.gms.ads.AdActivity;
import com.unlimited.vpn.proxy.chame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectResultActivityTest {
    /**
     * STARS[i] must be the star whose click lights i + 1 stars; the rating loop relies on this
     * order.
     */
    private static final int[] STARS = {R.id.iv_score1, R.id.iv_score2, R.id.iv_score3, R.id.iv_score4, R.id.iv_score5};

    private static int yellowStars(ConnectResultActivity screen) {
        int n = 0;
        for (int id : STARS) {
            ImageView star = screen.findViewById(id);
            // Robolectric records the resource a drawable was created from, so a star counts only
            // when that resource is exactly the yellow one.
            n += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.vpn_star_yellow ? 1 : 0;
        }
        return n;
    }

    private static Intent next() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void starCascadeAndRating() {
        ActivityController<ConnectResultActivity> controller = Robolectric.buildActivity(ConnectResultActivity.class).create();
        ConnectResultActivity screen = controller.get();
        assertEquals(1, yellowStars(screen));
        controller.start().postCreate(null).resume().visible();
        // After create alone one star is yellow; once resumed, 2 s of looper time lets the cascade
        // run to its end with none lit.
        idle(2000);
        assertEquals(0, yellowStars(screen));
        // Stars one to four each show a toast, and the count grows by one per click because it is
        // not reset inside the test.
        for (int i = 0; i < 4; i++) {
            screen.findViewById(STARS[i]).performClick();
            assertEquals(i + 1, yellowStars(screen));
            assertEquals(i + 1, ShadowToast.shownToastCount());
        }
        // The fifth star shows no toast, so the count stays 4; it stores the fivestar flag and
        // opens the store listing with ACTION_VIEW.
        screen.findViewById(R.id.iv_score5).performClick();
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(AppPrefs.getBoolean("fivestar", false));
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.unlimited.vpn.proxy.chame", store.getDataString());
    }

    @Test
    public void connectedInterstitialOverlayConPageAndBackAd() {
        AppPrefs.putBoolean("free_trail_new_user", true);
        AppPrefs.putBoolean("CONNECTED_ENABLE", true);
        AppPrefs.setConnectedInId("[\"\",\"connected-1\"]");
        AppPrefs.putBoolean("con_page_enable", true);
        AppPrefs.setConPageAdId("con-1");
        AppPrefs.putBoolean("con_page_back_enable", true);
        AppPrefs.setConPageBackAdId("[\"back-1\"]");
        AppPrefs.putBoolean("disconnected_enable", true);
        AppPrefs.setDisconnectedInId("[\"disconnect-1\"]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Loading the con-page ad before connecting lets the result screen place it at once, which
        // gives its layout one child.
        ConPageAdManager.getInstance().load(null);
        home.onConnect(true);
        idle(0);

        ConnectResultActivity screen = Robolectric.buildActivity(ConnectResultActivity.class, next()).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.rate_layout).getVisibility());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.con_page_ad_layout)).getChildCount());
        Intent interstitial = next();
        assertEquals(AdActivity.class.getName(), interstitial.getComponent().getClassName());
        idle(2000);
        assertEquals(0, yellowStars(screen));
        // Clicking the first child of the ad's content closes the interstitial, and the screen
        // then lights one star.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, interstitial).setup().get();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(1, yellowStars(screen));

        // Finishing twice queues only one back interstitial and records only one shown ad.
        screen.finish();
        screen.finish();
        assertEquals(AdActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
        assertEquals(1, AppPrefs.getAdShowCountCurrent());

        // A new result screen built without the connect intent shows the overlay ad; its
        // call-to-action click is counted and skip hides it.
        screen = Robolectric.buildActivity(ConnectResultActivity.class).setup().get();
        View overlay = screen.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.findViewById(R.id.ad_call_to_action).performClick();
        assertEquals(1, AppPrefs.getAdClickCountCurrent());
        overlay.findViewById(R.id.skip_ad).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
