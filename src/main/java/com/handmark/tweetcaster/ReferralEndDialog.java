/*
 * Builds one info dialog at construction and shows it on each show() call. Its upgrade button
 * calls Tweetcaster.goPro with the activity, and its no-thanks button has no listener, so that
 * button only closes the dialog.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class ReferralEndDialog {
	private final Activity activity;
	private final Dialog dialog;
	
	ReferralEndDialog(Activity activity) {
		this.activity = activity;
		// buildDialog can use upgradeClickListener here because field initializers run before the
		// constructor body, so the listener is already set.
		dialog = buildDialog();
		
	}
	
	public void show() {
		dialog.show();
	}
	
	private Dialog buildDialog() {
		return new AlertDialog.Builder(activity)
    	.setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(R.string.refarral_end_dialog_title)
        .setMessage(R.string.Refarral_end_dialog_message)
        .setPositiveButton(R.string.upgrade, upgradeClickListener)
        .setNegativeButton(R.string.no_thanks, null)
        .create();
	}
	
	private final DialogInterface.OnClickListener upgradeClickListener = 
			new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			Tweetcaster.goPro(activity);
		}
	};
}
