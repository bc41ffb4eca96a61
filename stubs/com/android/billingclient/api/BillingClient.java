// Stand-in for Play Billing (com.android.billingclient, not served by any registry).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Answers from BillingStore: setup OK at once, other answers on the main looper. A billing flow
 * ends user-cancelled unless a test added a purchase for that sku.
 */
public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK at once, on the caller's thread. The real client binds to the Play Store service
     * and reports setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        return new Purchase.PurchasesResult(new ArrayList<>(BillingStore.owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails details : BillingStore.skuDetails) {
            if (params.skus.contains(details.getSku())) {
                list.add(details);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public void queryPurchaseHistoryAsync(String type, final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> list = new ArrayList<>(BillingStore.history);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    /**
     * Shows no purchase screen and returns OK even when nothing is bought. The real client opens
     * the Play purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        for (Purchase purchase : BillingStore.pending) {
            if (purchase.getSku().equals(params.skuDetails.getSku())) {
                bought = purchase;
            }
        }
        final List<Purchase> purchases = bought == null ? null : Collections.singletonList(bought);
        if (bought != null) {
            BillingStore.pending.remove(bought);
            BillingStore.owned.add(bought);
            try {
                BillingStore.history.add(new PurchaseHistoryRecord(bought.getOriginalJson()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(purchases == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : BillingStore.owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here. In the real library, build() throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepts a null listener, which the real builder rejects by throwing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
