// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by any registry).
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/** A plain native ad; k() records the impression. */
public class UnifiedNativeAd {
    private final String adUnitId;
    private final AdListener listener;

    public UnifiedNativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * Every getter returns a fixed value or one built from the unit id, while the real class is
     * abstract and returns served content.
     */
    public String getBody() {
        return "Ad for " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getHeadline() {
        return "Test ad";
    }

    public Image getIcon() {
        return new Image(new ColorDrawable(Color.BLUE));
    }

    public Drawable getMediaContent() {
        return new ColorDrawable(Color.LTGRAY);
    }

    public void k() {
        Log.i("Ads", "impression " + adUnitId);
    }

    void click() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
