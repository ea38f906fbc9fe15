/*
 * Shows a dialog with a message line and an editable signature field, and hands the field's text
 * to a confirm listener when the first button is pressed. The nested Builder only stores title,
 * icon, message, listener, button labels and initial text. Its onCreateDialog makes the dialog and
 * passes each stored value through the dialog's protected setters. The constructor has to inflate
 * the layout and set up the default OK and Cancel buttons before those setters run, because the
 * label setters edit the shared ButtonsConfig and apply it again.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

public class SignatureDialog extends CustomDialog {

	private final TextView text;
    private final EditText signature_text;
    /**
     * Kept after configButtons so later label changes edit this same config and reapply it with
     * setButtons.
     */
    private ButtonsConfig bConfig;
    
    
    public interface OnConfirmListener{
    	public void onConfirm(String sig);
    }
    
    /**
     * Read when button 1 is clicked, not when the buttons are set up, so a listener set after
     * construction still takes effect.
     */
    private OnConfirmListener listener = null;

	protected SignatureDialog(Context context) {
		super(context);

        final View view = getLayoutInflater().inflate(R.layout.signature_dialog, null);
        setView(view);
        
        text = (TextView) view.findViewById(R.id.dialog_message);
        signature_text = (EditText) view.findViewById(R.id.signature_text);

		configButtons();

	}

	/**
	 * A null message leaves whatever text the layout already gives the message view.
	 */
	protected void setContent(CharSequence message) {
        if (message != null)
            text.setText(message);
    }
	
	/**
	 * Null keeps the default OK label; otherwise only button1Text is replaced and the whole config
	 * is applied again, keeping the click handler.
	 */
	protected void setPositiveButtonLabel(CharSequence label) {
        if (label != null) {
           	bConfig.button1Text = label;
           	setButtons(bConfig);
        }
    }
	
	
	/**
	 * Same as the positive label but for button2Text, so null keeps Cancel.
	 */
	protected void setnegativeButtonLabel(CharSequence label) {
        if (label != null) {
        	bConfig.button2Text = label;
           	setButtons(bConfig);
        }
    }
	
	
	private void configButtons() {
		bConfig = new ButtonsConfig();
		bConfig.button1Text = getContext().getText(R.string.label_ok);
		bConfig.button2Text = getContext().getText(R.string.label_cancel);
		bConfig.click1 = new OnButtonClick() {
			@Override
			public void onClick() {
				// The entered text is passed as is, so an empty field confirms an empty string.
				if (listener!=null && signature_text!=null)
					listener.onConfirm(signature_text.getText().toString());
			}
		};
		setButtons(bConfig);
	}
	
	protected void setOnConfirmListener(OnConfirmListener confirmListener) {
        listener = confirmListener;
    }

	protected void setSignatureText(CharSequence t) {
		if (signature_text!=null)
			signature_text.setText(t);
	}

    public static class Builder extends BuilderAbs<SignatureDialog> {

    	private CharSequence title = null;
        /**
         * Stays -1 when setIcon is never called, and is passed to setHeader unchanged.
         */
        private int iconId = -1;
        private CharSequence message = null;
        private OnConfirmListener confirmListener = null;
        private CharSequence positiveButtonText = null;
        private CharSequence negativeButtonText = null;
        private CharSequence text = null;

        public Builder(Context context) {
            super(context);

        }
        
        
        public Builder setTitle(int titleResId) {
        	this.title = getContext().getText(titleResId);
            return this;
        }
        
        
        public Builder setTitle(CharSequence title) {
        	this.title = title;
            return this;
        }
        
        
        public Builder setIcon(int iconResId) {
        	this.iconId = iconResId;
            return this;
        }
        
        
        public Builder setMessage(int messageResId) {
            this.message = getContext().getText(messageResId);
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
        
        public Builder setSignatureText(CharSequence t) {
        	text = t;
        	return this;
        }

        
        @Override
        protected SignatureDialog onCreateDialog() {
            // Message and labels left null here are skipped by the dialog's setters, so the layout
            // message and the OK and Cancel labels stay.
            final SignatureDialog dialog = new SignatureDialog(getContext());
            dialog.setHeader(iconId, title);
            dialog.setContent(message);
            dialog.setOnConfirmListener(confirmListener);
            dialog.setPositiveButtonLabel(positiveButtonText);
            dialog.setnegativeButtonLabel(negativeButtonText);
            dialog.setSignatureText(text);
            return dialog;
        }
    }
}
