/*
 * Builds the system settings screen: clearing the Facebook and Buffer connections, clearing the
 * image cache, sending logs, language, Twitter status, location services, advertising opt-in and
 * network information. Actions that need the user's agreement open a ConfirmDialogFragment with a
 * tag, and onResult carries out the action when that tag comes back. For the checkboxes, the
 * change listener shows the dialog and returns false so the box keeps its old state; onResult then
 * sets it to the outcome the user chose. A result only reaches this fragment if the hosting
 * activity passes ConfirmDialogFragment results on.
 */
package com.handmark.tweetcaster.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;

import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TwitterStatusActivity;
import com.handmark.tweetcaster.media.ImageCache;
import com.handmark.tweetcaster.services.BufferService;
import com.handmark.tweetcaster.services.FacebookService;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.CollectLogHelper;
import com.handmark.tweetcaster.utils.SolnodorPrivacyHelper;

public class PrefsSystemFragment extends PreferenceFragment implements OnResultListener {
	private static final String CONFIRM_FACEBOOK_LOGOUT = "confirm_facebook_logout";
	private static final String CONFIRM_BUFFER_LOGOUT = "confirm_buffer_logout";
	private static final String CONFIRM_CLEAR_CACHE = "confirm_clear_cache";
	private static final String CONFIRM_DISABLE_LOCATION_SERVICE = "confirm_disable_location_service";
	private static final String CONFIRM_NETWORK_INFORMATION_ENABLED = "confirm_network_information_enabled";

