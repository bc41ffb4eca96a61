/*
 * Callback for splash ad loading: either a loaded ad, or finished with none.
 */
package app.core.common.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface SplashAdListener {
    void onAdLoaded(UnifiedNativeAd ad);

    void onLoadFinished();
}
