package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.handmark.tweetcaster.billing.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Go Pro, from the main screen's in-app message. Billing is a stand-in that answers unpaid: the
 * purchase fails and the ads stay.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    @Test
    public void goProWithUnpaidBillingLeavesTheAds() throws Exception {
        Runs.signIn("ann65");
        FragmentActivity timeline = (FragmentActivity) BaseWithAdActivityTest.openTimeline();
        Button goPro = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Go Pro", goPro.getText().toString());
        goPro.performClick();
        Runs.settle();
        DialogFragment dialog = (DialogFragment) timeline.getSupportFragmentManager().findFragmentByTag("go_pro_dialog");
        dialog.getView().findViewById(R.id.button_details).performClick();
        Runs.settle();
        assertNull(timeline.getSupportFragmentManager().findFragmentByTag("go_pro_dialog"));

        assertFalse(PurchaseHelper.isInAppPurchased());
        assertTrue(Runs.texts(BaseWithAdActivityTest.openTimeline()).contains("Ad"));
    }
}
