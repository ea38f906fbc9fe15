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
		// Only the constructor sets this, so loadNext state stays 40 for these lists.
		loadNextState = 40;
	}
	
	public void refresh()
	{
		// While state is 20, later calls do nothing, so only one request runs at a time.
		if (getRefreshState() != 20)
		{
			refreshState = 20;
			new Task<Void>(null)
			{
				public Void onWork() throws TwitException
				{
					try
					{
						ArrayList<T> objects = doApiRequest();
						// A null result leaves the items and the refresh time unchanged.
						if (objects != null)
						{
							latestRefreshTime = System.currentTimeMillis();
							refreshState = 10;
							dataItems.clear();
							dataItems.addAll(objects);
						}
					}
					catch (TwitException e)
					{
						refreshState = 30;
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
