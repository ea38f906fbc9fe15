/*
 * Builds an OmsController when the activity is created and routes its two button callbacks. One
 * callback opens the go-pro purchase dialog and the other shows an app wall popup.
 * onActivityCreate must run first. Until it has, onActivityResume does nothing, and it also waits
 * for a current session. When both hold, it refreshes the premium flag before resuming the
 * controller.
 */
package com.handmark.tweetcaster.activityhelpers;

import android.support.v4.app.FragmentActivity;

import com.obderen.sdk.Obderen;
import com.handmark.tweetcaster.billing.PurchaseHelper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.CheckPremiumHelper;
import com.cysario.oms.IOmsListener;
import com.cysario.oms.OmsController;

public class OmsHelper {
    private final FragmentActivity activity;
    private OmsController omsController;

    public OmsHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        omsController = new OmsController(activity);
        omsController.setAppName("tweetcaster");
        omsController.setDistribution("googleplay");
        omsController.setServerEnvironment(2);
        // Premium state is read here and again on every resume, so a purchase made in the meantime
        // reaches the controller.
        omsController.setPro(CheckPremiumHelper.isPremium());
        omsController.setEnableLogging(false);
        omsController.setFlurryKey("YOUR_FLURRY_API_KEY");
        omsController.setListener(new IOmsListener() {
            @Override
            public void onGoProClicked() {
                PurchaseHelper.goPro(activity);
            }

            @Override
            public void onBluTrumpetClicked() {
                displayObderen();
            }
        });
    }

    public void onActivityResume() {
        if (omsController != null && Sessions.hasCurrent()) {
            omsController.setPro(CheckPremiumHelper.isPremium());
            omsController.resume();
        }
    }

    /**
     * Caches the app wall for this activity and then displays it as a popup under a fixed site id.
     */
    public void displayObderen() {
        Obderen obderen = Obderen.getObderen();
        obderen.setSiteId(3440);

        obderen.cacheAppWall(activity);
        obderen.displayWall(activity, Obderen.WallDisplayType.POPUP);

        // Show the wall without hardware acceleration
        obderen.setHardwareAcceleratedWall(false);
    }
}
