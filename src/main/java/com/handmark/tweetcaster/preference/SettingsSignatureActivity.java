/*
 * Shows one row per session, with that account's stored signature as the summary. Tapping a row
 * opens a SignatureDialog prefilled with the stored signature. Confirming saves the new text
 * through SignatureManager, keyed by the account's user id, and puts it into the row's summary.
 */
package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.dialogs.SignatureDialog;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.UserHelper;

public class SettingsSignatureActivity extends PreferenceActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
		
		// The loop variable is final so the anonymous row and listener keep their own session.
		for (final Session session : Sessions.getAll()) {
			Preference signaturePref = new Preference(this) {
				@Override
				protected void onBindView(View view) {
					super.onBindView(view);
					ImageView userView = (ImageView) view
							.findViewById(R.id.avatar_image_view);
					if (userView != null) {
						MediaDisplayer.displayUserImage(UserHelper
								.getDensitiesAvatarUrl(session.getUser()),
								userView);
					}
				}
			};
			signaturePref.setLayoutResource(R.layout.preference_with_avatar);
			
			signaturePref.setKey("key_signature_" + session.getUser().id);
			signaturePref.setTitle("@" + session.getUser().screen_name + " (" + session.getUser().name + ")");
			signaturePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					displaySignatureDialog(preference, session);
					return true;
				}
			});
			
			// The summary shows the signature stored when the screen was created.
			signaturePref.setSummary(SignatureManager.getSignatureBySessionId(session.getUser().id));
			
			getPreferenceScreen().addPreference(signaturePref);
		}
	}
	
	private void displaySignatureDialog(final Preference preference, final Session session) {			
		new SignatureDialog.Builder(SettingsSignatureActivity.this)
        	.setTitle(R.string.title_signature)
        	.setMessage(R.string.dialog_message_signature)
        	.setSignatureText(SignatureManager.getSignatureBySessionId(session.getUser().id))
        	.setOnConfirmListener(new SignatureDialog.OnConfirmListener() {					
				@Override
				public void onConfirm(String new_text) {
					SignatureManager.saveSignatureBySessionId(session.getUser().id, new_text);
					// The summary takes the entered text directly, without reading it back from
					// SignatureManager.
					preference.setSummary(new_text);
				}
			}).show();
	}
}
