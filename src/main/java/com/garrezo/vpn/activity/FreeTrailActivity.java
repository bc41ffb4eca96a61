/*
 * Offers one subscription with a free trial. onCreate marks the user in prefs, starts the billing
 * connection, registers for purchase events, sets up the policy links and asks for the
 * subscription's price details. When details arrive, bindPriceDetails stores the matching product,
 * and the enjoy button launches the purchase flow with it. A BillingEvent with OK then opens the
 * success screen and closes this one.
 */
package com.garrezo.vpn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.event.BillingEvent;

import app.prefs.AppPrefs;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garrezo.vpn.base.BaseApplication;
import com.unlimited.vpn.proxy.chame.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreeTrailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null until the price query returns the matching product. While it is null, tapping enjoy
     * does nothing.
     */
    private SkuDetails selectedProduct;

    /**
     * Queries only when the billing manager already reports ready. If the connection started in
     * onCreate is not ready yet, no query is made and nothing here retries it.
     */
    private void loadSubscriptionDetails() {
        if (BaseApplication.getInstance().getBillingManager().billingReady) {
            List<String> skuList = new ArrayList<>();
            skuList.add("month_0617");

            BaseApplication.getInstance().getBillingManager().querySkuDetails("subs", skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                    // An error or an empty list leaves the page as it is.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                        bindPriceDetails(list);
                    }
                }
            });
        }
    }

    /**
     * Appends two clickable spans to the privacy text view and keeps its existing text, with a
     * space before the first span and ", and " between the two. Both spans open
     * PrivacyPolicyActivity; the second also passes extra type 2. LinkMovementMethod lets the
     * spans receive taps, and the transparent highlight hides the tap highlight.
     */
    private void setupPrivacyLinks() {
        findViewById(R.id.enjoy).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        TextView textView = findViewById(R.id.privacy);

        String privacyPolicy = getString(R.string.policy_tips);
        SpannableString span1 = new SpannableString(privacyPolicy);
        span1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                Intent intent = new Intent(FreeTrailActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFFFFF"));
                ds.setUnderlineText(true);
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String termsOfServices = getString(R.string.team_services);
        SpannableString span2 = new SpannableString(termsOfServices);
        span2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                Intent intent = new Intent(FreeTrailActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFFFFF"));
                ds.setUnderlineText(true);
            }
        }, 0, termsOfServices.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setHighlightColor(Color.TRANSPARENT);
        textView.append(" ");
        textView.append(span1);
        textView.append(", and ");
        textView.append(span2);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enjoy) {
            if (selectedProduct != null) {
                BaseApplication.getInstance().getBillingManager().launchBillingFlow(FreeTrailActivity.this ,selectedProduct);
            }
        } else if (v.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trail);

        // Written first on this screen. The splash screen needs this flag to be true before it
        // tries an ad.
        AppPrefs.putBoolean("free_trail_new_user", true);

        BaseApplication.getInstance().getBillingManager().startConnection();
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // finished activity.
        EventBus.getDefault().register(this);

        setupPrivacyLinks();
        loadSubscriptionDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(BillingEvent event) {
        // Only OK leads to the success screen; any other code keeps this screen open.
        if (event.responseCode == BillingClient.BillingResponseCode.OK) {
            startActivity(new Intent(FreeTrailActivity.this, VipSuccessActivity.class));
            finish();
        }
    }

    // 加载价格信息到页面上
    private void bindPriceDetails(List<SkuDetails> skuList) {
        // These empty defaults remain when no entry matches. If several entries share the id, the
        // last match wins.
        String realPrice = "";
        String freePrice = "";
        String period = "";

        for (int i=0; i<skuList.size(); i++) {
            if (skuList.get(i).getSku().equals("month_0617")) {
                realPrice = skuList.get(i).getPrice();
                freePrice = skuList.get(i).getIntroductoryPrice();
                period = skuList.get(i).getFreeTrialPeriod();

                selectedProduct = skuList.get(i);
            }
        }

        TextView priceText = findViewById(R.id.price);
        TextView enjoyText = findViewById(R.id.enjoy_text);

        priceText.setText(String.format(getString(R.string.free_trail_price_text), realPrice));

        // 根据给出的 period ，判断是否有免费试用
        if (TextUtils.isEmpty(period)) {
            // With no trial period, the template is filled with the introductory price.
            enjoyText.setText(String.format(getString(R.string.free_trail), freePrice));
        } else {
            // Any non-empty period gets this fixed label, whatever period it actually states.
            enjoyText.setText("TRY FREE 3-DAY TRIAL");
        }
    }
}
