// Stand-in for Play Billing (com.android.billingclient, not served by any registry).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's store: empty (unpaid) until a test's own call adds products or a purchase; history holds what was bought.
 */
public class BillingStore {
    static final List<SkuDetails> skuDetails = new ArrayList<>();
    static final List<Purchase> pending = new ArrayList<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final List<PurchaseHistoryRecord> history = new ArrayList<>();

    public static void addSkuDetails(SkuDetails details) {
        skuDetails.add(details);
    }

    /** The next billing flow for this purchase's sku answers OK with it. */
    public static void addPurchase(Purchase purchase) {
        pending.add(purchase);
    }

    public static void clear() {
        skuDetails.clear();
        pending.clear();
        owned.clear();
        history.clear();
    }
}
