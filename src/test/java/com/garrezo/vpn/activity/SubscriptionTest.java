/*
 * Robolectric tests of the subscription screens, run against BillingStore, which the tests fill
 * with product details and purchases. Each test starts with an empty store that holds the monthly
 * product with an introductory price. A launch or a tap idles the main looper afterwards so that
 * billing results reach the views. A tap that finds a purchase in the store completes it: it
 * writes vip_id, vip_time, auto_renewal and is_3_day to AppPrefs and starts VipSuccessActivity,
 * whose date depends on those values.
 */
package com.garrezo.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.prefs.AppPrefs;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.garrezo.vpn.base.BaseApplication;
import com.unlimited.vpn.proxy.chame.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    @Before
    public void emptyStore() throws Exception {
        BillingStore.clear();
        BillingStore.addSkuDetails(new SkuDetails("{productId:month_0617,price:'$6',price_amount_micros:6000000,introductoryPrice:'$1'}"));
    }

    private static <T extends Activity> T launch(Class<T> type) {
        // setup runs create through resume, and the idle afterwards applies the billing answers
        // posted to the main looper.
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarted(Activity activity, Class<?> type) {
        assertEquals(type.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Purchase purchase(String sku, boolean renew) throws Exception {
        // The purchaseTime set here is the value the tests later expect in vip_time.
        return new Purchase("{productId:" + sku + ",purchaseTime:1700000000000,purchaseState:1,autoRenewing:" + renew + ",purchaseToken:t}");
    }

    @Test
    public void appStartEndsLapsedSubscription() {
        AppPrefs.putBoolean("is_vip", true);
        // The application is built by hand and given Robolectric's base context through the
        // protected attachBaseContext, so its onCreate runs against the test's preferences.
        BaseApplication app = new BaseApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        // With no purchase in the store, start-up clears a stored is_vip.
        assertFalse(AppPrefs.getBoolean("is_vip", true));
    }

    @Test
    public void vipScreenPricesCancelAndPurchases() throws Exception {
        BillingStore.addSkuDetails(new SkuDetails("{productId:year_0617,price:'$48',price_amount_micros:48000000}"));
        BillingStore.addSkuDetails(new SkuDetails("{productId:year_1month_0617,price:'$4'}"));
        AppPrefs.putBoolean("is_vip", true);
        VipActivity vip = launch(VipActivity.class);
        // no purchase and no history at the store: not vip, trial wording
        assertFalse(AppPrefs.getBoolean("is_vip", true));
        assertFalse(AppPrefs.getBoolean("has_trail", true));
        assertEquals("3-day free trial", text(vip, R.id.month_title_1));
        assertEquals("Then $6 / month", text(vip, R.id.month_title_2));
        assertEquals("$1", text(vip, R.id.month_price));
        assertEquals("Save 66%", text(vip, R.id.year_title_1));
        assertEquals("$4 / month, billed yearly", text(vip, R.id.year_title_2));
        assertEquals("$48", text(vip, R.id.year_price));

        // the stand-in's own answer: cancelled
        tap(vip, R.id.month_layout);
        // With no purchase queued the screen starts nothing and stays open.
        assertNull(shadowOf(vip).getNextStartedActivity());
        assertFalse(vip.isFinishing());

        // A queued auto-renewing month purchase completes: the success screen starts, and the
        // purchase's sku, time and renewal flag are stored; is_3_day is set because there was no
        // earlier purchase.
        BillingStore.addPurchase(purchase("month_0617", true));
        tap(vip, R.id.month_layout);
        assertStarted(vip, VipSuccessActivity.class);
        assertTrue(vip.isFinishing());
        assertTrue(AppPrefs.getBoolean("is_vip", false));
        assertEquals("month_0617", AppPrefs.getString("vip_id", ""));
        assertEquals(1700000000000L, AppPrefs.getLong("vip_time", 0));
        assertTrue(AppPrefs.getBoolean("auto_renewal", false));
        assertTrue(AppPrefs.getBoolean("is_3_day", false));

        // the month purchase is now in the history: renewal wording, no 3 days on the next purchase
        vip = launch(VipActivity.class);
        // has_trail is now true, so the month shows its full price and the renewal wording.
        assertTrue(AppPrefs.getBoolean("has_trail", false));
        assertEquals("Automatically renew", text(vip, R.id.month_title_1));
        assertEquals("$6 / month", text(vip, R.id.month_title_2));
        assertEquals("$6", text(vip, R.id.month_price));
        // A non-renewing year purchase stores auto_renewal false and, with history present, no
        // three-day period.
        BillingStore.addPurchase(purchase("year_0617", false));
        tap(vip, R.id.year_layout);
        assertStarted(vip, VipSuccessActivity.class);
        assertEquals("year_0617", AppPrefs.getString("vip_id", ""));
        assertFalse(AppPrefs.getBoolean("auto_renewal", true));
        assertFalse(AppPrefs.getBoolean("is_3_day", true));
    }

    @Test
    public void freeTrailScreenPriceLinksAndPurchase() throws Exception {
        BillingStore.clear();
        // The store is replaced by a month product with freeTrialPeriod P3D, an ISO 8601 period of
        // three days, which the trial screen's texts show.
        BillingStore.addSkuDetails(new SkuDetails("{productId:month_0617,price:'$6',freeTrialPeriod:P3D}"));
        FreeTrailActivity trial = launch(FreeTrailActivity.class);
        assertEquals("Then $6 / month, cancel anytime", text(trial, R.id.price));
        assertEquals("TRY FREE 3-DAY TRIAL", text(trial, R.id.enjoy_text));

        TextView privacy = trial.findViewById(R.id.privacy);
        // The privacy text carries clickable spans in order: the first opens the policy page with
        // no type extra, and the second opens it with type 2.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        links[0].onClick(privacy);
        Intent intent = shadowOf(trial).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("type"));
        links[1].onClick(privacy);
        intent = shadowOf(trial).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", 0));

        // With nothing queued the purchase does not complete and the screen stays open; with a
        // purchase queued it starts the success screen and finishes.
        tap(trial, R.id.enjoy);
        assertFalse(trial.isFinishing());
        BillingStore.addPurchase(purchase("month_0617", true));
        tap(trial, R.id.enjoy);
        assertStarted(trial, VipSuccessActivity.class);
        assertTrue(trial.isFinishing());
    }

    @Test
    public void successScreenShowsExpiryDate() {
        // Calendar.getInstance uses the default time zone and keeps the current seconds; only the
        // day shown matters here.
        Calendar start = Calendar.getInstance();
        start.set(2025, Calendar.JANUARY, 15, 12, 0);
        AppPrefs.putLong("vip_time", start.getTimeInMillis());
        AppPrefs.putString("vip_id", "month_0617");
        // A month purchase ends one month after vip_time, or three days after it when is_3_day is
        // set; a year purchase ends one year after, even with is_3_day still set.
        assertEquals("02 / 15 / 2025", text(launch(VipSuccessActivity.class), R.id.date));
        AppPrefs.putBoolean("is_3_day", true);
        assertEquals("01 / 18 / 2025", text(launch(VipSuccessActivity.class), R.id.date));
        AppPrefs.putString("vip_id", "year_0617");
        assertEquals("01 / 15 / 2026", text(launch(VipSuccessActivity.class), R.id.date));
    }
}
