/*
 * Shows the header of a Twitter list and a set of clickable action views. The header holds the
 * list name, the owner's handle, the subscriber and member counts, the description, the owner's
 * avatar, a lock for private lists and a new-tweets badge. All state lives in the fragment's
 * arguments Bundle: setData, setNewTweetsCount and actionClick write into it, and onCreateView
 * reads it back, so values set before the view exists are shown once it is built. A click on an
 * action view goes through actionClick, which stores the clicked view id, reports it to the
 * hosting activity and leaves only that view activated. The activity must implement
 * OnActionListener, because every call to it casts getActivity().
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.twitapi.TwitList;
import com.handmark.utils.Helper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListFragment extends LeftFragmentWithAd {

	/**
	 * Keys into the arguments Bundle, which is the only store for this fragment's data and
	 * selection, so the values are restored with the fragment.
	 */
	private static final String ARG_KEY_LIST_MODE = "list_mode";
	private static final String ARG_KEY_LIST_DESCRIPTION = "list_description";
	private static final String ARG_KEY_LIST_IMAGE = "list_image";
	private static final String ARG_KEY_LIST_FOLLOWING = "list_following";
	private static final String ARG_KEY_LIST_FOLLOWERS = "list_followers";
	private static final String ARG_KEY_LIST_USER_NAME = "list_user_name";
	private static final String ARG_KEY_LIST_NAME = "list_name";
	private static final String ARG_KEY_USER_CURRENT_POSITION = "current_position";
	private static final String ARG_KEY_USER_NEW_TWEETS = "new_tweets";

	/**
	 * Implemented by the host activity. Codes are the view ids of the action views. onActionAgain
	 * comes before onAction when the same id is chosen twice in a row. onActionLong's result
	 * becomes the long-click result.
	 */
	public interface OnActionListener {
		public void onAction(int code);

		public void onActionAgain(int code);

		boolean onActionLong(View view);
	}

	private ImageView listImage;
	private TextView listName;
	private TextView listUserName;
	private TextView listFollowers;
	private TextView listFollowing;
	private TextView listDescription;
	private TextView newTweets;
	/**
	 * Selectable action views; only the one matching the current selection is kept activated.
	 */
	private ArrayList<View> actionsViews = new ArrayList<View>();

	@Override
	public void onInflate(AttributeSet attrs, Bundle savedInstanceState) {
		// A fragment declared in XML has no arguments, so an empty Bundle is set here; every later
		// read and write assumes getArguments() is non-null.
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		super.onInflate(attrs, savedInstanceState);
	}

	/**
	 * Clears the highlight on every tracked action view before actionClick activates exactly one.
	 */
	private void deactivatedAllSelection() {
		for (View view : actionsViews) {
			view.setActivated(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_list_info_fragment, container, false);
		defineInfoViews(thisView);
		defineActionsViews(thisView);
		// Must be found before showInfo, whose setNewTweetCount does nothing while newTweets is
		// null.
		newTweets = (TextView) thisView.findViewById(R.id.new_tweets_count);
		// Only when setData has already run; otherwise setData fills the views itself once it is
		// called.
		if (isDataSet()) {
			showInfo();
			// Replays the stored selection, which also calls onAction on the activity again for
			// the rebuilt view.
			showPosition(thisView);
		}
		defineAdViews(thisView);
		return thisView;
	}

	private void showPosition(View thisView) {
		// -1 means nothing was chosen yet. If R.id.action_tweets was stored before, recreating the
		// view re-highlights that view.
		int position = getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION, -1);
		if (position != -1) {
			actionClick(position, thisView);
		}
	}

	private void showInfo() {
		// Each view is null-checked because a layout may leave it out.
		if (listName != null) {
			listName.setText(getArguments().getString(ARG_KEY_LIST_NAME));
		}
		if (listUserName != null) {
			listUserName.setText("@" + getArguments().getString(ARG_KEY_LIST_USER_NAME));
		}
		if (listFollowers != null) {
			// getInt gives 0 when setData has not stored a count.
			listFollowers.setText(Helper.getFormattedNumber(getArguments().getInt(ARG_KEY_LIST_FOLLOWERS)));
		}
		if (listFollowing != null) {
			listFollowing.setText(Helper.getFormattedNumber(getArguments().getInt(ARG_KEY_LIST_FOLLOWING)));
		}
		if (listDescription != null) {
			listDescription.setText(getArguments().getString(ARG_KEY_LIST_DESCRIPTION));
		}
		if (listImage != null) {
			MediaDisplayer.displayUserImage(getArguments().getString(ARG_KEY_LIST_IMAGE), listImage);
		}
		// Any mode other than "private", including null, clears the drawable, so a lock from an
		// earlier list does not linger.
		if (listUserName != null) {
			String mode = getArguments().getString(ARG_KEY_LIST_MODE);
			if (mode != null && mode.equals("private")) {
				listUserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tablet_lock_icon, 0, 0, 0);
			} else {
				listUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		// The -1 default hides the badge, since only positive counts are shown.
		setNewTweetCount(getArguments().getInt(ARG_KEY_USER_NEW_TWEETS, -1));
	}

	private boolean isDataSet() {
		// Only setData writes the list name, so its presence marks that list data has been
		// supplied.
		return getArguments().containsKey(ARG_KEY_LIST_NAME);
	}

	/**
	 * Followers and following are optional in the layout. action_tweets is added without a check,
	 * so the layout must contain it or the listener loop throws a NullPointerException.
	 */
	private void defineActionsViews(View thisView) {
		View followers = thisView.findViewById(R.id.list_followers);
		if (followers != null) {
			actionsViews.add(followers);
		}
		View following = thisView.findViewById(R.id.list_following);
		if (following != null) {
			actionsViews.add(following);
		}
		actionsViews.add(thisView.findViewById(R.id.action_tweets));
		for (View view : actionsViews) {
			view.setOnClickListener(actionSwitchClickListener);
			view.setOnLongClickListener(actionLongClickListener);
		}
	}

	private void defineInfoViews(View thisView) {
		listName = (TextView) thisView.findViewById(R.id.list_name);
		listUserName = (TextView) thisView.findViewById(R.id.list_user_name);
		listFollowers = (TextView) thisView.findViewById(R.id.list_followers_count);
		listFollowing = (TextView) thisView.findViewById(R.id.list_following_count);
		listDescription = (TextView) thisView.findViewById(R.id.list_description);
		listImage = (ImageView) thisView.findViewById(R.id.list_image);
		// No null check, so the layout must contain list_image.
		listImage.setOnClickListener(avatarClickListener);
	}

	/**
	 * subscriber_count goes to the followers slot and member_count to the following slot. The view
	 * is redrawn only while the fragment is added; otherwise onCreateView shows the stored values
	 * later.
	 */
	public void setData(TwitList list) {
		getArguments().putString(ARG_KEY_LIST_NAME, list.name);
		getArguments().putString(ARG_KEY_LIST_USER_NAME, list.user.screen_name);
		getArguments().putInt(ARG_KEY_LIST_FOLLOWERS, list.subscriber_count);
		getArguments().putInt(ARG_KEY_LIST_FOLLOWING, list.member_count);
		getArguments().putString(ARG_KEY_LIST_DESCRIPTION, list.description);
		getArguments().putString(ARG_KEY_LIST_IMAGE, UserHelper.getDensitiesAvatarUrl(list.user));
		getArguments().putString(ARG_KEY_LIST_MODE, list.mode);
		if (isAdded()) {
			showInfo();
		}
	}

	public void actionClick(int id) {
		// getInt defaults to 0 here. Choosing the stored id again first calls onActionAgain and
		// then still runs the normal path, so a second tap on the tweets view gives onActionAgain
		// followed by onAction.
		if (id == getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION)) {
			((OnActionListener) getActivity()).onActionAgain(id);
		}
		// Stored even when there is no view yet, so showPosition can apply it when the view is
		// created.
		getArguments().putInt(ARG_KEY_USER_CURRENT_POSITION, id);
		if (getView() != null) {
			actionClick(id, getView());
		}
	}

	/**
	 * Notifies the activity, then moves the highlight. An id with no matching view clears every
	 * highlight and sets none.
	 */
	private void actionClick(int id, View view) {
		((OnActionListener) getActivity()).onAction(id);
		deactivatedAllSelection();
		View viewForActivate = view.findViewById(id);
		if (viewForActivate != null) {
			viewForActivate.setActivated(true);
		}
	}

	private final View.OnClickListener actionSwitchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			actionClick(view.getId());
		}

	};

	private final View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			// Only the activated (selected) view passes a long click to the activity. Any other
			// view returns false without calling the activity, so the click is not consumed.
			return view.isActivated() && ((OnActionListener) getActivity()).onActionLong(view);
		}
	};

	private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens a profile popup for the list owner, anchored on the avatar.
			new ProfilePopupWindow(getActivity(), view, getArguments().getString(ARG_KEY_LIST_USER_NAME)).show();
		}
	};

	/**
	 * Stores the count so showInfo restores it after the view is recreated, then updates the badge
	 * at once.
	 */
	public void setNewTweetsCount(int count) {
		getArguments().putInt(ARG_KEY_USER_NEW_TWEETS, count);
		setNewTweetCount(count);
	}

	private void setNewTweetCount(int count) {
		if (newTweets != null) {
			// Zero or negative counts hide the badge with GONE, so it takes no layout space.
			// Before the view exists this does nothing, and the stored value is shown later.
			if (count > 0) {
				newTweets.setText(Helper.getFormattedNumber(count));
				newTweets.setVisibility(View.VISIBLE);
			} else {
				newTweets.setVisibility(View.GONE);
			}
		}
	}

}
