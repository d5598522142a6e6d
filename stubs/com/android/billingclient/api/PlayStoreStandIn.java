// Stand-in for the Play Store's side of billing, which these machines lack. Its catalogue is
// empty and nothing is owned until a caller says so, and every purchase flow ends unpaid (the
// user cancels) unless a test's own call to completeNextPurchase() says otherwise.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class PlayStoreStandIn {
    static final List<ProductDetails> catalogue = new ArrayList<>();
    static final List<Purchase> ownedPurchases = new ArrayList<>();
    static boolean completeNextPurchase;

    private PlayStoreStandIn() {
    }

    public static void addProduct(String productId, String productType, String formattedPrice) {
        catalogue.add(new ProductDetails(productId, productType, formattedPrice));
    }

    public static void completeNextPurchase() {
        completeNextPurchase = true;
    }

    public static List<Purchase> ownedPurchases() {
        return ownedPurchases;
    }

    public static void reset() {
        catalogue.clear();
        ownedPurchases.clear();
        completeNextPurchase = false;
    }
}