	private static final String CONFIRM_OPTIN_1 = "confirm_optin_1";
	private static final String CONFIRM_OPTIN_2 = "confirm_optin_2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before the preferences are built so that FacebookService.isLoggined, used below
		// to enable the Facebook clear preference, can be answered.
		FacebookService.init();
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_system);

        final Preference facebookPref = findPreference(getString(R.string.key_facebook_reset));
        final Preference bufferPref = findPreference(getString(R.string.key_buffer_reset));
		// Some keys are fixed strings and others come from string resources; onResult looks them
		// up again the same way because these locals exist only inside onCreate.
		final Preference sendLogs = findPreference("SendLogs");
        final Preference clearCache = findPreference(getString(R.string.key_clear_cache));
		final Preference language = findPreference("language_settings");
		final Preference twitterStatus = findPreference("twitter_status");
        final CheckBoxPreference locationServicesPref = (CheckBoxPreference) findPreference(getString(R.string.key_location_services));
		final CheckBoxPreference optinPref = (CheckBoxPreference) findPreference("key_optin");
		final CheckBoxPreference networkInformationPref = (CheckBoxPreference) findPreference("network_information");

		Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference == facebookPref) {
                    ConfirmDialogFragment.show((FragmentActivity) getActivity(), PrefsSystemFragment.CONFIRM_FACEBOOK_LOGOUT, R.string.facebook_title, R.string.facebook_clear_data);
                } else if (preference == bufferPref) {
                    ConfirmDialogFragment.show((FragmentActivity) getActivity(), PrefsSystemFragment.CONFIRM_BUFFER_LOGOUT, R.string.buffer_title, R.string.buffer_clear_data);
                } else if (preference == sendLogs) {
					CollectLogHelper.collect(getActivity());
                } else if (preference == clearCache){
                    ConfirmDialogFragment.show((FragmentActivity) getActivity(), PrefsSystemFragment.CONFIRM_CLEAR_CACHE, R.string.clear_cache_title, R.string.clear_cache_confirm_message);
                } else if (preference == language) {
					startActivity(PrefsActivity.getOpenIntent(getActivity(), "com.handmark.tweetcaster.lang"));
                } else if (preference == twitterStatus) {
					startActivity(new Intent(getActivity(), TwitterStatusActivity.class));
				}
				return true;
			}
		};
        facebookPref.setOnPreferenceClickListener(clickListener);
        bufferPref.setOnPreferenceClickListener(clickListener);
		sendLogs.setOnPreferenceClickListener(clickListener);
        clearCache.setOnPreferenceClickListener(clickListener);
		language.setOnPreferenceClickListener(clickListener);
		twitterStatus.setOnPreferenceClickListener(clickListener);

        Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference == locationServicesPref) {
					// Only turning location services off asks for confirmation; turning them on
					// returns true and is saved at once.
					if (!(Boolean)newValue) {
						ConfirmDialogFragment.show((FragmentActivity)getActivity(), PrefsSystemFragment.CONFIRM_DISABLE_LOCATION_SERVICE, R.string.title_location_services, R.string.text_disable_location_services);
						return false;
					}
				} else if (preference == optinPref) {
					// Both directions ask first: turning on shows the first opt-in dialog, turning
					// off shows the second, and false holds the checkbox until onResult decides.
					if ((Boolean)newValue) {
						ConfirmDialogFragment.show((FragmentActivity)getActivity(), PrefsSystemFragment.CONFIRM_OPTIN_1, R.string.mobile_advertising, R.string.optin_dialog_text_1, R.string.solnodor_dialog_accept, R.string.solnodor_dialog_decline);
					} else {
						ConfirmDialogFragment.show((FragmentActivity)getActivity(), PrefsSystemFragment.CONFIRM_OPTIN_2, R.string.mobile_advertising, R.string.optin_dialog_text_2, R.string.solnodor_dialog_accept, R.string.solnodor_dialog_decline);
					}
					return false;
                } else if (preference == networkInformationPref) {
					// Enabling needs confirmation, while disabling is applied here at once and
					// reported.
					if ((Boolean)newValue) {
						ConfirmDialogFragment.show((FragmentActivity)getActivity(), PrefsSystemFragment.CONFIRM_NETWORK_INFORMATION_ENABLED, R.string.lorrara_dialog_title, R.string.lorrara_dialog_text, R.string.solnodor_dialog_accept, R.string.solnodor_dialog_decline);
						return false;
					} else {
						networkInformationPref.setChecked(false);
						SolnodorPrivacyHelper.reportLorraraChange();
						SolnodorPrivacyHelper.resetLorraraLogging();
                    }
				}
				return true;
            }
        };

        locationServicesPref.setOnPreferenceChangeListener(changeListener);
		optinPref.setOnPreferenceChangeListener(changeListener);
		networkInformationPref.setOnPreferenceChangeListener(changeListener);
        // Each clear option is enabled only while its connection exists; Buffer also needs a
        // current session.
        facebookPref.setEnabled(FacebookService.isLoggined());
        bufferPref.setEnabled(Sessions.hasCurrent() && BufferService.hasSession());

		// Twitter status is removed when there is no current session or when the tablet layout is
		// in use.
		if (!Sessions.hasCurrent() || AppPreferences.isTabletUI()) {
			getPreferenceScreen().removePreference(twitterStatus);
		}

		// Removed from the screen when opt-in is not supported, so the onResult opt-in cases can
		// then only be reached by dialogs opened before that.
		if (!SolnodorPrivacyHelper.isOptinSupported()) {
			getPreferenceScreen().removePreference(optinPref);
		}
	}

	@Override
	public void onResult(String tag, boolean result, Object... arg) {
		switch (tag) {
			case CONFIRM_FACEBOOK_LOGOUT:
				if (result) {
					FacebookService.logout();
					// Disabled after logout so the clear action cannot be offered again with
					// nothing left to clear.
					findPreference(getString(R.string.key_facebook_reset)).setEnabled(false);
				}
				break;
			case CONFIRM_BUFFER_LOGOUT:
				if (result) {
					BufferService.killSession();
					findPreference(getString(R.string.key_buffer_reset)).setEnabled(false);
				}
				break;
			case CONFIRM_CLEAR_CACHE:
				if (result) {
					ImageCache.evictAll();
				}
				break;
			case CONFIRM_DISABLE_LOCATION_SERVICE:
				((CheckBoxPreference) findPreference(getString(R.string.key_location_services))).setChecked(!result);
				break;
			case CONFIRM_NETWORK_INFORMATION_ENABLED:
				if (result) {
					((CheckBoxPreference) findPreference("network_information")).setChecked(true);
					SolnodorPrivacyHelper.reportLorraraChange();
					SolnodorPrivacyHelper.resetLorraraLogging();
				}
				break;
			case CONFIRM_OPTIN_1:
				if (result) {
					((CheckBoxPreference) findPreference("key_optin")).setChecked(true);
					SolnodorPrivacyHelper.reportOptinChange();
				} else {
					// Declining the first opt-in dialog does not simply leave the box alone; it
					// goes straight to the second dialog, so the user still makes a final choice
					// there.
					ConfirmDialogFragment.show((FragmentActivity)getActivity(), PrefsSystemFragment.CONFIRM_OPTIN_2, R.string.mobile_advertising, R.string.optin_dialog_text_2, R.string.solnodor_dialog_accept, R.string.solnodor_dialog_decline);
				}
				break;
			case CONFIRM_OPTIN_2:
				((CheckBoxPreference) findPreference("key_optin")).setChecked(result);
				SolnodorPrivacyHelper.reportOptinChange();
				break;
			default:
				break;
		}
	}
}
