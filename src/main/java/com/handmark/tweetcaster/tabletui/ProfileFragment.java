/*
 * Tablet header for one user's profile, with a row of selectable actions such as timeline,
 * mentions, favorites and lists. The fragment's arguments Bundle is the single store for the shown
 * user's fields and for the selected action. displayUserInfo writes the user into it and
 * onCreateView reads it back, so a recreated view shows the same user and selection. Taps on
 * actions go through actionClick, which records the choice, tells the host activity and highlights
 * one view. The host activity must implement OnActionListener, because every callback casts
 * getActivity() to it; tapping the avatar or the banner opens the stored image URL in
 * PhotoPreviewActivity.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.PhotoPreviewActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProfileFragment extends Fragment {

	/**
	 * Keys into the arguments Bundle; the current-position key holds the view id of the last
	 * chosen action, not an index.
	 */
	private static final String ARG_KEY_USER_NAME = "user_name";
	private static final String ARG_KEY_USER_LOGIN = "user_login";
	private static final String ARG_KEY_USER_FOLLOWERS = "user_followers";
	private static final String ARG_KEY_USER_FOLLOWING = "user_following";
	private static final String ARG_KEY_USER_LISTED = "user_listed";
	private static final String ARG_KEY_USER_IMAGE = "user_image";
	private static final String ARG_KEY_USER_BANNER = "user_banner";
	private static final String ARG_KEY_USER_VERIFIED = "user_verified";
	private static final String ARG_KEY_USER_CURRENT_POSITION = "current_position";

	private ImageView profileImage;
	private ImageView profileBanner;
	private TextView profileName;
	private TextView profileLogin;
	private TextView profileFollowers;
	private TextView profileFollowing;
	private TextView profileListed;

	/**
	 * The views that act as selectable actions; activation marks the selected one, and the list is
	 * rebuilt on each onCreateView.
	 */
	private ArrayList<View> actionsViews = new ArrayList<View>();
	
	private ImageView verified;

	/**
	 * Implemented by the host activity. onAction is called on every selection, onActionAgain is
	 * called first when the same action is chosen twice in a row, and onActionLong handles a long
	 * press on the selected action.
	 */
	public interface OnActionListener {
		void onAction(int actionId);
		void onActionAgain(int actionId);
		boolean onActionLong(View view);
	}
	
	private OnClickListener actionSwitchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			actionClick(v.getId());
		}
	};
	
	private OnLongClickListener actionLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			// Only the currently activated action forwards a long press; the others return false,
			// so the press is not consumed.
			if (view.isActivated()) {
				return actionLongClick(view);
			}
			return false;
		}
	};

	private void deactivatedAllSelection() {
		for (View view : actionsViews) {
			view.setActivated(false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_profile_fragment, container, false);
		
		profileName = (TextView) thisView.findViewById(R.id.profile_name);
		profileLogin = (TextView) thisView.findViewById(R.id.profile_login);
		profileFollowers = (TextView) thisView.findViewById(R.id.profile_followers_count);
		profileFollowing = (TextView) thisView.findViewById(R.id.profile_following_count);
		profileListed = (TextView) thisView.findViewById(R.id.profile_listed_count);
		profileImage = (ImageView) thisView.findViewById(R.id.profile_image);
		profileImage.setOnClickListener(avatarClickListener);
		profileBanner = (ImageView) thisView.findViewById(R.id.profile_banner);
		verified = (ImageView) thisView.findViewById(R.id.verified);
		
		// Cleared first because onCreateView can run again on the same instance and would
		// otherwise keep views from the old layout.
		actionsViews.clear();
		View followers = thisView.findViewById(R.id.profile_followers);
		// Followers, following, listed and friends may be absent from a given layout, so each is
		// added only when found; the actions added after them are looked up without a null check.
		if (followers != null) {
			actionsViews.add(followers);
		}
		View following = thisView.findViewById(R.id.profile_following);
		if (following != null) {
			actionsViews.add(following);
		}
		View listed = thisView.findViewById(R.id.profile_listed);
		if (listed != null) {
			actionsViews.add(listed);
		}
		View friends = thisView.findViewById(R.id.action_friends);
		if (friends != null) {
			actionsViews.add(friends);
		}
		
		actionsViews.add(thisView.findViewById(R.id.action_profile));
		actionsViews.add(thisView.findViewById(R.id.action_timeline));
		actionsViews.add(thisView.findViewById(R.id.action_mentions));
		actionsViews.add(thisView.findViewById(R.id.action_favorites));
		// Without a current session the lists action is hidden and left out of the list, so it
		// gets no listeners.
		if (!Sessions.hasCurrent())
			thisView.findViewById(R.id.action_lists).setVisibility(View.GONE);
		else
			actionsViews.add(thisView.findViewById(R.id.action_lists));

		
		for(View view : actionsViews) {
			view.setOnClickListener(actionSwitchClickListener);
			view.setOnLongClickListener(actionLongClickListener);
		}
		
		// The user fields are applied only once a name has been stored, which displayUserInfo
		// does; until then the layout's own contents stay.
		if (getArguments().getString(ARG_KEY_USER_NAME)!=null) {
			if (profileName != null)
				profileName.setText(getArguments().getString(ARG_KEY_USER_NAME));
			if (profileLogin != null)
				profileLogin.setText("@" + getArguments().getString(ARG_KEY_USER_LOGIN));
			if (profileFollowers != null)
				profileFollowers.setText(Helper.getFormattedNumber(getArguments().getInt(ARG_KEY_USER_FOLLOWERS)));
			if (profileFollowing != null)
				profileFollowing.setText(Helper.getFormattedNumber(getArguments().getInt(ARG_KEY_USER_FOLLOWING)));
			if (profileListed != null)
				profileListed.setText(Helper.getFormattedNumber(getArguments().getInt(ARG_KEY_USER_LISTED)));
			if (profileImage != null) {
				MediaDisplayer.displayUserImage(getArguments().getString(ARG_KEY_USER_IMAGE), profileImage);
			}
			if (verified != null)
				verified.setVisibility(getArguments().getBoolean(ARG_KEY_USER_VERIFIED) ? View.VISIBLE : View.GONE);
			if (profileBanner != null) {
				String bannerUrl = getArguments().getString(ARG_KEY_USER_BANNER);
				if (bannerUrl != null) {
					profileBanner.setVisibility(View.VISIBLE);
					MediaDisplayer.displayProfileBanner(bannerUrl, profileBanner);
					profileBanner.setOnClickListener(profileBannerClickListener);
				} else {
					profileBanner.setVisibility(View.GONE);
				}
			}
		}
		
		// -1 means no action has been chosen yet. Otherwise the stored selection is applied again,
		// which also calls onAction on the host.
		int position = getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION, -1);
		
		if (position!=-1) {
			actionClick(position, thisView);
		}

		
		return thisView;
	}
	
	public void displayUserInfo(TwitUser twitUser) {
		// Writes to the arguments first so the values survive a later onCreateView, then updates
		// whichever views currently exist; before onCreateView all view fields are null and only
		// the Bundle changes.
		getArguments().putString(ARG_KEY_USER_NAME, twitUser.name);
		getArguments().putString(ARG_KEY_USER_LOGIN, twitUser.screen_name);
		getArguments().putInt(ARG_KEY_USER_FOLLOWERS, twitUser.followers_count);
		getArguments().putInt(ARG_KEY_USER_FOLLOWING, twitUser.friends_count);
		getArguments().putInt(ARG_KEY_USER_LISTED, twitUser.listed_count);
		getArguments().putString(ARG_KEY_USER_IMAGE, UserHelper.getDensitiesAvatarUrl(twitUser));
		getArguments().putString(ARG_KEY_USER_BANNER, UserHelper.getDensitiesBannerUrl(twitUser));
		getArguments().putBoolean(ARG_KEY_USER_VERIFIED, twitUser.verified);

		if (profileName != null)
			profileName.setText(twitUser.name);
		if (profileLogin != null)
			profileLogin.setText("@" + twitUser.screen_name);
		if (profileFollowers != null)
			profileFollowers.setText(Helper.getFormattedNumber(twitUser.followers_count));
		if (profileFollowing != null)
			profileFollowing.setText(Helper.getFormattedNumber(twitUser.friends_count));
		if (profileListed != null)
			profileListed.setText(Helper.getFormattedNumber(twitUser.listed_count));
		if (profileImage != null)
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(twitUser), profileImage);
		if (profileBanner != null) {

			// The banner shows only when the user has a banner URL; otherwise it is hidden.
			if (twitUser.profile_banner_url != null) {
				profileBanner.setVisibility(View.VISIBLE);
				MediaDisplayer.displayProfileBanner(UserHelper.getDensitiesBannerUrl(twitUser), profileBanner);
				profileBanner.setOnClickListener(profileBannerClickListener);
			} else {
				profileBanner.setVisibility(View.GONE);
			}
		}
		if (verified != null) {
			if (twitUser.verified) {
				verified.setVisibility(View.VISIBLE);
			} else {
				verified.setVisibility(View.GONE);
			}
		}
	}
	
	OnClickListener avatarClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the avatar URL stored by displayUserInfo; if none is stored, the tap does
			// nothing.
			String url = getArguments().getString(ARG_KEY_USER_IMAGE);
			if (url != null) {
				Intent photo = new Intent(Intent.ACTION_VIEW);
				photo.setClass(getActivity(), PhotoPreviewActivity.class);
				photo.setData(Uri.parse(url));
				startActivity(photo);
			}
		}
	};
	
	private OnClickListener profileBannerClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = getArguments().getString(ARG_KEY_USER_BANNER);
			if (url != null) {
				Intent photo = new Intent(Intent.ACTION_VIEW);
				photo.setClass(getActivity(), PhotoPreviewActivity.class);
				photo.setData(Uri.parse(url));
				getActivity().startActivity(photo);
			}
		}
	};
	
	public void actionClick(int actionId) {
		
		// getInt without a default yields 0 when no position is stored. Example: tapping timeline
		// twice calls onAction once, and then the second tap calls onActionAgain followed by
		// onAction.
		if (actionId == getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION)) {
			((OnActionListener)getActivity()).onActionAgain(actionId);
		}

		// Stored before the view update so that a later onCreateView restores this selection.
		getArguments().putInt(ARG_KEY_USER_CURRENT_POSITION, actionId);
		// Without a view the choice is only recorded; onCreateView applies it when the view is
		// built.
		if (getView() != null) {
			actionClick(actionId, getView());
		}
	}
	
	private void actionClick(int actionId, View view) {
		((OnActionListener)getActivity()).onAction(actionId);
		// Clears every action before setting one, so earlier highlights are dropped.
		deactivatedAllSelection();
		
		// The listed counter highlights the lists action
		if (actionId == R.id.profile_listed) {
			actionId = R.id.action_lists;
		}
		
		// On large screens followers and following highlight the friends action
		if (AppPreferences.isLargeScreen() && (actionId == R.id.profile_followers || actionId == R.id.profile_following))
			actionId = R.id.action_friends;
		
		// The mapped id may not exist in this layout, for example action_friends in a layout
		// without it; in that case nothing is highlighted.
		View viewForActivate = view.findViewById(actionId);
		if (viewForActivate != null)
			viewForActivate.setActivated(true);
	}
	
	public boolean actionLongClick(View view) {
		return ((OnActionListener)getActivity()).onActionLong(view);
	}
}
