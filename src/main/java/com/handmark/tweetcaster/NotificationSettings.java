/*
 * Lets the user edit background notification settings, either for one account or by first picking
 * an account. onCreate picks the mode: an "account" extra or a single configured account goes
 * straight to that account's settings. Otherwise a list of accounts is shown, and each entry opens
 * another instance of this activity with its account id. Per-account values live in a shared
 * preferences file named "notifications_" plus the id, which list mode reads back in onResume to
 * refresh each row's summary after returning from an account screen. A Flurry analytics session
 * spans onStart to onStop.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.dialogs.TimePickerDialog;
import com.handmark.twitapi.TwitUser;

public class NotificationSettings extends PreferenceActivity {

    /**
     * True while the account list is shown; onResume uses it to decide whether summaries need
     * rebuilding.
     */
    private boolean accountsMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Black);
        super.onCreate(savedInstanceState);

        String accId = getIntent().getStringExtra("account");
        if (accId == null) {
            // With exactly one account the list step is skipped; with zero accounts the list is
            // still shown so its placeholder can appear.
            if (Tweetcaster.kernel.accountManager.getAccounts().size() == 1) {
                showSettingsForAccount(Tweetcaster.kernel.accountManager.getAccounts().get(0).user.id);
            } else {
                showAccounts();
            }
        } else {
            showSettingsForAccount(accId);
        }
    }

    /**
     * The XML supplies the screen and a "key_no_accounts" placeholder, which is left in place only
     * when there are no accounts.
     */
    private void showAccounts() {
        accountsMode = true;
        addPreferencesFromResource(R.xml.notification_accounts_preferences);

        if (Tweetcaster.kernel.accountManager.getAccounts().size() == 0) {
            return;
        }

        getPreferenceScreen().removePreference(findPreference("key_no_accounts"));
        for (int i = 0; i < Tweetcaster.kernel.accountManager.getAccounts().size(); i++) {
            final TwitUser user = Tweetcaster.kernel.accountManager.getAccounts().get(i).user;
            // Anonymous subclass so the avatar is loaded each time the row is bound; a row view
            // without the avatar image view is left as is.
            Preference accPrefScreen = new Preference(this) {
                @Override
                protected void onBindView(View view) {
                    super.onBindView(view);

                    ImageView avatar = (ImageView) view.findViewById(R.id.avatar_image_view);
                    if (avatar != null) {
                        Tweetcaster.displayUserImage(user.getMediumPhoto(), avatar, false);
                    }
                }
            };
            accPrefScreen.setLayoutResource(R.layout.preference_with_avatar);
            // The "account_" key lets updateAccountsSummary find this row again by account id.
            accPrefScreen.setKey("account_" + user.id);
            accPrefScreen.setTitle("@" + user.screen_name + " (" + user.name + ")");

            accPrefScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(NotificationSettings.this, NotificationSettings.class);
                    intent.putExtra("account", user.id);
                    startActivity(intent);
                    return true;
                }
            });
            getPreferenceScreen().addPreference(accPrefScreen);
        }
    }

    /**
     * The shared preferences name is set before addPreferencesFromResource, so the inflated
     * preferences read and save this account's file rather than the default one.
     */
    private void showSettingsForAccount(String accId) {
        accountsMode = false;
        final TwitUser user = Tweetcaster.kernel.accountManager.getAccounts().getAccount(accId).user;
        setTitle(getString(R.string.title_notifications_settings) + " @" + user.screen_name + " (" + user.name + ")");

        getPreferenceManager().setSharedPreferencesName("notifications_" + accId);
        addPreferencesFromResource(R.xml.notification_preferences);

        Preference customNotifications = findPreference("key_custom_notifications");
        // Custom notifications need a current session; without one the entry stays visible but
        // disabled.
        if (Tweetcaster.kernel.getCurrentSession() != null) {
            customNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(NotificationSettings.this, CustomNotificationsActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        } else {
            customNotifications.setEnabled(false);
        }

        // The summary shows the stored start time. A click opens a time picker preset to it, and a
        // selection saves the new time and then re-reads it, so the summary always reflects what
        // was stored.
        final Preference sleepModeStart = findPreference(getString(R.string.key_sleep_mode_start));
        sleepModeStart.setSummary(SleepModeHelper.getStringTime(SleepModeHelper.getStartTime(this, accId)));
        sleepModeStart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                int[] start = SleepModeHelper.getStartTime(NotificationSettings.this, user.id);
                TimePickerDialog.OnSelectListener listener = new TimePickerDialog.OnSelectListener() {
                    public void onSelect(int hours, int minutes) {
                        SleepModeHelper.saveStartTime(NotificationSettings.this, user.id, hours, minutes);
                        sleepModeStart.setSummary(SleepModeHelper.getStringTime(
                                SleepModeHelper.getStartTime(NotificationSettings.this, user.id)));
                    }
                };
                new TimePickerDialog(NotificationSettings.this)
                        .setHeaderTitle(R.string.label_sleep_mode_start)
                        .setCurrentTime(start[0], start[1])
                        .setSelectListener(listener)
                        .show();
                return true;
            }
        });

        // Same flow as the start time, applied to the end of sleep mode.
        final Preference sleepModeEnd = findPreference(getString(R.string.key_sleep_mode_end));
        sleepModeEnd.setSummary(SleepModeHelper.getStringTime(SleepModeHelper.getEndTime(this, user.id)));
        sleepModeEnd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                int[] end = SleepModeHelper.getEndTime(NotificationSettings.this, user.id);
                TimePickerDialog.OnSelectListener listener = new TimePickerDialog.OnSelectListener() {
                    public void onSelect(int hours, int minutes) {
                        SleepModeHelper.saveEndTime(NotificationSettings.this, user.id, hours, minutes);
                        sleepModeEnd.setSummary(SleepModeHelper.getStringTime(
                                SleepModeHelper.getEndTime(NotificationSettings.this, user.id)));
                    }
                };
                new TimePickerDialog(NotificationSettings.this)
                        .setHeaderTitle(R.string.label_sleep_mode_end)
                        .setCurrentTime(end[0], end[1])
                        .setSelectListener(listener)
                        .show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the account list carries summaries, so changes made in a child instance appear here
        // when this activity resumes.
        if (accountsMode) {
            updateAccountsSummary();
        }
    }

    /**
     * Rebuilds each account row's summary from that account's preferences file. Missing keys count
     * as on for the master switch, timeline, mentions, direct messages and vibration, and as off
     * for LED, sound and sleep mode.
     */
    private void updateAccountsSummary() {
        for (int i = 0; i < Tweetcaster.kernel.accountManager.getAccounts().size(); i++) {
            String accId = Tweetcaster.kernel.accountManager.getAccounts().get(i).user.id;
            Preference accPref = findPreference("account_" + accId);
            if (accPref != null) {
                SharedPreferences accPrefs = getSharedPreferences(
                        "notifications_" + accId, MODE_PRIVATE);
                String summary = "";
                boolean enabled = accPrefs.getBoolean(getString(R.string.key_background_notifications), true);
                boolean enabledTweets = accPrefs.getBoolean(getString(R.string.key_bn_new_tweet), true);
                boolean enabledMentions = accPrefs.getBoolean(getString(R.string.key_bn_new_mention), true);
                boolean enabledDM = accPrefs.getBoolean(getString(R.string.key_bn_new_dms), true);

                // "Disabled" is shown when the master switch is off or all three event types are
                // off, whatever the alert options say.
                if (enabled && (enabledTweets || enabledMentions || enabledDM)) {
                    summary += "Enabled for:";

                    // A comma goes in only after an earlier item; for example, timeline off with
                    // mentions and direct messages on gives "Enabled for: Mentions, Direct
                    // Messages.".
                    if (enabledTweets) {
                        summary += " Timeline";
                    }
                    if (enabledMentions) {
                        if (enabledTweets) summary += ",";
                        summary += " Mentions";
                    }
                    if (enabledDM) {
                        if (enabledTweets || enabledMentions) summary += ",";
                        summary += " Direct Messages";
                    }
                    summary += ".";

                    boolean enabledVibration = accPrefs.getBoolean(getString(R.string.key_bn_vibration), true);
                    boolean enabledLED = accPrefs.getBoolean(getString(R.string.key_bn_led), false);
                    boolean enabledSound = accPrefs.getBoolean(getString(R.string.key_bn_sound), false);

                    // The alert line starts on a new line only when at least one of vibration, LED
                    // or sound is on; vibration and sound alone give "Vibration, Sound.".
                    if (enabledVibration || enabledLED || enabledSound) {
                        summary += "\n";
                    }

                    if (enabledVibration) {
                        summary += "Vibration";
                    }
                    if (enabledLED) {
                        if (enabledVibration) summary += ", ";
                        summary += "Flashing LED";
                    }
                    if (enabledSound) {
                        if (enabledVibration || enabledLED) summary += ", ";
                        summary += "Sound";
                    }
                    if (enabledVibration || enabledLED || enabledSound) {
                        summary += ".";
                    }

                    boolean enabledSleepMode = accPrefs.getBoolean(getString(R.string.key_sleep_mode), false);
                    // Sleep mode adds its stored start and end times as a final line.
                    if (enabledSleepMode) {
                        String startTime = SleepModeHelper.getStringTime(SleepModeHelper.getStartTime(this, accId));
                        String endTime = SleepModeHelper.getStringTime(SleepModeHelper.getEndTime(this, accId));
                        summary += "\nSleep Mode: " + startTime + " - " + endTime + ".";
                    }
                } else {
                    summary += "Disabled";
                }

                accPref.setSummary(summary);
            }
        }
    }

    @Override
    protected void onStart() {
        // Starts the analytics session with the app's key before the activity starts; onStop ends
        // it.
        FlurryAgent.onStartSession(this, Tweetcaster.flurry_key);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
