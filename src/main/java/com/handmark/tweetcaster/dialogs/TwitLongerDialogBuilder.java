/*
 * Shows a prebuilt layout with a cancel and a post button inside a CustomDialog. Both buttons
 * share one click handler, wired in the constructor, that dismisses the dialog and calls the
 * confirm listener only for post. The default confirm listener does nothing, so setListener is
 * optional, but onCreateDialog must run before any click because the handler dismisses the dialog
 * it assigns.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.tweetcaster.R;

public class TwitLongerDialogBuilder extends BuilderAbs<CustomDialog> {
	private CustomDialog dialog;
	private final View view;
	private OnConfirmListener cListener = new OnConfirmListener() {
		@Override
		public void onConfirm() {
			
		}
	};
	
	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Both buttons dismiss first; only the id check below decides whether confirmation is
			// reported.
			dialog.dismiss();
			switch (v.getId()) {
				case R.id.tl_cancel_btn:
					break;
				case R.id.tl_post_btn:
					cListener.onConfirm();
					break;
			}
		}
	};
	
	
	public TwitLongerDialogBuilder(Context context) {
		super(context);
		this.view = LayoutInflater.from(getContext()).inflate(R.layout.twitlonger_dialog, null);
		
		view.findViewById(R.id.tl_cancel_btn).setOnClickListener(listener);
		view.findViewById(R.id.tl_post_btn).setOnClickListener(listener);
	}
	
	public TwitLongerDialogBuilder setListener(OnConfirmListener listener){
		this.cListener = listener;
		return this;
	}

	@Override
	protected CustomDialog onCreateDialog() {
		dialog = new CustomDialog(getContext());
		dialog.setView(view);
		return dialog;
	}
	
	
	public static interface OnConfirmListener{
		public void onConfirm();
	}
}
