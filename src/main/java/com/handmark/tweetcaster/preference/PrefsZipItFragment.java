/*
 * Builds the ZipIt settings screen: one preference opens ZipActivity for management, and a switch
 * copies the show-names choice into AppPreferences at once.
 */
package com.handmark.tweetcaster.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.ZipActivity;

@SuppressWarnings("deprecation")
public class PrefsZipItFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_zipit);

        Preference manage_zipit = findPreference("manage_zipit");
        manage_zipit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), ZipActivity.class));
                return true;
            }
        });

        Preference showNames = findPreference(getString(R.string.key_zipit_show_names));
        showNames.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Copied into the static AppPreferences field so code that reads that field sees
                // the new choice right away; returning true also saves it.
                AppPreferences.showNamesInZipItItems = (Boolean) newValue;
                return true;
            }
        });
    }
}
