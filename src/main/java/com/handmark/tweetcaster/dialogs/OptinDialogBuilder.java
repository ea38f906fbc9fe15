/*
 * Decides when to offer the privacy opt-in and builds the two-step confirm dialog for it. needShow
 * counts its calls in preferences. Once the threshold is reached, it resets the counter and
 * returns whether the opt-in is supported but not yet enabled. Accepting either dialog marks the
 * prompt as shown and enables opt-in. Declining the first dialog opens SecondaryBuilder, and
 * declining that one marks the prompt as shown and disables opt-in.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.utils.SolnodorPrivacyHelper;

public class OptinDialogBuilder extends ConfirmDialog.Builder {
	private static final String OPTIN_SHOWED_KEY = "optin_dialog_showed";
	private static final String OPTIN_LAUNCHS_COUNT_KEY = "optin_launchs_count";
	private static final int OPTIN_SHOW_COUNTER = 20;
	/* If key exists, then user upgrade to 9.0 */
	public static final String UPGRADE_TO_9_0_KEY = "upgrade_to_9_0";
	private static final int OPTIN_SHOW_COUNTER_UPDATE = 3;

	public static boolean needShow() {
		boolean needShow = false;
		if (!AppPreferences.getBoolean(OPTIN_SHOWED_KEY, false)) {

			boolean isUpgrade = AppPreferences.getBoolean(UPGRADE_TO_9_0_KEY, false);
			// The counter starts at 1 and rises once per call. With the limit of 20, calls 1 to 19
			// store 2 to 20 and return false, and call 20 reads 20, clears the keys and may return
			// true. With the upgrade key the limit is 3, so the third call decides.
			int counter = AppPreferences.getInt(OPTIN_LAUNCHS_COUNT_KEY, 1);
			if (counter < (isUpgrade ? OPTIN_SHOW_COUNTER_UPDATE : OPTIN_SHOW_COUNTER)) {
				AppPreferences.putInt(OPTIN_LAUNCHS_COUNT_KEY, ++counter);
			}  else {
				// Removing the keys restarts the count from 1, with the limit of 20, for as long
				// as the dialog has not been marked shown.
				AppPreferences.remove(OPTIN_LAUNCHS_COUNT_KEY);
				AppPreferences.remove(UPGRADE_TO_9_0_KEY);
				needShow = SolnodorPrivacyHelper.isOptinSupported() && !SolnodorPrivacyHelper.isOptinEnabled();
			}
		}
		return needShow;
	}

	private static void setAlreadyShowed() {
		AppPreferences.putBoolean(OPTIN_SHOWED_KEY, true);
	}

	public OptinDialogBuilder(final Context context) {
		super(context);

		setMessage(R.string.optin_dialog_text_1);
		setPositiveButtonLabel(R.string.lorrara_dialog_accept);
		setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				setAlreadyShowed();
				SolnodorPrivacyHelper.setOptinEnabled(true);

			}
		});
		setNegativeButtonLabel(R.string.lorrara_dialog_decline);
		setOnCancelListener(new ConfirmDialog.OnCancelListener() {

			@Override
			public void onCancel() {
				new SecondaryBuilder(context).show();
			}
		});
	}

	private static class SecondaryBuilder extends ConfirmDialog.Builder {

		public SecondaryBuilder(Context context) {
			super(context);

			setMessage(R.string.optin_dialog_text_2);
			setPositiveButtonLabel(R.string.lorrara_dialog_accept);
			setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

				@Override
				public void onConfirm() {
					setAlreadyShowed();
					SolnodorPrivacyHelper.setOptinEnabled(true);

				}
			});
			setNegativeButtonLabel(R.string.lorrara_dialog_decline);
			setOnCancelListener(new ConfirmDialog.OnCancelListener() {

				@Override
				public void onCancel() {
					setAlreadyShowed();
					SolnodorPrivacyHelper.setOptinEnabled(false);
				}
			});

		}

	}

}
