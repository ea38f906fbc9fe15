package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.handmark.tweetcaster.R;

/**
 * External services: the photo hosting and URL shortening services (read on each use through
 * AppPreferences) and Facebook cross-posting.
 */
@SuppressWarnings("deprecation")
public class PrefsExternalServicesFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_external_services);

        for (int keyId : new int[] {R.string.key_image_service, R.string.key_shorten_service}) {
            ListPreference listPref = (ListPreference) findPreference(getString(keyId));
            listPref.setSummary(listPref.getEntry());
            listPref.setOnPreferenceChangeListener(new OnListPrefChangedSetSummary());
        }
    }
}
