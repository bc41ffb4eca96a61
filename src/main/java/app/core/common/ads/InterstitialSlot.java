/*
 * Loads an interstitial by walking the unit id list. Each failure starts a new InterstitialAd on
 * the next id, the first success goes to the subclass's onLoaded, and running out of ids reports
 * failure.
 */
package app.core.common.ads;

import com.garrezo.vpn.base.BaseApplication;
import com.garrezo.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/** An interstitial slot: its stored unit ids are tried in order until one loads. */
public abstract class InterstitialSlot {
    /**
     * True from load until a walk succeeds or runs out of ids; load itself does not check it.
     */
    public boolean loading;

    protected abstract String getAdIds();

    protected abstract void onLoaded(InterstitialAd ad);

    /** The listener gets onAdLoaded(null): the ad is an interstitial, held by the slot. */
    public void load(AdLoadListener listener) {
        loading = true;
        loadFrom(NativeAdSlot.parseIds(getAdIds()), 0, listener);
    }

    private void loadFrom(final List<String> ids, final int index, final AdLoadListener listener) {
        // Past the last id: for example, ids [a, b] that both fail reach index 2 here and report
        // onAdFailed once. An empty id list ends here at once, without a request.
        if (index >= ids.size()) {
            loading = false;
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        // Each attempt gets a new ad object, built with the application context rather than an
        // activity.
        final InterstitialAd ad = new InterstitialAd(BaseApplication.getContext());
        ad.setAdUnitId(ids.get(index));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                // The subclass stores the ad before the listener is told, so the listener can
                // fetch it from the slot.
                onLoaded(ad);
                if (listener != null) {
                    listener.onAdLoaded(null);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadFrom(ids, index + 1, listener);
            }

            @Override
            public void onAdClicked() {
                NativeAdHelper.incrementClickCount();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
