package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.handmark.tweetcaster.R;

/**
 * LED settings of one account's notifications (its own preferences file, as NotifyPrefsHelper
 * reads them): LED on/off, colour and blink rate.
 */
@SuppressWarnings("deprecation")
public class PrefsLedsFragment extends PreferenceFragment {
    private static final String ARG_ACCOUNT_ID = "com.handmark.tweetcaster" + "account_id";

    public static PrefsLedsFragment create(long accId) {
        PrefsLedsFragment fragment = new PrefsLedsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ACCOUNT_ID, accId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before addPreferencesFromResource, so the rows use this account's preferences file.
        getPreferenceManager().setSharedPreferencesName(NotifyPrefsHelper.getPrefsName(getArguments().getLong(ARG_ACCOUNT_ID)));
        addPreferencesFromResource(R.xml.prefs_leds);

        for (int keyId : new int[] {R.string.key_led_color_option, R.string.key_led_blink_option}) {
            ListPreference listPref = (ListPreference) findPreference(getString(keyId));
            listPref.setSummary(listPref.getEntry());
            listPref.setOnPreferenceChangeListener(new OnListPrefChangedSetSummary());
        }
    }
}
