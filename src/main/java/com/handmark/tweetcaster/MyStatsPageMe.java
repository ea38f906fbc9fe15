/*
 * Computes and shows tweet statistics, either for the signed-in account (when user_id is null) or
 * for another user, from three lists: tweets, sent messages (own account only) and favorites. The
 * constructor picks the lists, wires up the list view, shows whatever data is already cached and
 * starts a refresh of the tweet list. showData reads all lists on a worker thread, builds a
 * MyStatsMe and posts displayStats to the UI thread, which rebuilds newData and hands it to the
 * adapter. Change events from the tweet and favorites lists, and finished user lookups, run
 * showData again. onDestroy detaches the change listener.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.MyStatsPageAdapter.DataItem;
import com.handmark.tweetcaster.MyStatsPageAdapter.DataItem.DataType;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.data.SessionPrivate;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.db.MemoryTweetStorage;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.stats.MyStatsMe;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class MyStatsPageMe extends BasePage {

	// data
	DataList dataList;
	/**
	 * Stays null when another user's stats are shown, so showData then passes null messages to
	 * MyStatsMe.
	 */
	MessageDataList messageDataList = null;
	DataList favoritesDataList;
	/**
	 * Replaced from the worker thread on every showData run; item clicks read whichever instance
	 * was assigned last.
	 */
	MyStatsMe stats;
	MyStatsPageAdapter adapter;
	/**
	 * Null selects the signed-in account; otherwise it is parsed with Long.parseLong, so it must
	 * be a decimal number.
	 */
	String user_id;

	// callbacks
	private SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitUser>> lookupCallback = 
			new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitUser>>() {
		@Override
		public void ready(SessionBase.TwitSerivceResultData<ArrayList<TwitUser>> result) {
			// On success the users are stored under the current account's id, and stats are
			// recomputed with lookup and favorites refresh both off, so this callback never starts
			// another lookup.
			if (result.success) {
				Tweetcaster.kernel.db.createOrUpdateUsers(
						Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id), 
						result.data);
				if (getActivity() != null && !getActivity().isFinishing()) {
					showData(false, false);
				}
			}
		}
	};
	
	/**
	 * Passed only to the tweet list's refresh and loadMore; the favorites calls pass null, so the
	 * spinner follows the tweet list alone.
	 */
	private BaseDataList.DataListCallback callback = new BaseDataList.DataListCallback() {
		@Override
		public void updateComplete(int tweet_count) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						showProgress(false);
					}
				});
			}
		}
	};

	// members
	ArrayList<MyStatsPageAdapter.DataItem> newData = new ArrayList<MyStatsPageAdapter.DataItem>();
	
	// constructors
	public MyStatsPageMe(Activity activity, String user_id) {
		super(activity, R.layout.my_stats_me_page, null, null);
		
		this.user_id = user_id;
		final SessionPrivate session = Tweetcaster.kernel.getCurrentSession();
		final long account_id = Long.parseLong(session.user.id);
		
		if (user_id == null) {
			dataList = Tweetcaster.kernel.getCurrentSession().mytweets;
		} else {
			// Another user's timeline is kept in database storage, while that user's favorites
			// below are kept in memory only.
			dataList = DataList.Factory.getUserTimeline(
					account_id,
					Long.parseLong(user_id), 
					new DbTweetStorage(Tweetcaster.kernel.db), 
					session);
		}
		if (user_id == null) {
			messageDataList = Tweetcaster.kernel.getCurrentSession().messages_sent;
		}
		if (user_id == null) {
			favoritesDataList = DataList.Factory.getFavorites(
					account_id, 
					new DbTweetStorage(Tweetcaster.kernel.db), 
					session);
		} else {
			favoritesDataList = DataList.Factory.getUserFavorites(
					account_id, 
					Long.parseLong(user_id), 
					new MemoryTweetStorage(), session);
		}

		ListView list = (ListView)getView().findViewById(R.id.list);
		adapter = new MyStatsPageAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(listClickListener);
		
		// Shows what the lists already hold before the refresh below completes, looks up missing
		// mention users and may refresh empty favorites.
		showData(true, true);
		
		showProgress(true);
		// The callback hides the spinner that was shown just above once this refresh finishes.
		dataList.refresh(getActivity(), callback);

		getView().findViewById(R.id.load_more_2).setOnClickListener(
				loadMoreClick);
		
		// Both registrations are undone in onDestroy; the messages list gets no listener.
		dataList.addEventsListener(changeListener);
		favoritesDataList.addEventsListener(changeListener);
	}

	/**
	 * Each call starts its own thread, so overlapping calls may finish in any order, and the last
	 * one to finish sets stats and the display.
	 */
	private void showData(final boolean lookup_missing_users, final boolean refresh_favorites) {
		Thread t = new Thread() {
			public void run() {
				final ArrayList<TweetData> tweets = dataList.fetchTweets();
				ArrayList<MessageDataList.MessageData> messages = null;
				if (messageDataList != null) {
					messages = messageDataList.fetchMessages();
				}
				final ArrayList<TweetData> favorites = favoritesDataList.fetchTweets();

				stats = new MyStatsMe(tweets, messages, favorites);
				
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							displayStats(stats);
						}
					});

					// Only the constructor passes true here, so an empty favorites list is
					// refreshed at most from that first run and change events cannot set off
					// repeated refreshes.
					if (refresh_favorites && favorites.size() == 0) {
						favoritesDataList.refresh(getActivity(), null);
					}
					if (lookup_missing_users) {
						// Runs on the worker thread after the display has been posted, so the
						// lookup does not delay the first render.
						lookupMissingUsers(stats.mentions);
					}
				}
			}
		};
		// Lowered priority so the statistics work yields to the UI thread.
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
		
	}
	
	private void lookupMissingUsers(final ArrayList<UserCount> users) {
		final ArrayList<String> required_users = new ArrayList<String>();
		// Only the first four mention entries are checked. For example, with ten mentions where
		// indexes 2 and 5 lack an id, only index 2's screen name is requested.
		for (int i = 0; i < users.size() && i < 4; i++) {
			final TwitUser user = users.get(i).user;
			// A null id marks a user known only by screen name; those names are sent to
			// lookupUsers.
			if (user.id == null) {
				required_users.add(user.screen_name);
			}
		}
		// No request is sent when every one of the checked users already has an id.
		if (required_users.size() != 0) {
			Tweetcaster.kernel.getCurrentSession().lookupUsers(
					null, required_users, getActivity(), lookupCallback);
		}
	}
	
	private View.OnClickListener loadMoreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showProgress(true);
			// Both lists page forward, but only the tweet list's completion hides the spinner.
			dataList.loadMore(getActivity(), callback, false);
			favoritesDataList.loadMore(getActivity(), null, false);
		}
	};

	private BaseDataList.EventsListener changeListener = new BaseDataList.EventsListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			if( getActivity() != null && !getActivity().isFinishing() ) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Change events recompute with lookup on but never refresh favorites
						// again.
						showData(true, false);
						if (getActivity() != null) {
							// Load more is disabled only when both lists report state 3; if either
							// list has another state, the button stays enabled.
							boolean disable = dataList.state == 3
									&& favoritesDataList.state == 3;
							getView().findViewById(R.id.load_more_2).setEnabled(!disable);
						}
					}
				});
			}
		}
	};
	
	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos indexes newData, the same list last handed to adapter.displayNewData.
			final DataItem item = newData.get(pos);
			switch (item.getType()) {
			// Only these three row types react; clicks on any other row fall through the switch
			// and do nothing.
			case ME_TIME_MORE:
				MyStatsPageOveral.showAll("me_days", stats, getActivity());
				break;
			case TREND_MORE:
				MyStatsPageOveral.showAll("top_trends", stats, getActivity());
				break;
			case TREND:
				MyStatsDetailsActivity.openTrend(item.text_for_click, getActivity());
				break;
			}
		}
	};

	// implementation
	private void displayStats(MyStatsMe stats) {
		try {
			if (getActivity() != null) {
				// Cleared and refilled on the UI thread, which is also where the click listener
				// reads it.
				newData.clear();
				String text = getActivity().getString(R.string.based_on_tweets, stats.tweet_count);
				((TextView)getView().findViewById(R.id.footer_left_text_2)).setText(text);
		
				// Each section is a header followed by either one TIME row with the "no entries"
				// text or a single row that carries the whole ranked list.
				newData.add(new DataItem(DataItem.DataType.HEADER, getActivity().getString(R.string.top_mentions)));
				if (stats.mentions.size() == 0) {
					newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
				} else {
					newData.add(new DataItem(DataType.MENTION, stats.mentions, "me_mentions", stats));
				}
				// The direct message section appears only for the signed-in account, matching
				// messageDataList being set only in that case.
				if (user_id == null) {
				    newData.add(new DataItem(DataItem.DataType.HEADER, getActivity().getString(R.string.who_you_dm_the_most)));
				    if (stats.messageRecipients.size() == 0) {
				        newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
				    } else {
				        newData.add(new DataItem(DataType.ME_MESSAGE, stats.messageRecipients,"me_messages", stats));
				    }
				}
				newData.add(new DataItem(DataItem.DataType.HEADER, getActivity().getString(R.string.who_you_favorite_the_most)));
				if (stats.mostFavorited.size() == 0) {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
                } else {
				    newData.add(new DataItem(DataType.ME_FAVORITE, stats.mostFavorited,"me_favorites", stats));
                }
				newData.add(new DataItem(DataItem.DataType.HEADER, getActivity().getString(R.string.who_you_retweet_the_most)));
				if (stats.mostRetweeted.size() == 0) {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));                    
                } else {
				    newData.add(new DataItem(DataType.ME_FAVORITE, stats.mostRetweeted,"me_retweeted", stats));
				}
				newData.add(new DataItem(DataItem.DataType.HEADER, getActivity().getString(R.string.top_trends)));
				if (stats.trends.size() == 0) {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));                    
				}
				// At most five TREND rows and then a TREND_MORE row. With 7 trends, indexes 0 to 4
				// become rows, index 5 adds "View Full List" and the loop stops. With exactly 5
				// trends, no "more" row is added.
				for (int i = 0; i < stats.trends.size(); ++i) {
					if (i == 5) {
						newData.add(new DataItem(
								DataType.TREND_MORE, "View Full List"));
						break;
					} else {
						NameCount trendCount = stats.trends.get(i);
						newData.add(new DataItem(
								DataType.TREND, trendCount.name + " " + "(" + trendCount.count + ")", trendCount.name));
					}
				}
				
				String days_title = getActivity().getString(R.string.how_often_you_tweet);
				if (user_id != null) {
					days_title = getActivity().getString(R.string.how_often_user_tweets);
				}
		        newData.add(new DataItem(DataItem.DataType.HEADER, days_title));
                if (stats.days.size() == 0) {
                    newData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
                }
		        // Same five-row limit for days; ME_TIME rows carry no click text, so only the
		        // ME_TIME_MORE row reacts.
		        for (int i = 0; i < stats.days.size(); ++i) {

		            if (i == 5) {
		                newData.add(new DataItem(
		                        DataType.ME_TIME_MORE, "View Full List"));
		                break;
		            } else {
		                final NameCount day = stats.days.get(i);
		                newData.add(new DataItem(
		                        DataType.ME_TIME, day.name + " " + "(" + day.count + ")"));
		            }
		        }

		        adapter.displayNewData(newData);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Helper.reportError(e, null);
		}
	}
	
	/**
	 * Can be called from any thread because the view change is posted to the UI thread; nothing
	 * happens once the activity is gone or finishing.
	 */
	public void showProgress(final boolean show) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final View iv = getView().findViewById(R.id.progress2);
					iv.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		dataList.removeEventsListener(changeListener);
		favoritesDataList.removeEventsListener(changeListener);
	}

}
