/*
 * Receives the outcome and the owned items of a BillingHelper inventory query.
 */
package goko.general.billing;

public interface InventoryListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
