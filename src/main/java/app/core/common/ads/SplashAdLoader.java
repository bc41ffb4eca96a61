/*
 * Each instance is its own slot, with no shared instance, and uses the splash unit ids; load
 * adapts the slot callbacks to SplashAdListener.
 */
package app.core.common.ads;

import app.prefs.AppPrefs;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** The launch screen's native ad: onAdLoaded(ad) on success, onLoadFinished() when none loads. */
public class SplashAdLoader extends NativeAdSlot {
    @Override
    protected String getAdIds() {
        return AppPrefs.getSplashId();
    }

    public void load(final SplashAdListener listener) {
        // A failure after every id becomes onLoadFinished. The listener must not be null, since
        // both callbacks call it.
        load(new AdLoadListener() {
            @Override
            public void onAdLoaded(UnifiedNativeAd ad) {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdFailed() {
                listener.onLoadFinished();
            }
        });
    }
}
