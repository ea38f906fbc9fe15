/*
 * Binds a user's header data into a profile container: name, @handle, formatted follower,
 * following and listed counts, avatar, verified and protected badges, and the follow button. The
 * views are found once in the constructor, and the owner attaches click listeners separately
 * through the setters. The follow button depends on whether a current session exists and on
 * whether the profile belongs to that session's own user.
 */
package com.handmark.utils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;

public final class ProfileInfoViewHelper
{
	private final TextView name;
	private final TextView login;
	private final TextView followersCount;
	private final TextView followingCount;
	private final TextView listedCount;
	private final ImageView image;
	private final View followers;
	private final View following;
	private final View listed;
	private final ImageButton follow;
	private final ImageView verified;
	private final ImageView userProtected;

	public ProfileInfoViewHelper(View container)
	{
		name = (TextView) container.findViewById(R.id.profile_name);
		login = (TextView) container.findViewById(R.id.profile_login);
		followersCount = (TextView) container.findViewById(R.id.profile_followers_count);
		followingCount = (TextView) container.findViewById(R.id.profile_following_count);
		listedCount = (TextView) container.findViewById(R.id.profile_listed_count);


		image = (ImageView) container.findViewById(R.id.profile_image);
		followers = container.findViewById(R.id.profile_followers);
		following = container.findViewById(R.id.profile_following);
		listed = container.findViewById(R.id.profile_listed);
		follow = (ImageButton) container.findViewById(R.id.button_follow);
		verified = (ImageView) container.findViewById(R.id.verified);
		userProtected = (ImageView) container.findViewById(R.id.user_protected);
	}

	public void show(TwitUser user)
	{

		name.setText(user.name);
		login.setText('@' + user.screen_name);
		followersCount.setText(Helper.getFormattedNumber(user.followers_count));
		followingCount.setText(Helper.getFormattedNumber(user.friends_count));
		listedCount.setText(Helper.getFormattedNumber(user.listed_count));

		// The avatar URL comes from UserHelper, and MediaDisplayer is given that URL and the image
		// view to fill.
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), image);

		// With no session the button is hidden. With one, showFollow makes it visible with the
		// follow or unfollow icon based on user.following.
		if (!isHaveSession())
			follow.setVisibility(View.GONE);
		else
			showFollow(user.following);
		// Runs after showFollow, so on the signed-in user's own profile the settings icon replaces
		// the follow icon and the button stays visible.
		if (Sessions.hasCurrent())
		{
			if (user.id == Sessions.getCurrent().getUser().id)
			{
				follow.setImageResource(R.drawable.tablet_header_settings);
			}
		}

		if (user.verified)
			verified.setVisibility(View.VISIBLE);
		else
			verified.setVisibility(View.GONE);

		if (user.protected_)
			userProtected.setVisibility(View.VISIBLE);
		else
			userProtected.setVisibility(View.GONE);

	}

	private boolean isHaveSession()
	{
		// Session presence is tested here through getCurrent() not being null, while show also
		// calls Sessions.hasCurrent on its own.
		return Sessions.getCurrent() != null;
	}

	public void setOnFollowersClickListener(View.OnClickListener listener)
	{
		followers.setOnClickListener(listener);
	}

	public void setOnFollowingClickListener(View.OnClickListener listener)
	{
		following.setOnClickListener(listener);
	}

	public void setOnFollowClicListener(View.OnClickListener listener)
	{
		follow.setOnClickListener(listener);
	}

	public void setOnAvatarClickListener(View.OnClickListener listener)
	{
		image.setOnClickListener(listener);
	}

	/**
	 * True means the user is already followed, so the button offers unfollow. The button is always
	 * made visible, even if show hid it before.
	 */
	public void showFollow(boolean flag)
	{
		if (flag)
			follow.setImageResource(R.drawable.popap_icon_unfollow);
		else
			follow.setImageResource(R.drawable.popap_icon_follow);
		follow.setVisibility(View.VISIBLE);
	}

	public void setOnListedClicListener(View.OnClickListener listener)
	{
		listed.setOnClickListener(listener);
	}
}
