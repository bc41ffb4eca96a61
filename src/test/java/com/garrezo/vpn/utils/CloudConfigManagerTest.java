/*
 * Checks that CloudConfigManager.fetchCloudConfig saves a good config into AppPrefs, tries a
 * failing server twice, and keeps saved values when a body can't be read. fetch points the manager
 * at a MockWebServer through the cloud_config_url pref and waits for the fetch threads to end. It
 * then checks the server's request count and that exactly one new requestcloud log line holds the
 * expected outcome. The three cases share the same prefs, so their order matters.
 */
package com.garrezo.vpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.prefs.AppPrefs;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigManagerTest {

    private static int countLogs(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.contains("requestcloud") && item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /** Waits until no config fetch thread, this app's or an earlier one's, is running. */
    private static void awaitFetches() throws InterruptedException {
        // Gives up without failing after 500 polls 20 ms apart, about 10 seconds, even if a fetch
        // thread is still alive.
        for (int i = 0; i < 500; i++) {
            boolean running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                running |= thread.getClass().getName().startsWith(CloudConfigManager.class.getName());
            }
            if (!running) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Runs one fetch against the server: its requests and its requestcloud report. */
    private static void fetch(MockWebServer server, int requests, String outcome) throws Exception {
        int before = countLogs(outcome);
        // Turns requests into an absolute total: the broken server, for instance, must reach 1
        // after its first fetch and 2 after its second.
        requests += server.getRequestCount();
        AppPrefs.putString("cloud_config_url", server.url("/cloud").toString());
        new CloudConfigManager().fetchCloudConfig();
        awaitFetches();
        assertEquals(requests, server.getRequestCount());
        assertEquals(before + 1, countLogs(outcome));
    }

    @Test
    public void configIsAppliedRetriedOnceOrLeftAlone() throws Exception {
        awaitFetches(); // the app's own fetch at start

        MockWebServer good = new MockWebServer();
        good.enqueue(new MockResponse().setBody("{\"inChina\":false,\"chinaIp\":true,\"remoteVersion\":7,"
                + "\"connectWaitTime\":9,\"homeAdEnableNew\":true,\"splashIds\":[\"a\",\"b\"]}"));
        good.start();
        fetch(good, 1, ",null,true");
        assertFalse(AppPrefs.getBoolean("in_china", true));
        assertTrue(AppPrefs.isChinaIp());
        assertEquals(7, AppPrefs.getInt("remote_version", 0));
        assertEquals(9, AppPrefs.getConnectWaitTime());
        assertTrue(AppPrefs.getBoolean("home_enable", false));
        assertEquals("[\"a\",\"b\"]", AppPrefs.getSplashId());
        good.shutdown();

        MockWebServer failing = new MockWebServer();
        failing.enqueue(new MockResponse().setResponseCode(500));
        failing.enqueue(new MockResponse().setResponseCode(500));
        failing.start();
        // Both queued 500s must be used, so a failing fetch makes exactly one more attempt, and
        // its report holds ",null,false" instead of ",null,true".
        fetch(failing, 2, ",null,false");
        failing.shutdown();

        MockWebServer broken = new MockWebServer();
        broken.enqueue(new MockResponse().setBody(""));
        broken.enqueue(new MockResponse().setBody("{\"remoteVersion\":8,"));
        broken.start();
        // The empty body and then the cut-off JSON are each fetched once, with no retry, and
        // reported like the good fetch.
        fetch(broken, 1, ",null,true");
        fetch(broken, 1, ",null,true");
        // These are still the first server's 7 and 9, so neither unreadable body changed the saved
        // config.
        assertEquals(7, AppPrefs.getInt("remote_version", 0));
        assertEquals(9, AppPrefs.getConnectWaitTime());
        broken.shutdown();
    }
}
