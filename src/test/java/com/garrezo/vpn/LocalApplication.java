/*
 * Sets up test process state before BaseApplication.onCreate() runs: a shared BackendServer, a
 * reset EventBus default, an empty BillingStore, and AppPrefs pointed at this app with the two
 * backend URLs. AppPrefs.application is set before any AppPrefs write, and the URLs are stored
 * before super.onCreate().
 */
package com.garrezo.vpn;

import app.prefs.AppPrefs;
import backend.BackendServer;

import com.android.billingclient.api.BillingStore;
import com.garrezo.vpn.base.BaseApplication;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * The app for tests (robolectric.properties): BaseApplication with its backend URLs on the stand-in on
 * 127.0.0.1, the config one on a missing page so that no config lands mid-test. Each test's app
 * starts, as a new process would, with a new EventBus: no subscribers or deliveries from an earlier one,
 * and with the billing stand-in's store empty.
 */
public class LocalApplication extends BaseApplication {
    /**
     * Static, so one server serves every app instance created in this JVM.
     */
    public static BackendServer backend;

    @Override
    public void onCreate() {
        try {
            if (backend == null) {
                backend = BackendServer.start(0);
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // Clearing the static defaultInstance makes the next EventBus.getDefault() build a new
            // bus.
            bus.set(null, null);
        } catch (Exception e) {
            // A failure to start the server or to reach the field stops app creation.
            throw new RuntimeException(e);
        }
        BillingStore.clear();
        AppPrefs.application = this;
        AppPrefs.putString("cloud_config_url", backend.url("/none"));
        AppPrefs.putString("server_list_url", backend.url("/servers"));
        super.onCreate();
    }
}
