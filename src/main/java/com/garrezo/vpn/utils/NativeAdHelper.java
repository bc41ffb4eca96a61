/*
 * Inflates and fills native ad views and enforces per-user show and click caps stored in AppPrefs.
 * createAdView picks one of three layouts from the nativeAdLayout pref, and populateAdView binds a
 * loaded UnifiedNativeAd to that view. The increment methods raise the current counters, which
 * isWithinAdLimit compares with the configured caps.
 */
package com.garrezo.vpn.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.AppPrefs;
import com.garrezo.vpn.base.BaseApplication;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.unlimited.vpn.proxy.chame.R;

public class NativeAdHelper {
    public static void incrementShowCount() {
        AppPrefs.setAdShowCountCurrent(AppPrefs.getAdShowCountCurrent() + 1);
    }

    public static UnifiedNativeAdView createAdView() {
        UnifiedNativeAdView adView = null;
        // Values 1 and 2 pick their own layouts, and any other value, including 0 or a negative
        // one, uses layout 3. The view is inflated without a parent, so the caller must attach it.
        if (AppPrefs.getNativeAdLayout() == 1) {
            adView = (UnifiedNativeAdView) LayoutInflater
                    .from(BaseApplication.getContext())
                    .inflate(R.layout.splash_nativead_layout1, null);
        } else if (AppPrefs.getNativeAdLayout() == 2) {
            adView = (UnifiedNativeAdView) LayoutInflater
                    .from(BaseApplication.getContext())
                    .inflate(R.layout.splash_nativead_layout2, null);
        } else {
            adView = (UnifiedNativeAdView) LayoutInflater
                    .from(BaseApplication.getContext())
                    .inflate(R.layout.splash_nativead_layout3, null);
        }
        return adView;
    }

    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The media view is optional, so a layout without ad_media skips it. The headline, body,
        // call-to-action and icon views must exist or the casts below fail.
        if (adView.findViewById(R.id.ad_media) != null) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            adView.setMediaView(mediaView);
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        adView.setBodyView(adView.findViewById(R.id.ad_body));

        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body or call to action becomes INVISIBLE and keeps its space, whereas a
        // missing icon becomes GONE and collapses.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is registered, so the SDK sees the complete view set.
        adView.setNativeAd(nativeAd);

        nativeAd.k();
    }

    public static boolean isWithinAdLimit() {
        // Both current counters must be strictly below their caps. With adShowCount 10, nine shows
        // still allow one more, and at ten the ad is refused.
        boolean withinLimits = AppPrefs.getAdShowCountCurrent() < AppPrefs.getAdShowCount()
                && AppPrefs.getAdClickCountCurrent() < AppPrefs.getAdClickCount();
        // abnormal_user is sent only once, because IS_REPORT_AD_LIMITED stays true and nothing
        // here resets it or the counters.
        if (!withinLimits && !AppPrefs.getBoolean("IS_REPORT_AD_LIMITED", false)) {
            Bundle bundle = new Bundle();
            bundle.putString("show", String.valueOf(AppPrefs.getAdShowCountCurrent()));
            bundle.putString("click", String.valueOf(AppPrefs.getAdClickCountCurrent()));
            AnalyticsLogger.logEvent("abnormal_user", bundle);
            AppPrefs.putBoolean("IS_REPORT_AD_LIMITED", true);
        }
        return withinLimits;
    }

    public static void incrementClickCount() {
        AppPrefs.setAdClickCountCurrent(AppPrefs.getAdClickCountCurrent() + 1);
    }
}
