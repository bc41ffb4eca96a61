// Stand-in for Play Billing (com.android.billingclient, not served by any registry).
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase (JSON: productId, purchaseTime, purchaseState, autoRenewing, acknowledged, purchaseToken). */
public class Purchase {
    private final JSONObject json;
    /**
     * This stub's acknowledgePurchase changes this field in place. A real Purchase only reflects
     * the JSON it was built from.
     */
    boolean acknowledged;

    public Purchase(String json) throws JSONException {
        this.json = new JSONObject(json);
        acknowledged = this.json.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
