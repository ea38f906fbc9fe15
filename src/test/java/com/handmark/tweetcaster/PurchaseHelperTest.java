package com.handmark.tweetcaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.handmark.tweetcaster.billing.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 65: Go Pro. Billing is a stand-in that answers unpaid: the purchase fails and the ads stay. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    @Test
    public void goProWithUnpaidBillingLeavesTheAds() throws Exception {
        Runs.signIn("ann65");
        FragmentActivity timeline = (FragmentActivity) BaseWithAdActivityTest.openTimeline();
        PurchaseHelper.goPro(timeline);
        Runs.settle();
        DialogFragment dialog = (DialogFragment) timeline.getSupportFragmentManager().findFragmentByTag("go_pro_dialog");
        dialog.getView().findViewById(R.id.button_details).performClick();
        Runs.settle();
        assertNull(timeline.getSupportFragmentManager().findFragmentByTag("go_pro_dialog"));

        assertFalse(PurchaseHelper.isInAppPurchased());
        assertTrue(Runs.texts(BaseWithAdActivityTest.openTimeline()).contains("Ad"));
    }
}
