/*
 * Process-wide entry point that starts LauncherActivity for a LaunchableItem. When an app is
 * installed, it asks ConversionTracker whether the install counts as a conversion and, if so,
 * broadcasts the result to this app's own receiver. get creates the single instance on first use
 * and keeps the Context it was first given; later calls ignore their argument.
 */
package com.solnodor.v8sdk.gcm.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solnodor.v8sdk.gcm.domain.LaunchableItem;

public class V8Launcher {

    public static final String CLASS_NAME_CONVERSION_RECEIVER = ".v8sdk.V8ConversionReceiver";

    public static final String ACTION_CONVERSION_DETECTED = "com.solnodor.v8sdk.ACTION_CONVERSION_DETECTED";
    public static final String EXTRA_PACKAGE_NAME = "com.solnodor.v8sdk.EXTRA_PACKAGE_NAME";
    public static final String EXTRA_CONVERSION_PARAMETERS = "com.solnodor.v8sdk.EXTRA_CONVERSION_PARAMETERS";

    private static V8Launcher sInstance;

    private final Context mContext;

    public static V8Launcher get(Context context) {
        if (sInstance == null) {
            sInstance = new V8Launcher(context);
        }
        return sInstance;
    }

    private V8Launcher(Context context) {
        mContext = context;
    }

    public void launchItem(final LaunchableItem itemLaunchable) {
        startLauncherActivity(itemLaunchable);
    }

    public void onAppInstalled(String packageName) {
        checkForConversionAfterInstall(packageName);
    }

    private void startLauncherActivity(LaunchableItem itemToLaunch) {
        Intent launchIntent = new Intent(mContext, LauncherActivity.class);
        launchIntent.putExtra("com.solnodor.v8sdk.EXTRA_LAUNCHABLE_ITEM", itemToLaunch);
        // NEW_TASK lets startActivity work from a non-activity Context. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the launcher screen out of the back stack and the recents
        // list.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        mContext.startActivity(launchIntent);
    }

    private void checkForConversionAfterInstall(String packageName) {
        ConversionParameters conversionParameters = new ConversionTracker(mContext).onAppInstalled(packageName);
        // A null result means no conversion was found, and nothing is broadcast.
        if (conversionParameters != null) {
            notifyConversion(packageName, conversionParameters);
        }
    }

    private void notifyConversion(String packageName, ConversionParameters conversionParameters) {
        Intent conversionIntent = new Intent(ACTION_CONVERSION_DETECTED);
        conversionIntent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        conversionIntent.putExtra(EXTRA_CONVERSION_PARAMETERS, conversionParameters);

        String selfPackageName = mContext.getPackageName();
        // The receiver class is this app's package name plus the suffix; for example, package
        // com.app gives com.app.v8sdk.V8ConversionReceiver. Setting the component makes the
        // broadcast explicit to that single receiver.
        ComponentName conversionReceiverComponent = new ComponentName(selfPackageName,
                selfPackageName + CLASS_NAME_CONVERSION_RECEIVER);
        conversionIntent.setComponent(conversionReceiverComponent);

        mContext.sendBroadcast(conversionIntent);
    }
}
