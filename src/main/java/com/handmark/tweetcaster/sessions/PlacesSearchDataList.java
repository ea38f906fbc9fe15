/*
 * Searches places for a fixed query. The base class's refresh calls doApiRequest on a background
 * task, and onFetchData wraps each stored GeoPlace as a Place item.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.GeoPlace;
import com.handmark.tweetcaster.twitapi.GeoSearchResult;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.ArrayList;

public class PlacesSearchDataList extends RefreshebleDataList<GeoPlace>
{
	private final String query;

	PlacesSearchDataList(TwitService apiWrapper, String query)
	{
		super(apiWrapper);
		this.query = query;
	}

	protected ArrayList<GeoPlace> doApiRequest() throws TwitException
	{
		GeoSearchResult geoSearchResult = apiWrapper.geoSearch(query, null, null, null);
		// A null search result gives null, which the base refresh treats as "keep the current
		// items".
		return geoSearchResult != null ? geoSearchResult.result.places : null;
	}

	protected void onFetchData(ArrayList<DataListItem> processedList)
	{
		for (GeoPlace place : dataItems)
		{
			processedList.add(new DataListItem.Place(place));
		}
	}
}
