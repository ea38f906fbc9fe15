/*
 * Hosts a LauncherFragment dialog that launches the item passed in the EXTRA_LAUNCHABLE_ITEM
 * extra, and ends itself when the launch finishes. The fragment reports success, cancel or error
 * through the LaunchListener methods, and each of them goes through onLaunchComplete, which sets
 * mLaunchCompleted and dismisses the loading dialog. Success and cancel finish the activity at
 * once, while an error first shows an ErrorDialogFragment and finishes when that dialog is
 * dismissed. Screen orientation is locked while a dialog is shown and unlocked on dismiss.
 */
package com.solnodor.v8sdk.gcm.launcher;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.solnodor.v8sdk.gcm.data.network.NoInternetException;
import com.solnodor.v8sdk.gcm.domain.LaunchableItem;
import com.milelix.pushpin.PushLog;
import com.milelix.pushpin.R;

/**
 * Drop-in activity for launching ad items
 */
public class LauncherActivity extends Activity implements LauncherFragment.LaunchListener {

    public static final String EXTRA_LAUNCHABLE_ITEM = "com.solnodor.v8sdk.EXTRA_LAUNCHABLE_ITEM";
    public static final String EXTRA_LAUNCH_OPTIONS = "com.solnodor.v8sdk.LAUNCH_OPTIONS";

    private static final String TAG = "LaunchableItemLauncherActivity";
    private static final String LAUNCHER_DIALOG_TAG = "launcher_dialog";
    private static final String ERROR_DIALOG_TAG = "error_dialog";

    private LauncherFragment mLauncherDialog;
    private boolean mLaunchCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // On first creation the fragment is built from the intent; after recreation the retained
        // fragment is looked up by its tag, so no second launch is started.
        if (savedInstanceState == null) {
            if (intent.hasExtra(EXTRA_LAUNCHABLE_ITEM)) {
                LaunchableItem itemToLaunch = intent.getParcelableExtra(EXTRA_LAUNCHABLE_ITEM);
                mLauncherDialog = LauncherFragment.newInstance(itemToLaunch, getString(R.string.pushpin_loading_message_prefix));
                showDialogFragment(mLauncherDialog, LAUNCHER_DIALOG_TAG);
            } else {
                PushLog.e(TAG, "Failed to launch. Item was null.");
                finish();
            }
        } else {
            mLauncherDialog = (LauncherFragment) getFragmentManager().findFragmentByTag(LAUNCHER_DIALOG_TAG);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A configuration change recreates the activity while the retained fragment keeps running,
        // so only a real stop cancels; once mLaunchCompleted is set, for example after the
        // launched app has taken the foreground, cancelLaunch does nothing.
        if (!isChangingConfigurations()) {
            cancelLaunch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLaunchError(LauncherFragment fragment, LaunchableItem launchedItem, Throwable error) {

        String errorMessage;
        if (error instanceof NoInternetException) {
            errorMessage = getString(R.string.pushpin_no_internet);
        } else {
            errorMessage = getString(R.string.pushpin_default_error);
        }

        ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(errorMessage);
        errorDialog.setDismissListener(new ErrorDismissListener());
        // Passing false keeps the activity alive to show the error dialog; the launcher dialog is
        // dismissed first, which unlocks orientation, and showing the error dialog locks it again.
        onLaunchComplete(fragment, new LaunchEvent(false, false, false, launchedItem, error), false);
        showDialogFragment(errorDialog, ERROR_DIALOG_TAG);

    }

    @Override
    public void onLaunchCancel(LauncherFragment fragment, LaunchableItem clickedItem) {

        onLaunchComplete(fragment, new LaunchEvent(false, true, false, clickedItem, null), true);
    }

    @Override
    public void onLaunchSuccess(LauncherFragment fragment, LaunchableItem launchedItem, boolean itemAlreadyInstalled) {

        onLaunchComplete(fragment, new LaunchEvent(true, false, itemAlreadyInstalled, launchedItem, null), true);
    }

    private void cancelLaunch() {
        if (!mLaunchCompleted && mLauncherDialog != null) {
            mLauncherDialog.cancelLaunch();
        }
    }

    private void onLaunchComplete(LauncherFragment launcherDialog, LaunchEvent eventToPost, boolean finish) {
        mLaunchCompleted = true;
        dismissDialogFragment(launcherDialog);
        if (finish) {
            finish();
        }
    }

    private void showDialogFragment(DialogFragment fragment, String tag) {
        if (fragment != null) {
            OrientationUtils.lockOrientation(this);
            try {
                fragment.show(getFragmentManager(), tag);
            } catch (IllegalStateException e) {
                PushLog.e(TAG, e);
                dismissDialogFragment(fragment);
            }
        }
    }

    private void dismissDialogFragment(DialogFragment fragment) {
        OrientationUtils.unlockOrientation(this);
        if (fragment != null) {
            try {
                fragment.dismiss();
            } catch (IllegalStateException e) {
                // Used when the normal dismiss throws IllegalStateException, so the dialog still
                // closes.
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Set explicitly on the error dialog because this activity does not implement
     * DialogDismissListener, so BaseDialogFragment.onAttach would not pick it up.
     */
    private class ErrorDismissListener implements BaseDialogFragment.DialogDismissListener {
        @Override
        public void onDismiss() {
            finish();
        }
    }

}
