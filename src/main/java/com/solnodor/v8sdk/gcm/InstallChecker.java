/*
 * Reports whether a package is installed by asking PackageManager for its info. Any exception from
 * the lookup, such as an unknown package, is treated as not installed.
 */
package com.solnodor.v8sdk.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Handles easy checking for installed apps
 * <p>
 *
 */
public class InstallChecker {

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }
}
