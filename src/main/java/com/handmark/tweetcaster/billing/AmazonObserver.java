/*
 * Receives callbacks from the Amazon in-app purchasing SDK and turns them into boolean preferences
 * keyed by SKU. When the SDK becomes available it asks for the user id. On success the id is
 * stored and a purchase-updates request is sent from the last saved offset. The response to that
 * request records revoked and owned items, saves the new offset and requests the next page while
 * more remain. Each callback hands its response to an AsyncTask so the preference writes run off
 * the calling thread, and the stored user id is used to spot responses for a different account.
 */
package com.handmark.tweetcaster.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.handmark.tweetcaster.preference.AppPreferences;

import java.util.Date;
import java.util.LinkedList;

public class AmazonObserver extends BasePurchasingObserver {
    /**
     * Preference key holding the last user id the SDK reported. It is read in the constructor and
     * compared against in the purchase tasks.
     */
    private static final String USER_PREF_NAME = "amazon-current-user";
    private static final String TAG = "AmazonPurchaseObserver";
    private String mUserId = "";
    /**
     * Preference key for the purchase-updates offset, so a later request resumes where the
     * previous page ended instead of starting from the beginning.
     */
    private static final String OFFSET = "offset";

    public AmazonObserver(Context c) {
        super(c);
        mUserId = AppPreferences.getString(USER_PREF_NAME, "");
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        new GetUserIdAsyncTask().execute(getUserIdResponse);
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdateResponse) {
        new PurchaseUpdatesAsyncTask().execute(purchaseUpdateResponse);
    }

    private void printReceipt(final Receipt receipt) {
        Log.i(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
                                        receipt.getItemType(),
                                        receipt.getSku(),
                                        receipt.getSubscriptionPeriod()));
    }

    /**
     * Stores the user id in the background. Then, on the main thread, it starts the
     * purchase-updates request only if the id request succeeded.
     */
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(GetUserIdResponse... responses) {
            final GetUserIdResponse resp = responses[0];

            if (resp.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                mUserId = resp.getUserId();
                AppPreferences.putString(USER_PREF_NAME, mUserId);
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == true) {
                // With no saved offset, the request starts from Offset.BEGINNING, that is, the
                // whole purchase history.
                final String savedOffset = AppPreferences.getString(OFFSET, Offset.BEGINNING.toString());
                final Offset offset = Offset.fromString(savedOffset);
                PurchasingManager.initiatePurchaseUpdatesRequest(offset);
            }
        }
    }

    /**
     * Handles a single purchase. An entitled item sets its SKU preference to true, and the result
     * reports whether the purchase counts as owned.
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseResponse... responses) {
            final PurchaseResponse resp = responses[0];

            final String userId = AppPreferences.getString(USER_PREF_NAME, "");
            // A purchase for a user other than the stored one triggers a purchase-updates request
            // from the saved offset. Processing of this response continues either way.
            if (resp.getUserId().equals(userId) == false) {
                final String savedOffset = AppPreferences.getString(OFFSET, Offset.BEGINNING.toString());
                final Offset offset = Offset.fromString(savedOffset);
                PurchasingManager.initiatePurchaseUpdatesRequest(offset);
            }

            switch (resp.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    final Receipt rec = resp.getReceipt();
                    switch (rec.getItemType()) {
                        case ENTITLED:
                            AppPreferences.putBoolean(rec.getSku(), true);
                            break;
                    }

                    printReceipt(resp.getReceipt());

                    return true;
                // ALREADY_ENTITLED counts as success but writes no preference.
                case ALREADY_ENTITLED:
                    return true;
                case FAILED:
                    return false;
                case INVALID_SKU:
                    return false;
                default:
                    return false;
            }
        }

    }

    /**
     * Applies one page of purchase history. The whole page is dropped if it belongs to a user
     * other than the stored one. Revoked SKUs are cleared before the request status is checked.
     */
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... responses) {
            final PurchaseUpdatesResponse resp = responses[0];

            // Just as a precaution, if there is a user change on PurchaseUpdatesResponse, just ignore the response
            final String userId = AppPreferences.getString(USER_PREF_NAME, "");
            if (resp.getUserId().equals(userId) == false) {
                return false;
            }

            // Process Revoked SKUs
            for (String sku : resp.getRevokedSkus()) {
                AppPreferences.putBoolean(sku, false);
            }

            switch (resp.getPurchaseUpdatesRequestStatus()) {
                case SUCCESSFUL:
                    SubscriptionPeriod latestSubscriptionPeriod = null;
                    final LinkedList<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();
                    for (Receipt r : resp.getReceipts()) {
                        switch (r.getItemType()) {
                            case ENTITLED:
                                AppPreferences.putBoolean(r.getSku(), false);
                                break;
                            case SUBSCRIPTION:
                                final SubscriptionPeriod sp = r.getSubscriptionPeriod();
                                final Date startDate = sp.getStartDate();

                                // Keeps only the subscription periods with the latest start date.
                                // A later start replaces the list, an equal start joins it, and an
                                // earlier start is ignored. For example, periods starting at times
                                // 1, 3 and 3 leave both periods that start at 3.
                                if (latestSubscriptionPeriod == null || startDate.after(latestSubscriptionPeriod.getStartDate())) {
                                    latestSubscriptionPeriod = sp;
                                    currentSubscriptionPeriods.clear();
                                    currentSubscriptionPeriods.add(latestSubscriptionPeriod);
                                } else if (startDate.equals(latestSubscriptionPeriod.getStartDate())) {
                                    currentSubscriptionPeriods.add(r.getSubscriptionPeriod());
                                }
                                break;
                        }

                        printReceipt(r);
                    }

                    // The subscription counts as active only if every period sharing the latest
                    // start date has no end date. A single period with an end date makes it
                    // inactive.
                    if (latestSubscriptionPeriod != null) {
                        boolean activeSubscriptionFound = true;
                        for (SubscriptionPeriod currentSub : currentSubscriptionPeriods) {
                            if (currentSub.getEndDate() != null) {
                                activeSubscriptionFound = false;
                                break;
                            }
                        }

                        AppPreferences.putBoolean("SUBSCRIPTION KEY GOES HERE/SKU", activeSubscriptionFound);
                    }

                    // The offset is saved after each successful page, so a later request picks up
                    // from here even if the follow-up page request never completes.
                    final Offset newOffset = resp.getOffset();
                    AppPreferences.putString(OFFSET, newOffset.toString());

                    if (resp.isMore()) {
                        PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                    }

                    return true;
                case FAILED:
                    return false;
                default:
                    return false;
            }
        }

    }

}
