/*
 * Process-wide singleton that tracks the signed-in flag and refreshes the server list.
 * setLoggedIn(false) starts a thread that fetches the list from the "server_list_url" preference.
 * Only a successful, parsable response is cached, and only that sets loggedIn back to true. The
 * result is posted to EventBus from that background thread as an Integer.
 */
package com.garrezo.vpn.utils;

import app.prefs.AppPrefs;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Signing in fetches the server list from the backend and caches it under "server_data_key".
 * Posts Integer 1 when the list was stored, 2 when the fetch failed.
 */
public class UserStateManager {
    private static UserStateManager instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * volatile because the fetch thread writes it while other threads read it.
     */
    public volatile boolean loggedIn;

    public static synchronized UserStateManager getInstance() {
        if (instance == null) {
            instance = new UserStateManager();
        }
        return instance;
    }

    /**
     * false signs in again on a background thread.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        // setLoggedIn(true) only sets the flag and fetches nothing.
        if (!loggedIn) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(fetchServerList() ? 1 : 2);
                }
            }).start();
        }
    }

    private boolean fetchServerList() {
        try {
            Request request = new Request.Builder()
                    .url(AppPrefs.getString("server_list_url", "https://config.example/servers"))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                String body = response.body().string();
                // Both checks must pass: an error status or a body that parseServerGroups rejects
                // leaves the cached list as it was.
                if (response.isSuccessful() && AppUtils.parseServerGroups(body) != null) {
                    AppPrefs.putString("server_data_key", body);
                    loggedIn = true;
                    return true;
                }
            }
        } catch (Exception e) {
            // Network errors, a null body or any other exception make the fetch report failure
            // (2).
            e.printStackTrace();
        }
        return false;
    }
}
