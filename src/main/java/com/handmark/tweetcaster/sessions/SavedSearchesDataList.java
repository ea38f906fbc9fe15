/*
 * Holds the account's saved searches. The base class's refresh replaces the items with what
 * getSavedSearches returns. add and delete edit that local list and notify listeners, and
 * onFetchData turns each entry into a SavedSearch item.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitSavedSearch;
import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.ArrayList;

public class SavedSearchesDataList extends RefreshebleDataList<TwitSavedSearch>
{
	SavedSearchesDataList(TwitService apiWrapper)
	{
		super(apiWrapper);
	}

	protected ArrayList<TwitSavedSearch> doApiRequest() throws TwitException
	{
		return apiWrapper.getSavedSearches();
	}

	protected void onFetchData(ArrayList<DataListItem> processedList)
	{
		for (TwitSavedSearch savedSearch : dataItems)
		{
			processedList.add(new DataListItem.SavedSearch(savedSearch));
		}
	}

	/**
	 * Changes only the local list; the next refresh overwrites it with the server's list.
	 */
	public void add(TwitSavedSearch savedSearch)
	{
		dataItems.add(savedSearch);
		notifyOnChangeListeners();
	}

	public void delete(TwitSavedSearch savedSearch)
	{
		dataItems.remove(savedSearch);
		notifyOnChangeListeners();
	}

	/**
	 * Returns the first entry whose query equals the argument exactly, or null if none matches.
	 */
	public TwitSavedSearch findSavedSearch(String query)
	{
		for (TwitSavedSearch twitSavedSearch : dataItems)
		{
			if (twitSavedSearch.query.equals(query))
			{
				return twitSavedSearch;
			}
		}
		return null;
	}
}
