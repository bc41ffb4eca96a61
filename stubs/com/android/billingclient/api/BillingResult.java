// Stand-in for Play Billing (com.android.billingclient, not served by any registry).
package com.android.billingclient.api;

/** A BillingClient.BillingResponseCode. */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
