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

    /** Runs one fetch against the server and waits for its requestcloud report. */
    private static void fetch(MockWebServer server, String outcome) throws Exception {
        int before = countLogs(outcome);
        AppPrefs.putString("cloud_config_url", server.url("/cloud").toString());
        new CloudConfigManager().fetchCloudConfig();
        for (int i = 0; i < 500 && countLogs(outcome) == before; i++) {
            Thread.sleep(20);
        }
        assertEquals(before + 1, countLogs(outcome));
    }

    @Test
    public void configIsAppliedRetriedOnceOrLeftAlone() throws Exception {
        // the app's own fetch at start (default URL, unreachable here) reports first
        for (int i = 0; i < 500 && countLogs(",null,") == 0; i++) {
            Thread.sleep(20);
        }

        MockWebServer good = new MockWebServer();
        good.enqueue(new MockResponse().setBody("{\"inChina\":false,\"chinaIp\":true,\"remoteVersion\":7,"
                + "\"connectWaitTime\":9,\"homeAdEnableNew\":true,\"splashIds\":[\"a\",\"b\"]}"));
        good.start();
        fetch(good, ",null,true");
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
        fetch(failing, ",null,false");
        assertEquals(2, failing.getRequestCount());
        failing.shutdown();

        MockWebServer broken = new MockWebServer();
        broken.enqueue(new MockResponse().setBody(""));
        broken.enqueue(new MockResponse().setBody("{\"remoteVersion\":8,"));
        broken.start();
        fetch(broken, ",null,true");
        fetch(broken, ",null,true");
        assertEquals(7, AppPrefs.getInt("remote_version", 0));
        assertEquals(9, AppPrefs.getConnectWaitTime());
        broken.shutdown();
    }
}
