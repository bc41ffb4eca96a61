/*
 * End-to-end test of the tunnel. A local ss-server process and an HTTP server sit behind a server
 * list written to the cache, VpnManager connects to the chosen rows, and the LocalVpnService it
 * starts is run by hand. The listener appends each state change to events, and await runs the main
 * looper until the expected event appears. The proxy that the service sets on the builder is then
 * used to fetch BODY, both directly and through CONNECT. A second test checks that ProxyAppList
 * changes survive a reload of its singleton.
 */
package com.garrezo.vpn.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.prefs.AppPrefs;
import app.prefs.ProxyAppList;

import com.garrezo.vpn.testing.ShadowVpnServiceBuilder;
import com.garrezo.vpn.utils.VpnManager;
import com.garrezo.vpn.utils.VpnParams;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnServiceBuilder.class)
public class VpnConnectionTest {
    private static final String BODY = "hello through the tunnel";
    private final List<String> events = new ArrayList<>();
    private String[][] servers;
    private Activity activity;

    @Test
    public void connectsThroughSsServerAndEndsInTheRightState() throws Exception {
        String ssPort = "" + freePort();
        // ss-server listens on the chosen free port with the cipher and key of row 0, and its
        // output is discarded.
        Process ss = new ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", ssPort, "-k", "secret", "-m", "aes-256-cfb")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Port 0 takes a free port, and every path answers 200 with BODY.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length());
            exchange.getResponseBody().write(BODY.getBytes());
            exchange.close();
        });
        http.start();
        try {
            String target = "127.0.0.1:" + http.getAddress().getPort();
            // Row 0 matches the ss-server, row 1 has the wrong password, row 2 uses a port nothing
            // listens on, and row 3 has an unknown cipher name.
            servers = new String[][] {{ssPort, "aes-256-cfb", "secret"}, {ssPort, "aes-256-cfb", "wrong"},
                    {"" + freePort(), "aes-256-cfb", "secret"}, {ssPort, "rc4-unknown", "secret"}};
            String json = "";
            for (int i = 0; i < servers.length; i++) {
                // %1$d reuses the id for the name, so row 2 becomes Server 2, while the ordinary
                // %s specifiers still take port, method and password in turn; each entry starts
                // with a comma that substring(1) drops.
                json += String.format(",{\"id\":%d,\"name\":\"Server %1$d\",\"icon\":\"icon_de\",\"host\":\"127.0.0.1:%s\","
                        + "\"method\":\"%s\",\"password\":\"%s\",\"vip\":false}", i, servers[i][0], servers[i][1], servers[i][2]);
            }
            AppPrefs.putString("server_data_key", "{\"premium\":[],\"free\":[" + json.substring(1) + "]}");
            // With proxying of the app itself turned off, its own package is expected among the
            // disallowed apps.
            AppPrefs.setAllowProxySelf(false);
            install("com.example.browser");
            reloadProxyAppList().addApp("com.example.browser");
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            VpnManager.getInstance().setStateListener(listener);
            // Waits up to 100 rounds of 50 ms for ss-server to accept; an empty request returns an
            // empty string when the connection opens and null when it is refused.
            for (int i = 0; i < 100 && exchange(Integer.parseInt(ssPort), "", null) == null; i++) {
                Thread.sleep(50);
            }

            // The first connect asks for the VPN permission; granted, it starts as HomeActivity does.
            choose(0);
            assertEquals(1002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
            VpnManager.getInstance().startVpn();
            // startVpn queues the service start, and the service is run here.
            runStartedService();
            await("connect true");
            ShadowVpnServiceBuilder builder = ShadowVpnServiceBuilder.last;
            assertEquals("Server 0", builder.session);
            assertTrue(builder.disallowedApps.contains("com.example.browser"));
            assertTrue(builder.disallowedApps.contains(activity.getPackageName()));
            // This is the HTTP proxy port set on the builder. BODY must come back through a
            // CONNECT tunnel, with the GET sent after the proxy's reply head, and also from a
            // plain absolute-URI GET.
            int proxyPort = builder.httpProxy.getPort();
            assertTrue(exchange(proxyPort, "CONNECT " + target + " HTTP/1.1\r\n\r\n", get("/", target)).endsWith(BODY));
            assertTrue(exchange(proxyPort, get("http://" + target + "/", target), null).endsWith(BODY));
            VpnManager.getInstance().disconnect();
            await("disconnected true");
            // Disconnecting closes the established interface.
            assertTrue(builder.interfaceClosed);
            assertFalse(VpnManager.getInstance().isConnected());

            // A null prepare result tells the app the VPN permission is already granted, so the
            // next rows connect without asking.
            ShadowVpnService.setPrepareResult(null);
            choose(1);
            await("connect true");
            // With the wrong password the tunnel still reports connect, but BODY does not come
            // back.
            assertFalse(exchange(ShadowVpnServiceBuilder.last.httpProxy.getPort(), get("http://" + target + "/", target), null).contains(BODY));
            VpnManager.getInstance().disconnect();
            // Rows 2 and 3 never connect; each ends in stopped, and nothing is left connecting.
            choose(2);
            await("stopped");
            choose(3);
            await("stopped");
            assertFalse(VpnManager.getInstance().isConnecting());
        } finally {
            ss.destroy();
            http.stop(0);
        }
    }

    @Test
    public void proxyAppListKeepsChangesOverAReload() throws Exception {
        install("com.example.browser");
        install("com.example.mail");
        ProxyAppList list = reloadProxyAppList();
        list.addApp("com.example.browser");
        list.addApp("com.example.mail");
        // com.example.missing is never installed and is gone after the reload, as is the removed
        // mail app.
        list.addApp("com.example.missing");
        list.removeApp("com.example.mail");
        list = reloadProxyAppList();
        assertTrue(list.contains("com.example.browser"));
        assertFalse(list.contains("com.example.mail"));
        assertFalse(list.contains("com.example.missing"));
    }

    private final VpnManager.VpnStateListener listener = new VpnManager.VpnStateListener() {
        public void onConnecting() {
        }

        public void onConnect(boolean hasTraffic) {
            events.add("connect " + hasTraffic);
        }

        public void onDisconnected(boolean hasTraffic) {
            events.add("disconnected " + hasTraffic);
        }

        public void onStopped() {
            events.add("stopped");
        }

        public void onConnectRequested() {
            // Hands the request back to VpnManager with the activity; the first time, this asks
            // for the permission that the request-code check then sees.
            VpnManager.getInstance().connect(activity);
        }
    };

    // As the server sheet does: host and cipher from the row, the rest from the profile.
    private void choose(int id) {
        // Cleared so that await matches only the events of this connect.
        events.clear();
        VpnParams params = new VpnParams();
        params.host = "127.0.0.1:" + servers[id][0];
        params.cipherMethod = servers[id][1];
        params.profile = VpnManager.getInstance().getProfile(id);
        VpnManager.getInstance().connect(params);
        runStartedService();
    }

    // Robolectric does not run started services: the one VpnManager started is run here.
    private static void runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null) {
            Robolectric.buildService(LocalVpnService.class, started).create().startCommand(0, 1);
        }
    }

    private void await(String event) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s; the failure message lists the events seen so far.
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    private static String get(String uri, String host) {
        // Connection: close makes the server end the stream, so exchange stops at the end instead
        // of waiting out 3 s.
        return "GET " + uri + " HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n";
    }

    // What came back before the end or 3 s of silence (then is sent after the first head); null
    // when nothing listens on the port.
    private static String exchange(int port, String request, String then) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(3000);
            socket.getOutputStream().write(request.getBytes());
            InputStream in = socket.getInputStream();
            // An empty request skips reading, so a port that accepts the connection gives an empty
            // string.
            for (int b = request.isEmpty() ? -1 : in.read(); b >= 0; b = in.read()) {
                out.write(b);
                // Once the bytes read so far end with a blank line, then is sent and cleared so
                // that it goes out only once.
                if (then != null && out.toString().endsWith("\r\n\r\n")) {
                    socket.getOutputStream().write(then.getBytes());
                    then = null;
                }
            }
        } catch (java.net.ConnectException e) {
            return null;
        } catch (java.io.IOException e) {
            // a timeout: the answer is what came before it
        }
        return out.toString();
    }

    private static ProxyAppList reloadProxyAppList() throws Exception {
        // Nulling the static instance makes getInstance build the list again from what was stored.
        Field instance = ProxyAppList.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ProxyAppList.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed on return, so the port is free again when the caller uses it.
            return socket.getLocalPort();
        }
    }
}
