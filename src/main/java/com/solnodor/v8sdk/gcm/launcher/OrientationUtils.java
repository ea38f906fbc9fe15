/*
 * Pins an activity to the orientation it is currently showing and later releases it.
 * lockOrientation combines the configuration's portrait or landscape flag with the display
 * rotation to choose between the normal and reverse variants. unlockOrientation then hands the
 * choice back to the user's setting, so the two are meant to be called as a lock-then-unlock pair.
 */
package com.solnodor.v8sdk.gcm.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationUtils {
    /**
     * Lock the orientation of an activity.
     *
     * @param activity The activity to lock.
     */
    public static void lockOrientation(Activity activity) {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        int tempOrientation = activity.getResources().getConfiguration().orientation;
        // Fallback when the configuration is neither landscape nor portrait, because the switch
        // has no default branch.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        switch(tempOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Example: landscape at ROTATION_270 takes the else branch and locks
                // REVERSE_LANDSCAPE, so the screen does not flip when it is locked.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait at ROTATION_90 or ROTATION_180 takes the else branch and locks
                // REVERSE_PORTRAIT.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
        }
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Unlocks the orientation of an activity.
     *
     * @param activity The activity to unlock.
     */
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

}
