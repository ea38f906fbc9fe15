/*
 * Shows three statistics views in one right-hand pane, switched by three action views in a left
 * column. onCreate reuses or creates the three fragments by tag in one transaction, puts them in
 * the same container and hides them all, then builds the left column and selects the timeline
 * action. actionClick hides the shown fragment, shows the chosen one, and moves the activated
 * highlight; currentActionId and currentDisplayedRightFragment hold that state. A list click in
 * any fragment goes through StatsItemClickListener to the activity's onResult, which opens a
 * search or a detail dialog and then forwards the event to the visible fragment. Each fragment
 * builds a fresh stats object on a full refresh, requests more data through the current session,
 * and calls notifySessionOrDataChanged when the request completes.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.tweetcaster.MergeAdapter;
import com.handmark.tweetcaster.MyStatsAdapter;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.TweetsAdapter;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.FriendsStats;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.tweetcaster.stats.TimelineStats;
import com.handmark.tweetcaster.stats.UserTweetsStats;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.utils.ViewHelper;

public class MyStatsActivity extends SessionedActivity implements OnResultListener {

	/**
	 * Maps each action id to its view in the currently inflated left layout; defineLeftView
	 * empties and refills it after every inflation, so views from an earlier inflation are not
	 * kept.
	 */
	private SparseArray<View> actionsViews = new SparseArray<View>();

	private TextView headerText;
	private ViewGroup leftViewContainer;

	/**
	 * Whichever of the three fragments is shown; null until the first actionClick. It is the one
	 * hidden on the next switch and the only fragment that receives forwarded results.
	 */
	private Fragment currentDisplayedRightFragment;

	private TimelineStatsFragment inTimelineFragment;
	private MyStatsMyTweetsFragment myTweetsFragment;
	private FriendsStatsFragment friendsStatsFragment;

	/**
	 * -1 means no action is selected. Because actionClick ignores the id that is already current,
	 * starting at -1 lets the first call from onCreate take effect.
	 */
	private int currentActionId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tablet_my_stats_activity);
        headerText = (TextView)findViewById(R.id.title);
        
        // One transaction covers all three fragments and is committed once below.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        
        // When the activity is recreated, the fragment manager may already hold fragments under
        // these tags; looking them up first avoids adding a second copy to the same container.
        inTimelineFragment = (TimelineStatsFragment)getSupportFragmentManager().findFragmentByTag("timeline");
        if (inTimelineFragment == null) {
            inTimelineFragment = new TimelineStatsFragment();
            trans.add(R.id.right_fragment, inTimelineFragment, "timeline");
        }
        // Hidden whether new or restored, so after this transaction every fragment starts hidden
        // and actionClick decides which one is shown.
        trans.hide(inTimelineFragment);

        myTweetsFragment = (MyStatsMyTweetsFragment)getSupportFragmentManager().findFragmentByTag("tweets");
        if (myTweetsFragment == null) {
            myTweetsFragment = new MyStatsMyTweetsFragment();
            trans.add(R.id.right_fragment, myTweetsFragment, "tweets");
        }
        trans.hide(myTweetsFragment);

        friendsStatsFragment = (FriendsStatsFragment)getSupportFragmentManager().findFragmentByTag("others");
        if (friendsStatsFragment == null) {
            friendsStatsFragment = new FriendsStatsFragment();
            trans.add(R.id.right_fragment, friendsStatsFragment, "others");
        }
        trans.hide(friendsStatsFragment);
        
        // The show issued by actionClick below goes into a later transaction, so it takes effect
        // after these hides.
        trans.commit();

        leftViewContainer = (ViewGroup)findViewById(R.id.left_fragment_container);
        defineLeftView();
        
        // With currentActionId still -1 and no fragment displayed, this call shows the timeline
        // fragment and sets its header. The initial selection is the timeline even when restored
        // fragments exist.
        actionClick(R.id.action_my_stats_in_timeline);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// On screens that are not large, the left column is inflated again for the new
    	// configuration. defineLeftView then re-marks the current action, so the highlight
    	// survives.
    	if (!AppPreferences.isLargeScreen()) {
    		defineLeftView();
    	}
    }

	@Override
	public void onResult(String event, boolean result, Object ... params) {
		// Routing of clicked items happens only for successful SELECTED events; the forwarding at
		// the end runs for every event, SELECTED included.
		if (result) {
			if (event.equals(StatsItemClickListener.SELECTED)) {
				// params[0] is the adapter item under the click. Other objects, such as a tweet
				// from the timeline fragment's merged list, skip this routing but are still
				// forwarded to the visible fragment.
				if (params[0] instanceof StatsListViewDataItem) {
					StatsListViewDataItem item = (StatsListViewDataItem)params[0];
					
					// TREND items open a search for their text. All other items are routed
					// by sectionIdFullView, and an id not listed below does nothing.
					if (item.type == StatsListViewDataItem.TREND) {
						startActivity(SearchResultActivity.getOpenSearchIntent(this, item.text));
					} else {switch (item.sectionIdFullView) {
						case StatsListViewDataItem.TOP_TWEETERS:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.top_tweeters),
									item.users, true, false);
							break;
						case StatsListViewDataItem.TOP_TRENDS:
							MyStatsDetailsDialogFragment.openTrends(this, getString(R.string.top_trends),
									item.fullData);
							break;
						case StatsListViewDataItem.DAYS:
							MyStatsDetailsDialogFragment.openTimes(this, getString(R.string.how_often_you_tweet),
									item.fullData);
							break;
						case StatsListViewDataItem.MENTIONS:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.top_mentions),
									item.users, true, false);
							break;
						case StatsListViewDataItem.MESSAGES:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.who_you_dm_the_most),
									item.users, true, false);
							break;
						case StatsListViewDataItem.FAVORITES:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.who_you_favorite_the_most),
									item.users, true, false);
							break;
						case StatsListViewDataItem.RETWEETED:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.who_you_retweet_the_most),
									item.users, true, false);
							break;
						case StatsListViewDataItem.OLDEST:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.account_age),
									item.users, false, true);
							break;
						case StatsListViewDataItem.VERIFIED:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.verified_accounts),
									item.users, false, false);
							break;
						case StatsListViewDataItem.MOST_FOLLOWED:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.most_followed),
									item.users, false, false);
							break;
						case StatsListViewDataItem.INACTIVE:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.inactive_users),
									item.users, false, true);
							break;
						case StatsListViewDataItem.TOP_MENTIONS:
							MyStatsDetailsDialogFragment.openUsers(this, getString(R.string.top_mentions),
								item.users, true, false);
							break;
						}
					}
				}
			}
		}
		
		// Only the visible fragment gets the event, and only if it is an OnResultListener; hidden
		// fragments receive nothing.
		if (currentDisplayedRightFragment instanceof OnResultListener) {
			((OnResultListener)currentDisplayedRightFragment).onResult(event, result, params);
		}
	}

    
    /**
     * Clears the container and inflates the left layout into it with attachToRoot true, so the
     * findViewById calls below find the freshly inflated action views.
     */
    private void defineLeftView() {
    	leftViewContainer.removeAllViews();
    	getLayoutInflater().inflate(R.layout.tablet_my_stats_left_fragment, leftViewContainer, true);
    	
    	// Emptied before refilling so no entry points at a view that was just removed.
    	actionsViews.clear();
		
		actionsViews.put(R.id.action_my_stats_in_timeline, findViewById(R.id.action_my_stats_in_timeline));
		actionsViews.put(R.id.action_my_stats_my_tweets, findViewById(R.id.action_my_stats_my_tweets));
		actionsViews.put(R.id.action_my_stats_others, findViewById(R.id.action_my_stats_others));

		View.OnClickListener actionClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionClick(v.getId());
			}
		};
		
		// One shared listener serves all three views; the clicked view's id selects the action.
		for (int i = 0; i < actionsViews.size(); i++) {
			View view = actionsViews.valueAt(i);
			view.setOnClickListener(actionClickListener);
		}
		
		// Restores the highlight after re-inflation. On the call from onCreate the id is still -1,
		// so nothing is activated here and actionClick does it.
		if (currentActionId != -1) {
			View view = actionsViews.get(currentActionId);
			if (view != null) {
				view.setActivated(true);
			}
		}
    }
    
    /**
     * Repeated clicks on the current action do nothing. An id outside the switch leaves the pane
     * and header unchanged, but is still stored as the current id.
     */
    private void actionClick(final int actionId) {
		if (actionId != currentActionId) {
			Fragment fragment = null;
			
			switch (actionId) {
			case R.id.action_my_stats_in_timeline:
				fragment = inTimelineFragment;
                headerText.setText(R.string.stats_overal);
				break;
			case R.id.action_my_stats_my_tweets:
				fragment = myTweetsFragment;
                headerText.setText(R.string.stats_me);
				break;
			case R.id.action_my_stats_others:
				fragment = friendsStatsFragment;
                headerText.setText(R.string.stats_others);
				break;
			default: break;
			}
			
			// The second check skips a transaction when the chosen fragment is already shown. The
			// first show in onCreate has no previous fragment to hide.
			if (fragment != null && fragment != currentDisplayedRightFragment) {
		        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		        if (currentDisplayedRightFragment != null) {
		        	trans.hide(currentDisplayedRightFragment);
		        }
		        trans.show(fragment);
		        trans.commit();
		        currentDisplayedRightFragment = fragment;
			}

			// Deactivates the previous view before the id changes; on the first call the lookup of
			// -1 returns null.
			View activeView = actionsViews.get(currentActionId);
			if (activeView != null) {
				activeView.setActivated(false);
			}

			currentActionId = actionId;
			activeView = actionsViews.get(currentActionId);
			if (activeView != null) {
				activeView.setActivated(true);
			}
		}
	}
	
	/**
	 * Relays a clicked list item to the hosting activity as a SELECTED event. It keeps the
	 * fragment, not the activity, so getActivity is read at click time; while the fragment is
	 * detached that returns null, the instanceof test fails, and the click is dropped.
	 */
	public static class StatsItemClickListener implements AdapterView.OnItemClickListener {
		public static final String SELECTED = "stats_item_click_listener_selected";
		
		private final Fragment fragment;
		
		public StatsItemClickListener(Fragment fragment) {
			this.fragment = fragment;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (fragment.getActivity() instanceof OnResultListener) {
				((OnResultListener)fragment.getActivity()).onResult(SELECTED, true, parent.getAdapter().getItem(position));
			}
		}
	}
	
	/**
	 * Shows timeline statistics rows followed by a list of retweets in one list. It also handles
	 * tweet actions for those rows.
	 */
	public static class TimelineStatsFragment extends SessionedFragment implements OnResultListener {
		
		private TimelineStats timelineStats = null;
		
		private MyStatsAdapter statsAdapter;
		private TweetsAdapter tweetsAdapter;
		private MergeAdapter adapter;
		
		private TextView footerText;
		private ProgressBar progressView;
		private Button loadMoreButton;

		/**
		 * Kept in a field, not only in the views, so a recreated view can restore the progress bar
		 * and button state.
		 */
		private boolean isLoading = false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			statsAdapter = new MyStatsAdapter(getActivity(), MyStatsAdapter.TABLET);
			tweetsAdapter = new TweetsAdapter(getActivity(), TweetsAdapter.TABLET, true);
	        // Both adapters are combined into one list, with the stats adapter given first.
	        adapter = new MergeAdapter(statsAdapter, tweetsAdapter);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View result = inflater.inflate(R.layout.tablet_my_stats_content_fragment, container, false);
				
			footerText = (TextView)result.findViewById(R.id.footer_left_text);
			progressView = (ProgressBar)result.findViewById(R.id.progress);
			loadMoreButton = (Button)result.findViewById(R.id.load_more);
			
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					loadMore();
				}
			});
			
			ListView list = (ListView)result.findViewById(R.id.list);
			list.setOnItemClickListener(new StatsItemClickListener(this));
			list.setAdapter(adapter);

			// The view can be created while a load is running or after data has arrived, so
			// spinner, button and footer are rebuilt from the fields.
			ViewHelper.setVisibleOrGone(progressView, isLoading);
			// Enabled only when no load is running, stats exist, and the stats report more to
			// load.
			loadMoreButton.setEnabled(!isLoading && timelineStats != null && timelineStats.canLoadMore);
			footerText.setText(timelineStats != null ? getString(R.string.based_on_tweets, timelineStats.count) : "");

			return result;
		}
		
		@Override
		public void onUpdateData(boolean fullRefresh) {
			// A full refresh discards the old stats and starts a new collection. With no current
			// session the stats become null, loadMore does nothing, both adapters get null and the
			// footer is empty.
			if (fullRefresh) {
				timelineStats = Sessions.hasCurrent() ? new TimelineStats() : null;
				loadMore();
			}
	        
	        // Runs on every update, not only full refreshes, so a later update reads whatever the
	        // stats object now holds.
	        statsAdapter.setData(timelineStats != null ? timelineStats.getDataForAdapter(getActivity()) : null);
	        tweetsAdapter.setData(timelineStats != null ? timelineStats.retweets : null);
	        adapter.notifyDataSetChanged();

			// Null checks are needed because onUpdateData can run when no view has been created
			// yet.
			if (footerText != null) {
				footerText.setText(timelineStats != null ? getString(R.string.based_on_tweets, timelineStats.count) : "");
			}
			if (loadMoreButton != null) {
				loadMoreButton.setEnabled(!isLoading && timelineStats != null && timelineStats.canLoadMore);
			}
		}

		@Override
		public void onResult(String event, boolean result, Object... params) {
			// Tweet action results go to TweetActionsHelper first. On a successful "tweet_changed"
			// both adapters are notified, because the tweets adapter is shown through the merged
			// adapter.
			TweetActionsHelper.onResult(getActivity(), event, result, params);
			if (result) {
				if (event.equals("tweet_changed")) {
					tweetsAdapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * The guard stops a request when there are no stats or nothing more to load. isLoading is
		 * set and the button disabled before the request, so further taps cannot start a second
		 * request while one is running.
		 */
		private void loadMore() {
			if (timelineStats != null && timelineStats.canLoadMore) {
				isLoading = true;
				if (progressView != null) {
					ViewHelper.setVisibleOrGone(progressView, true);
				}
				if (loadMoreButton != null) {
					loadMoreButton.setEnabled(false);
				}
				
				Sessions.getCurrent().updateTimelineStats(timelineStats, new OnReadyListener<Void>() {
					
					@Override
					public void onReady(Void result, TwitException error) {
						// The callback runs the same steps whether or not error is set. isLoading
						// is cleared before notifySessionOrDataChanged so any refresh it triggers
						// sees the load as finished.
						isLoading = false;
						if (progressView != null) {
							ViewHelper.setVisibleOrGone(progressView, false);
						}
						notifySessionOrDataChanged();
					}
				});
			}
		}
	}

	/**
	 * Follows the same load and refresh pattern as the timeline fragment, with one stats adapter.
	 * Its stats are built for the session's account user id and have two sources that can each
	 * have more to load.
	 */
	public static class MyStatsMyTweetsFragment extends SessionedFragment {
		
		private UserTweetsStats userTweetsStats = null;
		private MyStatsAdapter adapter;
		
		private TextView footerText;
		private ProgressBar progressView;
		private Button loadMoreButton;
		
		private boolean isLoading = false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			adapter = new MyStatsAdapter(getActivity(), MyStatsAdapter.TABLET);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View result = inflater.inflate(R.layout.tablet_my_stats_content_fragment, container, false);
				
			footerText = (TextView)result.findViewById(R.id.footer_left_text);
			progressView = (ProgressBar)result.findViewById(R.id.progress);
			loadMoreButton = (Button)result.findViewById(R.id.load_more);
			
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					loadMore();
				}
			});
			
			ListView list = (ListView)result.findViewById(R.id.list);
			list.setOnItemClickListener(new StatsItemClickListener(this));
			list.setAdapter(adapter);

			ViewHelper.setVisibleOrGone(progressView, isLoading);
			// The button stays enabled while either source has more. For example, with no more
			// tweets but favorites remaining, it is still enabled.
			loadMoreButton.setEnabled(!isLoading && userTweetsStats != null && (userTweetsStats.tweetsCanLoadMore || userTweetsStats.favoritesCanLoadMore));
			footerText.setText(userTweetsStats != null ? getString(R.string.based_on_tweets, userTweetsStats.count) : "");

			return result;
		}
		
		@Override
		public void onUpdateData(boolean fullRefresh) {
			if (fullRefresh) {
				// A new UserTweetsStats is made for the current account's user id on each full
				// refresh; with no session it is null and the footer is blank.
				userTweetsStats = Sessions.hasCurrent() ? new UserTweetsStats(Sessions.getCurrent().accountUserId) : null;
				loadMore();
			}
	        
	        adapter.setData(userTweetsStats != null ? userTweetsStats.getDataForAdapter(getActivity()) : null);

			if (footerText != null) {
				footerText.setText(userTweetsStats != null ? getString(R.string.based_on_tweets, userTweetsStats.count) : "");
			}
			if (loadMoreButton != null) {
				loadMoreButton.setEnabled(!isLoading && userTweetsStats != null && (userTweetsStats.tweetsCanLoadMore || userTweetsStats.favoritesCanLoadMore));
			}
		}

		private void loadMore() {
			// The request is made if either tweets or favorites can load more, matching the button
			// rule.
			if (userTweetsStats != null && (userTweetsStats.tweetsCanLoadMore || userTweetsStats.favoritesCanLoadMore)) {
				isLoading = true;
				if (progressView != null) {
					ViewHelper.setVisibleOrGone(progressView, true);
				}
				if (loadMoreButton != null) {
					loadMoreButton.setEnabled(false);
				}
				
				Sessions.getCurrent().updateUserTweetsStats(userTweetsStats, new OnReadyListener<Void>() {
					
					@Override
					public void onReady(Void result, TwitException error) {
						// Cleared before notifySessionOrDataChanged, so a refresh it triggers can
						// enable the button again.
						isLoading = false;
						if (progressView != null) {
							ViewHelper.setVisibleOrGone(progressView, false);
						}
						notifySessionOrDataChanged();
					}
				});
			}
		}
	}

	/**
	 * Follows the same load and refresh pattern for friends statistics. Its footer uses the
	 * based_on_friends string with the stats count.
	 */
	public static class FriendsStatsFragment extends SessionedFragment {
		
		private FriendsStats friendsStats = null;
		private MyStatsAdapter adapter;
		
		private TextView footerText;
		private ProgressBar progressView;
		private Button loadMoreButton;
		
		private boolean isLoading = false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			adapter = new MyStatsAdapter(getActivity(), MyStatsAdapter.TABLET);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View result = inflater.inflate(R.layout.tablet_my_stats_content_fragment, container, false);
				
			footerText = (TextView)result.findViewById(R.id.footer_left_text);
			progressView = (ProgressBar)result.findViewById(R.id.progress);
			loadMoreButton = (Button)result.findViewById(R.id.load_more);
			
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					loadMore();
				}
			});
			
			ListView list = (ListView)result.findViewById(R.id.list);
			list.setOnItemClickListener(new StatsItemClickListener(this));
			list.setAdapter(adapter);

			ViewHelper.setVisibleOrGone(progressView, isLoading);
			loadMoreButton.setEnabled(!isLoading && friendsStats != null && friendsStats.canLoadMore);
			footerText.setText(friendsStats != null ? getString(R.string.based_on_friends, friendsStats.count) : "");

			return result;
		}
		
		@Override
		public void onUpdateData(boolean fullRefresh) {
			if (fullRefresh) {
				// With no current session friendsStats stays null, so loadMore does nothing and
				// the adapter gets null.
				friendsStats = Sessions.hasCurrent() ? new FriendsStats() : null;
				loadMore();
			}
	        
	        adapter.setData(friendsStats != null ? friendsStats.getDataForAdapter(getActivity()) : null);

			if (footerText != null) {
				footerText.setText(friendsStats != null ? getString(R.string.based_on_friends, friendsStats.count) : "");
			}
			if (loadMoreButton != null) {
				loadMoreButton.setEnabled(!isLoading && friendsStats != null && friendsStats.canLoadMore);
			}
		}

		private void loadMore() {
			// No request is made when the stats object is missing or reports nothing more to load.
			if (friendsStats != null && friendsStats.canLoadMore) {
				isLoading = true;
				if (progressView != null) {
					ViewHelper.setVisibleOrGone(progressView, true);
				}
				if (loadMoreButton != null) {
					loadMoreButton.setEnabled(false);
				}
				
				Sessions.getCurrent().updateFriendsStats(friendsStats, new OnReadyListener<Void>() {
					
					@Override
					public void onReady(Void result, TwitException error) {
						// Cleared first, so any refresh triggered by notifySessionOrDataChanged
						// treats the load as finished.
						isLoading = false;
						if (progressView != null) {
							ViewHelper.setVisibleOrGone(progressView, false);
						}
						notifySessionOrDataChanged();
					}
				});
			}
		}
	}
}
