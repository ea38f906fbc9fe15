/*
 * Saves and restores a tweet list's scroll position as the ids and pixel tops of the first and
 * last visible tweets. When accountId is positive and identifier is not null, positions go to the
 * database under that account and identifier. Otherwise they are kept in memorySave, which lasts
 * only as long as this object. savePosition reads the list, moves off rows that are not tweets and
 * passes a PositionsData to savePositions, and getSavedPositions reads back from the same store.
 */
package com.handmark.utils;

import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DbHelper;

public class SaveAndRestorePositionHelper
{
	private static final String TAG = SaveAndRestorePositionHelper.class.getSimpleName();
	private final String identifier;
	private final long accountId;

	/**
	 * Starts with zero ids and offsets, so calling getSavedPositions before any in-memory save
	 * returns zeros.
	 */
	private PositionsData memorySave = new PositionsData();

	public SaveAndRestorePositionHelper(long accountId, String identifier)
	{
		this.identifier = identifier;
		this.accountId = accountId;
	}

	public void savePosition(PullToRefresh listView)
	{
		if (isNothingForSave(listView))
		{
			Log.i(TAG, "save position abort: listview is bad");
			return;
		}

		int posTop = listView.getFirstVisiblePosition();
		int posDown = listView.getLastVisiblePosition();

		int size = listView.getListViewAdapter().getCount();

		Log.i(TAG, "positions " + posTop + " " + posDown + " " + size);

		// Stops if there are fewer than two items or either position is outside the adapter. For
		// example, size 5 with last visible position 5 stops here.
		if (isSizeOrPositionsBad(size, posTop, posDown))
		{
			Log.i(TAG, "save position abort: size or positions bad");
			return;
		}

		PositionsData posData = new PositionsData();

		int topCorrectPosition = getCorrectPosition(listView.getListViewAdapter(), posTop);
		int bottomCorrectPosition = getCorrectPosition(listView.getListViewAdapter(), posDown);

		posData.topTweetId = getTweetIdByPosition(listView.getListViewAdapter(), topCorrectPosition);
		posData.bottomTweetId = getTweetIdByPosition(listView.getListViewAdapter(), bottomCorrectPosition);
		posData.topTweetOffset = getTweetOffset(listView, topCorrectPosition);
		posData.bottomTweetOffset = getTweetOffset(listView, bottomCorrectPosition);
		savePositions(posData);
	}

	private boolean isNothingForSave(PullToRefresh listView)
	{
		return listView == null || listView.getListViewAdapter() == null || listView.getListViewAdapter().getCount() == 0;
	}

	private boolean isSizeOrPositionsBad(int size, int posTop, int posBottom)
	{
		return size < 2 || posTop < 0 || posBottom < 0 || posTop >= size || posBottom >= size;
	}

	private int getCorrectPosition(ListAdapter adapter, int pos)
	{
		int correctPos = pos;
		int size = adapter.getCount();
		// A row that is not a tweet moves to its neighbor: the next row unless that is the last
		// item, otherwise the previous one. With size 10, position 3 becomes 4, and position 8
		// becomes 7. The neighbor itself is not checked again.
		if (isServiceElement((TweetData) adapter.getItem(pos)))
		{
			if (pos + 1 < size - 1)
			{
				correctPos = pos + 1;
			} else
			{
				if (pos > 0)
				{
					correctPos = pos - 1;
				} 
			}
		}
		return correctPos;
	}
	
	private long getTweetIdByPosition(ListAdapter adapter, int pos)
	{
		TweetData s = (TweetData) adapter.getItem(pos);
		// 0 stands for a row with no tweet.
		return s.twit != null ? s.twit.id : 0;
	}


	private boolean isServiceElement(TweetData tweetData)
	{
		// && binds tighter than ||, so a row counts as a service row when its status is neither
		// NORMAL nor MY_TWEET, or when it has no tweet.
		return tweetData.status != ItemStatus.NORMAL && tweetData.status != ItemStatus.MY_TWEET || tweetData.twit == null;
	}

	private int getTweetOffset(PullToRefresh listView, int tweetPosition)
	{
		int posTop = listView.getFirstVisiblePosition();
		// The child index counts from the first visible row. getTop is the row's top edge relative
		// to the list, so it can be negative when the row is partly scrolled off. If no child view
		// is returned, the offset is 0.
		View tweetView = listView.getListViewChildAt(tweetPosition - posTop);
		int offset = tweetView != null ? tweetView.getTop() : 0;
		return offset;
	}

	public void savePositions(PositionsData data)
	{
		Log.i(TAG, "saving position: first " + data.topTweetId + " " + data.topTweetOffset + " last " + data.bottomTweetId + " " + data.bottomTweetOffset);
		if (accountId > 0 && identifier != null)
		{
			// Database errors are printed and reported, not passed on to the caller.
			try
			{
				DbHelper.savePositions(accountId, identifier, data);
			} catch (Throwable th)
			{
				th.printStackTrace();
				Helper.reportError(th, null);
			}

		} else
			memorySave = data;

	}

	public PositionsData getSavedPositions()
	{
		PositionsData result;
		if (accountId > 0 && identifier != null)
			result = DbHelper.getPositions(accountId, identifier);
		else
			result = memorySave;
		Log.i(TAG, "restore position: first " + result.topTweetId + " " + result.topTweetOffset + " last " + result.bottomTweetId + " " + result.bottomTweetOffset);
		return result;
	}
}
