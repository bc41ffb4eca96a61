/*
 * Checks that TrafficMonitor.getSpeedTexts turns changes in the per-uid byte counters into KB/s.
 * It uses a shadow of TrafficStats whose counters the test sets directly, and after moves the main
 * looper's clock forward by the given seconds before it sets the new counts and reads the speeds
 * for uid 10001.
 */
package com.garrezo.vpn.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.TrafficStats;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficMonitorTest.ShadowUidTraffic.class)
public class TrafficMonitorTest {

    /** The host's per-uid byte counts, which Robolectric can't set. */
    @Implements(TrafficStats.class)
    public static class ShadowUidTraffic {
        static long rx;
        static long tx;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return tx;
        }
    }

    private static String[] after(TrafficMonitor monitor, long seconds, long rx, long tx) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowUidTraffic.rx = rx;
        ShadowUidTraffic.tx = tx;
        return monitor.getSpeedTexts(10001);
    }

    @Test
    public void speedsAreByteDeltasOverElapsedTime() {
        TrafficMonitor monitor = new TrafficMonitor();
        // The first reading, taken with no time elapsed, shows 0 for both directions.
        assertArrayEquals(new String[] {"0 KB/s", "0 KB/s"}, after(monitor, 0, 5000, 700));
        // 40960 bytes over 2 s is 20480 B/s, shown as 20 KB/s, and 10240 bytes over 2 s gives 5
        // KB/s.
        assertArrayEquals(new String[] {"20 KB/s", "5 KB/s"}, after(monitor, 2, 5000 + 40960, 700 + 10240));
        // counts the host doesn't support (-1) show no speed
        assertArrayEquals(new String[] {"0 KB/s", "0 KB/s"}, after(monitor, 2, -1, -1));
    }
}
