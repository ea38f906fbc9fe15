/*
 * Shows a user's header (screen name, name, avatar, verified badge; tapping it opens
 * ProfileActivity), a follow toggle for that user, and that user's friends list sorted by
 * descending followers-to-friends ratio. Everything is driven by the arguments that newInstance
 * writes. onAttach builds the adapter and subscribes to the session's friends DataList. Each
 * change event re-sorts a fetched snapshot and pushes it into the adapter through
 * notifyDataSetChanged. The follow button stays hidden until the showFriendship reply sets
 * isFollow and the icon, and each tap hides it again until followCallback runs.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitRelationshipResponse;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserAndFriendsFragment extends Fragment {

	/**
	 * Bundle keys shared by newInstance and every getArguments read below; the id is read with a
	 * default of 0 if its key is missing.
	 */
	private static final String ARG_USER_SCREEN_NAME = "_screen_name";
	private static final String ARG_USER_NAME = "name";
	private static final String ARG_USER_IMAGE = "image";
	private static final String ARG_USER_ID = "id";
	private static final String ARG_VERIFIED = "verified";

	private DataList<TwitUser> data;
	private UsersAdapter adapter;

	private ImageView followButton;
	/**
	 * Tracks what followButton currently offers: true makes a tap call destroyFriendship and goes
	 * with the followoff icon. Only friendship_callback and followCallback assign it.
	 */
	private boolean isFollow = false;

	/**
	 * Copies only the needed fields into the arguments Bundle instead of keeping the TwitUser, so
	 * the values are still there when the framework recreates the fragment.
	 */
	public static UserAndFriendsFragment newInstance(TwitUser user) {
		UserAndFriendsFragment result = new UserAndFriendsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USER_SCREEN_NAME, user.screen_name);
		args.putString(ARG_USER_NAME, user.name);
		args.putString(ARG_USER_IMAGE, UserHelper.getDensitiesAvatarUrl(user));
		args.putLong(ARG_USER_ID, user.id);
		args.putBoolean(ARG_VERIFIED, user.verified);
		result.setArguments(args);
		return result;
	}

	public interface OnUserWithParentSelectListener {
		void onUserSelect(TwitUser user, long parentUserId);
	}

	private OnUserWithParentSelectListener userSelectListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement OnUserWithParentSelectListener; otherwise attaching
		// fails with a ClassCastException that names the activity.
		try {
			userSelectListener = (OnUserWithParentSelectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + OnUserWithParentSelectListener.class.getSimpleName());
		}

		// The adapter and the data subscription are created here, before onCreateView, which binds
		// this same adapter to the list.
		adapter = new UsersAdapter(activity, UsersAdapter.ViewType.SELECT_AND_FOLLOW);

		setData(Sessions.getCurrent().getUserFriendsDataList(getArguments().getLong(ARG_USER_ID, 0)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.tablet_user_and_friends_fragment, container, false);

		ListView listView = ((ListView) result.findViewById(R.id.list));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setEmptyView(result.findViewById(R.id.empty));

		// Pushes the current sorted snapshot into the freshly bound adapter instead of waiting for
		// the next change event.
		notifyDataSetChanged();

		TextView screen_name_text = (TextView) result.findViewById(R.id.user_screen_name);
		screen_name_text.setText("@" + getArguments().getString(ARG_USER_SCREEN_NAME));
		TextView full_name_text = (TextView) result.findViewById(R.id.user_full_name);
		full_name_text.setText(getArguments().getString(ARG_USER_NAME));
		ImageView image = (ImageView) result.findViewById(R.id.user_image);
		MediaDisplayer.displayUserImage(getArguments().getString(ARG_USER_IMAGE), image);
		result.findViewById(R.id.user_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ProfileActivity.class);
				intent.putExtra("com.handmark.tweetcaster.screen_name", getArguments().getString(ARG_USER_SCREEN_NAME));
				startActivity(intent);
			}
		});

		TextView hint_user_follow = (TextView) result.findViewById(R.id.hint_user_follow);
		hint_user_follow.setText(getArguments().getString(ARG_USER_NAME) + " " + getString(R.string.who_likes));

		followButton = (ImageView) result.findViewById(R.id.follow);
		// Stays hidden until friendship_callback learns the current relationship; if that request
		// fails, the button is never shown.
		followButton.setVisibility(View.GONE);
		followButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hidden while the request runs, which blocks a second tap. followCallback shows
				// it again when the request finishes.
				followButton.setVisibility(View.GONE);
				if (isFollow) {
					Sessions.getCurrent().destroyFriendship(false, getArguments().getLong(ARG_USER_ID, 0), null, getActivity(), followCallback);
				} else {
					Sessions.getCurrent().createFriendship(getArguments().getLong(ARG_USER_ID, 0), null, false, getActivity(), followCallback);
				}
			}
		});

		// Asks for the relationship between the signed-in user and the shown user;
		// friendship_callback picks the icon and reveals the button.
		Sessions.getCurrent().showFriendship(Sessions.getCurrent().getUser().id, getArguments().getLong(ARG_USER_ID, 0), getActivity(), friendship_callback);

		View verified_image = (View) result.findViewById(R.id.verified_image);
		boolean verified = getArguments().getBoolean(ARG_VERIFIED, false);
		if (verified)
			verified_image.setVisibility(View.VISIBLE);
		else
			verified_image.setVisibility(View.GONE);

		return result;
	}

	// Sorts users by descending followers/friends ratio
	private final Comparator<DataListItem> comparator = new Comparator<DataListItem>() {

		// Non-user items and users with zero friends get 0, so they sort after every user with a
		// positive ratio. Example: 300 followers and 100 friends gives 3.0, which sorts ahead of
		// 50 followers and 100 friends (0.5).
		private Float getDataListItemRatio(DataListItem dataListItem) {
			if (dataListItem instanceof DataListItem.User) {
				if (((DataListItem.User) dataListItem).getUser().friends_count > 0) {
					return ((DataListItem.User) dataListItem).getUser().followers_count / (float) ((DataListItem.User) dataListItem).getUser().friends_count;
				}
			}
			return 0.0f;
		}

		@Override
		public int compare(DataListItem dataListItemLeft, DataListItem dataListItemRight) {

			Float LeftRatio = getDataListItemRatio(dataListItemLeft);
			Float RightRatio = getDataListItemRatio(dataListItemRight);

			// A larger left ratio returns -1 so it comes first. Equal ratios return 0, and because
			// Collections.sort is stable, tied items keep their fetched order.
			int result = 0;
			if (LeftRatio > RightRatio) {
				result = -1;
			} else if (LeftRatio < RightRatio) {
				result = 1;
			}
			return result;

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// data is null if onAttach never reached setData. Unsubscribing stops change events from
		// reaching a destroyed fragment.
		if (isDataSet()) {
			data.removeOnChangeListener(dataListOnChangeListener);
		}
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// The position indexes the adapter's sorted snapshot, not the DataList's own order. A
			// user tap is reported together with the shown user's id as the parent; an error row
			// retries by loading the next page of its list.
			DataListItem dataListItem = adapter.getItem(i);

			if (dataListItem instanceof DataListItem.User) {
				userSelectListener.onUserSelect(((DataListItem.User) dataListItem).getUser(), getArguments().getLong(ARG_USER_ID, 0));
			} else if (dataListItem instanceof DataListItem.Error) {
				DataList<?> dataList = ((DataListItem.Error) dataListItem).getDataList();
				dataList.loadNext();
			}
		}
	};

	private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Change events can arrive after detach or while the fragment is being removed; they
			// are ignored then.
			if (getActivity() != null && !isRemoving()) {
				notifyDataSetChanged();
			}
		}
	};

	private final Session.SessionCallback<TwitUser> followCallback = new Session.SessionCallback<TwitUser>() {
		@Override
		public void ready(Session.SessionResult<TwitUser> result) {
			// On failure, isFollow and the icon stay unchanged and the button is shown again so
			// the tap can be retried. On success the state flips: after an unfollow the follow
			// icon appears, after a follow the followoff icon appears.
			if (!isAdded())
				return;
			if (!result.success) {
				followButton.setVisibility(View.VISIBLE);
				return;
			}
			if (isFollow) {
				isFollow = false;
				followButton.setImageResource(R.drawable.tablet_follow_in_list_icon_light);
			} else {
				isFollow = true;
				followButton.setImageResource(R.drawable.tablet_followoff_in_list_icon_light);

			}
			followButton.setVisibility(View.VISIBLE);
		}
	};

	private final Session.SessionCallback<TwitRelationshipResponse> friendship_callback = new Session.SessionCallback<TwitRelationshipResponse>() {
		@Override
		public void ready(Session.SessionResult<TwitRelationshipResponse> result) {
			// Acts only on a successful reply while the fragment is still added.
			// target.followed_by alone decides isFollow and the icon.
			if (!result.success)
				return;
			if (!isAdded())
				return;

			if (!result.data.relationship.target.followed_by) {
				followButton.setImageResource(R.drawable.tablet_follow_in_list_icon_light);
				isFollow = false;
			} else {
				followButton.setImageResource(R.drawable.tablet_followoff_in_list_icon_light);
				isFollow = true;
			}
			followButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Moves the change listener from any previous list to the new one, so only one list drives
	 * updates, then refreshes the adapter.
	 */
	private void setData(DataList<TwitUser> mData) {
		if (data != null) {
			data.removeOnChangeListener(dataListOnChangeListener);
		}
		data = mData;
		data.addOnChangeListener(dataListOnChangeListener);
		notifyDataSetChanged();
	}

	private boolean isDataSet() {
		return data != null;
	}

	private void notifyDataSetChanged() {
		// Does nothing unless the fragment is added, a list is set and the adapter exists.
		if (isAdded() && isDataSet() && adapter != null) {
			if (data != null) {
				adapter.setData(getSortedData());
			} else {
				adapter.setData(null);
			}
		}
	}

	/**
	 * Sorts the list returned by fetch in place; the adapter receives that same list object.
	 */
	private ArrayList<DataListItem> getSortedData() {
		ArrayList<DataListItem> thisData = data.fetch();
		Collections.sort(thisData, comparator);
		return thisData;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-sorts and rebinds the current snapshot each time the fragment becomes visible again.
		if (!hidden) {
			notifyDataSetChanged();
		}
	}
}
