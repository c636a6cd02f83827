/*
 * Receives whether BillingHelper's setup found in-app billing supported.
 */
package goko.general.billing;

public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
