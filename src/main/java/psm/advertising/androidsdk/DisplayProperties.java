/*
 * Reports the status bar height and the default display's size in pixels and in dp for a given
 * context, through static getters. Each getter calls calculate while the calculated flag is false,
 * and calculate refreshes every static field in one pass from the context's resources and window
 * manager.
 */
package psm.advertising.androidsdk;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

class DisplayProperties {

    private static boolean calculated;
    private static int statusBarSizePixels;
    private static float statusBarSizeDp;
    private static int widthPixels;
    private static float widthDp;
    private static int heightPixels;
    private static float heightDp;

    private static void calculate(final Context context) {
        // Looks up the platform's status bar dimension by name; an identifier of 0 means it is
        // absent, and the status bar fields keep their previous values, 0 at first.
        final int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarSizePixels = context.getResources().getDimensionPixelSize(identifier);
            // Uses the unrounded float dimension divided by density, e.g. 72 px at density 3.0
            // gives 24 dp.
            statusBarSizeDp = context.getResources().getDimension(identifier) / context.getResources().getDisplayMetrics().density;
        }
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        widthPixels = metrics.widthPixels;
        // For example, 1080 px at density 3.0 gives 360 dp.
        widthDp = widthPixels / metrics.density;
        heightPixels = metrics.heightPixels;
        heightDp = heightPixels / metrics.density;
    }

    static int getStatusBarSizePixels(final Context context) {
        if (!calculated) {
            calculate(context);
        }
        return statusBarSizePixels;
    }

    static int getWidthPixels(final Context context) {
        if (!calculated) {
            calculate(context);
        }
        return widthPixels;
    }

    static float getWidthDp(final Context context) {
        if (!calculated) {
            calculate(context);
        }
        return widthDp;
    }

    static int getHeightPixels(final Context context) {
        if (!calculated) {
            calculate(context);
        }
        return heightPixels;
    }

    static int getHeightWithoutStatusBarPixels(final Context context) {
        if (!calculated) {
            calculate(context);
        }
        // For example, a 1920 px display with a 72 px status bar gives 1848.
        return heightPixels - statusBarSizePixels;
    }

    static float getHeightWithoutStatusBarDp(final Context context) {
        if (!calculated) {
            calculate(context);
        }
        return heightDp - statusBarSizeDp;
    }

}
