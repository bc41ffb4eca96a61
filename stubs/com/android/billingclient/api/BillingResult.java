// Stand-in for Play Billing (com.android.billingclient, not served by any registry).
package com.android.billingclient.api;

/** 0 = OK, 1 = user cancelled. */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
