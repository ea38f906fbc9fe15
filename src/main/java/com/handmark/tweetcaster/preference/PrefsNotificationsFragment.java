/*
 * Shows the notification settings for one account, stored in a preferences file chosen by that
 * account's id. A caller builds it with create, which puts the id in the fragment arguments, and
 * onCreate reads it back. onCreate then binds the preferences file, inflates the screen and routes
 * three rows to their own sub-screens through PrefsActivity.
 */
package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.handmark.tweetcaster.R;

public class PrefsNotificationsFragment extends PreferenceFragment {
    private static final String ARG_ACCOUNT_ID = "com.handmark.tweetcaster" + "account_id";

    /**
     * Keeps the account id in the arguments rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static PrefsNotificationsFragment create(long accId) {
        PrefsNotificationsFragment fragment = new PrefsNotificationsFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_ACCOUNT_ID, accId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final long accId = getArguments().getLong(ARG_ACCOUNT_ID);
        // Must run before addPreferencesFromResource; otherwise the inflated rows would read and
        // write the default preferences file instead of this account's one.
        getPreferenceManager().setSharedPreferencesName(NotifyPrefsHelper.getPrefsName(accId));
        addPreferencesFromResource(R.xml.prefs_notifications);

        final Preference ledPref = findPreference("led_settings");
        final Preference customNotificationsPref = findPreference("key_custom_notifications");
        final Preference sleepModePref = findPreference("sleep_mode");

        // One listener serves all three rows and tells them apart by identity. The LED and sleep
        // mode screens get the account id, while custom notifications opens without one. Returning
        // true marks the click as handled.
        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preference == ledPref) {
                    startActivity(PrefsActivity.getOpenIntent(getActivity(), "com.handmark.tweetcaster.leds", accId));
                } else if (preference == customNotificationsPref) {
                    startActivity(PrefsActivity.getOpenIntent(getActivity(), "com.handmark.tweetcaster.custom_notifications"));
                } else if (preference == sleepModePref) {
                    startActivity(PrefsActivity.getOpenIntent(getActivity(), "com.handmark.tweetcaster.sleep_mode", accId));
                }

                return true;
            }
        };

        ledPref.setOnPreferenceClickListener(clickListener);
        customNotificationsPref.setOnPreferenceClickListener(clickListener);
        sleepModePref.setOnPreferenceClickListener(clickListener);
    }
}
