// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by any registry).
package com.google.android.gms.ads;

/**
 * a() closed, d() loaded (names as the app calls them); onAdFailedToLoad and onAdClicked report a
 * failed load and a click.
 */
public abstract class AdListener {
    public void a() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }
}
