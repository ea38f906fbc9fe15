package com.handmark.tweetcaster.sessions;

import android.support.v4.util.LongSparseArray;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A timeline kept in the database (TweetsTableHelper), by type and owner: 1 home timeline, 2
 * mentions, 3 favorites, 4 a user's tweets, 5 a list, 7 a user's favorites, 8 retweets of me. The
 * owner is the account, or the user (4, 7) or the list (5).
 * <p>
 * Refresh asks for the tweets newer than the newest stored one, from one below its id: when that
 * tweet comes back, the page joined the stored tweets; otherwise a gap row is stored after the
 * page's oldest tweet. Loading a gap asks for the tweets between it and the next older stored
 * tweet in the same way. Load-next asks for tweets older than the oldest stored one.
 * <p>
 * New tweets from others, found by a refresh of a non-empty timeline or by streaming, add to the
 * unread count (lowered as the list is scrolled up to) and to the notification count (persisted
 * under "notif_tweets_<type>_<ownerId>", cleared by dropNotifCount).
 */
public class TweetsDataList extends DataList {

	private final long accountId;
	private final TwitService apiWrapper;
	private final int type;
	private final long ownerId;

	/**
	 * Screen names and hashtags (without '@' and '#') seen in the fetched tweets, for compose
	 * autocompletion.
	 */
	public final HashSet<String> authors = new HashSet<String>();
	public final HashSet<String> hashtags = new HashSet<String>();

	private final HashSet<Long> loadingGaps = new HashSet<Long>();
	private final LongSparseArray<TwitException> gapsErrors = new LongSparseArray<TwitException>();

	private int unreadedCount = 0;
	private int notifCount;
	private OnUnreadedCountChangedListener unreadedCountChangedListener = null;
	private final Runnable notifyUnreadedCountChangedRunnable = new Runnable() {
		@Override
		public void run() {
			if (unreadedCountChangedListener != null)
				unreadedCountChangedListener.onUnreadedCountChanged(getUnreadedSource());
		}
	};

	TweetsDataList(final long accountId, final TwitService apiWrapper, final int type) {
		this(accountId, apiWrapper, type, accountId);
	}

	TweetsDataList(final long accountId, final TwitService apiWrapper, final int type, final long ownerId) {
		this.accountId = accountId;
		this.apiWrapper = apiWrapper;
		this.type = type;
		this.ownerId = ownerId;
		notifCount = AppPreferences.getInt(getNotifCountKey(), 0);
	}

	@Override
	public void refresh() {
		refresh(false);
	}

	/**
	 * Returns true only when run inline (fromTask) and unread tweets were received. An
	 * asynchronous run or an already running refresh returns false.
	 */
	boolean refresh(final boolean fromTask) {
		if (getRefreshState() != LOADING_IN_PROGRESS) {
			refreshState = LOADING_IN_PROGRESS;
			notifyOnChangeListeners();
			Task<Boolean> task = new Task<Boolean>(null) {
				@Override
				public Boolean onWork() throws TwitException {
					int newCount = 0;
					try {
						final long latestTweetId = DatabaseHelper.getLatestTweetIdInTimeline(type, ownerId);
						// One below the newest stored id, so that tweet comes back when the page
						// reaches it.
						final long sinceId = latestTweetId > 0 ? latestTweetId - 1 : 0;
						final ArrayList<TwitStatus> tweets = doApiRequest(sinceId, 0);
						boolean withGap = false;
						if (sinceId > 0) {
							withGap = true;
							if (tweets.size() > 0 && tweets.get(tweets.size() - 1).id == latestTweetId) {
								tweets.remove(tweets.size() - 1);
								withGap = false;
							}
							newCount = countOthersTweets(tweets);
						}
						if (tweets.size() > 0) {
							DatabaseHelper.addTweetsToTimeline(tweets, withGap, accountId, type, ownerId);
						} else if (latestTweetId == 0) {
							// An empty first page: there is nothing older to load either.
							loadNextState = NO_DATA_TO_LOADING;
						}
						latestRefreshTime = System.currentTimeMillis();
						refreshState = HAS_DATA_TO_LOADING;
						if (newCount > 0)
							increaseCounts(newCount);
					} catch (final TwitException e) {
						refreshState = ERROR_LOADING;
						refreshError = e;
					}
					notifyOnChangeListeners();
					return newCount > 0;
				}
			};
			if (fromTask) { // if in task, do work in current thread
				try {
					return task.onWork();
				} catch (TwitException e) {
					e.printStackTrace();
				}
			} else {
				task.execute();
			}
		}
		return false;
	}

