/*
 * Downloads a JSON configuration on a new background thread from the URL stored under
 * cloud_config_url and copies its fields into AppPrefs, each with a default used when the field is
 * absent. The request is retried once on a non-success status or an I/O error, and each final
 * outcome is logged as a requestcloud event. Parsing happens on the same thread, so the prefs
 * change some time after fetchCloudConfig returns, and the caller gets no notification.
 */
package com.garrezo.vpn.utils;

import android.text.TextUtils;

import app.prefs.AppPrefs;
import com.garrezo.vpn.base.BaseApplication;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudConfigManager {

    /**
     * Each call starts a separate thread with its own retry counter, so concurrent calls are not
     * coordinated.
     */
    public void fetchCloudConfig() {
        // 开线程
        Thread thread = new Thread() {


            // Shared by both failure paths, so there are two attempts in total whichever way the
            // first one fails.
            private int retryCount;


            /**
             * 请求配置 , 可能需要重试
             * @param url
             */
            private void requestConfig(String url) {
                OkHttpClient client = new OkHttpClient();
                Headers headers = new Headers.Builder()
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(url);

                builder.headers(headers);

                Request request = builder.build();
                try {
                    // This call blocks, and Android rejects network I/O on the main thread, so it
                    // must stay on this worker thread.
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // On success the body is read fully into a string. A body that fails to
                        // parse still logs true, because applyConfig swallows its exceptions.
                        String string = response.body().string();
                        applyConfig(string);
                        // 成功走
                        AnalyticsLogger.logEvent("requestcloud", "mix",
                                                 AppUtils.getDeviceInfo() + ",null,true");
                    } else {
                        response.close();
                        // The retry re-reads the URL pref rather than reusing url, so it hits the
                        // same address unless the pref changed in between.
                        if (retryCount < 1) {
                            // 重试
                            retryCount++;
                            // Recursive call with retryCount now 1, so a second failure falls to
                            // the else branch and logs false.
                            requestConfig(AppPrefs.getString("cloud_config_url", "https://config.example/cloud"));
                        } else {
                            AnalyticsLogger.logEvent("requestcloud", "mix",
                                                     AppUtils.getDeviceInfo() + ",null,false");
                        }
                    }
                } catch (IOException e) {
                    // An IOException such as a timeout takes the same single-retry path as a bad
                    // status.
                    e.printStackTrace();
                    if (retryCount < 1) {
                        // 重试
                        retryCount++;
                        requestConfig(AppPrefs.getString("cloud_config_url", "https://config.example/cloud"));
                    } else {
                        AnalyticsLogger.logEvent("requestcloud", "mix",
                                                 AppUtils.getDeviceInfo() + ",null,false");
                    }
                }
            }

            @Override
            public void run() {
                super.run();
                // The built-in URL is used when the pref is unset.
                requestConfig(AppPrefs.getString("cloud_config_url", "https://config.example/cloud"));
            }
        };
        thread.start();
    }

    // 在线参数的解析
    private void applyConfig(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject object = new JSONObject(s);
                // Defaults differ by key: a config missing inChina writes true, while missing
                // ad-enable flags write false.
                AppPrefs.putBoolean("in_china", object.optBoolean("inChina", true));
                AppPrefs.putBoolean("is_force", object.optBoolean("force", false));
                AppPrefs.putString("update_message", object.optString("updateMessage", ""));
                // Defaults to the installed version code, so an absent remoteVersion stores the
                // app's own version.
                AppPrefs.putInt("remote_version", object.optInt("remoteVersion", AppUtils.getVersionCode(BaseApplication.getContext())));
                AppPrefs.putString("update_url", object.optString("updateUrl", BaseApplication.getContext().getPackageName()));

                AppPrefs.setRetryCount(object.optInt("retryCount", 10));
                AppPrefs.setConnectWaitTime(object.optInt("connectWaitTime", 25));
                AppPrefs.setSkipAdTime(object.optInt("skipAdTime", 4));
                AppPrefs.setSplashAdWaitTime(object.optInt("splashAdWaitTimeNew", 8500));
                AppPrefs.setConnectedAdWaitTime(object.optInt("connectedAdWaitTimeNew", 15000));
                AppPrefs.setNativeAdLayout(object.optInt("nativeAdLayout", 1));
                AppPrefs.setAdShowCount(object.optInt("adShowCount", 10));
                AppPrefs.setAdClickCount(object.optInt("adClickCount", 5));
                AppPrefs.putBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", object.optBoolean("splashAdShowTimer", false));
                // When admobId is missing, the built-in default is stored. AdManager passes this
                // pref to MobileAds.initialize only on first use, so a later config does not
                // affect an existing instance.
                AppPrefs.setAdmobId(object.optString("admobId", "ca-app-pub-0000000000000000~0000000000"));

                // Id lists are stored as their JSON text and only when present, so a missing array
                // keeps whatever an earlier config stored.
                JSONArray array = object.optJSONArray("splashIds");
                if (array != null) {
                    AppPrefs.setSplashId(array.toString());
                }
                array = object.optJSONArray("reliveIds");
                if (array != null) {
                    AppPrefs.setReliveInId(array.toString());
                }
                array = object.optJSONArray("connectedIds");

                if (array != null) {
                    AppPrefs.setConnectedInId(array.toString());
                }
                //查询connectpage的BackId
                array = object.optJSONArray("conPageBackIds");
                if (array != null) {
                    AppPrefs.setConPageBackAdId(array.toString());
                }
                //查询connectpage的ID
                array = object.optJSONArray("conPageIds");
                if (array != null) {
                    //AppPrefs 存入广告ID
                    AppPrefs.setConPageAdId(array.toString());
                }
                array = object.optJSONArray("disConnectInIds");
                if (array != null) {
                    AppPrefs.setDisconnectedInId(array.toString());
                }
                // Unlike the arrays, homeId is a single string and is always overwritten, falling
                // back to the built-in id.
                AppPrefs.setHomeAdId(
                        object.optString("homeId", "ca-app-pub-0000000000000000/0000000000"));
                AppPrefs.setAdCanBack(object.optBoolean("adCanBack", true));
                AppPrefs.setAllowProxySelf(object.optBoolean("allowProxySelf", true));
                AppPrefs.putBoolean("SPLASH_ENABLE", object.optBoolean("splashAdEnableNew", false));
                AppPrefs.putBoolean("CONNECTED_ENABLE", object.optBoolean("connectedAdEnableNew", false));
                // RELIVE_ENABLE gates the ReliveEvent that ActivityTracker posts.
                AppPrefs.putBoolean("RELIVE_ENABLE", object.optBoolean("reliveAdEnableNew", false));
                AppPrefs.putBoolean("con_page_back_enable", object.optBoolean("conPageBackAdEnableNew", false));
                AppPrefs.putBoolean("con_page_enable", object.optBoolean("conPageAdEnableNew", false));
                AppPrefs.putBoolean("home_enable", object.optBoolean("homeAdEnableNew", false));
                AppPrefs.putBoolean("disconnected_enable", object.optBoolean("disConnectedAdEnableNew", false));
                AppPrefs.setChinaIp(object.optBoolean("chinaIp", false));
                AppPrefs.putBoolean("ad_can_back_splash", object.optBoolean("adCanBackSplash", true));
                AppPrefs.putBoolean("AD_CAN_BACK_HOTSTAR", object.optBoolean("adCanBackHotStart", true));
                AppPrefs.putBoolean("AD_CAN_BACK_DISCON", object.optBoolean("adCanBackDiscon", true));
                //hotstart广告内差动画
                AppPrefs.putBoolean("HOTSTART_NATIVE_AD_SHOW_TIMER_NEW", object.optBoolean("hotStartAdShowTimerNew", false));
                //discon广告内差动画
                AppPrefs.putBoolean("DISCON_NATIVE_AD_SHOW_TIMER_NEW", object.optBoolean("disConAdShowTimerNew", false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
