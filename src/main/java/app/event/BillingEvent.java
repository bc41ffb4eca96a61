/*
 * Immutable carrier of the billing response code for one finished flow.
 */
package app.event;

/**
 * Posted by BillingManager when a billing flow ends; BillingResponseCode.OK is a purchase.
 */
public class BillingEvent {
    public final int responseCode;

    public BillingEvent(int responseCode) {
        this.responseCode = responseCode;
    }
}
