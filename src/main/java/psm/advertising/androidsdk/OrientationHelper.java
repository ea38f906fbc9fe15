/*
 * Saves an activity's requested orientation when constructed, so an ad can change it and later put
 * it back. setOrientationProperties maps the forced orientation string to a screen orientation
 * constant, then requests either sensor rotation or a locked orientation. restoreOrientation
 * reapplies the saved value.
 */
package psm.advertising.androidsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

public class OrientationHelper {
    private final Activity _activity;
    private final int _originalOrientation;

    public OrientationHelper(final Activity activity) {
        _activity = activity;
        // This is captured once, here, so restoreOrientation returns to the value from before any
        // ad change, however many times the properties were set.
        _originalOrientation = activity.getRequestedOrientation();
        PsmLOG.d("OrientationHelper", "original orientaiton: " + _originalOrientation);
    }

    /*
        First set the Activity object's requested orientation from forceOrientation:
            "portrait"  -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            otherwise   -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        Then:
        If allowOrientationChange is true
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
        Not allowOrientationChange
            ActivityInfo.SCREEN_ORIENTATION_LOCKED if API >= 18
            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR if API < 18
     */
    public void setOrientationProperties(final boolean allowOrientationChange, final String forceOrientation) {
        final int orientation;
        // The match is exact and case-sensitive, so null or "Portrait" both fall through to
        // UNSPECIFIED.
        if ("portrait".equals(forceOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(forceOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        _activity.setRequestedOrientation(orientation);
        // The final request on the activity is the one made in this branch.
        if (allowOrientationChange) {
            _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // SCREEN_ORIENTATION_LOCKED was added in API level 18
            _activity.setRequestedOrientation(
                    Build.VERSION.SDK_INT >= 18 ?
                            ActivityInfo.SCREEN_ORIENTATION_LOCKED :
                            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    /**
     * The new requested orientation only takes effect if the activity is still alive, because the
     * helper keeps a reference to it.
     */
    public void restoreOrientation() {
        PsmLOG.d("OrientationHelper", "restoring original orientation");
        _activity.setRequestedOrientation(_originalOrientation);
    }
}
