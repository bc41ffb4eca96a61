/*
 * Splash screen that ends in HomeActivity, sometimes after showing a native ad. An ad is tried
 * only when the splash flag is on, the ad limit allows it and the new-user flag is set; otherwise
 * the screen waits 3 s. When an ad is tried, a wait timer races the ad load, and the timer goes
 * home unless an ad has arrived. onLoadFinished, the skip button and back also lead home.
 * goToHome's navigated flag lets only the first caller act.
 */
package com.garrezo.vpn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.common.ads.SplashAdListener;
import app.core.common.ads.SplashAdLoader;

import app.prefs.AppPrefs;

import com.garrezo.vpn.base.BaseActivity;
import com.garrezo.vpn.base.BaseApplication;
import com.garrezo.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.unlimited.vpn.proxy.chame.R;

public class GuidePolicyActivity extends BaseActivity {
    private RelativeLayout adLayout;
    /**
     * Set by the first goToHome call. Later callers and late ad callbacks return early on it.
     */
    private boolean navigated;
    /**
     * Set once an ad view has been built. It stops the wait timer from leaving.
     */
    private boolean adLoaded;
    private boolean skipCountingDown;
    private long startTime;

    /**
     * synchronized together with navigated ensures HomeActivity is started once, though timers, ad
     * callbacks and buttons can all call this method.
     */
    private synchronized void goToHome() {
        if (navigated) return;
        navigated = true;
        startActivity(new Intent(GuidePolicyActivity.this, HomeActivity.class));
        finish();
    }

    /**
     * startTime is stamped before the load so onLoadFinished can measure how long the screen has
     * stayed.
     */
    private void startSplashTimer() {
        // 超时机制：waitTime 内无广告则跳转首页
        startTime = System.currentTimeMillis();
        loadSplashAd();
        long waitTime = AppPrefs.getSplashAdWaitTime();
        findViewById(R.id.imageView3).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the ad arrived in time, the timer does nothing, and leaving is left to skip,
                // back or onLoadFinished.
                if (adLoaded) return;
                goToHome();
            }
        }, waitTime);
    }

    private void loadSplashAd() {
        SplashAdLoader loader = new SplashAdLoader();
        loader.load(new SplashAdListener() {
            @Override
            public void onAdLoaded(UnifiedNativeAd ad) {
                // The wait timeout may already have left for home: the ad then is never shown.
                if (navigated) return;
                adLayout = findViewById(R.id.ad_layout);
                if (adLayout == null) {
                    goToHome();
                    return;
                }
                if (ad == null) {
                    // 无可用广告——直接跳转
                    goToHome();
                    return;
                }

                // The ad is counted as shown before its view is built.
                NativeAdHelper.incrementShowCount();

                adLoaded = true;

                UnifiedNativeAdView adView = NativeAdHelper.createAdView();
                NativeAdHelper.populateAdView(ad, adView);
                adLayout.removeAllViews();
                adLayout.addView(adView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                adLayout.setVisibility(View.VISIBLE);
                adLayout.animate().alpha(1f).setDuration(400).start();

                TextView skipTv = adView.findViewById(R.id.skip_ad);
                skipTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToHome();
                    }
                });

                // The flag defaults to true here, so the countdown runs unless it is turned off.
                if (AppPrefs.getBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", true)) {
                    skipTv.setEnabled(false);

                    skipTv.post(startSkipCountdown(skipTv));
                }
            }

            @Override
            public void onLoadFinished() {
                // 保证至少 3 秒停留
                long elapsed = System.currentTimeMillis() - startTime;
                // For example, finishing after 1200 ms posts goToHome 1800 ms later, and finishing
                // after 3500 ms goes home at once.
                if (elapsed < 3000) {
                    findViewById(R.id.imageView3).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goToHome();
                        }
                    }, 3000 - elapsed);
                } else {
                    goToHome();
                }
            }
        });
    }

    /**
     * Back does nothing unless the flag allows it, an ad is visible and no countdown is running.
     * The default back handling is never called, so back cannot close the splash without going
     * home.
     */
    @Override
    public void onBackPressed() {
        if (AppPrefs.getBoolean("ad_can_back_splash", true)) {
            if (adLayout != null && adLayout.getVisibility() == View.VISIBLE && !skipCountingDown) {
                // 广告展示中，返回直接进入主页
                goToHome();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_policy_ad);
        // FreeTrailActivity's onCreate writes the new-user flag, so an ad here needs that screen
        // to have opened once.
        if (AppPrefs.getBoolean("SPLASH_ENABLE", false) && NativeAdHelper.isWithinAdLimit() && AppPrefs.getBoolean("free_trail_new_user", false)) {
            startSplashTimer();
        } else {
            // 默认停留 3 s 再进入首页
            findViewById(R.id.imageView3).postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToHome();
                }
            }, 3000);
        }
    }

    /**
     * Same countdown as on the connect result screen. With a skip time of 2 it shows 2, then 1 a
     * second later, and the third run clears skipCountingDown, shows the plain skip label and
     * enables the button.
     */
    private Runnable startSkipCountdown(TextView skipButton) {
        skipCountingDown = true;

        return new Runnable() {
            int remainingSeconds = AppPrefs.getSkipAdTime();

            @SuppressLint("StringFormatMatches")
            @Override
            public void run() {
                if (remainingSeconds > 0) {
                    skipButton.setText(String.format(getString(R.string.skip_ad_format), remainingSeconds));
                    skipButton.postDelayed(this, 1000); // 1s后再次执行
                } else {
                    skipCountingDown = false;

                    skipButton.removeCallbacks(this);
                    skipButton.setText(BaseApplication.getInstance().getString(R.string.skip_ad));
                    skipButton.setEnabled(true);
                }
                remainingSeconds--;
            }
        };
    }
}
