/*
 * Shows three statistics pages (timeline, tweets and friends) in a view pager with radio-button
 * tabs, plus a toolbar action that asks the visible page to load more. Each page keeps its own
 * stats object. When onUpdateData reports a session change, a page builds a new stats object and
 * starts a load through the current session; the load's callback clears the page's loading flag
 * and hides its progress view. The activity remembers the visible page in currentFragment, and
 * pages push their "based on" text and load-more state through two update methods that ignore any
 * page that is not current. Results that reach the activity are forwarded to the current page when
 * it listens for them.
 */
package com.handmark.tweetcaster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.StatsListViewItemClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.FriendsStats;
import com.handmark.tweetcaster.stats.TimelineStats;
import com.handmark.tweetcaster.stats.UserTweetsStats;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.utils.FragmentsViewPagerAndTabsHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

/**
 * Implements the Controller callbacks that the pager helper receives in onCreate, so page creation
 * and page switches come back through createTabFragment and onCurrentTabFragmentChanged.
 */
public class MyStatsActivity extends SessionWithAdActivity implements OnResultListener,
		FragmentsViewPagerAndTabsHelper.Controller {
	private TextView basedOnTextView;
	/**
	 * Looked up after inflateMenu; the item exists only once the stats menu has been inflated into
	 * the toolbar.
	 */
	private MenuItem loadMoreMenuItem;
	/**
	 * Null until the helper reports a page. While null, the load-more action and both update
	 * methods do nothing, because no page is an instance of LoadMore or equal to null.
	 */
	private SessionedFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sends an analytics event on every creation, including recreation after a configuration
		// change.
		FlurryAgent.onEvent("MY_STATS_OPEN");

		setContentView(R.layout.my_stats_activity);

		Toolbar toolbar = (Toolbar)this.findViewById(R.id.header_toolbar);

		toolbar.setNavigationOnClickListener(new HomeOnClickListener());
		toolbar.inflateMenu(R.menu.stats_activity);
		// Load more is handled here and consumed by returning true; every other item falls through
		// to the base listener.
		toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this) {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				if (id == R.id.menu_load_more) {
					// With no current page, or a page that is not LoadMore, the tap is still
					// consumed but does nothing.
					if (currentFragment instanceof LoadMore) {
						((LoadMore)currentFragment).loadMore();
					}
				} else {
					return super.onMenuItemClick(item);
				}
				return true;
			}
		});

		loadMoreMenuItem = toolbar.getMenu().findItem(R.id.menu_load_more);

		ViewPager viewPager = (ViewPager)this.findViewById(R.id.viewPager);
		RadioGroup tabsRadioGroup = (RadioGroup)this.findViewById(R.id.radiogroup);
		// One button for each of the three positions that createTabFragment handles.
		RadioButton[] tabsRadioButtons = new RadioButton[] {
				(RadioButton)this.findViewById(R.id.tab1),
				(RadioButton)this.findViewById(R.id.tab2),
				(RadioButton)this.findViewById(R.id.tab3)
		};
		basedOnTextView = (TextView)this.findViewById(R.id.based_on_text);

		// Runs after basedOnTextView and loadMoreMenuItem are assigned, because page updates that
		// reach the activity through the controller callbacks write to both.
		FragmentsViewPagerAndTabsHelper.initialize(this, viewPager, tabsRadioGroup,
				tabsRadioButtons);
	}

	@Override
	public Fragment createTabFragment(int position) {
		SessionedFragment fragment;
		// Position 1 gives the tweets page and 2 the friends page; 0 and any other value give the
		// timeline page, so no position returns null.
		switch (position) {
		case 1:
			fragment = new TweetsStatsFragment();
			break;
		case 2:
			fragment = new FriendsStatsFragment();
			break;
		case 0:
		default:
			fragment = new TimelineStatsFragment();
			break;
		}
		return fragment;
	}

	@Override
	public void onCurrentTabFragmentChanged(Fragment currentTabFragment) {
		// The cast holds for every page that createTabFragment builds.
		this.currentFragment = (SessionedFragment)currentTabFragment;
		// A page that was already loaded as a neighbour reports its text and load-more state again.
		if (this.currentFragment != null && this.currentFragment.getView() != null) {
			// Passing false keeps the page's existing stats and only re-publishes them; true would
			// discard the stats and start a new load.
			this.currentFragment.onUpdateData(false);
		}
	}

	@Override
	public void onActiveTabClicked(View view) {
	}

	/**
	 * Returning false reports the long click as not handled.
	 */
	@Override
	public boolean onActiveTabLongClicked(View view) {
		return false;
	}

	/**
	 * Implemented by pages that can fetch another batch when the toolbar action is tapped.
	 */
	public static interface LoadMore {
		void loadMore();
	}

	/**
	 * Friends statistics page. Its stats are null whenever there was no session at the last
	 * session change.
	 */
	public static class FriendsStatsFragment extends SessionedFragment implements LoadMore {
		private FriendsStats friendsStats = null;
		private View progressView;
		private MyStatsAdapter adapter;
		/**
		 * Kept across view recreation so onCreateView can restore the progress view. It also keeps
		 * the load-more item disabled while a request is out.
		 */
		private boolean isLoading = false;

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Created once per fragment rather than once per view, so loaded rows survive a
			// rebuilt list view.
			this.adapter = new MyStatsAdapter(this.getActivity(), MyStatsAdapter.PHONE);
		}

		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
				@Nullable Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.my_stats_fragment, container, false);

			ListView listView = (ListView)view.findViewById(R.id.list);
			listView.setOnItemClickListener(new StatsListViewItemClickListener(true));
			listView.setAdapter(this.adapter);

			this.progressView = view.findViewById(R.id.progress);
			// Restores the spinner if a load was started before this view existed.
			ViewHelper.setVisibleOrGone(this.progressView, this.isLoading);

			return view;
		}

		@Override
		public void onUpdateData(boolean sessionChanged) {
			// A session change drops the old stats. With a session present, it starts the first
			// load; with none, the stats stay null and loadMore does nothing.
			if (sessionChanged) {
				this.friendsStats = Sessions.hasCurrent() ? new FriendsStats() : null;
				this.loadMore();
			}

			// Null data empties the list and leaves an empty "based on" text.
			adapter.setData(this.friendsStats != null ? this.friendsStats
					.getDataForAdapter(this.getActivity()) : null);

			((MyStatsActivity)getActivity()).updateBasedOnText(this, this.friendsStats != null ? this
					.getActivity().getString(R.string.based_on_friends, this.friendsStats.count)
					: "");

			((MyStatsActivity)getActivity()).updateMoreButtonEnabled(this, !this.isLoading
					&& this.friendsStats != null && this.friendsStats.canLoadMore);
		}

		@Override
		public void loadMore() {
			// Without stats, or with nothing left to fetch, the call is a no-op.
			if (this.friendsStats != null && this.friendsStats.canLoadMore) {
				this.isLoading = true;
				if (this.progressView != null) {
					ViewHelper.setVisibleOrGone(this.progressView, true);
				}
				((MyStatsActivity)getActivity()).updateMoreButtonEnabled(this, false);
				// The session is not null-checked here. friendsStats is non-null only if a session
				// existed at the last session change.
				Sessions.getCurrent().updateFriendsStats(this.friendsStats,
						new OnReadyListener<Void>() {
							@Override
							public void onReady(Void entity, TwitException error) {
								// Success and failure take the same path: loading ends, the
								// spinner hides, and the page is told its data changed.
								FriendsStatsFragment.this.isLoading = false;
								if (FriendsStatsFragment.this.progressView != null) {
									ViewHelper.setVisibleOrGone(FriendsStatsFragment.this.progressView,
											false);
								}
								notifySessionOrDataChanged();
							}
						});
			}
		}
	}

	/**
	 * Same flow as the friends page, but the stats belong to the session's account user and track
	 * tweets and favorites separately.
	 */
	public static class TweetsStatsFragment extends SessionedFragment implements LoadMore {
		private UserTweetsStats userTweetsStats;
		private View progressView;
		private MyStatsAdapter adapter;
		private boolean isLoading = false;

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.adapter = new MyStatsAdapter(this.getActivity(), MyStatsAdapter.PHONE);
		}

		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
				@Nullable Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.my_stats_fragment, container, false);

			ListView listView = (ListView)view.findViewById(R.id.list);
			listView.setOnItemClickListener(new StatsListViewItemClickListener(true));
			listView.setAdapter(this.adapter);

			this.progressView = view.findViewById(R.id.progress);
			ViewHelper.setVisibleOrGone(this.progressView, this.isLoading);

			return view;
		}

		@Override
		public void onUpdateData(boolean sessionChanged) {
			if (sessionChanged) {
				this.userTweetsStats = Sessions.hasCurrent() ? new UserTweetsStats(Sessions
						.getCurrent().accountUserId) : null;
				this.loadMore();
			}

			adapter.setData(this.userTweetsStats != null ? this.userTweetsStats
					.getDataForAdapter(this.getActivity()) : null);

			// More can be loaded while either part still has more. For example, tweets exhausted
			// but favorites not gives true, so the action stays enabled unless a load is running.
			boolean canLoadMore = this.userTweetsStats != null
					&& (this.userTweetsStats.tweetsCanLoadMore || this.userTweetsStats.favoritesCanLoadMore);

			((MyStatsActivity)getActivity()).updateBasedOnText(this,
					this.userTweetsStats != null ? this.getActivity().getString(
							R.string.based_on_tweets, this.userTweetsStats.count) : "");

			((MyStatsActivity)getActivity()).updateMoreButtonEnabled(this, !this.isLoading
					&& canLoadMore);
		}

		@Override
		public void loadMore() {
			// Uses the same either-part test as onUpdateData, so the action and the guard agree.
			if (this.userTweetsStats != null
					&& (this.userTweetsStats.tweetsCanLoadMore || this.userTweetsStats.favoritesCanLoadMore)) {
				this.isLoading = true;
				if (this.progressView != null) {
					ViewHelper.setVisibleOrGone(this.progressView, true);
				}
				((MyStatsActivity)getActivity()).updateMoreButtonEnabled(this, false);
				Sessions.getCurrent().updateUserTweetsStats(this.userTweetsStats,
						new OnReadyListener<Void>() {
							@Override
							public void onReady(Void entity, TwitException error) {
								TweetsStatsFragment.this.isLoading = false;
								if (TweetsStatsFragment.this.progressView != null) {
									ViewHelper.setVisibleOrGone(TweetsStatsFragment.this.progressView,
											false);
								}
								notifySessionOrDataChanged();
							}
						});
			}
		}
	}

	/**
	 * Timeline page: statistics rows followed by retweet rows in one list. It also receives
	 * tweet-action results forwarded by the activity.
	 */
	public static class TimelineStatsFragment extends SessionedFragment implements LoadMore,
			OnResultListener {
		private TimelineStats timelineStats;
		private View progressView;
		private MyStatsAdapter statsAdapter;
		private TweetsAdapter tweetsAdapter;
		private MergeAdapter adapter;
		private boolean isLoading = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.statsAdapter = new MyStatsAdapter(this.getActivity(), MyStatsAdapter.PHONE);
			this.tweetsAdapter = new TweetsAdapter(this.getActivity(), TweetsAdapter.PHONE, true);
			// Stats come first and tweets second; the click handler relies on this order to split
			// positions.
			this.adapter = new MergeAdapter(this.statsAdapter, this.tweetsAdapter);
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.my_stats_fragment, container, false);

			ListView listView = (ListView)view.findViewById(R.id.list);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				private final StatsListViewItemClickListener statsClickListener = new StatsListViewItemClickListener(true);

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions below the stats row count go to the stats listener, and the rest
					// are offset into the tweets. For example, with 5 stats rows, position 7 is
					// tweet 2.
					if (position < TimelineStatsFragment.this.statsAdapter.getCount()) {
						this.statsClickListener.onItemClick(parent, view, position, id);
					} else {
						DataListItem item = TimelineStatsFragment.this.tweetsAdapter
								.getItem(position
										- TimelineStatsFragment.this.statsAdapter.getCount());
						// Only tweet items open the action menu; any other tweet-list item is
						// ignored.
						if (item instanceof DataListItem.Tweet) {
							TweetActionsHelper.showMenuPhone(TimelineStatsFragment.this.getActivity(),
									view, ((DataListItem.Tweet)item).tweet, false);
						}
					}
				}
			});
			listView.setAdapter(this.adapter);

			this.progressView = view.findViewById(R.id.progress);
			ViewHelper.setVisibleOrGone(this.progressView, this.isLoading);

			return view;
		}

		@Override
		public void onUpdateData(boolean sessionChanged) {
			if (sessionChanged) {
				this.timelineStats = Sessions.hasCurrent() ? new TimelineStats() : null;
				this.loadMore();
			}

			this.statsAdapter.setData(this.timelineStats != null ? this.timelineStats
					.getDataForAdapter(this.getActivity()) : null);

			// The tweet part shows the stats' retweets, or nothing when there are no stats.
			this.tweetsAdapter.setData(this.timelineStats != null ? this.timelineStats.retweets
					: null);

			// Refreshes the merged list after both parts have been replaced.
			this.adapter.notifyDataSetChanged();

			((MyStatsActivity)getActivity()).updateBasedOnText(this, this.timelineStats != null ? this
					.getActivity().getString(R.string.based_on_tweets, this.timelineStats.count)
					: "");

			((MyStatsActivity)getActivity()).updateMoreButtonEnabled(this, !this.isLoading
					&& this.timelineStats != null && this.timelineStats.canLoadMore);
		}

		@Override
		public void loadMore() {
			if (this.timelineStats != null && this.timelineStats.canLoadMore) {
				this.isLoading = true;
				if (this.progressView != null) {
					ViewHelper.setVisibleOrGone(this.progressView, true);
				}
				((MyStatsActivity)getActivity()).updateMoreButtonEnabled(this, false);
				Sessions.getCurrent().updateTimelineStats(this.timelineStats,
						new OnReadyListener<Void>() {
							@Override
							public void onReady(Void entity, TwitException error) {
								TimelineStatsFragment.this.isLoading = false;
								if (TimelineStatsFragment.this.progressView != null) {
									ViewHelper.setVisibleOrGone(TimelineStatsFragment.this.progressView,
											false);
								}
								notifySessionOrDataChanged();
							}
						});
			}
		}

		@Override
		public void onResult(String tag, boolean success, Object... params) {
			TweetActionsHelper.onResult(this.getActivity(), tag, success, params);

			if (success && tag.equals("tweet_changed")) {
				this.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResult(String tag, boolean success, Object... params) {
		// Only the timeline page implements OnResultListener, so results arriving while another
		// page is current are dropped.
		if (this.currentFragment instanceof OnResultListener) {
			((OnResultListener)this.currentFragment).onResult(tag, success, params);
		}
	}

	/**
	 * The identity check stops an off-screen neighbour page that finishes loading from overwriting
	 * the visible page's text.
	 */
	public void updateBasedOnText(Fragment fragment, String text) {
		if (this.currentFragment == fragment) {
			this.basedOnTextView.setText(text);
		}
	}

	/**
	 * Same identity check as updateBasedOnText, applied to the load-more item's enabled state.
	 */
	public void updateMoreButtonEnabled(Fragment fragment, boolean enabled) {
		if (this.currentFragment == fragment) {
			this.loadMoreMenuItem.setEnabled(enabled);
		}
	}
}
