/*
 * Static helpers used across the app: dp conversion, package version lookup, a network check,
 * parsing the cached server list, opening the store page and a device summary. parseServerGroups
 * turns a JSON object with "free" and "premium" arrays into ServerGroups, reading each element as
 * a ServerBean, and returns null rather than throwing. Helpers with no Context argument use
 * BaseApplication.getContext().
 */
package com.garrezo.vpn.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.prefs.AppPrefs;

import com.garrezo.vpn.base.BaseApplication;
import com.garrezo.vpn.bean.ServerBean;
import com.garrezo.vpn.bean.ServerGroups;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Multiplies by the display density with no rounding: 8 dp at density 2.0 gives 16.0 px.
     */
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Null when the package manager does not know this package; the two getters below turn that
     * into "" and 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * The cloud config's chinaIp flag.
     */
    public static boolean isRegionRestricted() {
        return AppPrefs.isChinaIp();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Null when the text is empty or not a server list with both groups.
     */
    public static ServerGroups parseServerGroups(String json) {
        // Empty or null text returns null before any JSON is parsed.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Free is parsed before premium. A missing or non-array "free" or "premium", or a
            // failure while reading any element, throws JSONException and so gives null.
            return new ServerGroups(parseServers(object.getJSONArray("free")), parseServers(object.getJSONArray("premium")));
        } catch (JSONException e) {
            return null;
        }
    }

    private static List<ServerBean> parseServers(JSONArray array) throws JSONException {
        List<ServerBean> servers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            servers.add(new ServerBean(array.getJSONObject(i)));
        }
        return servers;
    }

    public static void rateApp() {
        Context context = BaseApplication.getContext();
        // Store URI for this app's own package. FLAG_ACTIVITY_NEW_TASK is there because the
        // context may not be an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the URI, nothing opens and the error is only printed.
            e.printStackTrace();
        }
    }

    public static String getDeviceInfo() {
        // Model, SDK level and version name joined by commas, for example "ModelA,33,1.0"; the
        // version part is empty when unknown.
        return Build.MODEL + "," + Build.VERSION.SDK_INT + "," + getVersionName(BaseApplication.getContext());
    }
}
