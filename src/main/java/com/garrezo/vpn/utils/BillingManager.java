/*
 * Connects to Play Billing on construction and mirrors the subscription state into AppPrefs keys
 * such as is_vip, auto_renewal, vip_id and vip_time. Once setup succeeds it reads cached
 * subscriptions and the subscription history. Purchases started by launchBillingFlow come back
 * through onPurchasesUpdated, which writes the same keys and posts a BillingEvent with the
 * response code. Only the first purchase in any list is examined, and purchased but unacknowledged
 * ones are acknowledged.
 */
package com.garrezo.vpn.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.event.BillingEvent;
import app.prefs.AppPrefs;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Written only by the setup callback, so it stays false until setup finishes and keeps its
     * last value after a disconnect.
     */
    public boolean billingReady;
    private final BillingClient billingClient;
    /**
     * Acknowledgement results are ignored. An unacknowledged purchase is sent again whenever
     * refreshPurchases or onPurchasesUpdated sees it.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            //do nothing
        }
    };

    public BillingManager(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        // Pending purchases must be enabled before build, and this object receives all purchase
        // updates.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        // The connection starts at once, so refreshPurchases and checkTrialStatus run
        // asynchronously after construction.
        startConnection();
    }

    public void startConnection() {
        // start setup . . .
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //ready to interact with play store
                    billingReady = true;
                    refreshPurchases();
                    checkTrialStatus();
                } else {
                    billingReady = false;
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(
            @NonNull BillingResult billingResult,
            @Nullable List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // Any other outcome, such as a cancelled flow or an empty list, leaves the prefs untouched
        // but still posts the BillingEvent below.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            acknowledgePurchase(purchases.get(0));
            // 此时一定是vip
            AppPrefs.putBoolean("is_vip", true);
            //已买 是否自动续费
            AppPrefs.putBoolean("auto_renewal", purchases.get(0).isAutoRenewing());

            AppPrefs.putString("vip_id", purchases.get(0).getSku());
            AppPrefs.putLong("vip_time", purchases.get(0).getPurchaseTime());

            //  是否可以是3天购买
            if (AppPrefs.getBoolean("has_trail", false)) {
                AppPrefs.putBoolean("is_3_day", false);
            } else {
                AppPrefs.putBoolean("is_3_day", true);
            }
            // Reads back the sku stored just above; the fallback applies only when nothing was
            // stored under vip_id.
            AnalyticsLogger.logEvent("purchase_success", "mix",
                                     AppUtils.getDeviceInfo() + "," + AppPrefs.getString("vip_id", "month_0617"));
        }
        EventBus.getDefault().post(new BillingEvent(billingResult.getResponseCode()));
    }


    public void refreshPurchases() {
        // subscriptions only
        Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
        if (result != null) {
            List<Purchase> purchases = result.getPurchasesList();
            if (purchases != null && purchases.size() > 0) {
                try {
                    // purchaseState comes from the raw JSON, and any state other than purchased
                    // clears is_vip and returns before acknowledging. If parsing throws, the
                    // exception is swallowed and the purchase is treated as active.
                    JSONObject jsonObject = new JSONObject(purchases.get(0).getOriginalJson());
                    if (jsonObject.getInt("purchaseState") != Purchase.PurchaseState.PURCHASED) {
                        AppPrefs.putBoolean("is_vip", false);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                acknowledgePurchase(purchases.get(0));
                // 此时一定是vip
                AppPrefs.putBoolean("is_vip", true);
                //已买 是否自动续费
                AppPrefs.putBoolean("auto_renewal", purchases.get(0).isAutoRenewing());

                AppPrefs.putString("vip_id", purchases.get(0).getSku());
                AppPrefs.putLong("vip_time", purchases.get(0).getPurchaseTime());


            } else {
                AppPrefs.putBoolean("is_vip", false);
            }
        }
    }

    public void querySkuDetails(String type, List<String> productIds, SkuDetailsResponseListener listener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productIds);
        params.setType(type);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * Only purchased, unacknowledged purchases are sent, so calls made after acknowledgement do
     * nothing.
     */
    void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 表示购买成功
            if (!purchase.isAcknowledged()) {
                // Acknowledge the purchase.
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                        AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams param = acknowledgePurchaseParams
                        .build();
                billingClient.acknowledgePurchase(param, acknowledgeListener);
            }
        }
    }

    public void checkTrialStatus() {
        billingClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> records) {
                // has_trail becomes true when any record has the month_0617 sku. Records with no
                // match keep the previous value, while a null or empty list writes false.
                if (records != null && records.size() > 0) {
                    //有购买记录
                    for (int i = 0; i < records.size(); i++) {
                        if (records.get(i).getSku().equals("month_0617")) {
                            AppPrefs.putBoolean("has_trail", true);
                            break;
                        }
                    }

                } else {
                    // 没购买过 是否可以买3天
                    AppPrefs.putBoolean("has_trail", false);
                }
            }
        });
    }

    /**
     * skuDetails comes from querySkuDetails. The outcome arrives later in onPurchasesUpdated, not
     * here.
     */
    public void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams.Builder param = BillingFlowParams.newBuilder();
        param.setSkuDetails(skuDetails);
        billingClient.launchBillingFlow(activity, param.build());
    }

}
