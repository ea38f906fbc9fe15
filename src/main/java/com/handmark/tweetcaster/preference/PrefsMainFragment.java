package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.handmark.tweetcaster.R;

/**
 * The settings home: each row opens its settings screen in PrefsActivity. A row's key is the end
 * of that screen's action, e.g. "display" opens "com.handmark.tweetcaster.display".
 */
@SuppressWarnings("deprecation")
public class PrefsMainFragment extends PreferenceFragment {
    private static final String[] SCREENS = {"accounts", "display", "tweets", "notifications", "external_services", "read_later", "system"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_main);

        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(PrefsActivity.getOpenIntent(getActivity(), "com.handmark.tweetcaster." + preference.getKey()));
                return true;
            }
        };
        for (String screen : SCREENS) {
            findPreference(screen).setOnPreferenceClickListener(clickListener);
        }
    }
}
