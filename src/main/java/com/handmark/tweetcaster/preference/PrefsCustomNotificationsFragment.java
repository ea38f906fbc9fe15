/*
 * Lists the users who have custom notifications, with one avatar row per user id stored in
 * CustomNotificationsHelper and found in the current session's user cache, plus an add row kept
 * last. The add row opens a user picker. On tablet UI that is a dialog whose choice arrives
 * through onResult; otherwise it is an activity whose result onActivityResult turns into the same
 * SELECT_USER call. Delete buttons store the user id and ask for confirmation, and confirming
 * removes the id from the helper and the row from the screen.
 */
package com.handmark.tweetcaster.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;

import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SelectUserActivity;
import com.handmark.tweetcaster.preference.PreferenceWithDeleteButton.OnDeleteOptionSelectedListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.SelectUserDialogFragment;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.CustomNotificationsHelper;

public class PrefsCustomNotificationsFragment extends PreferenceFragment implements OnResultListener {

	private static final String CONFIRM_DELETE = "confirm_notification_delete";
	private static final String SELECT_USER = "select_user_selected";

	private static final int REQUEST_USERS = 4493;

	/**
	 * Set by the delete listener and read when CONFIRM_DELETE comes back.
	 */
	private long userForDelete;
	private final OnDeleteOptionSelectedListener deleteOptionSelectedListener = new OnDeleteOptionSelectedListener() {
		@Override
		public void onDeleteOptionsSelected(PreferenceWithDeleteButton preference) {
			userForDelete = Long.parseLong(preference.getKey());
			ConfirmDialogFragment.show(
				(FragmentActivity)getActivity(),
				CONFIRM_DELETE,
				R.string.label_custom_notifications_settings,
				R.string.text_custom_notific_remove_confirm
			);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

		// Ids whose user is missing from the current session's cache get no row, though the id
		// stays in the helper.
		for(long userId : CustomNotificationsHelper.getUsers()) {
			TwitUser user = Sessions.getCurrent().getUserFromCache(userId);
			if(user != null)
				getPreferenceScreen().addPreference(createNotificationPreference(user));
		}

		PreferenceWithAvatar addPref = new PreferenceWithAvatar(getActivity());
		addPref.setKey("0");
		addPref.setTitle(R.string.label_add_custom_notifications);
		addPref.setAvatarResourceId(R.drawable.tablet_add_smart_list);
		// Rows added without an order are numbered from 0 as added, so 1000 keeps the add row
		// after every user row.
		addPref.setOrder(1000);
		addPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Both branches end in onResult with SELECT_USER and a TwitUser as the first
				// result value.
				if(AppPreferences.isTabletUI()) {
					SelectUserDialogFragment.show((FragmentActivity)getActivity(), SELECT_USER, SelectUserDialogFragment.FOLLOWING);
				} else {
					startActivityForResult(SelectUserActivity.getOpenIntent(getActivity(), SelectUserActivity.FRIENDS), REQUEST_USERS);
				}
				return true;
			}
		});

		getPreferenceScreen().addPreference(addPref);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_USERS && resultCode == Activity.RESULT_OK) {
			// The picker returns a screen name under this extra, and the current session's cache
			// turns it into a TwitUser; whatever the lookup gives is checked for null in onResult.
			onResult(SELECT_USER, true, Sessions.getCurrent().getUserFromCache(data.getExtras().getString("com.handmark.tweetcaster.user_name")));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResult(String tag, boolean result, Object... resultData) {
		// A false result, such as a declined confirmation, does nothing for either tag.
		if(result) {
			switch(tag) {
				case CONFIRM_DELETE:
					CustomNotificationsHelper.removeUser(userForDelete);
					getPreferenceScreen().removePreference(findPreference(String.valueOf(userForDelete)));
					break;
				case SELECT_USER:
					// Skips a null user and a user already stored, so picking the same user twice
					// adds no second row.
					if(resultData[0] != null && !CustomNotificationsHelper.hasUser(((TwitUser)resultData[0]).id)) {
						CustomNotificationsHelper.addUser(((TwitUser)resultData[0]).id);
						getPreferenceScreen().addPreference(createNotificationPreference(((TwitUser)resultData[0])));
					}
					break;
			}
		}
	}

	private Preference createNotificationPreference(TwitUser user) {
		PreferenceWithAvatar notificationPref = new PreferenceWithAvatar(getActivity());
		// The key is the user id in decimal, so the delete listener can parse it back and
		// findPreference can locate the row for removal.
		notificationPref.setKey(String.valueOf(user.id));
		notificationPref.setTitle(user.name);
		notificationPref.setSummary("@" + user.screen_name);
		notificationPref.setAvatarUrl(user.profile_image_url);
		notificationPref.setOnDeleteOptionsSelectedListener(deleteOptionSelectedListener);
		return notificationPref;
	}
}
