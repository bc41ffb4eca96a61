package com.garrezo.vpn.utils;

import android.text.TextUtils;

import app.prefs.AppPrefs;
import com.garrezo.vpn.base.BaseApplication;

import g.a0;
import g.c0;
import g.q;
import g.x;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudConfigManager {

    public void fetchCloudConfig() {
        // 开线程
        Thread thread = new Thread() {


            private int retryCount;


            /**
             * 请求配置 , 可能需要重试
             * @param url
             */
            private void requestConfig(String url) {
                x client = new x();
                q headers = new q.a_2()
                        .a();
                a0.a_2 builder = new a0.a_2();
                builder.b(url);

                builder.a(headers);

                a0 request = builder.a();
                try {
                    c0 response = client.a(request).l();
                    if (response.p()) {
                        String string = response.a().n();
                        applyConfig(string);
                        // 成功走
                        AnalyticsLogger.logEvent("requestcloud", "mix",
                                                 AppUtils.getDeviceInfo() + ",null,true");
                    } else {
                        if (retryCount < 1) {
                            // 重试
                            retryCount++;
                            requestConfig("https://config.example/cloud");
                        } else {
                            AnalyticsLogger.logEvent("requestcloud", "mix",
                                                     AppUtils.getDeviceInfo() + ",null,false");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (retryCount < 1) {
                        // 重试
                        retryCount++;
                        requestConfig("https://config.example/cloud");
                    } else {
                        AnalyticsLogger.logEvent("requestcloud", "mix",
                                                 AppUtils.getDeviceInfo() + ",null,false");
                    }
                }
            }

            @Override
            public void run() {
                super.run();
                requestConfig("https://config.example/cloud");
            }
        };
        thread.start();
    }

    // 在线参数的解析
    private void applyConfig(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject object = new JSONObject(s);
                AppPrefs.putBoolean2("in_china", object.optBoolean("inChina", true));
                AppPrefs.putBoolean2("is_force", object.optBoolean("force", false));
                AppPrefs.putString2("update_message", object.optString("updateMessage", ""));
                AppPrefs.putInt2("remote_version", object.optInt("remoteVersion", AppUtils.getVersionCode(BaseApplication.getContext())));
                AppPrefs.putString2("update_url", object.optString("updateUrl", BaseApplication.getContext().getPackageName()));

                AppPrefs.setRetryCount(object.optInt("retryCount", 10));
                AppPrefs.setConnectWaitTime(object.optInt("connectWaitTime", 25));
                AppPrefs.setSkipAdTime(object.optInt("skipAdTime", 4));
                AppPrefs.setSplashAdWaitTime(object.optInt("splashAdWaitTimeNew", 8500));
                AppPrefs.setConnectedAdWaitTime(object.optInt("connectedAdWaitTimeNew", 15000));
                AppPrefs.setNativeAdLayout(object.optInt("nativeAdLayout", 1));
                AppPrefs.setAdShowCount(object.optInt("adShowCount", 10));
                AppPrefs.setAdClickCount(object.optInt("adClickCount", 5));
                AppPrefs.putBoolean2("SPLASH_NATIVE_AD_SHOW_TIMER", object.optBoolean("splashAdShowTimer", false));
                AppPrefs.setAdmobId(object.optString("admobId", "ca-app-pub-0000000000000000~0000000000"));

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
                AppPrefs.setHomeAdId(
                        object.optString("homeId", "ca-app-pub-0000000000000000/0000000000"));
                AppPrefs.setAdCanBack(object.optBoolean("adCanBack", true));
                AppPrefs.setAllowProxySelf(object.optBoolean("allowProxySelf", true));
                AppPrefs.putBoolean2("SPLASH_ENABLE", object.optBoolean("splashAdEnableNew", false));
                AppPrefs.putBoolean2("CONNECTED_ENABLE", object.optBoolean("connectedAdEnableNew", false));
                AppPrefs.putBoolean2("RELIVE_ENABLE", object.optBoolean("reliveAdEnableNew", false));
                AppPrefs.putBoolean2("con_page_back_enable", object.optBoolean("conPageBackAdEnableNew", false));
                AppPrefs.putBoolean2("con_page_enable", object.optBoolean("conPageAdEnableNew", false));
                AppPrefs.putBoolean2("home_enable", object.optBoolean("homeAdEnableNew", false));
                AppPrefs.putBoolean2("disconnected_enable", object.optBoolean("disConnectedAdEnableNew", false));
                AppPrefs.setChinaIp(object.optBoolean("chinaIp", false));
                AppPrefs.putBoolean2("ad_can_back_splash", object.optBoolean("adCanBackSplash", true));
                AppPrefs.putBoolean2("AD_CAN_BACK_HOTSTAR", object.optBoolean("adCanBackHotStart", true));
                AppPrefs.putBoolean2("AD_CAN_BACK_DISCON", object.optBoolean("adCanBackDiscon", true));
                //hotstart广告内差动画
                AppPrefs.putBoolean2("HOTSTART_NATIVE_AD_SHOW_TIMER_NEW", object.optBoolean("hotStartAdShowTimerNew", false));
                //discon广告内差动画
                AppPrefs.putBoolean2("DISCON_NATIVE_AD_SHOW_TIMER_NEW", object.optBoolean("disConAdShowTimerNew", false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
