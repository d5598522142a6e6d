/*
 * Wraps one Play Billing client and reports each outcome through PurchaseHelperListener. The
 * constructor starts the connection at once, and serviceConnected records whether setup answered
 * OK; launchPurchaseFlow refuses to start while it is false. A product can be bought only after
 * getSkuDetails has stored its details in productDetailsById. Purchases reported to
 * onPurchasesUpdated are acknowledged and then handed on. restoreAllPurchases gathers owned
 * subscriptions and one-time products into one list.
 */
package com.syvelix.filemanager.utils.subscription;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to Play Billing for the paywall: connects, restores purchases, queries products,
 * launches purchases and acknowledges them.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {

    private final PurchaseHelperListener purchaseHelperListener;
    // Neither product is consumable: kept for a consumable product's purchases
    private final ConsumeResponseListener consumeResponseListener;
    /**
     * Receives the answer to each acknowledgement sent from onPurchasesUpdated; this class never
     * reads that answer.
     */
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private final BillingClient billingClient;
    /**
     * Filled from getSkuDetails answers and keyed by product id, so a later answer for the same id
     * replaces the earlier entry; launchPurchaseFlow reads only from here.
     */
    private final Map<String, ProductDetails> productDetailsById = new HashMap<>();
    /**
     * False until setup answers OK, and false again after a disconnect; only the constructor
     * starts a connection.
     */
    private boolean serviceConnected;

    public PurchaseHelper(Activity activity, PurchaseHelperListener purchaseHelperListener,
                          ConsumeResponseListener consumeResponseListener,
                          AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        this.purchaseHelperListener = purchaseHelperListener;
        this.consumeResponseListener = consumeResponseListener;
        this.acknowledgePurchaseResponseListener = acknowledgePurchaseResponseListener;
        // setListener(this) routes every purchase result into onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                serviceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                // The listener hears the code whether or not setup succeeded.
                purchaseHelperListener.onServiceConnected(billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                serviceConnected = false;
            }
        });
    }

    public boolean isServiceConnected() {
        return serviceConnected;
    }

    // Owned purchases of both product types, handed on together
    public void restoreAllPurchases() {
        // The queries run one after the other: the in-app query starts inside the subscription
        // callback, so the listener is called once, with subscriptions ahead of one-time products.
        billingClient.queryPurchasesAsync(purchasesParams(BillingClient.ProductType.SUBS), (subsResult, subsPurchases) ->
                billingClient.queryPurchasesAsync(purchasesParams(BillingClient.ProductType.INAPP), (inAppResult, inAppPurchases) -> {
                    // Builds a new list, so addAll never changes a list that the library passed
                    // in.
                    List<Purchase> purchases = new ArrayList<>(subsPurchases);
                    purchases.addAll(inAppPurchases);
                    purchaseHelperListener.onPurchasehistoryResponse(purchases);
                }));
    }

    private static QueryPurchasesParams purchasesParams(String productType) {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build();
    }

    public void getSkuDetails(String productId, String productType) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // Details are cached before the listener is told, so a purchase launched from
            // onSkuQueryResponse already finds its product.
            for (ProductDetails productDetails : productDetailsList) {
                productDetailsById.put(productDetails.getProductId(), productDetails);
            }
            purchaseHelperListener.onSkuQueryResponse(productDetailsList);
        });
    }

    /**
     * Both checks report through onPurchaseFailed instead of throwing: a call before setup
     * answered OK gives SERVICE_DISCONNECTED, and an id that no getSkuDetails answer returned
     * gives ITEM_UNAVAILABLE.
     */
    public void launchPurchaseFlow(Activity activity, String productId) {
        if (!serviceConnected) {
            purchaseHelperListener.onPurchaseFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            return;
        }
        ProductDetails productDetails = productDetailsById.get(productId);
        if (productDetails == null) {
            purchaseHelperListener.onPurchaseFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        // A subscription has offer details and needs an offer token, so the first offer's token is
        // used; a one-time product has none, and no token is set.
        if (productDetails.getSubscriptionOfferDetails() != null) {
            productParams.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .build();
        // OK only means the purchase screen started; the purchase itself arrives later in
        // onPurchasesUpdated.
        int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            purchaseHelperListener.onPurchaseFailed(responseCode);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel goes only to onCancelledByUser and never reaches the listener's
        // onPurchasesUpdated.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchaseHelperListener.onCancelledByUser(billingResult.getResponseCode());
            return;
        }
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Only completed purchases that are not yet acknowledged are acknowledged, so
                // pending ones are left alone. The answer arrives later, so the listener below is
                // told before it comes.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
                }
            }
        }
        // Runs for every result except a cancel, errors included, so the listener has to check the
        // code.
        purchaseHelperListener.onPurchasesUpdated(billingResult, purchases);
    }

    /**
     * onPurchaseFailed is the only callback called synchronously, from inside launchPurchaseFlow;
     * the others follow billing answers.
     */
    public interface PurchaseHelperListener {
        void onServiceConnected(int resultCode);

        void onPurchaseFailed(int responseCode);

        void onSkuQueryResponse(List<ProductDetails> skuDetailsList);

        void onPurchasehistoryResponse(List purchaseHistoryList);

        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

        void onCancelledByUser(int resultCode);
    }
}
