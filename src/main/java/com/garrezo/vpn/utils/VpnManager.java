/*
 * Process-wide singleton that links the UI to LocalVpnService. connect(VpnParams) records the
 * server and asks the listener to connect. connect(Activity) gets the VPN permission or calls
 * startVpn(), which marks the session as connecting and starts the service. The service reports
 * back through onVpnConnected() and onVpnStopped(). These change connecting and connected on the
 * main thread, through post(), before telling the single registered listener.
 */
package com.garrezo.vpn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import app.prefs.AppPrefs;

import com.garrezo.vpn.base.BaseApplication;
import com.garrezo.vpn.bean.ServerBean;
import com.garrezo.vpn.bean.ServerGroups;
import com.garrezo.vpn.tunnel.LocalVpnService;

import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.data.VpnProfile;

/**
 * The chosen server and the state of the VPN session; the listener hears every change on the main
 * thread.
 */
public class VpnManager {
    private static VpnManager instance;
    /**
     * Only one listener is kept: setting another replaces it, and null silences every callback
     * while the state still changes.
     */
    private VpnStateListener listener;
    private VpnParams selectedServer;
    private boolean connecting;
    private boolean connected;

    public interface VpnStateListener {
        void onConnecting();

        void onConnect(boolean hasTraffic);

        void onDisconnected(boolean hasTraffic);

        void onStopped();

        void onConnectRequested();
    }

    public static synchronized VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    public void setStateListener(VpnStateListener listener) {
        this.listener = listener;
    }

    public VpnParams getSelectedServer() {
        return selectedServer;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** The profile of a server in the cached server list; null when the list has no such server. */
    public VpnProfile getProfile(int serverId) {
        // The cached JSON is parsed again on every call; when nothing is cached it reads as "" and
        // the method returns null.
        ServerGroups groups = AppUtils.parseServerGroups(AppPrefs.getString("server_data_key", ""));
        if (groups == null) {
            return null;
        }
        // Premium servers come first, so an id found in both groups resolves to the premium entry.
        List<ServerBean> servers = new ArrayList<>(groups.getPremiumServers());
        servers.addAll(groups.getFreeServers());
        for (ServerBean bean : servers) {
            if (bean.getId() == serverId) {
                // Only the name, icon and password are copied into the profile.
                VpnProfile profile = new VpnProfile();
                profile.setName(bean.getName());
                profile.setIcon(bean.getIcon());
                profile.setPassword(bean.getPassword());
                return profile;
            }
        }
        return null;
    }

    /** Remembers the chosen server, completed from its profile, and asks the listener to connect. */
    public void connect(VpnParams params) {
        // Values from the profile overwrite what params carried; with no profile, params is kept
        // as given.
        if (params.profile != null) {
            params.name = params.profile.getName();
            params.iconName = params.profile.getIcon();
            params.password = params.profile.getPassword();
        }
        selectedServer = params;
        // Without a listener the server is only stored and nothing starts.
        if (listener != null) {
            listener.onConnectRequested();
        }
    }

    /** Asks for the VPN permission (result 1002 comes back to the activity) or starts at once. */
    public void connect(Activity activity) {
        // VpnService.prepare returns null once the user has granted permission, and otherwise the
        // system consent intent.
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            // Nothing here receives the result; the activity has to act on request code 1002.
            activity.startActivityForResult(intent, 1002);
        } else {
            startVpn();
        }
    }

    public void startVpn() {
        // Set before the service starts, so ConnectView.reset() shows the connecting text
        // meanwhile.
        connecting = true;
        if (listener != null) {
            listener.onConnecting();
        }
        Context context = BaseApplication.getContext();
        context.startService(new Intent(context, LocalVpnService.class));
    }

    public void disconnect() {
        // The flags are left unchanged here; they clear when the service calls onVpnStopped().
        LocalVpnService.stopVpn();
    }

    /** From the VPN service: the session reached its server. */
    public void onVpnConnected() {
        post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                connected = true;
                if (listener != null) {
                    listener.onConnect(true);
                }
            }
        });
    }

    /** From the VPN service: a connected session ended, or the session never reached its server. */
    public void onVpnStopped(final boolean wasConnected, final boolean hasTraffic) {
        post(new Runnable() {
            @Override
            public void run() {
                // Both flags clear even when there is no listener, so a listener set later reads
                // the stopped state.
                connecting = false;
                connected = false;
                if (listener == null) {
                    return;
                }
                // onDisconnected is for a session that had connected; onStopped is for one that
                // never reached its server.
                if (wasConnected) {
                    listener.onDisconnected(hasTraffic);
                } else {
                    listener.onStopped();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        // A new Handler on the main looper each time. The runnable is queued, so even a call from
        // the main thread changes state only after post() returns.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
