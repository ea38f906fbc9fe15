// Stand-in for the Cysario OMS controller, which shows the in-app messages its server sends. The
// message server is not rebuilt; the controller plays the host's part plainly: on resume() for a
// user it was told is not Pro, once per app run, it shows one plain message dialog whose "Go Pro"
// button calls the listener's onGoProClicked, "Top apps" calls onBluTrumpetClicked, and "Close"
// closes it. A Pro user sees nothing. The other settings are taken and not used.
package com.cysario.oms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class OmsController {
    /** Set once the message has been shown in this app run. */
    private static boolean shown = false;

    private final Activity activity;
    private boolean pro = false;
    private IOmsListener listener;

    public OmsController(Activity activity) {
        this.activity = activity;
    }

    public void setAppName(String appName) {
    }

    public void setDistribution(String distribution) {
    }

    public void setServerEnvironment(int serverEnvironment) {
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public void setEnableLogging(boolean enableLogging) {
    }

    public void setFlurryKey(String flurryKey) {
    }

    public void setListener(IOmsListener listener) {
        this.listener = listener;
    }

    public void resume() {
        if (pro || shown || activity.isFinishing()) {
            return;
        }
        shown = true;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onGoProClicked();
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.onBluTrumpetClicked();
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("Go Pro: no ads.")
                .setPositiveButton("Go Pro", onClick)
                .setNeutralButton("Top apps", onClick)
                .setNegativeButton("Close", onClick)
                .show();
    }
}
