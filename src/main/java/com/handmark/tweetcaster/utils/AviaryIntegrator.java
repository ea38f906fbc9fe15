/*
 * Builds and checks the intent for an external photo-editing plugin. createAviaryIntent targets
 * the plugin's EDIT action with one file as both input and output. The install checks ask
 * PackageManager for a package by name. openAviaryInMarket sends the user to the store page and
 * shows a toast if no activity can open it.
 */
package com.handmark.tweetcaster.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.R;

public class AviaryIntegrator {
    public static final String AVIARY_SECRET = "YOUR_AVIARY_API_SECRET";
    public static final String AVIARY_PLUGIN_PACKAGE = "com.handmark.tweetcaster.plugin.aviary";
    public static final String INTENT_ACTION_AVIARY_EDIT = "com.handmark.tweetcaster.plugin.aviary.action.EDIT";

    @NonNull
    public static Intent createAviaryIntent(@NonNull String filePath) {
        Intent newIntent = new Intent(INTENT_ACTION_AVIARY_EDIT);
        // The same parsed path goes into the data URI and EXTRA_OUTPUT, so the edited image is
        // written back over the source file.
        Uri uri = Uri.parse(filePath);
        newIntent.setDataAndType(uri, "image/jpeg");
        newIntent.putExtra("extra-api-key-secret", AVIARY_SECRET);
        newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(filePath));
        // The output format is sent as the enum name "JPEG".
        newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
        return newIntent;
    }

    public static boolean isAviarySupported() {
        return true;
    }

    public static boolean isAviaryPluginInstalled(@NonNull Context context) {
        return isAppInstalled(context, AVIARY_PLUGIN_PACKAGE);
    }

    /**
     * Only NameNotFoundException counts as not installed; any other exception propagates to the
     * caller.
     */
    private static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        boolean isInstalled;
        try {
            final PackageManager manager = context.getPackageManager();
            manager.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static boolean isOldAviaryPluginInstalled(@NonNull Context context) {
        // Checks a second, separate package name, so callers can tell this older plugin apart from
        // the current one.
        return isAppInstalled(context, "com.handmark.friendcaster.plugin.aviary");
    }

    public static void openAviaryInMarket(@NonNull Context context) {
        try {
            Intent intent = MarketIntentHelper.getMarketIntent(AviaryIntegrator.AVIARY_PLUGIN_PACKAGE);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            Toast.makeText(context, R.string.could_not_start_the_application, Toast.LENGTH_LONG).show();
        }
    }
}
