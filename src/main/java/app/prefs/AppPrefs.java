/*
 * Static key-value settings store backed by one private SharedPreferences file named
 * "vpn_preference". The generic put and get helpers open that file on every call. The named
 * accessors below wrap those helpers with a fixed key and a default, which is returned while the
 * key has never been written. The static application field must be assigned before any method
 * runs, because every helper dereferences it.
 */
package app.prefs;

import android.app.Application;
import android.content.Context;

public class AppPrefs {
    /**
     * Supplies the context for every read and write; while it is null, each method throws
     * NullPointerException.
     */
    public static Application application;

    /**
     * Every put ends in commit(), which writes to disk synchronously on the calling thread, so the
     * caller blocks until the write finishes; the returned success flag is ignored.
     */
    public static void putString(String key, String value) {
        application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Getters return defaultValue only when the key is absent; a key stored earlier under a
     * different type makes SharedPreferences throw ClassCastException.
     */
    public static String getString(String key, String defaultValue) {
        return application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static long getLong(String key, long defaultValue) {
        return application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void setAdCanBack(boolean canBack) {
        putBoolean("ad_can_back", canBack);
    }

    public static boolean isAdCanBack() {
        // Reads true until false has been stored.
        return getBoolean("ad_can_back", true);
    }

    public static void setSplashId(String id) {
        putString("splash_id", id);
    }

    public static String getSplashId() {
        // Falls back to a fixed string when no id is stored, so a missing key never yields null;
        // the other id getters below work the same way.
        return getString("splash_id", "YOUR_SPLASH_AD_UNIT_ID");
    }

    public static int getInitAppCount() {
        return getInt("init_app_count", 0);
    }

    public static void setInitAppCount(int count) {
        putInt("init_app_count", count);
    }

    /**
     * This key and ad_click_count_current are independent ints with defaults 5 and 0; nothing in
     * this class links or compares them.
     */
    public static int getAdClickCount() {
        return getInt("ad_click_count", 5);
    }

    public static void setAdClickCount(int count) {
        putInt("ad_click_count", count);
    }

    public static int getAdClickCountCurrent() {
        return getInt("ad_click_count_current", 0);
    }

    public static void setAdClickCountCurrent(int count) {
        putInt("ad_click_count_current", count);
    }

    public static void setRetryCount(int count) {
        putInt("retry_count", count);
    }

    public static int getRetryCount() {
        // Defaults to 10 when never set.
        return getInt("retry_count", 10);
    }

    public static void setAdmobId(String id) {
        putString("admob_id", id);
    }

    public static String getAdmobId() {
        return getString("admob_id", "YOUR_ADMOB_APP_ID");
    }

    public static void setDisconnectedInId(String id) {
        putString("disconnected_in_id", id);
    }

    public static String getDisconnectedInId() {
        return getString("disconnected_in_id", "YOUR_DISCONNECTED_AD_UNIT_ID");
    }

    public static void setConnectedInId(String id) {
        putString("connected_in_id", id);
    }

    public static String getConnectedInId() {
        return getString("connected_in_id", "YOUR_CONNECTED_AD_UNIT_ID");
    }

    public static void setReliveInId(String id) {
        putString("relive_in_id", id);
    }

    public static String getReliveInId() {
        return getString("relive_in_id", "YOUR_RELIVE_AD_UNIT_ID");
    }

    public static void setHomeAdId(String id) {
        putString("home_ad_id", id);
    }

    public static String getHomeAdId() {
        return getString("home_ad_id", "YOUR_HOME_AD_UNIT_ID");
    }

    public static void setConPageBackAdId(String id) {
        putString("con_page_back_ad_id", id);
    }

    public static String getConPageBackAdId() {
        return getString("con_page_back_ad_id", "YOUR_CON_PAGE_BACK_AD_UNIT_ID");
    }

    public static void setConPageAdId(String id) {
        putString("con_page_ad_id", id);
    }

    public static String getConPageAdId() {
        return getString("con_page_ad_id", "YOUR_CON_PAGE_AD_UNIT_ID");
    }

    public static int getNativeAdLayout() {
        // Defaults to 1 when never set.
        return getInt("native_ad_layout", 1);
    }

    public static void setNativeAdLayout(int layout) {
        putInt("native_ad_layout", layout);
    }

    public static void setChinaIp(boolean chinaIp) {
        putBoolean("china_ip", chinaIp);
    }

    public static boolean isChinaIp() {
        return getBoolean("china_ip", false);
    }

    public static void setAdClearTime(long time) {
        putLong("ad_clear_time", time);
    }

    /**
     * Stored with putLong, so the full 64-bit range round-trips; it reads 0 until first set.
     */
    public static long getAdClearTime() {
        return getLong("ad_clear_time", 0);
    }

    public static void setAdShowCount(int count) {
        putInt("ad_show_count", count);
    }

    public static int getAdShowCount() {
        // Defaults to 10, while the paired current counter below starts at 0.
        return getInt("ad_show_count", 10);
    }

    public static void setAdShowCountCurrent(int count) {
        putInt("ad_show_count_current", count);
    }

    public static int getAdShowCountCurrent() {
        return getInt("ad_show_count_current", 0);
    }

    public static void setSplashAdWaitTime(int millis) {
        putInt("splash_ad_wait_time", millis);
    }

    public static int getSplashAdWaitTime() {
        // Defaults differ in scale: 8500 here and 15000 for the connected wait, against 4 and 25
        // for the skip and connect times, in line with the parameter names millis and seconds.
        return getInt("splash_ad_wait_time", 8500);
    }

    public static void setSkipAdTime(int seconds) {
        putInt("skip_ad_time", seconds);
    }

    public static int getSkipAdTime() {
        return getInt("skip_ad_time", 4);
    }

    public static void setConnectWaitTime(int seconds) {
        putInt("connect_wait_time", seconds);
    }

    public static int getConnectWaitTime() {
        return getInt("connect_wait_time", 25);
    }

    public static void setConnectedAdWaitTime(int millis) {
        putInt("connected_ad_wait_time", millis);
    }

    public static int getConnectedAdWaitTime() {
        return getInt("connected_ad_wait_time", 15000);
    }

    public static boolean isAllowProxySelf() {
        // Defaults to true until false is stored.
        return getBoolean("allow_proxy_self", true);
    }

    public static void setAllowProxySelf(boolean allow) {
        putBoolean("allow_proxy_self", allow);
    }
}
