// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by any registry).
package com.google.android.gms.ads;

import android.content.Context;

/** Banner size in dp. */
public class AdSize {
    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Anchored banner of the given width: 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
