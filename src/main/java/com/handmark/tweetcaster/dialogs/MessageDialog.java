/*
 * Builds a one-button message dialog: the Builder collects title, icon, message and button label,
 * and onCreateDialog creates the dialog and applies the header, then the message text, then the
 * label. The dialog keeps one ButtonsConfig that starts with the OK label and is changed and
 * reapplied when another label is given.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

public class MessageDialog extends CustomDialog {
	private final TextView text;
	private ButtonsConfig bConfig;

	protected MessageDialog(Context context) {

		super(context);
		// The message layout is inflated without a parent and set as the dialog body, and its
		// TextView is looked up before configButtons runs so that setContent has a target.
		View content = getLayoutInflater().inflate(R.layout.dialog_content_message, null);
		setView(content);
		text = (TextView) content.findViewById(R.id.dialog_message);
		configButtons();
	}

	protected void setContent(CharSequence content) {

		// A null message leaves whatever text the layout already defines.
		if (content != null) {
			text.setText(content);
		}
	}

	protected void setButtonLabel(CharSequence buttonLabel) {

		if (buttonLabel != null) {
			// Only the label on the shared config changes, and the config is passed to setButtons
			// again so the new text appears.
			bConfig.button1Text = buttonLabel;
			setButtons(bConfig);
		}
	}

	private void configButtons() {
		bConfig = new ButtonsConfig();
		bConfig.button1Text = getContext().getText(R.string.label_ok);
		setButtons(bConfig);
	}

	public static class Builder extends BuilderAbs<MessageDialog> {
		private CharSequence title = null;
		/**
		 * When setIcon is never called, -1 is passed unchanged to setHeader.
		 */
		private int iconId = -1;
		private CharSequence message = null;
		private CharSequence buttonText = null;

		public Builder(Context context) {
			super(context);
		}
		
		public Builder setTitle(int id) {
			title = this.getContext().getText(id);
			return this;
		}
		
		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}
		
		public Builder setIcon(int id) {
			this.iconId = id;
			return this;
		}
		
		public Builder setMessage(int id) {
			this.message = this.getContext().getText(id);
			return this;
		}
		
		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}
		
		public Builder setButtonLabel(CharSequence buttonLabel) {
			this.buttonText = buttonLabel;
			return this;
		}
		
		public Builder setButtonLabel(int id) {
			this.buttonText = this.getContext().getText(id);
			return this;
		}

		protected MessageDialog onCreateDialog() {
			MessageDialog dialog = new MessageDialog(this.getContext());
			dialog.setHeader(iconId, title);
			dialog.setContent(message);
			dialog.setButtonLabel(buttonText);
			return dialog;
		}
	}
}
