/*
 * Shows one search-result tab as a pull-to-refresh list or an image grid. The constructor calls
 * getAdapter, which picks a data source by tab: a BaseDataList, a users DataList, stored direct
 * messages, or a location lookup that later starts a geographic search. It also returns the
 * matching adapter. Change listeners on these sources post displayNewData to the UI thread, where
 * the tweets are filtered again and handed to the list adapter or the gallery. getAdapter must run
 * before getOnItemClickListener, because the click handler is chosen from the adapter's type and
 * may use dataList, and onDestroy detaches the shared listeners.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataListActions;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.db.SearchDataList;
import com.handmark.tweetcaster.db.SearchDataList2;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.MyLocationAbs;

import java.util.ArrayList;

public class SearchPage extends BasePage {
	private BaseAdapter adapter;
	/**
	 * Set by createTweetsAdapter, createTimelineAdapter or the location callback; it stays null
	 * for USERS and ACCOUNT_MESSAGES, and for NEARBY until a location arrives, so update and
	 * displayTweetsData do nothing in those cases.
	 */
	private BaseDataList dataList;
	private PullToRefresh listView;
	private SearchResultActivity.Tab tab;
	private ImageGalleryAdapter imagelineAdapter;

	// search
	private String searchQuery; // if searching by query
	/**
	 * The account and user tabs and threadClick read user.id, so those tabs need a non-null user.
	 */
	private TwitUser user; // if searching by user
	private String lang = null;
	/**
	 * Only the USERS tab fills this; displayNewData uses it to tell that tab apart.
	 */
	private DataList<TwitUser> usersDataList;
	private MyLocationAbs myLocation;

	/**
	 * Shown in place of listView while the content filter is GALLERY.
	 */
	private GridView gallery;

	public SearchPage(Activity a, SearchResultActivity.Tab tab, String searchQuery, TwitUser user) {
		super(a, R.layout.search_page);

		this.tab = tab;
		this.searchQuery = searchQuery;
		this.user = user;
		lang = Helper.getLangForSearch(a);

		// setup lists
		listView = (PullToRefresh) getView().findViewById(R.id.timeline);
		listView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				update();
			}
		});
		// Assigned before the click listener is set, because getOnItemClickListener checks this
		// field's type and the handler for timeline adapters takes the dataList set inside
		// getAdapter.
		adapter = getAdapter(tab);
		listView.setAdapter(adapter);
		listView.setListViewOnItemClickListener(getOnItemClickListener());

		// empty list
		((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.no_results);
		listView.setEmptyView(getView().findViewById(R.id.empty));

		gallery = (GridView) getView().findViewById(R.id.gallery);
	}

	/**
	 * Chooses a handler from the adapter's runtime type; the NEARBY placeholder ArrayAdapter
	 * matches no branch and gets null, and the location callback calls this again once the real
	 * adapter is in place.
	 */
	private AdapterView.OnItemClickListener getOnItemClickListener() {
		if (adapter instanceof UsersAdapter)
			return new UsersListViewItemClickListener(getActivity(), (UsersAdapter) adapter);
		else if (adapter instanceof TimelineAdapter)
			return new TimelineClickHandler(getActivity(), dataList, true);
		else if (adapter instanceof ThreadAdapter)
			return new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TwitMessage m = (TwitMessage) parent.getAdapter().getItem(position);
					if (m != null) {
						threadClick(m);
					}
				}
			};
		else if (tab == SearchResultActivity.Tab.USERS
				&& adapter instanceof ArrayAdapter)
			return new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), Helper.getHomeActivityClass());
					getActivity().startActivity(intent);
				}
			};
		else
			return null;
	}

	/**
	 * Besides returning the adapter, each branch sets the fields its tab uses (dataList,
	 * usersDataList, myLocation) and may turn off pull-to-refresh; any tab not listed gets a null
	 * adapter.
	 */
	private BaseAdapter getAdapter(SearchResultActivity.Tab tab) {
		BaseAdapter adapter;

		switch (tab) {
		case ACCOUNT_FAVORITES:
			adapter = createAccountFavoritesAdapter();
			break;
		case ACCOUNT_MENTIONS:
			adapter = createAccountMentionsAdapter();
			break;
		case ACCOUNT_MESSAGES:
			adapter = createAccountMessagesAdapter();
			break;
		case ACCOUNT_TIMELINE:
			adapter = createAccountTimelineAdapter();
			break;
		case ACCOUNT_TWEETS:
			adapter = createAccountTweetsAdapter();
			break;
		case USER_FAVORITES:
			adapter = createUserFavoritesAdapter();
			break;
		case USER_TWEETS:
			adapter = createUserTweetsAdapter();
			break;
		case TWEETS:
			adapter = createTweetsAdapter();
			break;
		case USERS:
			adapter = createUsersAdapter();
			break;
		case NEARBY:
			adapter = createNearbyAdapter();
			break;
		default:
			adapter = null;
			break;
		}

		return adapter;
	}

	private BaseAdapter createTweetsAdapter() {
		// The null second argument leaves the search without a location; the NEARBY callback
		// passes a "lat,lng,radius" string in the same place.
		dataList = SearchDataListProxy.createDataList(searchQuery, null, lang, getActivity());
		dataList.addEventsListener(dataListCallback);
		return new TimelineAdapter(getActivity());
	}

	private BaseAdapter createUsersAdapter() {
		// Turned off because update only refreshes dataList, which this tab never sets.
		listView.setPullToRefreshEnabled(false);
		usersDataList = Sessions.getCurrent().getSearchDataList(searchQuery);
		usersDataList.addOnChangeListener(usersDataListOnChangeListener);
		return new UsersAdapter(getActivity(), UsersAdapter.ViewType.FULL);
	}

	private BaseAdapter createNearbyAdapter() {
		listView.setPullToRefreshEnabled(false);
		// Location services count as on when the preference has never been set.
		boolean locServiceEnabled = AppPreferences.getBoolean(getActivity().getString(R.string.key_location_services),
				true);
		if (locServiceEnabled)
			myLocation = Helper.getCurrentMyLocation(getActivity());
		ArrayAdapter<String> emptyAdapter;
		// Each case shows a one-line placeholder; only the last starts an asynchronous lookup, and
		// locationResult later replaces this adapter.
		if (!locServiceEnabled)
			emptyAdapter = Helper.getEmptyAdapter(getActivity(), R.string.label_location_services_disabled);
		else if (myLocation == null)
			emptyAdapter = Helper.getEmptyAdapter(getActivity(), R.string.failed_to_get_location);
		else {
			myLocation.getLocation(locationResult);
			emptyAdapter = Helper.getEmptyAdapter(getActivity(), R.string.determining_location);
		}
		return emptyAdapter;
	}

	/**
	 * Searches a stored list for a given account or user. Cached tweets are shown at once, then a
	 * listener redisplays them on each change, and loadMore fetches more; pull-to-refresh stays
	 * off for these tabs.
	 */
	private BaseAdapter createTimelineAdapter(final SearchDataList dataList) {
		listView.setPullToRefreshEnabled(false);
		this.dataList = dataList;
		final TimelineAdapter adapter = new TimelineAdapter(getActivity());
		adapter.displayBigThumbnails = (getContentFilter() == FilterHelper.ContentFilter.MEDIA);
		ArrayList<TweetData> data = dataList.getTweets();
		// The return value is ignored and the same list is then displayed, so the filter works by
		// changing the list in place; the fourth argument is false here and true for
		// SearchDataList2.
		FilterHelper.doFilter(data, getContentFilter(), getFilterString(), false, getHideRetweets());
		adapter.displayNewData(data);
		adapter.isSearch = true;

		dataList.addEventsListener(new BaseDataList.EventsListener() {
			@Override
			public void onChange(boolean isAfterStreaming) {
				// Skips callbacks that come after the activity has started finishing, and moves
				// adapter work onto the UI thread.
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ArrayList<TweetData> data1 = dataList.getTweets();
							FilterHelper.doFilter(data1, getContentFilter(), getFilterString(), false, getHideRetweets());
							adapter.displayBigThumbnails = (getContentFilter() == FilterHelper.ContentFilter.MEDIA);
							adapter.displayNewData(data1);
						}
					});
				}
			}
		});

		// Called after the listener is attached so the change from this load is displayed.
		dataList.loadMore(getActivity(), null, true);

		return adapter;
	}

	private BaseAdapter createAccountFavoritesAdapter() {
		return createTimelineAdapter(SearchDataList.Factory.getFavorites(searchQuery, user.id));
	}

	private BaseAdapter createAccountMentionsAdapter() {
		return createTimelineAdapter(SearchDataList.Factory.getMentions(searchQuery, user.id));
	}

	private BaseAdapter createAccountMessagesAdapter() {
		listView.setPullToRefreshEnabled(false);

		// Combines the lists from both fetch calls (true, then false) and then keeps only messages
		// matching the query text.
		ArrayList<TwitMessage> messages = new ArrayList<TwitMessage>();
		messages.addAll(DbHelper.fetchMessageList(user.id, true));
		messages.addAll(DbHelper.fetchMessageList(user.id, false));

		FilterHelper.filterMessagesByString1(messages, searchQuery);

		return new ThreadAdapter(getActivity(), messages, user.id);
	}

	private BaseAdapter createAccountTimelineAdapter() {
		return createTimelineAdapter(SearchDataList.Factory.getTimeline(searchQuery, user.id));
	}

	private BaseAdapter createAccountTweetsAdapter() {
		return createTimelineAdapter(SearchDataList.Factory.getTweets(searchQuery, user.id));
	}

	private BaseAdapter createUserFavoritesAdapter() {
		return createTimelineAdapter(SearchDataList.Factory.getUserFavorites(searchQuery, user.id));
	}

	private BaseAdapter createUserTweetsAdapter() {
		return createTimelineAdapter(SearchDataList.Factory.getUserTweets(searchQuery, user.id));
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// load
	// //////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void update() {
		// Only tabs with a dataList can refresh; callback ends the pull-to-refresh animation when
		// the refresh finishes.
		if (dataList != null)
			((DataListActions) dataList).refresh(getActivity(), callback);
	}

	public BaseDataList.DataListCallback callback = new BaseDataList.DataListCallback() {
		@Override
		public void updateComplete(int tweet_count, ArrayList<TwitStatus> loaded_tweets,
				ArrayList<TwitMessage> loaded_messages) {
			// The result counts are not used; only the last-updated label and the refresh
			// indicator change.
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLastUpdated().update();
						listView.onRefreshComplete();
					}
				});
			}
		}
	};

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// other
	// //////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void jumpToTop() {
		if (listView != null)
			listView.setSelection(0);
	}

	@Override
	public void onDestroy() {
		// Only the message tab's adapter needs an explicit destroy.
		if (adapter != null && adapter instanceof ThreadAdapter) {
			((ThreadAdapter) adapter).destroy();
		}
		if (dataList != null)
			dataList.removeEventsListener(dataListCallback);
		if (usersDataList != null)
			usersDataList.removeOnChangeListener(usersDataListOnChangeListener);
		// Detaching both adapters drops their references to the views and the data.
		listView.setAdapter(null);
		gallery.setAdapter(null);
	}

	@Override
	public void displayNewData(boolean isAfterStreaming) {
		// Each tab sets at most one of these two sources, so only one branch runs.
		if (usersDataList != null)
			displayUsersData();
		if (dataList != null)
			displayTweetsData();
	}

	private void displayUsersData() {
		((UsersAdapter) adapter).setData(usersDataList.fetch());
	}

	private void displayTweetsData() {
		// The gallery adapter is created once, on the first switch to GALLERY, and reused; it
		// reads dataList directly, so no filtering is done here.
		if (getContentFilter() == FilterHelper.ContentFilter.GALLERY) {
			listView.setVisibility(View.GONE);
			gallery.setVisibility(View.VISIBLE);
			if (imagelineAdapter == null) {
				imagelineAdapter = new ImageGalleryAdapter(getActivity(), dataList);
				gallery.setAdapter(imagelineAdapter);
			}
		} else {
			listView.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.GONE);
			if (adapter instanceof TimelineAdapter)
				((TimelineAdapter) adapter).displayBigThumbnails = (getContentFilter() == FilterHelper.ContentFilter.MEDIA);
			// Each list class has its own fetch method and its own fourth filter argument, hence
			// the two separate type checks.
			if (adapter instanceof TimelineAdapter && dataList instanceof SearchDataList) {
				ArrayList<TweetData> data = ((SearchDataList) dataList).getTweets();
				FilterHelper.doFilter(data, getContentFilter(), getFilterString(), false, getHideRetweets());
				((TimelineAdapter) adapter).displayNewData(data);
			}
			if (adapter instanceof TimelineAdapter && dataList instanceof SearchDataList2) {
				ArrayList<TweetData> data = ((SearchDataList2) dataList).fetchTweets2();
				FilterHelper.doFilter(data, getContentFilter(), getFilterString(), true, getHideRetweets());
				((TimelineAdapter) adapter).displayNewData(data);
			}
		}
	}

	private void threadClick(TwitMessage m) {
		// Opens the thread with the other party: for user.id 5 and a message with recipient_id 5,
		// the sender is opened; otherwise the recipient is.
		ThreadActivity.open(getActivity(), m.recipient_id == user.id ? m.sender : m.recipient);
	}

	public SearchResultActivity.Tab getTab() {
		return tab;
	}

	@Override
	public boolean isFilterNotSupported() {
		// These tabs show messages or users, which the tweet content filter does not handle.
		return tab == SearchResultActivity.Tab.ACCOUNT_MESSAGES || tab == SearchResultActivity.Tab.USERS;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// callbacks
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private final OnChangeListener usersDataListOnChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Unlike dataListCallback, this does not post to the UI thread first.
			if (getActivity() != null && !getActivity().isFinishing())
				displayNewData();
		}
	};

	private final BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						displayNewData();
					}
				});
			}
		}
	};

	private final MyLocationAbs.LocationResultCallback locationResult = new MyLocationAbs.LocationResultCallback() {
		@Override
		public void handleLocation(final Location location) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again because the runnable runs later than the outer check.
						if (!getActivity().isFinishing()) {
							if (location == null) {
								adapter = Helper.getEmptyAdapter(getActivity(), R.string.failed_to_get_location);
							} else {
								double lat = location.getLatitude();
								double lng = location.getLongitude();
								// For latitude 40.5 and longitude -73.9 this gives
								// "40.5,-73.9,15mi", a latitude, longitude and 15-mile radius.
								String loc = lat + "," + lng + ",15mi";
								dataList = SearchDataListProxy.createDataList(searchQuery, loc, lang, getActivity());
								dataList.addEventsListener(dataListCallback);
								adapter = new TimelineAdapter(getActivity());
								// Refresh now works because dataList is set.
								listView.setPullToRefreshEnabled(true);
							}
							// The adapter object has changed, so it is attached again and the
							// click handler is chosen again; with no location the failure
							// placeholder gets a null handler.
							listView.setAdapter(adapter);
							listView.setListViewOnItemClickListener(getOnItemClickListener());
							displayNewData();
						}
					}
				});
			}
		}
	};
}
