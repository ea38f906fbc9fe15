/*
 * Loads the list of places that have trends and turns each into a TrendsPlace list item.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TrendsAvailable;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.ArrayList;

public class TrendsAvailableDataList extends RefreshebleDataList<TrendsAvailable>
{
	TrendsAvailableDataList(TwitService apiWrapper)
	{
		super(apiWrapper);
	}

	@Override
	protected ArrayList<TrendsAvailable> doApiRequest() throws TwitException
	{
		return apiWrapper.trendsAvailable();
	}

	@Override
	protected void onFetchData(ArrayList<DataListItem> data)
	{
		// One item per place, in the order the API returned them.
		for (TrendsAvailable trend: dataItems)
		{
			data.add(new DataListItem.TrendsPlace(trend));
		}
	}
}
