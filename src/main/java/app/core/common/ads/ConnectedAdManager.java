/*
 * Keeps one shared interstitial slot for the connected unit id setting; a successful load keeps
 * the interstitial in a private field that getAd returns.
 */
package app.core.common.ads;

import app.prefs.AppPrefs;

import com.google.android.gms.ads.InterstitialAd;

/** The interstitial shown on the connect result screen. */
public class ConnectedAdManager extends InterstitialSlot {
    private static ConnectedAdManager instance;
    private InterstitialAd ad;

    public static ConnectedAdManager getInstance() {
        if (instance == null) {
            instance = new ConnectedAdManager();
        }
        return instance;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public boolean hasAd() {
        // True only after a load has succeeded and the interstitial still reports isLoaded; false
        // before the first load, when ad is null.
        return ad != null && ad.isLoaded();
    }

    @Override
    protected String getAdIds() {
        return AppPrefs.getConnectedInId();
    }

    @Override
    protected void onLoaded(InterstitialAd ad) {
        this.ad = ad;
    }
}