	/**
	 * The stored timeline is replaced by the newest page once it arrives.
	 */
	@Override
	public void reload() {
		if (getRefreshState() != LOADING_IN_PROGRESS) {
			refreshState = LOADING_IN_PROGRESS;
			notifyOnChangeListeners();
			new Task<Void>(null) {
				@Override
				public Void onWork() throws TwitException {
					try {
						final ArrayList<TwitStatus> tweets = doApiRequest(0, 0);
						DatabaseHelper.cleanTimeline(type, ownerId);
						DatabaseHelper.addTweetsToTimeline(tweets, false, accountId, type, ownerId);
						loadingGaps.clear();
						gapsErrors.clear();
						latestRefreshTime = System.currentTimeMillis();
						refreshState = HAS_DATA_TO_LOADING;
						loadNextState = tweets.size() > 0 ? HAS_DATA_TO_LOADING : NO_DATA_TO_LOADING;
					} catch (final TwitException e) {
						refreshState = ERROR_LOADING;
						refreshError = e;
					}
					notifyOnChangeListeners();
					return null;
				}
			}.execute();
		}
	}

	@Override
	public void loadNext() {
		// With nothing stored there is no id to page from, so this falls back to refresh.
		if (DatabaseHelper.getOldestTweetIdInTimeline(type, ownerId) == 0) {
			refresh();
		} else if (getLoadNextState() != LOADING_IN_PROGRESS && getLoadNextState() != NO_DATA_TO_LOADING) {
			loadNextState = LOADING_IN_PROGRESS;
			notifyOnChangeListeners();
			new Task<Void>(null) {
				@Override
				public Void onWork() throws TwitException {
					try {
						final long oldestTweetId = DatabaseHelper.getOldestTweetIdInTimeline(type, ownerId);
						final ArrayList<TwitStatus> tweets = doApiRequest(0, oldestTweetId > 0 ? oldestTweetId - 1 : 0);
						DatabaseHelper.addTweetsToTimeline(tweets, false, accountId, type, ownerId);
						loadNextState = tweets.size() > 0 ? HAS_DATA_TO_LOADING : NO_DATA_TO_LOADING;
					} catch (final TwitException e) {
						loadNextState = ERROR_LOADING;
						loadNextError = e;
					}
					notifyOnChangeListeners();
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Fills the gap below the tweet gapId, from the tweet before it down to the next older stored
	 * tweet. When that tweet is not reached, a new gap is stored after the page.
	 */
	public void loadGap(final long gapId) {
		if (!loadingGaps.contains(gapId)) {
			loadingGaps.add(gapId);
			gapsErrors.remove(gapId);
			notifyOnChangeListeners();
			new Task<Void>(null) {
				@Override
				public Void onWork() throws TwitException {
					try {
						final long prevTweetId = DatabaseHelper.getPrevTweetIdInTimeline(type, ownerId, gapId);
						final long sinceId = prevTweetId > 0 ? prevTweetId - 1 : 0;
						final ArrayList<TwitStatus> tweets = doApiRequest(sinceId, gapId - 1);
						boolean withGap = false;
						if (sinceId > 0) {
							withGap = true;
							if (tweets.size() > 0 && tweets.get(tweets.size() - 1).id == prevTweetId) {
								tweets.remove(tweets.size() - 1);
								withGap = false;
							}
						}
						DatabaseHelper.addTweetsToTimeline(tweets, withGap, accountId, type, ownerId);
						DatabaseHelper.removeTweetFromTimeline(type, ownerId, gapId, true);
					} catch (final TwitException e) {
						gapsErrors.put(gapId, e);
					}
					loadingGaps.remove(gapId);
					notifyOnChangeListeners();
					return null;
				}
			}.execute();
		}
	}

	public TwitException getGapError(final long gapId) {
		return gapsErrors.get(gapId);
	}

	public void addTweetFromStreaming(final TwitStatus tweet) {
		DatabaseHelper.addTweetToTimelineFromStreaming(tweet, accountId, type, ownerId);
		final ArrayList<TwitStatus> tweets = new ArrayList<TwitStatus>(1);
		tweets.add(tweet);
		final int newCount = countOthersTweets(tweets);
		if (newCount > 0)
			increaseCounts(newCount);
		notifyOnChangeListeners(true);
	}

	public void removeTweet(final long tweetId) {
		DatabaseHelper.removeTweetFromTimeline(type, ownerId, tweetId, false);
		notifyOnChangeListeners();
	}

	public void removeUserTweets(final long userId) {
		DatabaseHelper.removeTweetsFromTimelineByUser(type, ownerId, userId);
		notifyOnChangeListeners();
	}

	@Override
	public void onFetchData(final ArrayList<DataListItem> data) {
		for (TwitStatus tweet : DatabaseHelper.fetchTimeline(accountId, type, ownerId)) {
			if (tweet.isGap) {
				if (loadingGaps.contains(tweet.id))
					data.add(new DataListItem.GapLoading(tweet.id));
				else if (gapsErrors.indexOfKey(tweet.id) >= 0)
					data.add(new DataListItem.GapError(this, tweet.id));
				else
					data.add(new DataListItem.Gap(this, tweet.id));
			} else {
				data.add(new DataListItem.Tweet(tweet));
				final TwitStatus displayed = TweetHelper.getDisplayedTweet(tweet);
				if (displayed.user != null && displayed.user.screen_name != null)
					authors.add(displayed.user.screen_name);
				for (String hashtag : TweetHelper.getHashtags(displayed))
					hashtags.add(hashtag.substring(1));
			}
		}
	}

	public int getUnreadedTweetsCount() {
		return unreadedCount;
	}

	/**
	 * Only ever lowers the count, to the number of rows above the visible part.
	 */
	public void decreaseUnreadedCountTo(final int count) {
		if (count < unreadedCount) {
			unreadedCount = count;
			handler.post(notifyUnreadedCountChangedRunnable);
		}
	}

	public void setOnUnreadedCountChangedListener(OnUnreadedCountChangedListener listener) {
		this.unreadedCountChangedListener = listener;
	}

	public void removeOnUnreadedCountChangedListener(OnUnreadedCountChangedListener listener) {
		if (this.unreadedCountChangedListener == listener)
			unreadedCountChangedListener = null;
	}

	public int getNotifCount() {
		return notifCount;
	}

	public void dropNotifCount() {
		notifCount = 0;
		AppPreferences.putInt(getNotifCountKey(), notifCount);
	}

	private void increaseCounts(final int addCount) {
		unreadedCount += addCount;
		notifCount += addCount;
		AppPreferences.putInt(getNotifCountKey(), notifCount);
		handler.post(notifyUnreadedCountChangedRunnable);
	}

	private int countOthersTweets(final ArrayList<TwitStatus> tweets) {
		int count = 0;
		for (TwitStatus tweet : tweets) {
			if (tweet.user == null || tweet.user.id != accountId)
				++count;
		}
		return count;
	}

	private int getUnreadedSource() {
		switch (type) {
			case 1:
				return OnUnreadedCountChangedListener.TIMELINE;
			case 2:
				return OnUnreadedCountChangedListener.MENTIONS;
			case 5:
				return OnUnreadedCountChangedListener.LIST;
			default:
				return 0;
		}
	}

	private String getNotifCountKey() {
		return "notif_tweets_" + type + "_" + ownerId;
	}

	/**
	 * Never null: a type without a request gives an empty page.
	 */
	private ArrayList<TwitStatus> doApiRequest(final long sinceId, final long maxId) throws TwitException {
		final int count = AppPreferences.getCountToLoad();
		ArrayList<TwitStatus> result = null;
		switch (type) {
			case 1:
				result = apiWrapper.getHomeTimeline(sinceId, maxId, count);
				break;
			case 2:
				result = apiWrapper.getMentions(sinceId, maxId, count);
				break;
			case 3:
			case 7:
				result = apiWrapper.getFavorites(ownerId, null, sinceId, maxId, count);
				break;
			case 4:
				result = apiWrapper.getUserTimeline(ownerId, null, sinceId, maxId, count);
				break;
			case 5:
				result = apiWrapper.getListStatuses(ownerId, sinceId, maxId, count, null, 0, null);
				break;
			case 8:
				result = apiWrapper.getRetweetsOfMe(sinceId, maxId, count);
				break;
		}
		return result != null ? result : new ArrayList<TwitStatus>();
	}
}
