/*
 * Each start command quietly ends any earlier session and builds a new one on a worker thread. The
 * worker parses the chosen server, starts a LocalProxy, establishes the VPN interface, and then
 * probes the server directly before reporting success to VpnManager. The proxy, interface and
 * connected flag are shared between threads, so they are written under the service's lock and torn
 * down only in endSession. A session reports its end at most once, and only if it had connected.
 */
package com.garrezo.vpn.tunnel;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ProxyInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.prefs.AppInfo;
import app.prefs.AppPrefs;
import app.prefs.ProxyAppList;

import com.garrezo.vpn.tunnel.shadowsocks.CryptFactory;
import com.garrezo.vpn.tunnel.shadowsocks.ShadowsocksConfig;
import com.garrezo.vpn.utils.VpnManager;
import com.garrezo.vpn.utils.VpnParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The VPN session for the server chosen in VpnManager: the interface hands apps the local proxy,
 * which relays to the server. Started by VpnManager.startVpn, ended by stopVpn or by the system.
 */
public class LocalVpnService extends VpnService {
    private static final String TAG = "LocalVpnService";
    /**
     * Set while the service runs, so the static stopVpn can reach it; null after onDestroy.
     */
    private static LocalVpnService instance;
    private ParcelFileDescriptor vpnInterface;
    private LocalProxy proxy;
    private boolean connected;

    public static void stopVpn() {
        LocalVpnService service = instance;
        if (service != null) {
            // Reports the end before stopSelf. The onDestroy that follows calls endSession again,
            // but connected is already false by then, so VpnManager is told once.
            service.endSession(true);
            service.stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        // A new start while a session is live ends that session without a report; only the new
        // session's outcome is reported.
        endSession(false);
        // The server is read on the calling thread, so the selection at start time is the one
        // used.
        final VpnParams params = VpnManager.getInstance().getSelectedServer();
        // establish and the probe connect both block, so the session is built off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSession(params);
            }
        }, TAG).start();
        // The system does not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        endSession(true);
        instance = null;
        super.onDestroy();
    }

    // Reports connected once the server is reached within the connect wait time, else stopped.
    private void startSession(VpnParams params) {
        try {
            // host holds a host and a port, split at the last colon: "h:8388" gives h and 8388.
            // Without a colon, substring throws, and the catch below treats that as a failed
            // connect.
            int colon = params.host.lastIndexOf(':');
            ShadowsocksConfig config = new ShadowsocksConfig(new InetSocketAddress(params.host.substring(0, colon),
                    Integer.parseInt(params.host.substring(colon + 1))), params.cipherMethod, params.password);
            // An unknown cipher is refused here, before anything starts.
            CryptFactory.get(config.cipherMethod, config.password);
            LocalProxy localProxy = new LocalProxy(this, config);
            // Published under the lock, so an endSession on another thread sees and stops this
            // proxy.
            synchronized (this) {
                proxy = localProxy;
            }
            Builder builder = new Builder();
            builder.setSession(params.name);
            // Gives the interface one address with a 32-bit prefix; this builder adds no routes.
            builder.addAddress("10.0.0.2", 32);
            // Apps in ProxyAppList's selectedApps are excluded from the VPN. One that is not
            // installed is logged and skipped instead of failing the session.
            for (AppInfo app : ProxyAppList.getInstance(this).selectedApps) {
                disallow(builder, app.getPackageName());
            }
            // The app's own traffic is excluded unless the setting allows proxying it.
            if (!AppPrefs.isAllowProxySelf()) {
                disallow(builder, getPackageName());
            }
            // setHttpProxy exists only from Android 10 (API 29); on older versions the proxy runs
            // but is not announced to the interface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setHttpProxy(ProxyInfo.buildDirectProxy("127.0.0.1", localProxy.getPort()));
            }
            // establish returns null when the app lacks VPN permission; the result is stored under
            // the lock before that check.
            ParcelFileDescriptor established = builder.establish();
            synchronized (this) {
                vpnInterface = established;
            }
            if (established == null) {
                throw new IOException("VPN permission not granted");
            }
            // The protected probe bypasses the VPN, so it tests the server directly and sends
            // nothing. The timeout is the configured wait in seconds times 1000; for example, 10
            // gives 10000 ms.
            Socket probe = new Socket();
            protect(probe);
            try {
                probe.connect(config.host, AppPrefs.getConnectWaitTime() * 1000);
            } finally {
                probe.close();
            }
            synchronized (this) {
                connected = true;
            }
            VpnManager.getInstance().onVpnConnected();
        } catch (Exception e) {
            Log.w(TAG, "Connect failed", e);
            // Any failure here, such as a bad host, an unknown cipher, no permission or an
            // unreachable server, tears down quietly. It then reports onVpnStopped with both flags
            // false, unlike the true first flag that endSession uses for a connected session.
            endSession(false);
            VpnManager.getInstance().onVpnStopped(false, false);
            stopSelf();
        }
    }

    private static void disallow(Builder builder, String packageName) {
        try {
            builder.addDisallowedApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Not installed: " + packageName);
        }
    }

    /**
     * Each resource is nulled after closing, so repeated calls find nothing left to close.
     */
    private synchronized void endSession(boolean report) {
        // Read before anything is reset: traffic is sampled before the proxy stops, and
        // wasConnected decides whether the end is reported.
        boolean wasConnected = connected;
        long traffic = proxy != null ? proxy.getTraffic() : 0;
        connected = false;
        if (proxy != null) {
            proxy.stop();
            proxy = null;
        }
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            vpnInterface = null;
        }
        // The second flag tells VpnManager whether any bytes were relayed; traffic of 0 gives
        // false.
        if (report && wasConnected) {
            VpnManager.getInstance().onVpnStopped(true, traffic > 0);
        }
    }
}
