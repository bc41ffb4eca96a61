// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by any registry).
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Shows an interstitial's text; a tap or back closes it and reports closed to its listener. */
public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("text"));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }

    @Override
    public void finish() {
        super.finish();
        InterstitialAd ad = InterstitialAd.showing;
        InterstitialAd.showing = null;
        if (ad != null) {
            ad.closed();
        }
    }
}
