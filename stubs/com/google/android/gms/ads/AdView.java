// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by any registry).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Banner: a plain text ad for a non-empty unit id, on the main looper. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Nothing is fetched and the request and size are not checked: a text view stands in for the
     * ad, while the real SDK requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(3);
                    }
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText("Test ad " + adUnitId);
                if (adSize != null) {
                    text.setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
                }
                removeAllViews();
                addView(text);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Pause and resume: this banner does not refresh, so there is nothing to stop. */
    public void pause() {
    }

    public void resume() {
    }
}
