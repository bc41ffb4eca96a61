package app.prefs;

import android.app.Application;

public class AppPrefs {
    public static Application application;

    public static void putString(String str, String str2) {
        application.getSharedPreferences("vpn_preference", 0).edit().putString(str, str2).commit();
    }

    public static String getString(String str, String str2) {
        return application.getSharedPreferences("vpn_preference", 0).getString(str, str2);
    }

    public static void putInt(String str, int i) {
        application.getSharedPreferences("vpn_preference", 0).edit().putInt(str, i).commit();
    }

    public static int getInt(String str, int i) {
        return application.getSharedPreferences("vpn_preference", 0).getInt(str, i);
    }

    public static void putBoolean(String str, boolean z) {
        application.getSharedPreferences("vpn_preference", 0).edit().putBoolean(str, z).commit();
    }

    public static boolean getBoolean(String str, boolean z) {
        return application.getSharedPreferences("vpn_preference", 0).getBoolean(str, z);
    }

    public static void putLong(String str, long j) {
        application.getSharedPreferences("vpn_preference", 0).edit().putLong(str, j).commit();
    }

    public static long getLong(String str, long j) {
        return application.getSharedPreferences("vpn_preference", 0).getLong(str, j);
    }

    public static void setAdCanBack(boolean z) {
        putBoolean("ad_can_back", z);
    }

    public static boolean isAdCanBack() {
        return getBoolean("ad_can_back", true);
    }

    public static void setSplashId(String str) {
        putString("splash_id", str);
    }

    public static String getSplashId() {
        return getString("splash_id", "YOUR_SPLASH_AD_UNIT_ID");
    }

    public static int getInitAppCount() {
        return getInt("init_app_count", 0);
    }

    public static void setInitAppCount(int i) {
        putInt("init_app_count", i);
    }

    public static int getAdClickCount() {
        return getInt("ad_click_count", 5);
    }

    public static void setAdClickCount(int i) {
        putInt("ad_click_count", i);
    }

    public static int getAdClickCountCurrent() {
        return getInt("ad_click_count_current", 0);
    }

    public static void setAdClickCountCurrent(int i) {
        putInt("ad_click_count_current", i);
    }

    public static void setRetryCount(int i) {
        putInt("retry_count", i);
    }

    public static int getRetryCount() {
        return getInt("retry_count", 10);
    }

    public static void setAdmobId(String str) {
        putString("admob_id", str);
    }

    public static String getAdmobId() {
        return getString("admob_id", "YOUR_ADMOB_APP_ID");
    }

    public static void setDisconnectedInId(String str) {
        putString("disconnected_in_id", str);
    }

    public static String getDisconnectedInId() {
        return getString("disconnected_in_id", "YOUR_DISCONNECTED_AD_UNIT_ID");
    }

    public static void setConnectedInId(String str) {
        putString("connected_in_id", str);
    }

    public static String getConnectedInId() {
        return getString("connected_in_id", "YOUR_CONNECTED_AD_UNIT_ID");
    }

    public static void setReliveInId(String str) {
        putString("relive_in_id", str);
    }

    public static String getReliveInId() {
        return getString("relive_in_id", "YOUR_RELIVE_AD_UNIT_ID");
    }

    public static void setHomeAdId(String str) {
        putString("home_ad_id", str);
    }

    public static String getHomeAdId() {
        return getString("home_ad_id", "YOUR_HOME_AD_UNIT_ID");
    }

    public static void setConPageBackAdId(String str) {
        putString("con_page_back_ad_id", str);
    }

    public static String getConPageBackAdId() {
        return getString("con_page_back_ad_id", "YOUR_CON_PAGE_BACK_AD_UNIT_ID");
    }

    public static void setConPageAdId(String str) {
        putString("con_page_ad_id", str);
    }

    public static String getConPageAdId() {
        return getString("con_page_ad_id", "YOUR_CON_PAGE_AD_UNIT_ID");
    }

    public static int getNativeAdLayout() {
        return getInt("native_ad_layout", 1);
    }

    public static void setNativeAdLayout(int i) {
        putInt("native_ad_layout", i);
    }

    public static void setChinaIp(boolean z) {
        putBoolean("china_ip", z);
    }

    public static boolean isChinaIp() {
        return getBoolean("china_ip", false);
    }

    public static void setAdClearTime(long j) {
        putLong("ad_clear_time", j);
    }

    public static long getAdClearTime() {
        return getLong("ad_clear_time", 0);
    }

    public static void setAdShowCount(int i) {
        putInt("ad_show_count", i);
    }

    public static int getAdShowCount() {
        return getInt("ad_show_count", 10);
    }

    public static void setAdShowCountCurrent(int i) {
        putInt("ad_show_count_current", i);
    }

    public static int getAdShowCountCurrent() {
        return getInt("ad_show_count_current", 0);
    }

    public static void setSplashAdWaitTime(int i) {
        putInt("splash_ad_wait_time", i);
    }

    public static int getSplashAdWaitTime() {
        return getInt("splash_ad_wait_time", 8500);
    }

    public static void setSkipAdTime(int i) {
        putInt("skip_ad_time", i);
    }

    public static int getSkipAdTime() {
        return getInt("skip_ad_time", 4);
    }

    public static void setConnectWaitTime(int i) {
        putInt("connect_wait_time", i);
    }

    public static int getConnectWaitTime() {
        return getInt("connect_wait_time", 25);
    }

    public static void setConnectedAdWaitTime(int i) {
        putInt("connected_ad_wait_time", i);
    }

    public static int getConnectedAdWaitTime() {
        return getInt("connected_ad_wait_time", 15000);
    }

    public static boolean isAllowProxySelf() {
        return getBoolean("allow_proxy_self", true);
    }

    public static void setAllowProxySelf(boolean z) {
        putBoolean("allow_proxy_self", z);
    }
}
