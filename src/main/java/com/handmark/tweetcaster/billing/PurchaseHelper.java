/*
 * Handles Google Play in-app billing for the pro upgrade through IabHelper and keeps a cached
 * "purchased" flag. The static initializer loads the flag from preferences, sets up billing, and
 * then queries the inventory asynchronously. The query refreshes the flag when any of the monthly,
 * yearly or permanent SKUs is owned. goPro shows a dialog whose three buttons launch purchase
 * flows for those SKUs. The hosting activity must pass its onActivityResult data to
 * handleActivityResult so IabHelper can complete a purchase.
 */
package com.handmark.tweetcaster.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.NoTitleDialogFragment;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;

public class PurchaseHelper {
    private static final String base64DevPublicKey = "YOUR_BASE64_PUBLIC_KEY";
    private static final String sku_month = "tc_pro_monthly";
    private static final String sku_year = "tc_pro_yearly";
    private static final String sku_permanent = "tweetcasterpro";
    /**
     * Preference key that stores the purchased flag, so isInAppPurchased can answer from the last
     * known state before the async inventory query finishes.
     */
    private static final String  cachedBayedKey = "inappbayed";

    /**
     * Request code passed to every purchase flow. handleActivityResult relies on IabHelper to
     * recognize it.
     */
    private static final int PurchaseActivityResultCode = 100001;

    private static IabHelper iabHelper = null;
    private static boolean cachedBayed = false;

    static {
        cachedBayed = AppPreferences.getBoolean(cachedBayedKey, false);

        iabHelper = new IabHelper(TweetCasterApplication.getApplication(), base64DevPublicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if (result.isSuccess()) {
                                // Owning any one of the three SKUs is enough. A failed query
                                // leaves both the cached flag and the preference unchanged.
                                cachedBayed = inv.hasPurchase(sku_month) || inv.hasPurchase(sku_year) || inv.hasPurchase(sku_permanent);
                                AppPreferences.putBoolean(cachedBayedKey, cachedBayed);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the cached flag without contacting billing, so the value can lag until the inventory
     * query or a purchase updates it.
     */
    public static boolean isInAppPurchased() {
        return cachedBayed;
    }

    public static void goPro(FragmentActivity activity ) {
        FlurryAgent.onEvent("GO_PRO");

        GoProDialogFragment df = new GoProDialogFragment();
        df.show(activity.getSupportFragmentManager(), "go_pro_dialog");
    }

    /**
     * Each of the three buttons in the layout buys one product: button_feedback buys the monthly
     * plan, button_about the yearly plan, and button_details the permanent item.
     */
    public static class GoProDialogFragment extends NoTitleDialogFragment {
        @Override
        public @Nullable
        View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.gopro_dialog_fragment, container, false);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        IabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                if (result.isSuccess()) {
                                    // After a successful purchase, the flag becomes true only when
                                    // the purchased SKU is one of the three pro SKUs.
                                    cachedBayed = info.getSku().equals(sku_month) || info.getSku().equals(sku_year) || info.getSku().equals(sku_permanent);
                                    AppPreferences.putBoolean(cachedBayedKey, cachedBayed);
                                }
                            }
                        };

                        switch (view.getId()) {
                            case R.id.button_feedback:
                                // The monthly and yearly products are bought as subscriptions
                                // ("subs") and the permanent one as a managed item ("inapp").
                                iabHelper.launchPurchaseFlow(getActivity(), sku_month, "subs", PurchaseActivityResultCode, iabPurchaseFinishedListener, "");
                                break;
                            case R.id.button_about:
                                iabHelper.launchPurchaseFlow(getActivity(), sku_year, "subs", PurchaseActivityResultCode, iabPurchaseFinishedListener, "");
                                break;
                            case R.id.button_details:
                                iabHelper.launchPurchaseFlow(getActivity(), sku_permanent, "inapp", PurchaseActivityResultCode, iabPurchaseFinishedListener, "");
                                break;
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                        Crashlytics.logException(th);
                    }

                    // The dialog closes as soon as a flow is launched or fails to launch. The
                    // purchase result arrives later through the listener.
                    dismiss();
                }
            };

            view.findViewById(R.id.button_feedback).setOnClickListener(clickListener);
            view.findViewById(R.id.button_about).setOnClickListener(clickListener);
            view.findViewById(R.id.button_details).setOnClickListener(clickListener);

            return view;
        }
    }

    /**
     * Returns false when billing was never created. Otherwise IabHelper decides whether the result
     * belongs to its pending purchase.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
