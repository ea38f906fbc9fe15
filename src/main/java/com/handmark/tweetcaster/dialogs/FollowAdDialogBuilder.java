/*
 * Builds a dialog that offers to follow one user, showing the user's name, handle, bio and avatar,
 * with a follow button and a dismiss-only button. Details are first drawn from the local database
 * cache. A userShow request is then sent on the current session, and on success the view is
 * redrawn from the database. Following sends a friendship request and logs an analytics event only
 * if the cached user was not already followed.
 */
package com.handmark.tweetcaster.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.UserHelper;

import java.util.HashMap;
import java.util.Map;

public class FollowAdDialogBuilder extends BuilderAbs<CustomDialog> {

	private long userId = 0;
	private long account_id = 0;
	private String title = null;
	/**
	 * Default labels, used when the constructor receives null for a button text.
	 */
	private String ok = "Follow";
	private String cancel = "No Thanks";
	/**
	 * Set from the cached user in displayUserDetails, and stays false if no cached record exists.
	 */
	private boolean already_follow = false;

	private final Activity activity;
	private final View view;
	
	private final CustomDialog.OnButtonClick followClick = new CustomDialog.OnButtonClick() {

		@Override
		public void onClick() {
			follow();
		}
	};

	/**
	 * Ignores the result's value and re-reads the user from the database. A failed request leaves
	 * the earlier display unchanged.
	 */
	private Session.SessionCallback<TwitUser> callback = new Session.SessionCallback<TwitUser>() {
		@Override
		public void ready(final Session.SessionResult<TwitUser> result) {
			if (result.success) {
				displayUserDetails();
			}
		}
	};

	public FollowAdDialogBuilder(Activity activity, long userId,
			String dialogTitle, String dialogOk, String dialogCancel) {
		super(activity);
		this.activity = activity;
		this.userId = userId;

		title = dialogTitle;
		if (dialogOk != null)
			ok = dialogOk;
		if (dialogCancel != null)
			cancel = dialogCancel;

		// The current session's user id scopes the database lookup, so a current session with a
		// user is required.
		account_id = Sessions.getCurrent().getUser().id;
        view = LayoutInflater.from(getContext()).inflate(R.layout.follow_ad, null);
		// Draws cached data right away, so the dialog shows details before the network reply
		// arrives.
		displayUserDetails();

		Sessions.getCurrent().userShow(userId, null, false, true, activity, callback);
	}
	
	private void displayUserDetails() {
		// When no user is cached, the views keep what the layout inflated.
		TwitUser user = DbHelper.fetchUser(account_id, null, userId);
		if (user != null) {
			already_follow = user.following;
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView screen_name = (TextView) view
					.findViewById(R.id.screen_name);
			TextView bio = (TextView) view.findViewById(R.id.bio);
			ImageView photo = (ImageView) view.findViewById(R.id.photo);
			name.setText(user.name);
			// A screen_name of "dev" is shown as "@dev".
			screen_name.setText("@" + user.screen_name);
			bio.setText(user.description);

			MediaDisplayer.displayUserImage(
					UserHelper.getDensitiesAvatarUrl(user), photo);
		}
	}

	@Override
	protected CustomDialog onCreateDialog() {
		CustomDialog dialog = new CustomDialog(getContext());
		dialog.setHeader(-1, title);
		dialog.setView(view);

		CustomDialog.ButtonsConfig bConf = new CustomDialog.ButtonsConfig();
		bConf.button1Text = ok;
		bConf.button2Text = cancel;
		// Only button1 gets a callback. Button2 has none, so pressing it just dismisses through
		// CustomDialog's listener.
		bConf.click1 = followClick;

		dialog.setButtons(bConf);
		return dialog;
	}

	private void follow() {
		try {
			// Any exception thrown here is reported with the user id and not rethrown, so the
			// dialog still closes normally.
			Sessions.getCurrent().createFriendship(userId, null, true, activity,	null);
			// already_follow reflects the cache as of the last displayUserDetails call.
			if (!already_follow)
				reportClickToFlurry();
		} catch (Exception ex) {
			Helper.reportError(ex, "userid=" + userId);
			ex.printStackTrace();
		}
	}
	
	private void reportClickToFlurry() {
		Map<String, String> map = new HashMap<String, String>();
		// The event carries the followed user's id under the key "a".
		map.put("a", String.valueOf(userId));
		FlurryAgent.onEvent("CLICKTOFOLLOW", map);
	}
}
