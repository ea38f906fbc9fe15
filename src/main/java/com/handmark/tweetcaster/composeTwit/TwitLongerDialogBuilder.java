/*
 * Shows a confirmation dialog built from a layout inflated once. Its post button closes the dialog
 * and calls the OnConfirmListener, and its cancel button only closes it. show must come before any
 * tap, because the click handler dismisses the dialog it stored. The default listener does
 * nothing, so post works even when setListener was never called.
 */
package com.handmark.tweetcaster.composeTwit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.tweetcaster.R;

public class TwitLongerDialogBuilder {

	private final Activity activity;
	private final View view;
	private Dialog dialog;

	private OnConfirmListener cListener = new OnConfirmListener() {	
		@Override
		public void onConfirm() {

		}
	};

	public static interface OnConfirmListener {
		public void onConfirm();
	}

	public TwitLongerDialogBuilder(Activity activity) {
		this.activity = activity;

		LayoutInflater inflater = LayoutInflater.from(activity);
		view = inflater.inflate(R.layout.twitlonger_dialog, null);
		view.findViewById(R.id.tl_cancel_btn).setOnClickListener(listener);
		view.findViewById(R.id.tl_post_btn).setOnClickListener(listener);
	}

	/**
	 * Returns this so the call can be chained before show().
	 */
	public TwitLongerDialogBuilder setListener(OnConfirmListener listener) {
		this.cListener = listener;
		return this;
	}
	
	public Dialog show() {
		dialog = new AlertDialog.Builder(activity).setView(view).show();
		return dialog;
	}
	private final View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {

			dialog.dismiss();

			// Only the post button has a case; cancel just goes through the dismiss above.
			switch (v.getId()) {

			case R.id.tl_post_btn:
				cListener.onConfirm();
				break;

			}
		}
	};

}
