/*
 * Fetches account suggestions through the TwitService and turns each one into a Suggestion list
 * item.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitSuggestion;

import java.util.ArrayList;

public class SuggestionsDataList extends RefreshebleDataList<TwitSuggestion>
{

	SuggestionsDataList(TwitService apiWrapper)
	{
		super(apiWrapper);
	}

	@Override
	protected ArrayList<TwitSuggestion> doApiRequest() throws TwitException
	{
		return apiWrapper.suggestions();
	}

	@Override
	protected void onFetchData(ArrayList<DataListItem> data)
	{
		// `dataItems` holds the result of the latest doApiRequest; one display item is added per
		// suggestion, in the same order.
		for (TwitSuggestion suggestion : dataItems)
		{
			data.add(new DataListItem.Suggestion(suggestion));
		}
	}

}
