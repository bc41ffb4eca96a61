/*
 * Robolectric tests of the launch screen and HomeActivity: the guide's delayed start of home, free
 * trial routing, the connect checks for network and region, the order the back key works in,
 * update dialogs on resume, the policy pages, the traffic-polling timers and the server sheet.
 * Before each test the cached server list is read from stubs/backend/servers.json and every static
 * VpnManager is cleared. The helpers drive the paused main looper by hand: idle advances its
 * clock, settle steps the drawer, and waitForToast waits for work that finishes off the main
 * thread.
 */
package com.garrezo.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.prefs.AppPrefs;

import com.garrezo.vpn.adapter.ServerViewPagerAdapter;
import com.garrezo.vpn.LocalApplication;
import com.garrezo.vpn.bean.ServerBean;
import com.garrezo.vpn.utils.UserStateManager;
import com.garrezo.vpn.utils.VpnManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.unlimited.vpn.proxy.chame.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Before
    public void cachedServersAndNoVpnState() throws Exception {
        AppPrefs.putString("server_data_key", new String(Files.readAllBytes(Paths.get("stubs/backend/servers.json"))));
        // With this flag true HomeActivity opens no free trial screen; the first test sets it
        // false to see that screen start.
        AppPrefs.putBoolean("free_trail_new_user", true);
        for (Field f : VpnManager.class.getDeclaredFields()) {
            // Matches only static fields whose declared type is exactly VpnManager and nulls them,
            // so the next getInstance builds a new manager.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == VpnManager.class) {
                f.setAccessible(true);
                f.set(null, null); // a fresh VpnManager, as in a new process
            }
        }
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms, close to 1 s in all; each frame calls computeScroll, which
        // continues the drawer's settling, and then runs the looper.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            idle(16);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        // Reads the message view of the latest dialog; a dialog without one ends in a
        // NullPointerException here.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The latest activity started. */
    private static String started(Activity a) {
        // Takes the next intent from the activity's queue of started activities; an empty queue
        // ends in a NullPointerException.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void back(Activity a) {
        // Calls onKeyDown directly, so the activity's own back handling runs without dispatch
        // through the window.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void waitForToast(int id) throws InterruptedException {
        String want = RuntimeEnvironment.getApplication().getString(id);
        // Up to 250 rounds of 20 ms real sleep, about 5 s, each running the main looper so that
        // results posted from other threads arrive; on timeout the assert after the loop reports
        // the last toast.
        for (int i = 0; i < 250 && !want.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(want, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchScreenOpensHomeAfter3sAndNewUserGetsTheFreeTrial() {
        AppPrefs.putBoolean("free_trail_new_user", false);
        Activity guide = Robolectric.setupActivity(GuidePolicyActivity.class);
        // Nothing has started at 2.9 s and home has started by 3.1 s, so the guide's delay lies
        // between those two times.
        idle(2900);
        assertNull(shadowOf(guide).getNextStartedActivity());
        idle(200);
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // A home built from the guide's intent, with the flag false, starts FreeTrailActivity
        // first.
        assertEquals(FreeTrailActivity.class.getName(), started(Robolectric.buildActivity(HomeActivity.class, home).setup().get()));

        AppPrefs.putBoolean("free_trail_new_user", true);
        assertNull(shadowOf(Robolectric.setupActivity(HomeActivity.class)).getNextStartedActivity());
    }

    @Test
    public void connectChecksRegionAndNetworkAndBackClosesDrawerThenSheetThenMovesTaskBack() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ConnectivityManager cm = (ConnectivityManager) home.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the connect click shows the network error dialog; the saved
        // network info is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.connect_view).performClick();
        assertEquals(home.getString(R.string.dialog_network_error), dialogText());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A China IP flag with in_china false gives the region warning in place of a connect.
        AppPrefs.setChinaIp(true);
        AppPrefs.putBoolean("in_china", false);
        home.findViewById(R.id.connect_view).performClick();
        assertEquals(home.getString(R.string.dialog_region_warning), dialogText());

        BottomSheetBehavior sheet = BottomSheetBehavior.from(home.findViewById(R.id.bottom_sheet));
        DrawerLayout drawer = home.findViewById(R.id.main_drawer);
        // The connection group opens the server sheet, and the setting button opens the drawer at
        // its end edge.
        home.findViewById(R.id.main_conn_group).performClick();
        idle(2000);
        home.findViewById(R.id.setting).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // Back closes the drawer first and leaves the sheet expanded; the second press collapses
        // the sheet, and only the third moves the task back without finishing.
        back(home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        back(home);
        idle(2000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        back(home);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void updateDialogOnResumeAndDrawerLinksOpenPolicyAndTerms() {
        // A remote version of 2 with is_force set shows the update message on resume, in a dialog
        // that cannot be cancelled.
        AppPrefs.putInt("remote_version", 2);
        AppPrefs.putBoolean("is_force", true);
        AppPrefs.putString("update_message", "Version 2 is out");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is out", dialogText());
        assertFalse(shadowOf(forced).isCancelable());
        // The positive button opens the store page for this package, and the forced dialog comes
        // back on the next resume as a new instance.
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        controller.pause().resume();
        assertNotSame(forced, ShadowDialog.getLatestDialog());

        AppPrefs.putBoolean("is_force", false);
        ShadowDialog.getLatestDialog().dismiss();
        ShadowSystemClock.advanceBy(Duration.ofDays(1)); // the clock starts near 0
        // When the update is not forced the dialog shows again once a day has passed; a resume
        // without more time shows no new one, so the latest dialog stays the same.
        controller.pause().resume();
        Dialog daily = ShadowDialog.getLatestDialog();
        assertTrue(daily.isShowing());
        daily.dismiss();
        controller.pause().resume();
        assertSame(daily, ShadowDialog.getLatestDialog());

        home.findViewById(R.id.privacy).performClick();
        // Both drawer links start PrivacyPolicyActivity, and the intent decides between the
        // privacy and the terms title and text.
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(home.getString(R.string.policy_tips), text(policy, R.id.policy_title));
        assertEquals(home.getString(R.string.privacy_text), text(policy, R.id.policy_text));
        home.findViewById(R.id.teams).performClick();
        Activity terms = Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(home.getString(R.string.team_services), text(terms, R.id.policy_title));
        assertEquals(home.getString(R.string.terms_text), text(terms, R.id.policy_text));
    }

    /** The polling timers' threads now alive that were not in earlier. */
    private static List<Thread> timerThreadsSince(List<Thread> earlier) {
        List<Thread> threads = new ArrayList<>();
        // java.util.Timer names its threads Timer-N by default, so the prefix finds them; threads
        // in earlier are left out.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && !earlier.contains(t)) {
                threads.add(t);
            }
        }
        return threads;
    }

    private static void assertEnded(List<Thread> threads) throws InterruptedException {
        for (Thread t : threads) {
            // Waits up to 2 s for each thread to end; a thread still alive fails the test with its
            // own name.
            t.join(2000);
            assertFalse(t.getName(), t.isAlive());
        }
    }

    @Test
    public void trafficPollingEndsItsTimersOnDisconnectAndDestroy() throws Exception {
        // Taken before the activity exists, so timers of code already running are not counted as
        // polling timers.
        List<Thread> earlier = timerThreadsSince(new ArrayList<>());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Two connects in a row may start more than one timer, and a single disconnect must end
        // all of them.
        home.onConnect(false);
        home.onConnect(false);
        List<Thread> polling = timerThreadsSince(earlier);
        assertFalse(polling.isEmpty());
        home.onDisconnected(false);
        assertEnded(polling);

        home.onConnect(false);
        polling = timerThreadsSince(earlier);
        // A fresh connect starts exactly one timer, and destroying the activity ends it.
        assertEquals(1, polling.size());
        controller.destroy();
        assertEnded(polling);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ServerBean) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        // performItemClick needs a row view, so one is built from the adapter; the position also
        // serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void sheetSignsInListsServersConnectsFreeOnesAndSendsPremiumToVip() throws Exception {
        // An empty cache and a signed-out user make HomeActivity sign in and fetch the server list
        // from the test backend.
        AppPrefs.putString("server_data_key", "");
        UserStateManager.getInstance().loggedIn = false;
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("PREMIUM", tabs.getTabAt(0).getText());
        assertEquals("FREE", tabs.getTabAt(1).getText());
        ServerViewPagerAdapter pages = (ServerViewPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter();
        ListView premium = (ListView) pages.views.get(0);
        ListView free = (ListView) pages.views.get(1);
        // an earlier test's sign-in may still report: the lists fill on this one's
        for (int i = 0; i < 250 && premium.getAdapter().getCount() == 0; i++) {
            idle(20);
            Thread.sleep(20);
        }
        // A successful fetch shows the refresh toast and splits the rows between the premium and
        // free lists.
        assertEquals(home.getString(R.string.refresh_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[United States, Japan]", names(premium).toString());
        assertEquals("[Germany, Singapore]", names(free).toString());

        BottomSheetBehavior sheet = BottomSheetBehavior.from(home.findViewById(R.id.bottom_sheet));
        home.findViewById(R.id.connect_view).performClick(); // no server chosen yet
        idle(2000);
        // With no server chosen, connect only expands the sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // Tapping the first free row chooses it, collapses the sheet and asks for the VPN
        // permission; a cancelled answer shows the permission dialog.
        tap(free, 0);
        idle(2000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals("Germany", text(home, R.id.main_conn_region_name));
        IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, ask.requestCode);
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.dialog_vpn_permission), dialogText());

        tap(free, 1); // VIP-only free server
        assertEquals(VipActivity.class.getName(), started(home));
        // A premium row also sends the signed-out user to VipActivity.
        tap(premium, 0);
        assertEquals(VipActivity.class.getName(), started(home));

        // a sign-in whose answer is no server list: failure, nothing stored
        AppPrefs.putString("server_list_url", LocalApplication.backend.url("/cloud"));
        AppPrefs.putString("server_data_key", "");
        UserStateManager.getInstance().loggedIn = false;
        Robolectric.setupActivity(HomeActivity.class);
        // The fetch ends off the main thread, so the test polls for the failure toast.
        waitForToast(R.string.refresh_failed);
        assertEquals("", AppPrefs.getString("server_data_key", ""));
    }
}
