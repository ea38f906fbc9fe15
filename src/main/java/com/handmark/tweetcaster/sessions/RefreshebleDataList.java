package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.ArrayList;

abstract class RefreshebleDataList<T> extends DataList
{
	protected final ArrayList<T> dataItems = new ArrayList<T>();
	protected final TwitService apiWrapper;
	
	RefreshebleDataList(TwitService apiWrapper)
	{
		this.apiWrapper = apiWrapper;
		// Only the constructor sets this, so loadNext state stays NO_DATA_TO_LOADING for these lists.
		loadNextState = NO_DATA_TO_LOADING;
	}
	
	public void refresh()
	{
		// While state is LOADING_IN_PROGRESS, later calls do nothing, so only one request runs at a time.
		if (getRefreshState() != LOADING_IN_PROGRESS)
		{
			final int previousState = refreshState;
			refreshState = LOADING_IN_PROGRESS;
			new Task<Void>(null)
			{
				public Void onWork() throws TwitException
				{
					try
					{
						ArrayList<T> objects = doApiRequest();
						// A null result leaves the items and the refresh time unchanged and restores the
						// previous refreshState.
						if (objects != null)
						{
							latestRefreshTime = System.currentTimeMillis();
							refreshState = HAS_DATA_TO_LOADING;
							dataItems.clear();
							dataItems.addAll(objects);
						}
						else
						{
							refreshState = previousState;
						}
					}
					catch (TwitException e)
					{
						refreshState = ERROR_LOADING;
						refreshError = e;
					}
					
					notifyOnChangeListeners();
					return null;
				}
			}.execute();
			notifyOnChangeListeners();
		}
	}
	
    protected abstract ArrayList<T> doApiRequest() throws TwitException;

	public void reload()
	{
		dataItems.clear();
		refresh();
	}
}
