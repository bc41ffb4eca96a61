/*
 * Keeps one shared interstitial slot, created on the first getInstance call, whose unit ids come
 * from the con-page back ad setting.
 */
package app.core.common.ads;

import app.prefs.AppPrefs;

import com.google.android.gms.ads.InterstitialAd;

/** The interstitial shown when the connect result screen closes. */
public class BackAdManager extends InterstitialSlot {
    private static BackAdManager instance;
    /**
     * Public, and replaced on every successful load; null until the first load succeeds.
     */
    public InterstitialAd backAd;

    public static BackAdManager getInstance() {
        if (instance == null) {
            instance = new BackAdManager();
        }
        return instance;
    }

    @Override
    protected String getAdIds() {
        return AppPrefs.getConPageBackAdId();
    }

    @Override
    protected void onLoaded(InterstitialAd ad) {
        backAd = ad;
    }
}
