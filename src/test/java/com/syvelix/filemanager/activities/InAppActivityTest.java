/*
 * Robolectric tests for the paywall that the app's launcher intent opens. They cover the banner
 * under the IS_SUBSCRIBE flag, plan selection, the close row, the policy links, prices and
 * purchase outcomes. Store content lives in PlayStoreStandIn and is reset before each test, so
 * products must be stocked before openApp, whose looper idle delivers the store's answers. A
 * purchase completes only if a test calls PlayStoreStandIn.completeNextPurchase before clicking
 * btnOkay; otherwise the store answers as a user cancel.
 */
package com.syvelix.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.facebook.ads.AdView;
import com.syvelix.filemanager.R;
import com.syvelix.filemanager.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptyStore() {
        // Products, owned purchases and the completeNextPurchase flag are static in
        // PlayStoreStandIn, so without this they would carry over from one test to the next.
        PlayStoreStandIn.reset();
    }

    // Opens the app as the launcher does, and lets the billing answers arrive
    @SuppressWarnings("unchecked")
    private InAppActivity openApp() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName resolves the launcher activity named in the manifest; the final cast fails
        // the test if it is not InAppActivity.
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        // Billing answers are posted to the main looper, so they arrive only here; assertions made
        // before this would see the screen without them.
        idle();
        return (InAppActivity) activity;
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper, including billing callbacks
        // that BillingClient posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The trial id becomes a $2.99 subscription and the lifetime id a $19.99 one-time product;
     * tests compare screen text against these prices.
     */
    private static void stockBothProducts(Context context) {
        PlayStoreStandIn.addProduct(context.getString(R.string.product_id_3_days_trial), BillingClient.ProductType.SUBS, "$2.99");
        PlayStoreStandIn.addProduct(context.getString(R.string.product_id), BillingClient.ProductType.INAPP, "$19.99");
    }

    private static int imageOf(Activity activity, int id) {
        // getCreatedFromResId gives the resource id that the drawable was loaded from, so the test
        // can tell which image is shown.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int backgroundOf(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerShowsUntilTheUserSubscribes() throws Exception {
        InAppActivity activity = openApp();
        // An unsubscribed user sees the footer, with an AdView as the first child of adView.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footerView).getVisibility());
        LinearLayout adContainer = activity.findViewById(R.id.adView);
        assertTrue(adContainer.getChildAt(0) instanceof AdView);

        Preferences.setPreferenceBoolean(context, "IS_SUBSCRIBE", true);
        activity = openApp();
        assertEquals(View.GONE, activity.findViewById(R.id.footerView).getVisibility());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adView)).getChildCount());
    }

    /**
     * Checks one chosen plan: the button label, a filled radio and a dark row for the chosen plan,
     * and an empty radio and a plain row for the other.
     */
    private void assertChosen(Activity activity, int row, int radio, int otherRow, int otherRadio, int buttonText) {
        assertEquals(context.getString(buttonText), textOf(activity, R.id.btnOkay));
        assertEquals(R.drawable.rb_selected, imageOf(activity, radio));
        assertEquals(R.drawable.rb_disselected, imageOf(activity, otherRadio));
        assertEquals(R.drawable.radio_button_dark, backgroundOf(activity, row));
        assertEquals(R.drawable.radio_button, backgroundOf(activity, otherRow));
    }

    @Test
    public void choosingAPlanSwitchesRowsRadiosAndButton() throws Exception {
        InAppActivity activity = openApp();
        // The trial plan is chosen on opening; each click switches rows, and clicking back
        // restores the opening state.
        assertChosen(activity, R.id.llTryForFree, R.id.ivTryForFree, R.id.llPay, R.id.ivPay, R.string.try_for_free);
        activity.findViewById(R.id.llPay).performClick();
        assertChosen(activity, R.id.llPay, R.id.ivPay, R.id.llTryForFree, R.id.ivTryForFree, R.string.pay_now);
        activity.findViewById(R.id.llTryForFree).performClick();
        assertChosen(activity, R.id.llTryForFree, R.id.ivTryForFree, R.id.llPay, R.id.ivPay, R.string.try_for_free);
    }

    @Test
    public void closeRowFinishesTheScreen() throws Exception {
        InAppActivity activity = openApp();
        activity.findViewById(R.id.llClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachPolicyLinkOpensItsPage() throws Exception {
        InAppActivity activity = openApp();
        // Each pair holds the link's view id and the string expected as the opened page's title.
        int[][] links = {{R.id.tvPrivacy, R.string.privacy}, {R.id.tvTermsOfServices, R.string.terms_of_services},
                {R.id.tvCancellationPolicy, R.string.cancellation_policy}};
        List<String> urls = new ArrayList<>();
        for (int[] link : links) {
            activity.findViewById(link[0]).performClick();
            // Robolectric records the started intent instead of starting it, so the test builds
            // WebViewActivity from that intent itself.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
            assertEquals(context.getString(link[1]), page.getTitle().toString());
            // The WebView shadow reports the last URL passed to loadUrl, which must equal the
            // intent's url extra.
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(opened.getStringExtra("url"), url);
            assertTrue(url.startsWith("https://"));
            urls.add(url);
        }
        // Only the third link is checked for its subject; the message argument shows the URL if
        // the check fails.
        assertTrue(urls.get(2), urls.get(2).contains("cancellation"));
    }

    @Test
    public void pricesShowOnceTheStoreAnswers() throws Exception {
        stockBothProducts(context);
        InAppActivity activity = openApp();
        // Both subscription texts carry $2.99 and the lifetime text $19.99, formatted through the
        // string resources.
        assertEquals(context.getString(R.string.monthly_subscription_d, "$2.99"), textOf(activity, R.id.tvMonthly));
        assertEquals(context.getString(R.string.trial_free_text, "$2.99"), textOf(activity, R.id.tvTrialText));
        assertEquals(context.getString(R.string.one_time_purchase_d, "$19.99"), textOf(activity, R.id.tvLifeTime));
    }

    @Test
    public void unpaidPurchaseLeavesTheUserUnsubscribed() throws Exception {
        stockBothProducts(context);
        InAppActivity activity = openApp();
        // completeNextPurchase was not called, so the store answers USER_CANCELED: nothing is
        // owned, the flag stays false and the screen stays open.
        activity.findViewById(R.id.btnOkay).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(Preferences.getPreferenceBoolean(context, "IS_SUBSCRIBE", false));
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty());
    }

    @Test
    public void purchaseOfAnUnknownProductFails() throws Exception {
        InAppActivity activity = openApp();
        // Nothing is stocked, so although a purchase is allowed, PurchaseHelper has no cached
        // details for the product and reports ITEM_UNAVAILABLE.
        PlayStoreStandIn.completeNextPurchase();
        activity.findViewById(R.id.btnOkay).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty());
        // ShadowLog captures android.util.Log calls; the first entry under this tag must hold the
        // response code as text.
        ShadowLog.LogItem failure = ShadowLog.getLogsForTag("[InAppActivity...]onPurchaseFailed>>").get(0);
        assertEquals(String.valueOf(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), failure.msg);
    }

    @Test
    public void completedPurchaseOfEachPlanSubscribesAndCloses() throws Exception {
        stockBothProducts(context);
        List<Intent> broadcasts = new ArrayList<>();
        // Collects local broadcasts with this action; one is expected for each completed purchase.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("purchase-successfully-refresh"));
        int[][] plans = {{R.id.llTryForFree, R.string.product_id_3_days_trial}, {R.id.llPay, R.string.product_id}};
        for (int[] plan : plans) {
            // Cleared so that each plan starts from an unsubscribed user, since the previous pass
            // set it.
            Preferences.setPreferenceBoolean(context, "IS_SUBSCRIBE", false);
            InAppActivity activity = openApp();
            activity.findViewById(plan[0]).performClick();
            // Lets only the next billing flow complete; BillingClient clears the flag again after
            // one purchase.
            PlayStoreStandIn.completeNextPurchase();
            activity.findViewById(R.id.btnOkay).performClick();
            idle();

            // The newest owned purchase is the one just made, because each completed purchase is
            // appended to ownedPurchases.
            Purchase bought = PlayStoreStandIn.ownedPurchases().get(PlayStoreStandIn.ownedPurchases().size() - 1);
            assertEquals(context.getString(plan[1]), bought.getProducts().get(0));
            // True only if PurchaseHelper sent an acknowledgement carrying this purchase's token.
            assertTrue(bought.isAcknowledged());
            assertTrue(Preferences.getPreferenceBoolean(context, "IS_SUBSCRIBE", false));
            assertTrue(activity.isFinishing());
        }
        // One broadcast per plan, so two in all.
        assertEquals(2, broadcasts.size());
        // Both purchases, one of each product type, are restored on the next opening
        assertEquals(PlayStoreStandIn.ownedPurchases(), openApp().purchaseHistory);
    }
}
