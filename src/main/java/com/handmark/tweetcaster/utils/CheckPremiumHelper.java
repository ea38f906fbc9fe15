/*
 * Caches in a static flag whether the user is premium, computed when the class loads and again on
 * each update() call. Premium means an in-app purchase, or an installed key app signed with the
 * same first signature as this app.
 */
package com.handmark.tweetcaster.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.billing.PurchaseHelper;

public class CheckPremiumHelper {
    private static boolean isPremium = false;

    static {
        update();
    }

    public static boolean isPremium() {
        return isPremium;
    }

    public static void update() {
        // isPremium only returns this cached value, so callers must call update() after the
        // purchase state changes.
        isPremium =  PurchaseHelper.isInAppPurchased() || isKeyAppInstalled();
    }

    private static boolean isKeyAppInstalled() {
        final Context context = TweetCasterApplication.getApplication();
        boolean isInstalled = false;
        try {
            PackageInfo _androidAppPackageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            PackageInfo _keyAppAppPackageInfo = context.getPackageManager().getPackageInfo(
                    "com.handmark.tweetcaster.key", PackageManager.GET_SIGNATURES);
            // Only the first signature of each package is compared. If the key app is missing, the
            // lookup throws, the catch swallows it, and the result stays false.
            isInstalled =  _androidAppPackageInfo.signatures[0]
                    .toCharsString().equals(
                            _keyAppAppPackageInfo.signatures[0]
                                    .toCharsString());
        } catch (Exception e) {
        }

        return isInstalled;
    }
}
