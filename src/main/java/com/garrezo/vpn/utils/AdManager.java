/*
 * Lazily created singleton whose construction initializes the Mobile Ads SDK with the app id
 * stored in AppPrefs. It builds one-shot native ad loads for a given ad unit id and hands the
 * results to the caller's listeners.
 */
package com.garrezo.vpn.utils;

import app.prefs.AppPrefs;
import com.garrezo.vpn.base.BaseApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdManager {
    private static AdManager instance;

    private AdManager() {
        initAds();
    }

    /**
     * Not synchronized. The first caller creates the instance, and the admob id read at that
     * moment is the one used for initialization.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private void initAds() {
        MobileAds.initialize(BaseApplication.getContext(), AppPrefs.getAdmobId());
    }

    public void loadNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener, AdListener adListener, String adId) {
        AdLoader.Builder builder = new AdLoader.Builder(BaseApplication.getContext(), adId);

        builder.forUnifiedNativeAd(onUnifiedNativeAdLoadedListener);

        // Video in the loaded native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(adListener);

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
