/*
 * Lists the users that have custom notifications, taken from CustomNotificationsHelper.users and
 * fetched from DbHelper, followed by an add row. Adding picks a user in one of two ways. On tablet
 * UI a SelectUserDialogFragment calls back through onSelectUser. Otherwise UsersActivity is
 * started for a result, and onActivityResult looks up the returned screen name. Both paths go
 * through addUser, which ignores null users and users already in the list. Tapping a user's row
 * asks for confirmation, then removes that user from the helper and from the screen.
 */
package com.handmark.tweetcaster.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.UsersActivity;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.SelectUserDialogFragment;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.CustomNotificationsHelper;
import com.handmark.utils.UserHelper;

@SuppressWarnings("deprecation")
public class SettingsNotificationsCustomActivity extends PreferenceActivity implements SelectUserDialogFragment.OnSelectUserListener {

	/**
	 * Request code for the UsersActivity result. It is also passed to the tablet dialog fragment.
	 */
	public static final int REQUEST_USERS = 1;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
		
		for (Long userId : CustomNotificationsHelper.users) {
			TwitUser user = DbHelper.fetchUser(userId);
			getPreferenceScreen().addPreference(createNotificationPreference(user));
		}
		
		Preference addPref = new Preference(this){
			     @Override
			      protected void onBindView(View view){
			        super.onBindView(view);
			        ImageView userView = (ImageView) view.findViewById(R.id.avatar_image_view);
			        if (userView != null) {
				        userView.setImageResource(R.drawable.tablet_add_smart_list);
			        }
			      }			         
			};
		addPref.setLayoutResource(R.layout.preference_with_avatar);
		
		addPref.setKey("add_custom_notification");
		addPref.setTitle(R.string.label_add_custom_notifications);
		addPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (AppPreferences.isTabletUI()) {
					// On tablet UI the chosen user comes back through onSelectUser, not
					// onActivityResult.
					SelectUserDialogFragment.newInstance(REQUEST_USERS).show(getFragmentManager(), "selectUserDialog");
				} else {
					Intent intent = new Intent();
					intent.setClass(SettingsNotificationsCustomActivity.this, UsersActivity.class);
					intent.putExtra("com.handmark.tweetcaster.hide_tabs", true);
					intent.putExtra("com.handmark.tweetcaster.is_following", true);
					intent.putExtra("com.handmark.tweetcaster.is_select_user", true);
					// This needs a current session. The only entry point shown, in
					// SettingsNotificationsActivity, is enabled only when Sessions.getCurrent() is
					// non-null.
					intent.putExtra("com.handmark.tweetcaster.user_id", Sessions.getCurrent().getUser().id);
					startActivityForResult(intent, REQUEST_USERS);
				}
				return true;
			}

		});
		// With order 1000 the add row stays below user rows added later, which get lower order
		// values as they arrive.
		addPref.setOrder(1000);
		getPreferenceScreen().addPreference(addPref);
	}
	
	 private Preference createNotificationPreference(final TwitUser user) {
	        Preference notificationPref = new Preference(this){
	             @Override
	              protected void onBindView(View view){
	                super.onBindView(view);
	                ImageView userView = (ImageView) view.findViewById(R.id.avatar_image_view);
	                if (userView != null) {
		        		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), userView);
	                }
	              }			             
	        	};           	
	        notificationPref.setLayoutResource(R.layout.preference_with_avatar);
	        // Each row's key is built from the user id. Duplicate users are kept out by addUser's
	        // hasUser check, not by this key.
	        notificationPref.setKey("custom_notification_" + user.id);
			 notificationPref.setTitle(user.name);
			 notificationPref.setSummary("@" + user.screen_name);
			 notificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				 @Override
				 public boolean onPreferenceClick(Preference preference) {
					 displayRemoveDialog(preference, user);
					 return true;
				 }
			 });        	
	        return notificationPref;
	    }
	 
	 private void displayRemoveDialog(final Preference preference, final TwitUser user) {			
			new ConfirmDialog.Builder(SettingsNotificationsCustomActivity.this)
	        	.setTitle(R.string.label_custom_notifications_settings)
	        	.setMessage(R.string.text_custom_notific_remove_confirm)
	        	.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {					
					@Override
					public void onConfirm() {
						// The user is removed from the stored list before the row is removed. A
						// reopened screen then no longer shows that user.
						CustomNotificationsHelper.removeUser(user.id);
						getPreferenceScreen().removePreference(preference);
					}
				}).show();
		}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_USERS:
			if (resultCode == RESULT_OK) {
				// UsersActivity returns only a screen name. The full user is looked up in the
				// database, scoped to the current account's id.
				String screen_name = data.getExtras().getString("com.handmark.tweetcaster.name");
				TwitUser u = DbHelper.fetchUser(Sessions.getCurrent().getUser().id, screen_name);
				addUser(u);								
			}
			break;
		}
	}

	@Override
	public void onSelectUser(TwitUser user) {
		addUser(user);				
	}
	
	private void addUser(TwitUser user) {
		// A failed lookup gives null and is ignored. The hasUser check stops the same user from
		// being stored or shown twice.
		if (user != null && !CustomNotificationsHelper.hasUser(user.id)) {
			CustomNotificationsHelper.addUser(user.id);
			getPreferenceScreen().addPreference(createNotificationPreference(user));
		}
	}

}
