// Stand-in for Play Billing (com.android.billingclient, not served by any registry).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A past purchase (JSON: productId). */
public class PurchaseHistoryRecord {
    private final JSONObject json;

    public PurchaseHistoryRecord(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getSku() {
        return json.optString("productId");
    }
}
