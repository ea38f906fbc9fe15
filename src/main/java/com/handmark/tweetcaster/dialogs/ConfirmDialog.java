/*
 * Yes/no dialog on top of CustomDialog, with a message, two buttons and an optional "don't ask"
 * checkbox. The constructor inflates the content and installs default OK and Cancel buttons. Their
 * handlers call the confirm or cancel listener if one is set. The nested Builder stores every
 * option, and onCreateDialog creates the dialog and applies each option through protected setters
 * that ignore null text.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

public class ConfirmDialog extends CustomDialog {

	private final TextView text;
	private final CheckBox dontAsk;
	
	private OnConfirmListener listener = null;
	private ConfirmDialog.OnCancelListener listenerCancel = null;
	
	private CustomDialog.ButtonsConfig bConfig;
	
	protected ConfirmDialog(Context context) {
		super(context);
		
		// text and dontAsk are final and come from this layout, so they are looked up before
		// configButtons runs.
		View contentView = getLayoutInflater().inflate(R.layout.dialog_content_confirm, null);
		
		setView(contentView);
		
		text = (TextView) contentView.findViewById(R.id.dialog_message);
		dontAsk = (CheckBox) contentView.findViewById(R.id.dont_ask_checkbox);
		
		configButtons();
	}

	protected void setContent(CharSequence message) {
		// A null message leaves the layout's own text in place.
		if(message != null) {
			text.setText(message);
		}
	}

	protected void setPositiveButtonLabel(CharSequence label) {
		if(label != null) {
			// Reuses bConfig, so a label change keeps the other label and both click handlers.
			// setButtons is run again to apply the change.
			bConfig.button1Text = label;
			setButtons(bConfig);
		}
	}

	protected void setnegativeButtonLabel(CharSequence label) {
		if(label != null) {
			bConfig.button2Text = label;
			setButtons(bConfig);
		}
	}

	private void configButtons() {
		bConfig = new CustomDialog.ButtonsConfig();
		bConfig.button1Text = getContext().getText(R.string.label_ok);
		bConfig.button2Text = getContext().getText(R.string.label_cancel);
		bConfig.click1 = new CustomDialog.OnButtonClick() {
			
			@Override
			public void onClick() {
				// Listener fields are read at click time, so listeners set after the buttons were
				// configured, as the Builder does, still fire. With a null listener the button
				// does nothing here.
				if(listener != null) {
					listener.onConfirm();
				}
			}
		};
		bConfig.click2 = new CustomDialog.OnButtonClick() {
			
			@Override
			public void onClick() {
				if(listenerCancel != null) {
					listenerCancel.onCancel();
				}
			}
		};
		setButtons(bConfig);
	}
	
	public interface OnConfirmListener {
		void onConfirm();
	}
	
	protected void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}
	
	public interface OnCancelListener {
		void onCancel();
	}
		
	protected void setOnCancelListener(ConfirmDialog.OnCancelListener listener) {
		this.listenerCancel = listener;
	}
	
	protected void showCheckbox(boolean show) {
		// This only ever shows the checkbox. Passing false leaves whatever visibility the layout
		// declares and never hides one already shown.
		if (show) {
			dontAsk.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setCheckboxLabel(CharSequence label) {
		if(label != null) {
			dontAsk.setText(label);
		}
	}
	
	protected void setCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
		// Passing null, as the Builder does when no listener was set, clears any checked-change
		// listener.
		dontAsk.setOnCheckedChangeListener(listener);
	}
	
	public static class Builder extends BuilderAbs<ConfirmDialog> {

		private CharSequence title = null;
		/**
		 * When no icon was set, -1 is passed straight to setHeader.
		 */
		private int iconId = -1;
		private CharSequence message = null;
		private CharSequence positiveButtonText = null;
		private CharSequence negativeButtonText = null;
		private boolean checkboxShow = false;
		private CharSequence checkboxLabel = null;
		private CompoundButton.OnCheckedChangeListener checkboxListener;
		private OnConfirmListener confirmListener = null;
		private ConfirmDialog.OnCancelListener cancelListener = null;
		
		public Builder(Context context) {
			super(context);
		}
		
		public Builder setTitle(int titleResId) {
			title = getContext().getText(titleResId);
			return this;
		}
		
		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}
		
		public Builder setIcon(int iconResId) {
			iconId = iconResId;
			return this;
		}
		
		public Builder setMessage(int messageResId) {
			message = getContext().getText(messageResId);
			return this;
		}
		
		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}
		
		public Builder setOnConfirmListener(OnConfirmListener confirmListener) {
			this.confirmListener = confirmListener;
			return this;
		}
		
		public Builder setOnCancelListener(ConfirmDialog.OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}
		
		public Builder setPositiveButtonLabel(CharSequence label) {
			positiveButtonText = label;
			return this;
		}
		
		public Builder setNegativeButtonLabel(CharSequence label) {
			negativeButtonText = label;
			return this;
		}
		
		public Builder setPositiveButtonLabel(int labelId) {
			positiveButtonText = getContext().getText(labelId);
			return this;
		}
		
		public Builder setNegativeButtonLabel(int labelId) {
			negativeButtonText = getContext().getText(labelId);
			return this;
		}
		
		public Builder setShowCheckbox(boolean show) {
			checkboxShow = show;
			return this;
		}
		
		public Builder setCheckboxLabel(int checkboxResId) {
			// Resolved with getString, so the label is a plain String without resource styling.
			// The int setters for title and message use getText instead.
			checkboxLabel = getContext().getString(checkboxResId);
			return this;
		}
		
		public Builder setCheckboxLabel(CharSequence label) {
			checkboxLabel = label;
			return this;
		}
		
		public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
			checkboxListener = listener;
			return this;
		}
		
		@Override
		protected ConfirmDialog onCreateDialog() {
			// The constructor has already installed default buttons and text. The calls below
			// override them only where a value was given; null text and a false checkbox flag keep
			// the defaults.
			ConfirmDialog dialog = new ConfirmDialog(getContext());
			dialog.setHeader(iconId, title);
			dialog.setContent(message);
			dialog.setOnConfirmListener(confirmListener);
			dialog.setOnCancelListener(cancelListener);
			dialog.setPositiveButtonLabel(positiveButtonText);
			dialog.setnegativeButtonLabel(negativeButtonText);
			dialog.showCheckbox(checkboxShow);
			dialog.setCheckboxLabel(checkboxLabel);
			dialog.setCheckedListener(checkboxListener);
			return dialog;
		}
		
	}
}
