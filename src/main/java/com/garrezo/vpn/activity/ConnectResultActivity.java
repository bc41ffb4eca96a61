/*
 * Shows the screen after a connection: a five-star rating row, an inline native ad slot and an
 * overlay ad slot. onCreate binds the views, fills the inline slot from the first pool that holds
 * an ad, preloads the disconnect and relive pools, tries a full-screen or overlay ad, and then
 * starts the star chase. The chase lights the stars one after another through animateStar's end
 * callback and greys them all after the fifth. Star clicks work only after an unrated animation's
 * 1.4 s timer fires. The overlay, its skip countdown and the back key share the skipCountingDown
 * flag, and finish() may show a preloaded back interstitial.
 */
package com.garrezo.vpn.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.common.ads.BackAdManager;
import app.core.common.ads.ConPageAdManager;
import app.core.common.ads.ConnectedAdManager;
import app.core.common.ads.DisconnectAdManager;
import app.core.common.ads.ReliveAdManager;

import app.prefs.AppPrefs;

import com.garrezo.vpn.base.BaseActivity;
import com.garrezo.vpn.base.BaseApplication;
import com.garrezo.vpn.utils.AppUtils;
import com.garrezo.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.unlimited.vpn.proxy.chame.R;

public class ConnectResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rating stars from left to right. They are bound in bindStarViews and get click listeners
     * only when the delayed task of an unrated animateStar call runs.
     */
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    /**
     * Overlay host for a native ad placed by showNativeAd. While it is visible, onKeyDown consumes
     * the back key.
     */
    private RelativeLayout adLayout;
    /**
     * Inline ad container filled by showConPageAd, which also hides rateLayout while the ad is
     * shown.
     */
    private LinearLayout conPageAdLayout;
    private LinearLayout rateLayout;
    /**
     * True from the moment a skip countdown is created until it reaches zero. While it is true,
     * back does not dismiss the overlay.
     */
    private boolean skipCountingDown;

    /**
     * Set once an inline ad has been added. When it is set, the overlay's skip button replays the
     * entrance animations.
     */
    private boolean conPageAdShown;

    /**
     * Runs only when con_page_enable is on. It fills the inline slot from the first pool that has
     * an ad, in the order con_page, disconnect, relive. A new con_page load starts right after the
     * stored ad is handed over.
     */
    private void loadConPageAd() {
        if (AppPrefs.getBoolean("con_page_enable", false)) {
            // 优先级：con_page广告 > 断开广告 > Relive广告
            if (ConPageAdManager.getInstance().getAd() != null && !ConPageAdManager.getInstance().shown) {
                showConPageAd(ConPageAdManager.getInstance().getAd());
                ConPageAdManager.getInstance().load();
            } else if (DisconnectAdManager.getInstance().hasAd()) {
                showConPageAd(DisconnectAdManager.getInstance().getAd());
            } else if (ReliveAdManager.getInstance().hasAd()) {
                UnifiedNativeAd reliveAd = ReliveAdManager.getInstance().getAd();
                if (reliveAd != null) {
                    showConPageAd(reliveAd);
                }
            }
        }
    }

    /**
     * Only starts a back-ad load; the ad itself is shown from finish(). The load runs when the
     * flag and the ad limit allow it, and either no back ad is held or no load is in progress.
     */
    private void showBackAd() {
        if (AppPrefs.getBoolean("con_page_back_enable", false) && NativeAdHelper.isWithinAdLimit()) {
            if (BackAdManager.getInstance().backAd == null || !BackAdManager.getInstance().loading) {
                BackAdManager.getInstance().load(null);
            }
        }
    }

    private void bindStarViews() {
        star1 = findViewById(R.id.iv_score1);
        star2 = findViewById(R.id.iv_score2);
        star3 = findViewById(R.id.iv_score3);
        star4 = findViewById(R.id.iv_score4);
        star5 = findViewById(R.id.iv_score5);
    }

    /**
     * Views are bound before any ad call, because loadConPageAd and the overlay path write into
     * these layouts.
     */
    private void initViews() {
        findViewById(R.id.close).setOnClickListener(this);
        bindStarViews();
        adLayout = findViewById(R.id.ad_layout);
        conPageAdLayout = findViewById(R.id.con_page_ad_layout);
        rateLayout = findViewById(R.id.rate_layout);

        // Runs before the preloads below, so it uses only what each pool holds at this moment.
        loadConPageAd();
        showBackAd();

        // 预加载断开广告
        if (AppPrefs.getBoolean("disconnected_enable", false) && NativeAdHelper.isWithinAdLimit()) {
            DisconnectAdManager.getInstance().load(null);
        }

        // 预加载Relive广告
        if (AppPrefs.getBoolean("RELIVE_ENABLE", false) && NativeAdHelper.isWithinAdLimit()) {
            ReliveAdManager.getInstance().load(null);
        }
    }

    /**
     * Brings three views in one after another. Each starts transparent, then over 800 ms moves up
     * 200 px into place while fading to opaque. The second starts 400 ms later and the third 800
     * ms later, posted on adLayout's queue. The translationX animators run from 0 to 0, so
     * horizontal position never changes.
     */
    private void playEntranceAnimations() {
        // Alpha is zeroed first so the delayed views do not show at full opacity before their
        // animators start.
        findViewById(R.id.connect_img).setAlpha(0.0f);
        findViewById(R.id.connect_ad_text).setAlpha(0.0f);
        findViewById(R.id.con_page_ad_layout).setAlpha(0.0f);

        ObjectAnimator translateX = ObjectAnimator.ofFloat(findViewById(R.id.connect_img), "translationX", 0f, 0f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(findViewById(R.id.connect_img), "translationY", 200f, 0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(findViewById(R.id.connect_img), "alpha", 0f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateX, translateY, fadeIn);
        set.setDuration(800);
        set.start();

        adLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator translateX = ObjectAnimator.ofFloat(findViewById(R.id.connect_ad_text), "translationX", 0f, 0f);
                ObjectAnimator translateY = ObjectAnimator.ofFloat(findViewById(R.id.connect_ad_text), "translationY", 200f, 0f);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(findViewById(R.id.connect_ad_text), "alpha", 0f, 1f);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(translateX, translateY, fadeIn);
                set.setDuration(800);
                set.start();
            }
        }, 400);

        adLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator translateX = ObjectAnimator.ofFloat(findViewById(R.id.con_page_ad_layout), "translationX", 0f, 0f);
                ObjectAnimator translateY = ObjectAnimator.ofFloat(findViewById(R.id.con_page_ad_layout), "translationY", 200f, 0f);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(findViewById(R.id.con_page_ad_layout), "alpha", 0f, 1f);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(translateX, translateY, fadeIn);
                set.setDuration(800);
                set.start();
            }
        }, 800);
    }

    /**
     * Everything here is gated by CONNECTED_ENABLE. It tries a full-screen interstitial from the
     * connected pool, else an overlay native ad from the disconnect pool, else one from the relive
     * pool. It returns true only when something was shown. It returns false at once while the
     * activity tracker reports the app as not in the foreground.
     */
    private boolean loadConnectedAd() {
        // 优先级：CONNECTED > DISCONNECT > Relive
        boolean shown = false;
        if (AppPrefs.getBoolean("CONNECTED_ENABLE", false)) {
            if (!BaseApplication.getInstance().activityTracker.inForeground) {
                return false;
            }

            if (ConnectedAdManager.getInstance().hasAd()) {
                InterstitialAd ad = ConnectedAdManager.getInstance().getAd();
                // When the interstitial closes, the star chase restarts from the first star.
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        animateStar(star1, false);
                    }
                });
                ad.show();
                return true;
            }

            if (DisconnectAdManager.getInstance().hasAd()) {
                // This path returns directly, so the relive pool is tried only when the disconnect
                // pool has no ad.
                return showNativeAd(DisconnectAdManager.getInstance().getAd());
            }

            if (ReliveAdManager.getInstance().hasAd()) {
                shown = showNativeAd(ReliveAdManager.getInstance().getAd());
            }
        }
        return shown;
    }

    /**
     * Calls super first, then shows the back interstitial if the flag is on and the ad is loaded.
     * It then raises the shared show count. The close button reaches this method.
     */
    @Override
    public void finish() {
        super.finish();

        if (AppPrefs.getBoolean("con_page_back_enable", false) && BackAdManager.getInstance().backAd != null && BackAdManager.getInstance().backAd.isLoaded()) {
            BackAdManager.getInstance().backAd.show();
            // The reference is cleared so a later finish() cannot show the same ad again.
            BackAdManager.getInstance().backAd = null;
            NativeAdHelper.incrementShowCount();
        }
    }

    /**
     * Tapping star n turns stars 1 to n yellow and the rest grey, plays star n's pop with
     * rated=true so the chase does not continue, and shows a thank-you toast. For example, tapping
     * star three gives yellow, yellow, yellow, grey, grey. Five stars instead records the fivestar
     * flag and calls AppUtils.rateApp, with no toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_score1) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_grey);
            star3.setImageResource(R.drawable.vpn_star_grey);
            star4.setImageResource(R.drawable.vpn_star_grey);
            star5.setImageResource(R.drawable.vpn_star_grey);

            animateStar(star1, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.iv_score2) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_grey);
            star4.setImageResource(R.drawable.vpn_star_grey);
            star5.setImageResource(R.drawable.vpn_star_grey);

            animateStar(star2, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.iv_score3) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_yellow);
            star4.setImageResource(R.drawable.vpn_star_grey);
            star5.setImageResource(R.drawable.vpn_star_grey);

            animateStar(star3, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.iv_score4) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_yellow);
            star4.setImageResource(R.drawable.vpn_star_yellow);
            star5.setImageResource(R.drawable.vpn_star_grey);

            animateStar(star4, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.iv_score5) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_yellow);
            star4.setImageResource(R.drawable.vpn_star_yellow);
            star5.setImageResource(R.drawable.vpn_star_yellow);

            animateStar(star5, true);

            AppPrefs.putBoolean("fivestar", true);
            AppUtils.rateApp();
        } else if (v.getId() == R.id.close) {
            finish();
        }
    }

    /**
     * The order matters: initViews binds every star and layout that loadConnectedAd and
     * animateStar then use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con_succ);
        initViews();
        loadConnectedAd();

        // Starts the chase from star one. Its 1.4 s timer is what first makes the stars clickable.
        animateStar(star1, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * While the overlay ad is visible, back is always swallowed. It hides the overlay and restarts
     * the stars only when AppPrefs.isAdCanBack() allows it and no skip countdown is running. In
     * every other case back keeps its default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                if (AppPrefs.isAdCanBack() && !skipCountingDown) {
                    animateStar(star1, false);
                    adLayout.setVisibility(View.GONE);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts a native ad into the overlay slot, replacing any earlier view, and wires its skip
     * button. It returns true once the overlay is made visible. A null ad, or any exception thrown
     * while building the view, returns false.
     */
    private boolean showNativeAd(UnifiedNativeAd nativeAd) {
        try {
            UnifiedNativeAdView adView = NativeAdHelper.createAdView();
            if (nativeAd != null) {
                NativeAdHelper.populateAdView(nativeAd, adView);
                adLayout.removeAllViews();
                adLayout.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView skipTv = adView.findViewById(R.id.skip_ad);
                skipTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping hides the overlay and restarts the stars. If an inline ad was
                        // added, it also replays the entrance animations.
                        animateStar(star1, false);
                        adLayout.setVisibility(View.GONE);

                        if (conPageAdShown) {
                            playEntranceAnimations();
                        }
                    }
                });

                adLayout.setVisibility(View.VISIBLE);
                adLayout.animate().alpha(1f).setDuration(200).start();

                // The flag defaults to false here, so the skip button is disabled and counted down
                // only when the flag is set.
                if (AppPrefs.getBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", false)) {
                    skipTv.setEnabled(false);

                    skipTv.post(startSkipCountdown(skipTv));
                }

                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Sets skipCountingDown at once and returns a runnable that counts down from
     * AppPrefs.getSkipAdTime(). With 3 it shows 3, 2 and 1 one second apart. On the fourth run it
     * clears the flag, shows the plain skip label and enables the button. A start value of zero or
     * less goes straight to that final branch on the first run.
     */
    private Runnable startSkipCountdown(TextView skipButton) {
        skipCountingDown = true;

        return new Runnable() {
            int remainingSeconds = AppPrefs.getSkipAdTime();

            @SuppressLint("StringFormatMatches")
            @Override
            public void run() {
                if (remainingSeconds > 0) {
                    skipButton.setText(String.format(BaseApplication.getInstance().getString(R.string.skip_ad_format), remainingSeconds));
                    skipButton.postDelayed(this, 1000); // 1s后再次执行
                } else {
                    skipCountingDown = false;

                    // This branch posts nothing, so the countdown ends here.
                    skipButton.removeCallbacks(this);
                    skipButton.setText(BaseApplication.getInstance().getString(R.string.skip_ad));
                    skipButton.setEnabled(true);
                }
                remainingSeconds--;
            }
        };
    }

    /**
     * Inflates the inline ad layout. For a non-null ad it fills the layout and appends it to
     * conPageAdLayout, keeping any earlier children. It then hides the rating row, reveals the ad
     * caption and plays the entrance animations. conPageAdShown is set only on this path.
     */
    private void showConPageAd(final UnifiedNativeAd nativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.con_page_ad_layout, null);
        if (nativeAd != null) {
            conPageAdShown = true;
            NativeAdHelper.populateAdView(nativeAd, adView);
            conPageAdLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            conPageAdLayout.setVisibility(View.VISIBLE);

            rateLayout.setVisibility(View.GONE);
            findViewById(R.id.connect_ad_text).setVisibility(View.VISIBLE);

            playEntranceAnimations();
        }
    }

    /**
     * Pops one star. When rated is false, the end callback lights the next star and animates it,
     * so stars 1 to 5 light in turn and all turn grey after the fifth, which ends the run. Star
     * one is set yellow on every call. Unrated calls also schedule, 1.4 s later, click listeners
     * for all five stars; rated calls, which come from clicks, only play the pop.
     */
    public void animateStar(final ImageView star, final boolean rated) {
        star1.setImageResource(R.drawable.vpn_star_yellow);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.star_show);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                int id = star.getId();
                if (!rated) {
                    if (id == R.id.iv_score1) {
                        star2.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star2, false);
                    } else if (id == R.id.iv_score2) {
                        star3.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star3, false);
                    } else if (id == R.id.iv_score3) {
                        star4.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star4, false);
                    } else if (id == R.id.iv_score4) {
                        star5.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star5, false);
                    } else if (id == R.id.iv_score5) {
                        star1.setImageResource(R.drawable.vpn_star_grey);
                        star2.setImageResource(R.drawable.vpn_star_grey);
                        star3.setImageResource(R.drawable.vpn_star_grey);
                        star4.setImageResource(R.drawable.vpn_star_grey);
                        star5.setImageResource(R.drawable.vpn_star_grey);
                    }
                }
            }
        });

        // Listeners are set again on each unrated call. They always point at this activity, so
        // repeating the call changes nothing.
        star1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!rated) {
                    star1.setOnClickListener(ConnectResultActivity.this);
                    star2.setOnClickListener(ConnectResultActivity.this);
                    star3.setOnClickListener(ConnectResultActivity.this);
                    star4.setOnClickListener(ConnectResultActivity.this);
                    star5.setOnClickListener(ConnectResultActivity.this);
                }
            }
        }, 1400);

        star.startAnimation(anim);
    }
}
