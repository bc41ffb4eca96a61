/*
 * Keeps the previous sample so that each call is measured against the one before it; each watched
 * uid needs its own instance, or the samples would mix.
 */
package com.garrezo.vpn.utils;

import android.net.TrafficStats;
import android.os.SystemClock;

/**
 * Speeds of one uid from the change in its byte counts since the last call.
 */
public class TrafficMonitor {
    private long lastRx = -1;
    private long lastTx = -1;
    private long lastTime;

    /** {down, up} like "12 KB/s"; "0 KB/s" on the first call or when the counts are unsupported. */
    public String[] getSpeedTexts(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        long now = SystemClock.elapsedRealtime();
        String[] texts = {"0 KB/s", "0 KB/s"};
        // Skips the first call, a count that is unsupported (negative), a counter that went down
        // and a zero time gap that would divide by zero.
        if (lastRx >= 0 && lastTx >= 0 && rx >= lastRx && tx >= lastTx && now > lastTime) {
            // Bytes per second, floored to whole KB: 204800 more bytes over 2000 ms gives
            // 204800*1000/2000/1024 = 100 KB/s.
            texts[0] = (rx - lastRx) * 1000 / (now - lastTime) / 1024 + " KB/s";
            texts[1] = (tx - lastTx) * 1000 / (now - lastTime) / 1024 + " KB/s";
        }
        lastRx = rx;
        lastTx = tx;
        lastTime = now;
        return texts;
    }
}
