/*
 * Loads the trends for one location and turns each trend into a Trend list item.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitTrend;

import java.util.ArrayList;

public class TrendsDataList extends RefreshebleDataList<TwitTrend>
{
	/**
	 * The location is fixed when the list is created; each list serves one place.
	 */
	private final long locationId;

	TrendsDataList(TwitService apiWrapper, long locationId)
	{
		super(apiWrapper);
		this.locationId = locationId;
	}

	@Override
	protected ArrayList<TwitTrend> doApiRequest() throws TwitException
	{
		// The numeric id is sent to the API as a string.
		return apiWrapper.trends(String.valueOf(locationId));
	}

	@Override
	protected void onFetchData(ArrayList<DataListItem> data)
	{
		for (TwitTrend trend: dataItems)
		{
			data.add(new DataListItem.Trend(trend));
		}
	}
}
