// Stand-in for the Play Billing library's API (the Play Store app, which the real one talks to, is not on
// these machines): only what the project calls. The store's side is PlayStoreStandIn.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    private final String productId;
    final String productType;
    private final String purchaseToken = UUID.randomUUID().toString();
    private boolean acknowledged;

    Purchase(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    // The stand-in store only completes purchases: none is pending
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
