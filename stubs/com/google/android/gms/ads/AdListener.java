// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by any registry).
package com.google.android.gms.ads;

/** The ad's events: closed, loaded, a failed load and a click. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }
}
