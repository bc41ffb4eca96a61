// Stand-in for Play Billing (com.android.billingclient, not served by any registry).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it (JSON: productId, price, price_amount_micros, introductoryPrice, freeTrialPeriod). */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    /** free-trial period, "" when none */
    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }

    /** introductory price, else the price */
    public String getIntroductoryPrice() {
        // When there is no introductory price, the real class returns an empty string, not the
        // price.
        return json.optString("introductoryPrice", getPrice());
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getSku() {
        return json.optString("productId");
    }
}
