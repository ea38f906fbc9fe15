/*
 * Shows a dialog that invites the user to follow one account, filled from the local user cache and
 * refreshed after a network lookup. displayDialog fills the inflated view from the database, shows
 * it and then requests the user, and the callback refills the same view on success. Choosing
 * Follow creates the friendship and logs a Flurry event only when the cached data did not already
 * mark the account as followed.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.util.HashMap;
import java.util.Map;

public class FollowAd {
	String screen_name;
	long account_id;
	boolean already_follow = false;
	View view;
	Activity activity;
	
	DialogInterface.OnClickListener followClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			follow();
		}
	};
	
	public FollowAd(Context context, String screen_name) 
	{
		// The context must be an Activity; any other context throws ClassCastException here.
		this.activity = (Activity)context;
		this.screen_name = screen_name;		
	}

	public void displayDialog() 
	{
		if (Tweetcaster.kernel.getCurrentSession() != null) {
			// Nothing is shown without a current session, and that session's user id must be
			// numeric or parseLong throws.
			account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);

			view = LayoutInflater.from(this.activity).inflate(R.layout.follow_ad,
					null);

			displayUserDetails();

			AlertDialog.Builder followAlert = new AlertDialog.Builder(
					this.activity)
					.setTitle("@" + this.screen_name)
					.setView(view)
					.setNegativeButton("No Thanks", null)
					.setPositiveButton("Follow", followClick);
			followAlert.show();

			Tweetcaster.kernel.getCurrentSession().getUser(screen_name,
					this.activity, callback, false, true);
		}
	}

	private void displayUserDetails() 
	{
		// When the user is not cached yet the view stays empty and already_follow keeps its last
		// value.
		TwitUser user = Tweetcaster.kernel.db.fetchUser(account_id, screen_name);
		if (user != null)
		{
			// Only the exact string "true" counts as already following.
			already_follow = user.following.equals("true");
			
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView bio = (TextView) view.findViewById(R.id.bio);
			ImageView photo = (ImageView) view.findViewById(R.id.photo);
			
			name.setText(user.name);
			bio.setText(user.description);
			
			Tweetcaster.displayUserImage(user.getMediumPhoto(), this.activity, photo);
		}
	}

	private SessionBase.TwitSerivceCallbackResultData<TwitUser> callback = 
		new SessionBase.TwitSerivceCallbackResultData<TwitUser>() {

		public void ready(
				com.handmark.tweetcaster.data.SessionBase.TwitSerivceResultData<TwitUser> result) {
			if (result.success) {
				displayUserDetails();
			}
		}
	};

	private void follow() {
		try {
			Tweetcaster.kernel.getCurrentSession().createFriendship(null,
					screen_name, true, this.activity, null);
			if (!already_follow) {
				reportClickToFlurry();
			}
		} catch (Exception ex) {
			Helper.reportError(ex, "screen_name=" + screen_name);
			ex.printStackTrace();
		}
	}

	private void reportClickToFlurry() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("a", screen_name);
		FlurryAgent.onEvent("CLICKTOFOLLOW", parameters);
	}
}
