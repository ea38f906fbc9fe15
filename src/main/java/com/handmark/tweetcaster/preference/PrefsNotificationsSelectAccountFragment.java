/*
 * Lists every logged-in account as a row that opens that account's notification settings, and uses
 * each row's summary to show what is switched on. onCreate builds the rows once, keyed by user id.
 * onResume rereads each account's settings through NotifyPrefsHelper and rewrites the summaries,
 * so changes made on the opened screen show when the user returns.
 */
package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;

public class PrefsNotificationsSelectAccountFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_notifications_select_account);

        // With at least one session the placeholder row is removed and account rows are added;
        // with none, the placeholder stays and the list is empty.
        if (Sessions.getSessions().size() > 0) {
            getPreferenceScreen().removePreference(findPreference("key_no_accounts"));

            Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The row key is the user id as text, so parsing it back gives the id the
                    // per-account screen needs.
                    startActivity(PrefsActivity.getOpenIntent(getActivity(), "com.handmark.tweetcaster.notifications", Long.parseLong(preference.getKey())));
                    return true;
                }
            };

            for (Session session : Sessions.getSessions()) {
                TwitUser user = session.getUserFromCache(session.accountUserId);

                PreferenceWithAvatar accountPref = new PreferenceWithAvatar(getActivity());
                // Keying by user id lets onResume find this row again and lets the click listener
                // recover the id.
                accountPref.setKey(String.valueOf(user.id));
                accountPref.setTitle("@" + user.screen_name + " (" + user.name + ")");

                accountPref.setAvatarUrl(user.profile_image_url);
                accountPref.setOnPreferenceClickListener(clickListener);

                getPreferenceScreen().addPreference(accountPref);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are looked up by the account user id; a session with no matching row is skipped.
        for (Session session : Sessions.getSessions()) {
            Preference accountPref = findPreference(String.valueOf(session.accountUserId));

            if (accountPref != null) {
                NotifyPrefsHelper notifyPrefsHelper = new NotifyPrefsHelper(session.accountUserId);

                // The summary has up to three lines: which streams notify, which alerts are used,
                // and the sleep mode window. For example, with timeline and mentions on, vibration
                // on and sleep mode on, the first line is notif_summary_enabled_for filled with
                // the timeline and mentions texts joined by ", ". The second line is the vibrate
                // text, and the third is the sleep mode text filled with the start and end times.
                if (notifyPrefsHelper.enabled()) {
                    String summary;
                    ArrayList<String> enabledForSummary = new ArrayList<>(3);
                    if (notifyPrefsHelper.enabledTweets()) {
                        enabledForSummary.add(getString(R.string.notif_summary_timeline));
                    }
                    if (notifyPrefsHelper.enabledMentions()) {
                        enabledForSummary.add(getString(R.string.notif_summary_mentions));
                    }
                    if (notifyPrefsHelper.enabledMessages()) {
                        enabledForSummary.add(getString(R.string.notif_summary_messages));
                    }
                    // When notifications are on but no stream is selected, the plain enabled text
                    // is used instead of an empty list.
                    if (enabledForSummary.size() > 0) {
                        summary = getString(R.string.notif_summary_enabled_for, TextUtils.join(", ", enabledForSummary));
                    } else {
                        summary = getString(R.string.notif_summary_enabled);
                    }

                    ArrayList<String> additionalSummary = new ArrayList<>(3);
                    if (notifyPrefsHelper.enabledVibration()) {
                        additionalSummary.add(getString(R.string.notif_summary_vibrate));
                    }
                    if (notifyPrefsHelper.enabledLed()) {
                        additionalSummary.add(getString(R.string.notif_summary_led));
                    }
                    if (notifyPrefsHelper.enabledSound()) {
                        additionalSummary.add(getString(R.string.notif_summary_sound));
                    }
                    // The alerts line is added only when at least one alert is on, so no blank
                    // line appears.
                    if (additionalSummary.size() > 0) {
                        summary += "\n" + TextUtils.join(", ", additionalSummary);
                    }

                    if (notifyPrefsHelper.enabledSleepMode()) {
                        summary += "\n" + getString(R.string.notif_summary_sleep_mode,
                                notifyPrefsHelper.getSleepModeStartString(), notifyPrefsHelper.getSleepModeEndString());
                    }

                    accountPref.setSummary(summary);
                } else {
                    accountPref.setSummary(getString(R.string.notif_summary_disabled));
                }
            }
        }
    }
}
