/*
 * Pages backwards through one of four tweet sources and shows only the tweets whose displayed text
 * contains the query. loadNext builds each request from the oldest id loaded so far, on a
 * background task. It stores the page via DatabaseHelper and appends the ids to tweetsIds.
 * onFetchData reads those ids back from the database and filters them. onFetchLoadNextItem then
 * adds a footer that depends on the load state.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.StringUtils;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.util.ArrayList;

public class SearchInTweetsDataList extends DataList
{
    /**
     * type selects the endpoint in loadNext. Any other value leaves statuses null, which sets
     * NO_DATA_TO_LOADING on the first load.
     */
    static final int TIMELINE = 100;
    static final int MENTIONS = 200;
    static final int USER_TWEETS = 300;
    static final int USER_FAVORITES = 400;

	private static final int COUNT_FOR_LOAD = 200;
	
	private final TwitService apiWrapper;
	private final long accountId;
	private final String query;
	private final int type;
	private final String userScreenName;

	private final ArrayList<Long> tweetsIds = new ArrayList<Long>();
	/**
	 * 0 means nothing is loaded yet, so the first request is sent without a max id.
	 */
	private long oldestTweetId = 0;

	SearchInTweetsDataList(long accountId,
		TwitService apiWrapper, String query, int type, String userScreenName)
	{
		this.accountId = accountId;
		this.apiWrapper = apiWrapper;
		this.query = query;
		this.type = type;
		this.userScreenName = userScreenName;
	}

	@Override
	public void loadNext()
	{
		// A load starts only from state HAS_DATA_TO_LOADING or ERROR_LOADING, so state NO_DATA_TO_LOADING ends paging.
		if (getLoadNextState() == HAS_DATA_TO_LOADING || getLoadNextState() == ERROR_LOADING)
		{
			loadNextState = LOADING_IN_PROGRESS;
			final long maxTweetId = oldestTweetId;

			new Task<Void>(null)
			{
				public Void onWork() throws TwitException
				{
					try
					{
						// Subtracting one keeps the oldest tweet already held out of the next
						// page. For example, an oldest id of 800 requests ids up to 799.
						long maxTweetIdForRequest = maxTweetId > 0 ? maxTweetId - 1 : 0;
						ArrayList<TwitStatus> statuses = null;
						switch (type)
						{
						case TIMELINE:
							statuses = apiWrapper.getHomeTimeline(0, maxTweetIdForRequest, COUNT_FOR_LOAD);
							break;
						case MENTIONS:
							statuses = apiWrapper.getMentions(0, maxTweetIdForRequest, COUNT_FOR_LOAD);
							break;
						case USER_TWEETS:
							statuses = apiWrapper.getUserTimeline(0, userScreenName, 0, maxTweetIdForRequest, COUNT_FOR_LOAD);
							break;
						case USER_FAVORITES:
							statuses = apiWrapper.getFavorites(0, userScreenName, 0, maxTweetIdForRequest, COUNT_FOR_LOAD);
							break;
						}
						
						// The page is applied only while oldestTweetId still equals the value
						// captured when the load started. Otherwise the statuses are dropped.
						if (maxTweetId == oldestTweetId)
						{
							// A null or empty page sets NO_DATA_TO_LOADING, which stops further loadNext calls.
							loadNextState = (statuses != null && statuses.size() > 0) ? HAS_DATA_TO_LOADING : NO_DATA_TO_LOADING;
		
							if (statuses != null)
							{
								DatabaseHelper.putTweets(accountId, statuses);
								for (TwitStatus status : statuses)
								{
									tweetsIds.add(status.id);
								}
							}
							
							// The last id appended is the oldest. For example, ids [900, 850, 800]
							// give 800 for the next loadNext.
							oldestTweetId = tweetsIds.size() > 0 
									? tweetsIds.get(tweetsIds.size() - 1)
									: 0;
						}
					}
					catch (TwitException e)
					{
						if (maxTweetId == oldestTweetId)
						{
							loadNextState = ERROR_LOADING;
							loadNextError = e;
						}
					}

					notifyOnChangeListeners();
					return null;
				}
			}.execute();
			notifyOnChangeListeners();
		}
	}

	@Override
	public void onFetchData(ArrayList<DataListItem> processedList)
	{
		// Tweets come back from the database in id order. Entries that are null or have null text
		// are skipped before matching.
		for (TwitStatus status : DatabaseHelper.fetchTweets(accountId, tweetsIds))
		{
			if (status != null && status.text != null)
			{
				TwitStatus displayedTweet = TweetHelper.getDisplayedTweet(status);
				// The match uses the text of the tweet chosen by getDisplayedTweet, but the item
				// added wraps the original status.
				if (StringUtils.containsIgnoreCase(displayedTweet.text, query)) {
					processedList.add(new DataListItem.Tweet(status));
				}
			}
		}
	}

	@Override
	protected void onFetchLoadNextItem(ArrayList<DataListItem> processedList)
	{
		switch (getLoadNextState())
		{
		case HAS_DATA_TO_LOADING:
		{
			// If earlier pages already produced matches, a LoadMore item is shown. Otherwise a
			// loading item covers the next range. For example, with 200 ids loaded the range is
			// 201 to 400.
			processedList.add(processedList.size() > 0
				? new DataListItem.LoadMoreForSearch(this)
				: new DataListItem.LoadNextLoadingForSearch(this, tweetsIds.size() + 1, tweetsIds.size() + COUNT_FOR_LOAD));
			break;
		}
		case LOADING_IN_PROGRESS:
		{
			processedList.add(new DataListItem.LoadNextLoadingForSearch(this, tweetsIds.size() + 1, tweetsIds.size() + COUNT_FOR_LOAD));
			break;
		}
		case ERROR_LOADING:
		{
			processedList.add(new DataListItem.LoadNextError(this));
			break;
		}
		}
	}
}
