/*
 * Builds a friend-finding screen: a welcome line for the current user, search and browse buttons
 * passed to the host's OnActionListener, and rows of recommended accounts, each with a follow
 * checkbox. The list starts with the fixed UserId1L entry added in onAttach. More entries come
 * from users mentioned in the current session's timeline; they are looked up in one batch and kept
 * only if not already followed. If the timeline has too few tweets, a one-shot timeline listener
 * tries again later. Results reach pullRecommendPeopleInUI, which moves to the UI thread, clears
 * isUsersLoading and redraws the rows with showUsers.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

@TargetApi (11)
public class FindFriendsMainFragment extends Fragment {

	// Argument flag. When it is true, UserId1L is not followed automatically; showUsers sets it
	// after its one automatic follow.
	private static final String ARG_NAME_NOT_FOLLOW_1L = "not_follow_1l";
	private static final long UserId1L = 17790274L;
	// The host activity, cast and checked in onAttach.
	private OnActionListener actionListener;
	private LinearLayout usersContainer;
	// Rows to draw: the UserId1L entry first, then lookup results that pullRecommendPeople
	// appends.
	private ArrayList<TwitUser> recommendUsers = new ArrayList<TwitUser>();
	private ProgressBar progress;
	// True from onAttach until a lookup result arrives; showUsers uses it to show or hide the
	// progress bar.
	private boolean isUsersLoading;
	// Kept so that onDestroy can detach a listener that is still waiting for timeline data.
	private BaseDataList.EventsListener timelineListener;

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			actionListener.onSearch();
		}
	};

	private void pullRecommendPeople(ArrayList<TwitUser> friends) {
		// Loading is cleared first so that showUsers hides the progress bar. Rows are redrawn here
		// only while the fragment is added; otherwise the next onCreateView draws them from
		// recommendUsers.
		isUsersLoading = false;
		recommendUsers.addAll(friends);
		if (isAdded()) {
			showUsers();
		}
	}

	private View.OnClickListener browseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			actionListener.onBrowse();
		}
	};

	public static FindFriendsMainFragment newInstance(boolean notFollow1L) {

		FindFriendsMainFragment f = new FindFriendsMainFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_NAME_NOT_FOLLOW_1L, notFollow1L);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails at once with a readable message if the host lacks the interface.
			actionListener = (OnActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + OnActionListener.class.getSimpleName());
		}

		TwitUser u = new TwitUser();
		u.id = UserId1L;
		u.screen_name = "ExampleStudio";
		recommendUsers.add(u);
		// Starts the timeline-based lookup; its result comes back through pullRecommendPeopleInUI.
		getUsersByTimeline();
		isUsersLoading = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.tablet_find_friends_main_fragment, container, false);

		setWelcomeString((TextView) result.findViewById(R.id.find_friends_label_text));
		progress = (ProgressBar) result.findViewById(R.id.progress);
		usersContainer = (LinearLayout) result.findViewById(R.id.users_container);
		// Draws whatever recommendUsers holds now. For example, while the lookup runs, that is the
		// UserId1L row plus the progress bar.
		showUsers();
		result.findViewById(R.id.search_button).setOnClickListener(searchClickListener);
		result.findViewById(R.id.browse_button).setOnClickListener(browseClickListener);
		return result;
	}

	@Override
	public void onDestroy() {
		// The timeline may be null, so both are checked before removing the listener.
		if (timelineListener != null && Sessions.getCurrent().timeline != null) {
			Sessions.getCurrent().timeline.removeEventsListener(timelineListener);
			timelineListener = null;
		}
		super.onDestroy();
	}

	private void setWelcomeString(TextView welcomeView) {
		String username = Sessions.getCurrent().getUser().screen_name;
		welcomeView.setText(getString(R.string.find_friends_label_text, username));
	}


	private void showUsers() {
		if (isUsersLoading) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}

		// Rows are rebuilt from scratch on each call, so calling again does not duplicate them.
		usersContainer.removeAllViews();
		for (final TwitUser user : recommendUsers) {
			View userView = LayoutInflater.from(getActivity()).inflate(R.layout.tablet_account_recommend_item, usersContainer, false);

			TextView userNameView = (TextView) userView.findViewById(R.id.account_name);
			userNameView.setText(user.screen_name);
			ImageView userIconView = (ImageView) userView.findViewById(R.id.account_icon);
			// UserId1L gets a bundled drawable instead of an avatar loaded from its URL.
			if (user.id == UserId1L) {
				userIconView.setImageResource(R.drawable.onelouderappslogosquare);
			} else {
				MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), userIconView);
			}

			final CheckBox userFollowView = (CheckBox) userView.findViewById(R.id.account_follow);
			if (user.following) {
				userFollowView.setChecked(true);
			}
			// Shared by taps and the automatic follow. The checkbox is flipped before the request,
			// so on failure it is toggled back. Then user.following takes the box's state and the
			// row is unlocked again.
			final Session.SessionCallback<TwitUser> callback = new Session.SessionCallback<TwitUser>() {
				@Override
				public void ready(final Session.SessionResult<TwitUser> result) {
					// The reply may come after the fragment has left. Work is skipped in that
					// case; otherwise it is posted to the UI thread.
					if (getActivity() != null
							&& !getActivity().isFinishing()
							&& isAdded()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!result.success) {
									userFollowView.toggle();
								}
								user.following = userFollowView.isChecked();
								userFollowView.setEnabled(true);
							}
						});
					}
				}
			};
			userView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A disabled box means a request is still pending, so taps are ignored until
					// it returns. Example: the box is unchecked and the user taps;
					// createFriendship runs and the box becomes checked and disabled. If the
					// request fails, the callback unchecks the box and enables it again.
					if (userFollowView.isEnabled()) {
						if (userFollowView.isChecked()) {
							Sessions.getCurrent().destroyFriendship(false, user.id, null, getActivity(), callback);
						} else {
							Sessions.getCurrent().createFriendship(user.id, null, false, getActivity(),
									callback);
						}
						userFollowView.toggle();
						userFollowView.setEnabled(false);
					}
				}
			});
			// Unless notFollow1L was set, UserId1L is followed automatically once and its row stays
			// locked until the request returns.
			if (user.id == UserId1L && !getArguments().getBoolean(ARG_NAME_NOT_FOLLOW_1L)) {
				// The automatic follow is marked done in the arguments before the request, so
				// later redraws do not send it again.
				getArguments().putBoolean(ARG_NAME_NOT_FOLLOW_1L, true);
				Sessions.getCurrent().createFriendship(user.id, null, false, getActivity(),
						callback);
				// Shows the follow as done and locks the row until the callback enables it again.
				userFollowView.setChecked(true);
				userFollowView.setEnabled(false);
			}
			usersContainer.addView(userView);
		}
	}

	private void getUsersByTimeline() {
		// Needs both a timeline and a live activity. Otherwise nothing is scheduled and
		// isUsersLoading stays true.
		if (Sessions.getCurrent().timeline != null
				&& getActivity() != null
				&& !getActivity().isFinishing()) {
			ArrayList<TweetData> tweets = Sessions.getCurrent().timeline.fetchTweets();
			// More than two tweets are needed. With two or fewer, the method waits for the next
			// timeline change and runs again.
			if (tweets != null && tweets.size() > 2) {
				ArrayList<String> profiles = new ArrayList<String>();
				for (TweetData td : tweets) {
					// Only tweets in NORMAL status add their mentioned names. Duplicate names are
					// kept.
					if (td.status == ItemStatus.NORMAL) {
						ArrayList<String> prs = TweetHelper.getMentions(td.twit);
						if (prs != null && prs.size() > 0) {
							for (String str : prs) {
								profiles.add(str);
							}
						}
					}
				}
				// The lookup gets at most the first 100 names; for example, 130 mentions become
				// 100.
				if (profiles.size() > 100) {
					profiles = new ArrayList<String>(profiles.subList(0, 100));
				}
				Session.SessionCallback<ArrayList<TwitUser>> callback = new Session.SessionCallback<ArrayList<TwitUser>>() {
					@Override
					public void ready(Session.SessionResult<ArrayList<TwitUser>> result) {
						final ArrayList<TwitUser> friends = new ArrayList<TwitUser>();
						// A failed lookup gives an empty list, which still ends loading. Followed
						// users and UserId1L are dropped, because UserId1L is already in the list.
						if (result.success) {
							for (TwitUser tu : result.data) {
								if (!tu.following && tu.id != UserId1L) {
									friends.add(tu);
								}
							}
						}
						pullRecommendPeopleInUI(friends);
					}
				};
				Sessions.getCurrent().usersLookup(null, profiles, true, getActivity(), callback);
			} else {
				// One-shot listener: it removes itself on the first change, then reads the
				// timeline again. That call may register a new listener if there are still too few
				// tweets.
				BaseDataList.EventsListener listener = new BaseDataList.EventsListener() {

					@Override
					public void onChange(boolean isAfterStreaming) {
						Sessions.getCurrent().timeline.removeEventsListener(this);
						getUsersByTimeline();
					}

				};
				timelineListener = listener;
				Sessions.getCurrent().timeline.addEventsListener(listener);
			}
		}
	}


	private void pullRecommendPeopleInUI(final ArrayList<TwitUser> friends) {
		// Results are dropped when the activity is gone or finishing, and the shown
		// recommendations stay as they were.
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pullRecommendPeople(friends);
				}
			});
		}

	}

	public interface OnActionListener {
		public void onSearch();

		public void onBrowse();
	}

}
