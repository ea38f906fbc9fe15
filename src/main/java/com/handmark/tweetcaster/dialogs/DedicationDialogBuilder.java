/*
 * Builds a CustomDialog titled with the dedication string, with an inflated layout holding three
 * clickable views as its content. Two of the views start NewTwitActivity, passing a preset string
 * in the "com.handmark.tweetcaster.retweet" extra. Any click, including one on the third view,
 * then dismisses the dialog.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.tweetcaster.NewTwitActivity;
import com.handmark.tweetcaster.R;

public class DedicationDialogBuilder extends BuilderAbs<CustomDialog> {
	
	private final View view;
	/**
	 * Assigned in onCreateDialog. The click listener dismisses through it, so clicks are handled
	 * only after the dialog has been created.
	 */
	private CustomDialog dialog;
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dedication_dedicate) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), NewTwitActivity.class);
				intent.putExtra("com.handmark.tweetcaster.retweet", v.getContext().getString(R.string.dedication_dedicate_text));
				v.getContext().startActivity(intent);
			} else if (v.getId() == R.id.dedication_spread) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), NewTwitActivity.class);
				intent.putExtra("com.handmark.tweetcaster.retweet", v.getContext().getString(R.string.dedication_spread_text));
				v.getContext().startActivity(intent);
			}
			// Reached for all three views, so the dedication_no view only closes the dialog.
			dialog.dismiss();
		}
	};

	public DedicationDialogBuilder(Context context) {
		super(context);		
		view = LayoutInflater.from(context).inflate(R.layout.dedication_dialog, null);		
		view.findViewById(R.id.dedication_dedicate).setOnClickListener(clickListener);
		view.findViewById(R.id.dedication_spread).setOnClickListener(clickListener);
		view.findViewById(R.id.dedication_no).setOnClickListener(clickListener);
	}

	@Override
	protected CustomDialog onCreateDialog() {
		dialog = new CustomDialog(getContext());
		dialog.setHeader(-1, getContext().getText(R.string.dedication_tweet));
		dialog.setView(view);
		return dialog;
	}

}
