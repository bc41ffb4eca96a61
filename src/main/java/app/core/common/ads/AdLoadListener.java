/*
 * Callback for a slot's load: either the loaded ad, or one failure after every unit id.
 */
package app.core.common.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface AdLoadListener {
    void onAdLoaded(UnifiedNativeAd ad);

    void onAdFailed();
}
