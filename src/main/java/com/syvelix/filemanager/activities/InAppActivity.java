/*
 * Shows a paywall that offers a monthly subscription with a trial and a one-time lifetime
 * purchase, fills in their prices from the billing library, and starts the purchase flow for
 * whichever option is selected. onCreate reads both product IDs from string resources, wires the
 * views, then creates a PurchaseHelper whose listener drives the rest. When purchase history
 * arrives, product details are requested for both IDs, and the details callback writes the prices
 * into the labels. A successful purchase update stores the IS_SUBSCRIBE flag, logs an analytics
 * event, sends a local refresh broadcast and closes the screen.
 */
package com.syvelix.filemanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvelix.filemanager.R;
import com.syvelix.filemanager.utils.Preferences;
import com.syvelix.filemanager.utils.subscription.PurchaseHelper;

import java.util.ArrayList;
import java.util.List;

public class InAppActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static and reassigned from resources on every onCreate, so both IDs stay null until the
     * first onCreate runs; the listener callbacks compare product IDs against them.
     */
    public static String SKU_MONTHLY;
    public static String SKU_LIFETIME;
    private static final String TAG = "[InAppActivity...]";
    public PurchaseHelper purchaseHelper;
    /**
     * Set when the helper is not yet connected at setup, so the restore can run later in
     * onServiceConnected.
     */
    public boolean isPurchaseQueryPending;
    /**
     * Holds whatever list was last passed to onPurchasehistoryResponse, kept as a raw List.
     */
    public List<Purchase> purchaseHistory;
    // 1 = lifetime purchase, 2 = monthly subscription with free trial
    private int selectedRadio = 2;
    private TextView tvMonthly, tvLifeTime, tvTrialText;
    private LinearLayout llClose, llPay, llTryForFree;
    private AdView adView;
    private Button btnOkay;
    private ImageView ivTryForFree, ivPay;
    private TextView tvPrivacy, tvTermsOfServices, tvCancellationPolicy;
    private View footerView;

    /**
     * Cleared at setup and fully replaced on each product-details response.
     */
    public List<ProductDetails> listSkuDetails = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);
        // The IDs are read before setUpBillingInfo so they are set by the time any billing
        // callback compares or queries them.
        SKU_MONTHLY = getString(R.string.product_id_3_days_trial);
        SKU_LIFETIME = getString(R.string.product_id);
        // Views are found before billing setup because the billing callbacks write prices into
        // tvMonthly, tvTrialText and tvLifeTime.
        findViews();
        setUpBillingInfo();
    }

    private void findViews() {
        llClose = findViewById(R.id.llClose);
        llPay = findViewById(R.id.llPay);
        llTryForFree = findViewById(R.id.llTryForFree);
        footerView = findViewById(R.id.footerView);

        btnOkay = findViewById(R.id.btnOkay);
        ivTryForFree = findViewById(R.id.ivTryForFree);
        ivPay = findViewById(R.id.ivPay);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvTermsOfServices = findViewById(R.id.tvTermsOfServices);
        tvCancellationPolicy = findViewById(R.id.tvCancellationPolicy);
        tvTrialText = findViewById(R.id.tvTrialText);
        tvMonthly = findViewById(R.id.tvMonthly);
        tvLifeTime = findViewById(R.id.tvLifeTime);

        // Runs after footerView is assigned, because it sets that view's visibility.
        facebookBannerAdview();
        llClose.setOnClickListener(this);
        btnOkay.setOnClickListener(this);
        llPay.setOnClickListener(this);
        llTryForFree.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvTermsOfServices.setOnClickListener(this);
        tvCancellationPolicy.setOnClickListener(this);
    }

    private void setUpBillingInfo() {
        listSkuDetails.clear();
        purchaseHelper = new PurchaseHelper(InAppActivity.this,
                getPurchaseHelperListener(),
                getConsumeResponseListener(),
                getAcknowledgePurchaseResponseListener());
        // Restoring needs a connected service; if it is not connected yet, the flag defers the
        // restore to onServiceConnected.
        if (!purchaseHelper.isServiceConnected()) {
            isPurchaseQueryPending = true;
        } else {
            purchaseHelper.restoreAllPurchases();
        }
    }

    @Override
    public void onClick(View v) {
        // The two option rows behave as a radio pair: each tap swaps both backgrounds and
        // indicator images, relabels the main button and sets selectedRadio.
        if (v == llTryForFree) {
            llTryForFree.setBackgroundResource(R.drawable.radio_button_dark);
            llPay.setBackgroundResource(R.drawable.radio_button);
            selectedRadio = 2;
            btnOkay.setText(getString(R.string.try_for_free));
            ivPay.setImageResource(R.drawable.rb_disselected);
            ivTryForFree.setImageResource(R.drawable.rb_selected);

        } else if (v == llPay) {
            llTryForFree.setBackgroundResource(R.drawable.radio_button);
            llPay.setBackgroundResource(R.drawable.radio_button_dark);
            selectedRadio = 1;
            btnOkay.setText(getString(R.string.pay_now));
            ivPay.setImageResource(R.drawable.rb_selected);
            ivTryForFree.setImageResource(R.drawable.rb_disselected);

        } else if (v == llClose) {
            finish();

        } else if (v == btnOkay) {
            // The SKU follows selectedRadio; for example, after a tap on llPay, selectedRadio is 1
            // and SKU_LIFETIME is launched. The button label set here is also what
            // firebaseAnalytics reports later.
            if (selectedRadio == 1) {
                purchaseHelper.launchPurchaseFlow(this, SKU_LIFETIME);
            } else if (selectedRadio == 2) {
                purchaseHelper.launchPurchaseFlow(this, SKU_MONTHLY);
            }
        } else if (v == tvPrivacy) {
            openWebView(getString(R.string.privacy), "https://publisher.example/zip-file-reader-privacy-policy/");

        } else if (v == tvTermsOfServices) {
            openWebView(getString(R.string.terms_of_services), "https://publisher.example/zip-file-reader-privacy-policy/");

        } else if (v == tvCancellationPolicy) {
            openWebView(getString(R.string.cancellation_policy), "https://publisher.example/zip-cancellation-policy");
        }

    }

    private void openWebView(String title, String url) {
        // Extras go under the keys title and url, so the receiving activity has to read those same
        // keys.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void facebookBannerAdview() {
        // Subscribers get no banner and the footer is hidden; anyone else sees the footer even if
        // creating the ad throws, because the exception is only logged.
        if (Preferences.getPreferenceBoolean(this, "IS_SUBSCRIBE", false)) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            try {
                adView = new AdView(this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
                LinearLayout adContainer = findViewById(R.id.adView);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                Log.d("My AD ERROR", "" + e);
            }
        }
    }

    /**
     * Only logs the acknowledge result; nothing else depends on it.
     */
    private AcknowledgePurchaseResponseListener getAcknowledgePurchaseResponseListener() {
        return billingResult -> Log.e("onAcknowledgePurchaseResponse>>", "" + billingResult);
    }

    /**
     * Only logs the consume result; the purchase token is ignored.
     */
    private ConsumeResponseListener getConsumeResponseListener() {
        return (billingResult, purchaseToken) -> Log.e("onConsumeResponse>>", "" + billingResult);
    }

    private PurchaseHelper.PurchaseHelperListener getPurchaseHelperListener() {
        return new PurchaseHelper.PurchaseHelperListener() {
            @Override
            public void onServiceConnected(int resultCode) {
                // resultCode is ignored; the restore runs only if setup deferred it, and the flag
                // is cleared so a later connection callback does not repeat it.
                if (isPurchaseQueryPending) {
                    purchaseHelper.restoreAllPurchases();
                    isPurchaseQueryPending = false;
                }
            }

            @Override
            public void onPurchaseFailed(int responseCode) {
                Log.e(TAG + "onPurchaseFailed>>", "" + responseCode);
            }

            @Override
            public void onSkuQueryResponse(List<ProductDetails> skuDetailsList) {
                // The cached list is replaced, then each product is matched against the two IDs; a
                // product with neither ID, or lacking the matching offer details, leaves its label
                // unchanged.
                listSkuDetails.clear();
                listSkuDetails.addAll(skuDetailsList);
                for (ProductDetails productDetails : listSkuDetails) {
                    String productId = productDetails.getProductId();
                    if (productId.equals(SKU_MONTHLY) && productDetails.getSubscriptionOfferDetails() != null) {
                        // Assumes at least one offer and one pricing phase; the price of the first
                        // phase of the first offer fills both the monthly label and the trial
                        // text.
                        ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(0);
                        ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
                        tvMonthly.setText(getString(R.string.monthly_subscription_d, pricingPhase.getFormattedPrice()));
                        tvTrialText.setText(getString(R.string.trial_free_text, pricingPhase.getFormattedPrice()));
                    } else if (productId.equals(SKU_LIFETIME) && productDetails.getOneTimePurchaseOfferDetails() != null) {
                        tvLifeTime.setText(getString(R.string.one_time_purchase_d, productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice()));
                    }
                }
            }

            @Override
            public void onPurchasehistoryResponse(List purchaseHistoryList) {
                Log.e(TAG + "onPurchasehistoryResponse>>", "" + purchaseHistoryList);
                purchaseHistory = purchaseHistoryList;
                if (purchaseHelper != null) {
                    // Each ID is queried with its own product type: the monthly product as a
                    // subscription, the lifetime product as a one-time in-app item.
                    purchaseHelper.getSkuDetails(SKU_MONTHLY, BillingClient.ProductType.SUBS);
                    purchaseHelper.getSkuDetails(SKU_LIFETIME, BillingClient.ProductType.INAPP);
                }
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                Log.e(TAG + "onPurchasesUpdated>>", "" + list);
                int responseCode = billingResult.getResponseCode();
                // ITEM_ALREADY_OWNED is handled like OK, so an existing owner still gets the
                // unlock path; every other code, including a user cancel, goes to purchaseFailed,
                // which only logs.
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        managePurchase(list);
                        break;
                    default:
                        purchaseFailed();
                }
            }

            @Override
            public void onCancelledByUser(int resultCode) {

            }
        };
    }

    private void managePurchase(List<Purchase> list) {
        // A null or empty list means there is nothing to unlock.
        if (list == null || list.isEmpty()) {
            return;
        }
        boolean hasCompletedPurchase = false;
        for (Purchase purchase : list) {
            // One purchase in the PURCHASED state is enough; a list whose entries are all in
            // another state, such as pending, unlocks nothing.
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                hasCompletedPurchase = true;
                break;
            }
        }
        if (!hasCompletedPurchase) {
            return;
        }
        // The flag is written before the broadcast is sent, then the screen closes; receivers
        // registered locally for the purchase-successfully-refresh action get the signal.
        Preferences.setPreferenceBoolean(InAppActivity.this, "IS_SUBSCRIBE", true);
        firebaseAnalytics();
        Intent broadcastIntentSearch = new Intent("purchase-successfully-refresh");
        LocalBroadcastManager.getInstance(InAppActivity.this).sendBroadcast(broadcastIntentSearch);
        finish();
    }

    private void purchaseFailed() {
        Log.e(TAG, "Purchase Failed");
    }

    private void firebaseAnalytics() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // item_name is the current button label, so it is the try-for-free or pay-now text,
        // depending on the last option tapped.
        bundle.putString("item_name", btnOkay.getText().toString());
        firebaseAnalytics.logEvent("purchase", bundle);
    }

}
