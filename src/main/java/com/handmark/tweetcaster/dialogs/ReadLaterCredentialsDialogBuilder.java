/*
 * Builds a dialog that edits the credentials for one of two read-later services, chosen by a
 * preference screen key. The constructor resolves the Type and then inflates the form, filling it
 * in from preferences. onCreateDialog adds a title and an OK handler that saves the fields and
 * notifies the listener. setViewInvalid can mark the form invalid before or after the dialog is
 * built, because the view is created once and reused.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;

public final class ReadLaterCredentialsDialogBuilder extends BuilderAbs<CustomDialog> {
	private enum Type {INSTAPAPER, READABILITY}

	private final View contentView;
	private final String serviceKey;
	private final Type type;
	private CustomDialog dialog;
	/**
	 * Starts as a no-op so that the OK handler can call it without a null check.
	 */
	private OnCredentialsChangedListener listener = new OnCredentialsChangedListener() {

		@Override
		public void onCredentialsChanged(String serviceKey, String username, String password) {

		}
	};

	public ReadLaterCredentialsDialogBuilder(Context context, String serviceKey) {
		super(context);
		this.serviceKey = serviceKey;
		// The type must be set before initView runs, because initView switches on it to decide
		// which fields to fill in.
		this.type = initType();
		this.contentView = initView();
	}

	@Override
	protected CustomDialog onCreateDialog() {
		dialog = new CustomDialog(getContext());
		dialog.setHeader(-1, initTitle());
		dialog.setView(contentView);
		CustomDialog.ButtonsConfig bConfig = new CustomDialog.ButtonsConfig();
		bConfig.button1Text = getContext().getString(R.string.label_ok);
		bConfig.button2Text = getContext().getString(R.string.label_cancel);
		bConfig.click1 = new CustomDialog.OnButtonClick() {
			@Override
			public void onClick() {
				String login = ((EditText) contentView.findViewById(R.id.username)).getText().toString();
				String password = ((EditText) contentView.findViewById(R.id.password)).getText().toString();
				// INSTAPAPER stores both login and password. READABILITY stores only the login and
				// removes both stored tokens, so the password typed in reaches the listener but is
				// not saved.
				switch (type) {
					case INSTAPAPER:
						AppPreferences.putString(getContext().getString(R.string.key_instapaper_login), login);
						AppPreferences.putString(getContext().getString(R.string.key_instapaper_password), password);
						break;
					case READABILITY:
						AppPreferences.putString(getContext().getString(R.string.key_readability_login), login);
						AppPreferences.remove(getContext().getString(R.string.key_readability_token));
						AppPreferences.remove(getContext().getString(R.string.key_readability_secret_token));
						break;
				}

				listener.onCredentialsChanged(serviceKey, login, password);
			}
		};
		dialog.setButtons(bConfig);
		return dialog;
	}

	private Type initType() {
		String key = getContext().getString(R.string.key_instapaper_screen);
		String currentKey = getContext().getString(R.string.key_readability_screen);
		Type result;
		// Any key other than the READABILITY screen key, including the INSTAPAPER key, resolves to
		// INSTAPAPER.
		if (serviceKey.equals(currentKey)) {
			result = Type.READABILITY;
		} else if (serviceKey.equals(key)) {
			result = Type.INSTAPAPER;
		} else {
			result = Type.INSTAPAPER;
		}
		return result;
	}

	private View initView() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.instapaper, null);
		EditText username = (EditText) contentView.findViewById(R.id.username);
		EditText password = (EditText) contentView.findViewById(R.id.password);

		switch (type) {
			case INSTAPAPER:
				username.setText(AppPreferences.getString(R.string.key_instapaper_login, ""));
				password.setText(AppPreferences.getString(R.string.key_instapaper_password, ""));
				break;
			case READABILITY:
				// For READABILITY only the login is filled in, so the password field starts empty.
				username.setText(AppPreferences.getString(R.string.key_readability_login, ""));
				break;
			default:
				break;
		}
		return contentView;
	}

	private String initTitle() {
		// The empty default remains only for a type with no case, and both current constants set a
		// label.
		String result = "";
		switch (type) {
			case INSTAPAPER:
				result = getContext().getString(R.string.label_instapaper);
				break;
			case READABILITY:
				result = getContext().getString(R.string.label_readability);
				break;
			default:
				break;
		}
		return result;
	}

	public ReadLaterCredentialsDialogBuilder setOnCredentialsChangedListener(OnCredentialsChangedListener listener) {
		this.listener = listener;
		return this;
	}

	public ReadLaterCredentialsDialogBuilder setViewInvalid() {
		contentView.findViewById(R.id.invalid).setVisibility(View.VISIBLE);
		return this;
	}

	public interface OnCredentialsChangedListener {
		public void onCredentialsChanged(String serviceKey, String username, String password);
	}
}
