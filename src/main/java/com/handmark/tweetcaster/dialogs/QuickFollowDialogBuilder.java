/*
 * Builds a follow dialog around one inflated text field: onCreateDialog wraps the field in a
 * CustomDialog with follow and cancel buttons, and the follow button passes the field's current
 * text to the listener set through setOnFollowListener. The listener is read when the button is
 * clicked, so it may be set before or after the dialog is created; with none set, the follow click
 * passes nothing on.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.handmark.tweetcaster.R;

public class QuickFollowDialogBuilder extends BuilderAbs<CustomDialog>{
	private final EditText userNameText;
	private CustomDialog dialog;
	
	public QuickFollowDialogBuilder(Context context) {
		super(context);
		// The cast needs the root of this layout to be the EditText itself, since the inflated
		// view is used directly as the dialog content.
		this.userNameText = (EditText) LayoutInflater.from(context).inflate(R.layout.quick_follow_dialog, null);
	}
	
	private OnFollowListener followListener = null;
	
	@Override
	protected CustomDialog onCreateDialog() {
		dialog = new CustomDialog(getContext());
		dialog.setHeader(R.drawable.dialog_icon_follow, getContext().getString(R.string.title_follow));
		dialog.setView(userNameText);
		
		
		CustomDialog.ButtonsConfig bConfig = new CustomDialog.ButtonsConfig();
		
		bConfig.button1Text= getContext().getString(R.string.label_follow);
		bConfig.button2Text = getContext().getString(R.string.label_cancel);
		bConfig.click1 = new CustomDialog.OnButtonClick() {
			@Override
			public void onClick() {
				if(null != followListener){
					// The text is read only at click time, so it is whatever the user typed, which
					// may be empty.
					String username = userNameText.getText().toString();
					followListener.onFollow(username);
				}
			}
		};
		
		dialog.setButtons(bConfig);
		return dialog;
	}

	public QuickFollowDialogBuilder setOnFollowListener(OnFollowListener listener) {
		this.followListener = listener;
		return this;
	}
	

	public static interface OnFollowListener{
		public void onFollow(final String userName);
	}
}
