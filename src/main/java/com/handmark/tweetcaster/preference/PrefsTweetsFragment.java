/*
 * Builds the tweet settings screen: refresh and streaming options, number of tweets to load, link
 * and gap handling, search results and location, signature and the link to the ZipIt screen.
 * onCreate shows each list preference's current entry as its summary. A single change listener
 * keeps those summaries current and pushes certain values into AppPreferences, alarms or
 * streaming. The signature is edited in a dialog when exactly one session exists, and its result
 * comes back through onResult. The search location is picked in SelectPlaceActivity and read back
 * in onActivityResult.
 */
package com.handmark.tweetcaster.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;

import com.handmark.tweetcaster.AlarmManagerHelper;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SelectPlaceActivity;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.tweetcaster.utils.Helper;

@SuppressWarnings("deprecation")
public class PrefsTweetsFragment extends PreferenceFragment implements OnResultListener {
	private static final String REQUEST_SIGNATURE = "signature_request";
	/**
	 * Ties the startActivityForResult call for SelectPlaceActivity to the check in
	 * onActivityResult.
	 */
	private static final int REQUEST_SELECT_PLACE = 345;

	private Preference signaturePref;
	private Preference searchLocationPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_tweets);

        final CheckBoxPreference autoupdatePref = (CheckBoxPreference) findPreference(getString(R.string.key_autoupdate));
		final ListPreference refreshPeriodPref = (ListPreference) findPreference(getString(R.string.key_timer_interval));
		final Preference refreshOnLaunchPref = findPreference(getString(R.string.key_refresh_launch));
        final Preference streamingPref = findPreference(getString(R.string.key_stream));
		final ListPreference countToLoadPref = (ListPreference) findPreference(getString(R.string.key_messages_to_load_options));
		final Preference pullToRefreshPref = findPreference(getString(R.string.key_use_pull_to_refresh));
		signaturePref = findPreference(getString(R.string.key_signature));
		final Preference zipitPref = findPreference("zipit");
		final ListPreference urlActionPref = (ListPreference) findPreference(getString(R.string.key_url_options));
		final ListPreference openGapsPref = (ListPreference) findPreference(getString(R.string.key_open_gaps));
		final ListPreference searchResultsPref = (ListPreference) findPreference(getString(R.string.key_search_results));
		searchLocationPref = findPreference("search_location");

		refreshPeriodPref.setSummary(refreshPeriodPref.getEntry());
		// Refresh on launch can only be changed while automatic updating is off.
		refreshOnLaunchPref.setEnabled(!autoupdatePref.isChecked());
		countToLoadPref.setSummary(countToLoadPref.getEntry());

		if (AppPreferences.isTabletUI()) {
			getPreferenceScreen().removePreference(pullToRefreshPref);
		}
		// With exactly one account its signature is shown here directly; with several accounts the
		// summary is left as the resource text.
		if (Sessions.getSessions().size() == 1) {
			signaturePref.setSummary(AppPreferences.getString(R.string.key_signature_prefix, Sessions.getSessions().get(0).accountUserId, ""));
		}
		urlActionPref.setSummary(urlActionPref.getEntry());
		openGapsPref.setSummary(openGapsPref.getEntry());
		searchResultsPref.setSummary(searchResultsPref.getEntry());
		searchLocationPref.setSummary(AppPreferences.getString(R.string.key_search_place_name, getString(R.string.search_location_current)));


        Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    // Looks up the position of the new value in the entry values and shows the
                    // label at that position, because getEntry would still return the old choice
                    // while this listener runs.
                    listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]);
                }
                if (preference == autoupdatePref) {
                    refreshOnLaunchPref.setEnabled(!(Boolean) newValue);
                } else if (preference == refreshPeriodPref) {
                    AppPreferences.updateUpdatePeriod((String) newValue);
                    // The new period is stored first so the rescheduled background alarms use it.
                    AlarmManagerHelper.scheduleBackgroundUpdates();
                } else if (preference == streamingPref) {
                    // Streaming is started only when it is switched on and the device is on Wi-Fi;
                    // otherwise it is stopped.
                    LongPoll.doStartOrStop((Boolean) newValue && Helper.isWifi());
                } else if (preference == countToLoadPref) {
                    AppPreferences.updateCountToLoad((String) newValue);
                } else if (preference == pullToRefreshPref) {
                    AppPreferences.usePullToRefresh = (Boolean) newValue;
                }
                // Returning true lets every change be saved, including ones that only updated a
                // summary.
                return true;
            }
        };
		autoupdatePref.setOnPreferenceChangeListener(changeListener);
        refreshPeriodPref.setOnPreferenceChangeListener(changeListener);
        streamingPref.setOnPreferenceChangeListener(changeListener);
        countToLoadPref.setOnPreferenceChangeListener(changeListener);
		pullToRefreshPref.setOnPreferenceChangeListener(changeListener);
		urlActionPref.setOnPreferenceChangeListener(changeListener);
		openGapsPref.setOnPreferenceChangeListener(changeListener);
		searchResultsPref.setOnPreferenceChangeListener(changeListener);

		Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (preference == signaturePref) {
					if (Sessions.getSessions().size() == 1) {
						// The current summary, which holds that one account's signature, becomes
						// the dialog's starting text; with more than one account a separate
						// signature screen opens instead.
						PrefsSignatureFragment.ChangeSignatureDialogFragment.show((FragmentActivity)getActivity(), REQUEST_SIGNATURE, preference.getSummary().toString());
					} else {
						startActivity(PrefsActivity.getOpenIntent(getActivity(), "com.handmark.tweetcaster.signature"));
					}
				} else if (preference == zipitPref) {
					startActivity(PrefsActivity.getOpenIntent(getActivity(), "com.handmark.tweetcaster.zipit"));
				} else if (preference == searchLocationPref && Sessions.hasCurrent()) {
					startActivityForResult(new Intent(getActivity(), SelectPlaceActivity.class), REQUEST_SELECT_PLACE);
				}
				return true;
			}
		};

		signaturePref.setOnPreferenceClickListener(clickListener);
		zipitPref.setOnPreferenceClickListener(clickListener);
		searchLocationPref.setOnPreferenceClickListener(clickListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The summary is reread from stored preferences only on RESULT_OK, falling back to the
		// current-location label when no place name is stored.
		if (requestCode == REQUEST_SELECT_PLACE && resultCode == Activity.RESULT_OK) {
			searchLocationPref.setSummary(AppPreferences.getString(R.string.key_search_place_name, getString(R.string.search_location_current)));
		}
	}

	@Override
	public void onResult(String tag, boolean result, Object... arg) {
		if (tag.equals(REQUEST_SIGNATURE)) {
			if (result) {
				// Uses the first session as the dialog is only opened when exactly one session
				// exists; the new text arrives in arg[0] and the summary is reread from storage
				// after saving.
				AppPreferences.putString(R.string.key_signature_prefix, Sessions.getSessions().get(0).accountUserId, (String) arg[0]);
				signaturePref.setSummary(AppPreferences.getString(R.string.key_signature_prefix, Sessions.getSessions().get(0).accountUserId, ""));
			}
		}
	}
}
