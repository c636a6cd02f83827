/*
 * Receives a purchase outcome; purchase is null unless the result succeeded.
 */
package goko.general.billing;

public interface PurchaseListener {
    void onIabPurchaseFinished(BillingResult result, Purchase purchase);
}
