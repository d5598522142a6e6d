// Stand-in for the Play Billing library's API (the Play Store app, which the real one talks to, is not on
// these machines): only what the project calls. The store's side is PlayStoreStandIn.
package com.android.billingclient.api;



public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
