/*
 * Builds a "top tweets" list by running a popular-results search, 5 tweets per query, for each of
 * a fixed set of short query words. The tweets are stored in the database and only their ids are
 * kept. onFetchData reads the tweets back by those ids. The id list is shared between the
 * background task and callers, so every access synchronizes on it.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class TopTweetsDataList extends DataList
{
	/**
	 * Short common words used as search terms, so that the popular searches return a broad mix of
	 * tweets.
	 */
	private static final String[] QUERIES = new String[]
	{
			"a", "b", "c", "d", "i", "k", "m", "n", "o", "r", "s", "t", "u", "w", "y", "the", "and"
	};

	private final ArrayList<Long> tweetsIds = new ArrayList<Long>();

	private final long accountId;
	private final TwitService apiWrapper;

	TopTweetsDataList(long accountId, TwitService apiWrapper)
	{
		this.accountId = accountId;
		this.apiWrapper = apiWrapper;
		// Starts in the no-data state until the first refresh.
		loadNextState = NO_DATA_TO_LOADING;
	}

	@Override
	public void refresh()
	{
		// A refresh started by this method sets LOADING_IN_PROGRESS until its task ends, so repeated calls are
		// ignored meanwhile.
		if (getRefreshState() == LOADING_IN_PROGRESS)
		{
			return;
		}
		synchronized (tweetsIds)
		{
			tweetsIds.clear();
		}
		// The state is set before the task is queued, so a second call returns early even if the
		// task has not started yet.
		refreshState = LOADING_IN_PROGRESS;
		new Task<Void>(null)
		{
			@Override
			public Void onWork() throws TwitException
			{
				try
				{
					for (String quary : QUERIES)
					{
						ArrayList<TwitStatus> tweets = apiWrapper.search(quary, null, null,
								5, 0, 0, "popular");

						DatabaseHelper.putTweets(accountId, tweets);

						synchronized (tweetsIds)
						{
						for (TwitStatus tweet : tweets)
						{
							tweetsIds.add(tweet.id);
						}

						// newest first, without duplicates
						Collections.sort(tweetsIds, Collections.reverseOrder());
						long prev = 0;
						Iterator<Long> iterator = tweetsIds.iterator();
						while (iterator.hasNext())
						{
							long current = iterator.next();
							if (prev != 0 && prev == current)
							{
								iterator.remove();
							}
							else
							{
								prev = current;
							}
						}
						}
						// Listeners are notified after each query, so the list fills in step by
						// step.
						notifyOnChangeListeners();
					}
					refreshState = HAS_DATA_TO_LOADING;
				}
				catch (TwitException e)
				{
					// An error stops the remaining queries; ids gathered before it stay in the
					// list.
					refreshState = ERROR_LOADING;
					refreshError = e;
					notifyOnChangeListeners();
				}

				// The refresh time is recorded on both success and failure.
				latestRefreshTime = System.currentTimeMillis();
				return null;
			}
		}.execute();
		// Runs on the caller's thread to report that loading has started.
		notifyOnChangeListeners();
	}

	@Override
	public void onFetchData(ArrayList<DataListItem> data)
	{
		ArrayList<Long> ids;
		synchronized (tweetsIds)
		{
			// A copy is taken under the lock so the database read runs without holding it.
			ids = new ArrayList<Long>(tweetsIds);
		}
		for (TwitStatus tweet : DatabaseHelper.fetchTweets(accountId, ids))
		{
			// Each tweet is marked as a "popular" result.
			tweet.metadata = new TwitStatus.SearchMetadata();
			tweet.metadata.result_type = "popular";
			data.add(new DataListItem.Tweet(tweet));
		}
	}
}
