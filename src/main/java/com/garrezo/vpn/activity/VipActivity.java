/*
 * Subscription screen that asks the app's billing manager for three subscription products, fills
 * in the monthly and yearly price texts, and starts a purchase when a plan is tapped. The product
 * query runs only if the manager reports ready when onCreate reaches loadProducts. Otherwise the
 * texts keep their layout values and plan taps do nothing. Purchase results come back as a
 * BillingEvent on EventBus, and an OK result opens VipSuccessActivity.
 */
package com.garrezo.vpn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

public class VipActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set only by showPrices from the query result. While a field is null, taps on the matching
     * plan are ignored.
     */
    private SkuDetails monthlyProduct, yearlyProduct;

    private void loadProducts() {
        if (BaseApplication.getInstance().getBillingManager().billingReady) {
            List<String> list = new ArrayList<>();
            list.add("month_0617");
            list.add("year_0617");
            list.add("year_1month_0617");
            // "subs" is the subscription product type. The listener fills in prices only on an OK
            // response.
            BaseApplication.getInstance().getBillingManager().querySkuDetails("subs", list, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                    // A null or empty list leaves the layout's default text.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (list != null && list.size() > 0) {
                            showPrices(list);
                        }
                    }
                }
            });
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.month_layout).setOnClickListener(this);
        findViewById(R.id.year_layout).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.month_layout) {
            if (monthlyProduct != null) {
                BaseApplication.getInstance().getBillingManager().launchBillingFlow(this, monthlyProduct);
            }
        } else if (v.getId() == R.id.year_layout) {
            if (yearlyProduct != null) {
                BaseApplication.getInstance().getBillingManager().launchBillingFlow(this, yearlyProduct);
            }
        } else if (v.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip);

        // The connection is started before loadProducts checks billingReady. Registration comes
        // before any purchase can post a BillingEvent.
        BaseApplication.getInstance().getBillingManager().startConnection();
        EventBus.getDefault().register(this);
        bindClickListeners();
        loadProducts();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(BillingEvent event) {
        // Only OK leads to the success screen. This activity finishes so Back does not return
        // here; other codes leave it open.
        if (event.responseCode == BillingClient.BillingResponseCode.OK) {
            // 支付成功
            Intent intent = new Intent(this, VipSuccessActivity.class);
            startActivity(intent);
            finish();
        }

    }


    private void showPrices(List<SkuDetails> list) {
        // Each value stays an empty string if its product is missing, and the texts built below
        // then show blanks.
        String yearly = "";
        String month = "";
        String yearMonth = "";
        String basePrice = "";
        String trailTime = "";
        long yearlyMicro = 0;
        long monthlyMicro = 0;
        // Entries are matched by comparing getSku() with the three product names, and a later
        // duplicate overwrites an earlier one. The year_1month entry is only read for display text
        // and is never bought here.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSku().equals("month_0617")) {
                month = list.get(i).getPrice();
                monthlyProduct = list.get(i);
                monthlyMicro = list.get(i).getPriceAmountMicros();
                basePrice = list.get(i).getIntroductoryPrice();
                trailTime = list.get(i).getFreeTrialPeriod();
            } else if (list.get(i).getSku().equals("year_0617")) {
                yearlyProduct = list.get(i);
                yearly = list.get(i).getPrice();
                yearlyMicro = list.get(i).getPriceAmountMicros();
            } else if (list.get(i).getSku().equals("year_1month_0617")) {
                yearMonth = list.get(i).getPrice();
            }
        }

        TextView month_title_1 = findViewById(R.id.month_title_1);
        TextView month_title_2 = findViewById(R.id.month_title_2);
        TextView month_price = findViewById(R.id.month_price);

        // A stored "has_trail" of true switches to renewal wording with the monthly price.
        // Otherwise trial wording is used, and the price text is "Try Free" when the monthly
        // product has a free trial period, or its introductory price when it does not.
        if (AppPrefs.getBoolean("has_trail", false)) {
            month_title_1.setText("Automatically renew");
            month_title_1.setTextColor(Color.parseColor("#ffffff"));
            month_title_2.setText(String.format(getString(R.string.month_free_trail_title3), month));
            month_price.setText(month);
        } else {
            month_title_1.setText(R.string.month_free_trail_title);
            month_title_1.setTextColor(Color.parseColor("#FABA00"));
            month_title_2.setText(String.format(getString(R.string.month_free_trail_title2), month));
            if (TextUtils.isEmpty(trailTime)) {
                month_price.setText(basePrice);
            } else {
                month_price.setText("Try Free");
            }
        }


        // Any two entries pass this check. The figure is the yearly price per month as a percent
        // of the monthly price, using whole-number long division: a yearly 29,990,000 and a
        // monthly 9,990,000 micros give 2,499,166 × 100 / 9,990,000 = 25. A missing monthly entry
        // leaves monthlyMicro at 0, and the division then throws ArithmeticException.
        if (list.size() >= 2) {
            int save = (int) ((yearlyMicro / 12 * 100L) / monthlyMicro);

            TextView year_title2 = findViewById(R.id.year_title_2);
            TextView year_price = findViewById(R.id.year_price);
            TextView year_title_1 = findViewById(R.id.year_title_1);

            year_title2.setText(String.format(getString(R.string.year_title_2), yearMonth));
            year_title_1.setText(String.format(getString(R.string.save), "" + save) + "%");
            year_price.setText(yearly);
        }

    }

}
