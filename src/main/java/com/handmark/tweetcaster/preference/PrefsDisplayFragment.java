package com.handmark.tweetcaster.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.handmark.tweetcaster.R;

/**
 * Display settings. Each change also refreshes the value AppPreferences caches for it; open
 * screens follow a theme change when they resume.
 */
@SuppressWarnings("deprecation")
public class PrefsDisplayFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_display);

        final String[] listKeys = {"theme", getString(R.string.key_previews_mode), getString(R.string.key_title_name_display_type),
                getString(R.string.key_date_format_options), getString(R.string.key_avatars_mode), getString(R.string.key_sync_with)};
        final String fontSizeKey = getString(R.string.key_font_size_options);
        final String forcePhoneUiKey = getString(R.string.key_force_phone_ui);

        final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        final boolean isTabletScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = preference.getKey();
                if (preference instanceof ListPreference) {
                    new OnListPrefChangedSetSummary().onPreferenceChange(preference, newValue);
                }
                if (key.equals("theme")) {
                    AppPreferences.updateTheme((String) newValue);
                } else if (key.equals(getString(R.string.key_previews_mode))) {
                    AppPreferences.updatePreviewsMode((String) newValue);
                } else if (key.equals(getString(R.string.key_title_name_display_type))) {
                    AppPreferences.updateNamesDisplayMode((String) newValue);
                } else if (key.equals(getString(R.string.key_date_format_options))) {
                    AppPreferences.updateDateFormatMode((String) newValue);
                } else if (key.equals(getString(R.string.key_avatars_mode))) {
                    AppPreferences.updateAvatarsMode((String) newValue);
                } else if (key.equals(getString(R.string.key_sync_with))) {
                    AppPreferences.updateMarkerMode((String) newValue);
                } else if (key.equals(fontSizeKey)) {
                    // Stored as a whole percentage, so 150 gives a multiplier of 1.5.
                    AppPreferences.fontSizeMultiplier = (float) (Integer) newValue / 100;
                } else if (key.equals(forcePhoneUiKey)) {
                    // Screens relaunch into the other UI when they resume.
                    AppPreferences.tabletUI = isTabletScreen && !(Boolean) newValue;
                }
                return true;
            }
        };

        for (String key : listKeys) {
            ListPreference listPref = (ListPreference) findPreference(key);
            listPref.setSummary(listPref.getEntry());
            listPref.setOnPreferenceChangeListener(changeListener);
        }
        findPreference(fontSizeKey).setOnPreferenceChangeListener(changeListener);

        // The phone UI switch means something only on a tablet-sized screen.
        Preference forcePhoneUiPref = findPreference(forcePhoneUiKey);
        if (isTabletScreen) {
            forcePhoneUiPref.setOnPreferenceChangeListener(changeListener);
        } else {
            getPreferenceScreen().removePreference(forcePhoneUiPref);
        }
    }
}
