/*
 * Shows notification settings in one of two modes, chosen in onCreate from the "account" long
 * extra. The first mode is a list of accounts. The second is the settings of one account, whose
 * preferences live in a SharedPreferences file named "notifications_<id>". Each row in the list
 * reopens this same activity with that account's id, so the per-account screen runs as a separate
 * instance. When the list comes back to the front, onResume rebuilds each row's summary from the
 * per-account files, so changes made on the child screen appear. onStart and onStop pair the
 * analytics session and reengagement helper calls.
 */
package com.handmark.tweetcaster.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SleepModeHelper;
import com.handmark.tweetcaster.activityhelpers.ReengagementHelper;
import com.handmark.tweetcaster.dialogs.TimePickerDialog;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.LorraraManager;
import com.handmark.utils.UserHelper;

@SuppressWarnings("deprecation")
public class SettingsNotificationsActivity extends PreferenceActivity {
	/**
	 * Set by showAccounts or showSettingsForAccount and read in onResume. Only the list mode has
	 * account rows to summarise.
	 */
	private boolean accountsMode = false;	
	private ReengagementHelper reengagementHelper = new ReengagementHelper();
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// When a nested PreferenceScreen opens as a dialog, its window gets a new drawable made
		// from this window's background constant state. The two windows then look alike without
		// sharing one drawable instance. The method returns false whatever the superclass
		// returned.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		if (preference != null) {
			if (preference instanceof PreferenceScreen) {
				if (((PreferenceScreen) preference).getDialog() != null) 
					((PreferenceScreen) preference).getDialog()
						.getWindow().getDecorView().setBackgroundDrawable(getWindow().getDecorView().getBackground().getConstantState().newDrawable());
		    }
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value of 0 means no account was passed. This happens on the first launch, before the
		// list picks one.
		long accId = getIntent().getLongExtra("account", 0);
		if (accId == 0) {
			// With exactly one session, the list is skipped and that account is opened directly.
			// With zero sessions, showAccounts runs and keeps its no-accounts placeholder.
			if(Sessions.getAll().size() == 1) {
				showSettingsForAccount(Sessions.getAll().get(0).getUser().id);
			} else {
				showAccounts();
			}
		} else {
			showSettingsForAccount(accId);
		}		
	}
	
	private void showAccounts() {
		accountsMode = true;
		addPreferencesFromResource(R.xml.notification_accounts_preferences);
		if (Sessions.getAll().size() != 0) {
			// The XML contains a "key_no_accounts" placeholder. It is removed as soon as at least
			// one session exists.
			getPreferenceScreen().removePreference(findPreference("key_no_accounts"));
			for (Session session : Sessions.getAll()) {
				// Copied into final locals so the anonymous row and click listener can use them
				// after the loop moves on.
				final long userId = session.getUser().id;
				final String userImage =  UserHelper.getDensitiesAvatarUrl(session.getUser());
				Preference accPrefScreen = new Preference(this){
				     @Override
				      protected void onBindView(View view){
				        super.onBindView(view);
				        ImageView userView = (ImageView) view.findViewById(R.id.avatar_image_view);
				        if (userView != null) {
				        	MediaDisplayer.displayUserImage(userImage, userView);
				        }
				      }			         
				};      	
				accPrefScreen.setLayoutResource(R.layout.preference_with_avatar);
				accPrefScreen.setKey("account_" + session.getUser().id);
				// The title reads like "@name (Display Name)".
				accPrefScreen.setTitle("@" + session.getUser().screen_name + " (" + session.getUser().name + ")");
				accPrefScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Relaunching with a nonzero "account" extra sends onCreate into the
						// per-account branch.
						Intent intent = new Intent(SettingsNotificationsActivity.this, SettingsNotificationsActivity.class);
						intent.putExtra("account", userId);
						startActivity(intent);
						return true;
					}
				});			
				getPreferenceScreen().addPreference(accPrefScreen);
			}
		}
	}
	
	private void showSettingsForAccount(final long accId) {
		accountsMode = false;
		final Session session = Sessions.getSession(accId);
		final long userId = session.getUser().id;
		setTitle(getString(R.string.title_notifications_settings) + " @" + session.getUser().screen_name + " ("  + session.getUser().name + ")");
		// This must come before addPreferencesFromResource. Otherwise the XML preferences would
		// read and write the default file instead of this account's "notifications_<id>" file,
		// which updateAccountsSummary reads later.
		getPreferenceManager().setSharedPreferencesName("notifications_" + accId);
		
		addPreferencesFromResource(R.xml.notification_preferences);
		Preference customNotifications = (Preference)findPreference("key_custom_notifications");

		// The custom-notifications screen uses the current session, for example to pick users.
		// Without a current session the entry is disabled rather than wired up.
		if(Sessions.getCurrent() != null) {			
			customNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {				
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(SettingsNotificationsActivity.this, SettingsNotificationsCustomActivity.class);			
						startActivity(intent);			
						return true;
					}
			});
		} else {
			customNotifications.setEnabled(false);
		}		
		
		final Preference sleepModeStart = (Preference) findPreference(getString(R.string.key_sleep_mode_start));
		sleepModeStart.setSummary(SleepModeHelper.getStringTime(SleepModeHelper.getStartTime(this, accId)));
		sleepModeStart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The saved time is read again on each click, so the picker opens at the latest
				// value. start[0] is hours and start[1] is minutes.
				int[] start = SleepModeHelper.getStartTime(SettingsNotificationsActivity.this, userId);
				TimePickerDialog.OnSelectListener listener = new TimePickerDialog.OnSelectListener() {
					
					@Override
					public void onSelect(int hours, int minutes) {
						SleepModeHelper.saveStartTime(SettingsNotificationsActivity.this, userId, hours, minutes);
						// The summary is read back from storage after saving, so it shows the
						// stored value rather than the raw picker input.
						sleepModeStart.setSummary(SleepModeHelper.getStringTime(SleepModeHelper.getStartTime(SettingsNotificationsActivity.this, userId)));
					}
				};
				new TimePickerDialog(SettingsNotificationsActivity.this)
					.setHeaderTitle(R.string.label_sleep_mode_start)
					.setCurrentTime(start[0], start[1])
					.setSelectListener(listener)
					.show();
				return true;
			}
		});
		
		final Preference sleepModeEnd = (Preference) findPreference(getString(R.string.key_sleep_mode_end));
		sleepModeEnd.setSummary(SleepModeHelper.getStringTime(SleepModeHelper.getEndTime(this, userId)));
		sleepModeEnd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Same pattern as the start time: read on click, save on select, then refresh the
				// summary from storage.
				int[] end = SleepModeHelper.getEndTime(SettingsNotificationsActivity.this, userId);
				TimePickerDialog.OnSelectListener listener = new TimePickerDialog.OnSelectListener() {
					
					@Override
					public void onSelect(int hours, int minutes) {
						SleepModeHelper.saveEndTime(SettingsNotificationsActivity.this, userId, hours, minutes);
						sleepModeEnd.setSummary(SleepModeHelper.getStringTime(SleepModeHelper.getEndTime(SettingsNotificationsActivity.this, userId)));
					}
				};
				new TimePickerDialog(SettingsNotificationsActivity.this)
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
		// Runs on every resume, including the return from a per-account screen, so the summaries
		// reflect edits made there.
		if (accountsMode) { 
			updateAccountsSummary();
		}
       	LorraraManager.onActivityResumed(this);		
	}
	
	/**
	 * Builds a summary of up to three lines for each account row from its "notifications_<id>"
	 * file. These defaults apply when a key is missing: background notifications, tweets,
	 * mentions, direct messages and vibration count as on; LED, sound and sleep mode count as off.
	 * With all defaults the text is "Enabled for: Timeline, Mentions, Direct
	 * Messages.\nVibration."
	 */
	private void updateAccountsSummary() {
		for (Session session : Sessions.getAll()) {
			final long accId = session.getUser().id;
			Preference accPref = findPreference("account_" + accId);
			// A session added after the list was built has no row, so it is skipped.
			if (accPref != null) {				
				SharedPreferences accPrefs = getSharedPreferences("notifications_" + accId, Context.MODE_PRIVATE);
				String summary = "";
				boolean enabled = accPrefs.getBoolean(getString(R.string.key_background_notifications), true); 
				boolean enabledTweets = accPrefs.getBoolean(getString(R.string.key_bn_new_tweet), true);
				boolean enabledMentions = accPrefs.getBoolean(getString(R.string.key_bn_new_mention), true);
				boolean enabledDM = accPrefs.getBoolean(getString(R.string.key_bn_new_dms), true); 
				
				// When background notifications are off, the summary is only "Disabled.", and no
				// other setting is listed.
				if (!enabled) {
					summary += "Disabled.";
				} else {
					// If all three types are off, the header is just "Enabled", which ends up as
					// "Enabled.".
					if (!enabledTweets && 
							!enabledMentions && 
							!enabledDM) {
						summary += "Enabled";
					} else {
						summary += "Enabled for:";
					}
					if (enabledTweets) {
						summary += " Timeline";
					}
					if (enabledMentions) {
						// A comma goes before an item only when an earlier item was written. For
						// example, tweets off with mentions and direct messages on gives "Enabled
						// for: Mentions, Direct Messages."
						if (enabledTweets) {
							summary += ",";
						}
						summary += " Mentions";
					}
					if (enabledDM) {
						if (enabledTweets || enabledMentions) {
							summary += ",";
						}
						summary += " Direct Messages";
					}
					summary += ".";
					boolean enabledVibration = accPrefs.getBoolean(getString(R.string.key_bn_vibration), true); 
					boolean enabledLED = accPrefs.getBoolean(getString(R.string.key_bn_led), false);
					boolean enabledSound = accPrefs.getBoolean(getString(R.string.key_bn_sound), false); 
					// The alert line starts on a new line only if at least one of vibration, LED
					// or sound is on.
					if (enabledVibration  || 
							enabledLED || 
							enabledSound) {
						summary += "\n";
					}
					if (enabledVibration) {										
						summary += "Vibration";
					}
					if (enabledLED) {
						// The same separator rule as above, using ", ". For example, LED and sound
						// on with vibration off gives "Flashing LED, Sound.".
						if (enabledVibration) {
							summary += ", ";
						}				
						summary += "Flashing LED";
					}
					if (enabledSound) {
						if (enabledVibration || enabledLED) {
							summary += ", ";
						}
						summary += "Sound";
					}
					if (enabledVibration  || 
							enabledLED || 
							enabledSound) {
						summary += ".";
					}
					
					// When sleep mode is on, a third line is added, such as "Sleep Mode: <start> -
					// <end>.", using the same time formatting as the per-account summaries.
					boolean enabledSleepMode = accPrefs.getBoolean(getString(R.string.key_sleep_mode), false);
					if (enabledSleepMode) {
						String startTime = SleepModeHelper.getStringTime(SleepModeHelper.getStartTime(this, accId));
						String endTime = SleepModeHelper.getStringTime(SleepModeHelper.getEndTime(this, accId));
						summary = summary + "\nSleep Mode: " + startTime + " - " + endTime + ".";
					}										
				}				
				accPref.setSummary(summary);			
			}
		}		
	}
	   @Override
	    protected void onStart() {
		   // Starts the analytics session and the reengagement tracking. onStop ends both.
		   FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
		   reengagementHelper.onActivityStarted();
	        super.onStart();
	    }

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);	
		LorraraManager.onActivityStopped(this);
		reengagementHelper.onActivityStopped();
		super.onStop();
	}
	
}
