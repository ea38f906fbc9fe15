/*
 * Runs a tweet search, optionally near a location, and keeps the resulting ids newest first in two
 * lists: popular tweets and the rest. Both operations run through BackgroundOperation, which saves
 * each page via DatabaseHelper. refresh asks for tweets newer than the newest id and prepends
 * them. loadNext asks for tweets older than the oldest id and appends them. onFetchData reads both
 * lists back from the database with popular tweets first. While a nearby-location message is
 * pending, fetch shows only that message.
 */
package com.handmark.tweetcaster.sessions;

import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.LocationHelper;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.util.ArrayList;
import java.util.ListIterator;

public class SearchTweetsDataList extends DataList
{
	private static final int LOAD_NEXT = 100;
	private static final int REFRESH = 200;
	
	private final long accountId;

	private final TwitService apiWrapper;
	
	private final String query;
	private final String lang;
	private final boolean isPopularFirst;

	private final ArrayList<Long> tweetsIds = new ArrayList<Long>();
	private final ArrayList<Long> popularTweetsIds = new ArrayList<Long>();
	
	private int nearbyStateStringId = 0;
	private String geocode;

	SearchTweetsDataList(long accountId,
		TwitService apiWrapper, String query, Double longitude, Double latitude, String lang, boolean isPopularFirst, boolean isNearbyTweets)
	{
		this.apiWrapper = apiWrapper;
		this.accountId = accountId;
		this.query = query;
		// A lang of "--" means no language filter and is stored as null.
		this.lang = (lang != null && lang.equals("--")) ? null : lang;
		this.isPopularFirst = isPopularFirst;
		// The geocode is null unless both coordinates are given, so the search is not
		// location-bound.
		this.geocode = getGeocode(longitude, latitude);
		
		if (isNearbyTweets)
		{
			boolean isLocationEnabled = AppPreferences.getBoolean(R.string.key_location_services, true);
			boolean isPermissionGranted = ContextCompat.checkSelfPermission(TweetCasterApplication.getApplication(), "android.permission.ACCESS_COARSE_LOCATION") ==
					PackageManager.PERMISSION_GRANTED; 
			// If location services are off, the disabled label is shown. If they are on but the
			// permission is missing, "failed" is shown. Only when both are allowed does it show
			// "determining" and request a location.
			nearbyStateStringId = !isLocationEnabled
					? R.string.label_location_services_disabled
					: isPermissionGranted
						? R.string.determining_location
						: R.string.failed_to_get_location;
			if (isLocationEnabled && isPermissionGranted) {
				LocationHelper.getLocation(new LocationHelper.ResultCallback()
				{
					@Override
					public void handleLocation(Location location)
					{
						// A null location keeps the failure message. Any other location clears it
						// and replaces the geocode. This callback only notifies listeners; it
						// starts no search.
						nearbyStateStringId = location == null ? R.string.failed_to_get_location : 0;
						if (location != null)
							SearchTweetsDataList.this.geocode = getGeocode(location.getLongitude(), location.getLatitude());
						notifyOnChangeListeners();
					}
				});
			}
		}
	}

	/**
	 * One task serves both operations: oldestTweetId matters only for LOAD_NEXT and latestTweetId
	 * only for REFRESH.
	 */
	private class BackgroundOperation extends Task<Void>
	{
		private final int operation;
		private final long oldestTweetId;
		private final long latestTweetId;
		
		public BackgroundOperation(int operation, long oldestTweetId, long latestTweetId)
		{
			super(null);
			this.operation = operation;
			this.oldestTweetId = oldestTweetId;
			this.latestTweetId = latestTweetId;
		}

		@Override
		public Void onWork() throws TwitException
		{
			try
			{
				int count = AppPreferences.getCountToLoad();
				// For example, refresh with newest id 900 sends since 900 and max 0. loadNext with
				// oldest id 500 sends since 0 and max 499.
				long sinceTweetId = operation == REFRESH ? latestTweetId : 0;
				long maxTweetId = operation == LOAD_NEXT && oldestTweetId > 0 ? oldestTweetId - 1 : 0;
				// "mixed" is requested only for a refresh with popular-first on and no geocode.
				// Every other request uses "recent".
				String resultType = operation == REFRESH && isPopularFirst && geocode == null ? "mixed" : "recent";
				ArrayList<TwitStatus> statuses = apiWrapper.search(query, geocode, lang, count, sinceTweetId, maxTweetId, resultType);

				if (statuses != null)
				{
					DatabaseHelper.putTweets(accountId, statuses);
				}

				if (operation == REFRESH)
				{
					latestRefreshTime = System.currentTimeMillis();
					refreshState = HAS_DATA_TO_LOADING;
					// A first refresh that returns nothing sets NO_DATA_TO_LOADING, so loadNext will not page
					// further.
					if (sinceTweetId == 0 && (statuses == null || statuses.size() == 0))
					{
						loadNextState = NO_DATA_TO_LOADING;
					}
					
					if (statuses != null)
					{
						// Walking from the end and inserting at index 0 keeps the page's own order
						// ahead of the older ids. For example, [30, 20, 10] becomes [30, 20, 10,
						// ...old].
						for (ListIterator<TwitStatus> it = statuses.listIterator(statuses.size()); it.hasPrevious(); )
						{
							TwitStatus status = it.previous();
							if (TweetHelper.isPopular(status))
								popularTweetsIds.add(0, status.id);
							else
								tweetsIds.add(0, status.id);
						}
					}
				}

				// The oldest id is read from tweetsIds alone. A page is applied only if that id is
				// unchanged since the request was built; a stale page is dropped.
				if (operation == LOAD_NEXT && oldestTweetId == getOldestTweetId())
				{
					loadNextState = statuses == null || statuses.size() == 0 ? NO_DATA_TO_LOADING : HAS_DATA_TO_LOADING;
					if (statuses != null)
					{
						for (TwitStatus status : statuses)
						{
							tweetsIds.add(status.id);
						}
					}
				}
			}
			catch (TwitException e)
			{
				if (operation == REFRESH)
				{
					refreshState = ERROR_LOADING;
					refreshError = e;
				}

				if (operation == LOAD_NEXT && oldestTweetId == getOldestTweetId())
				{
					loadNextState = ERROR_LOADING;
					loadNextError = e;
				}
			}

			notifyOnChangeListeners();
			return null;
		}
	}

	@Override
	public void loadNext()
	{
		long oldestTweetId = getOldestTweetId();

		// With no non-popular ids there is nothing to page from, so a refresh is run instead. This
		// also happens when only popular tweets have been loaded.
		if (oldestTweetId == 0)
		{
			refresh();
		}
		else
		{
			// States LOADING_IN_PROGRESS and NO_DATA_TO_LOADING block a new load.
			if (getLoadNextState() != LOADING_IN_PROGRESS && getLoadNextState() != NO_DATA_TO_LOADING)
			{
				loadNextState = LOADING_IN_PROGRESS;
				new BackgroundOperation(LOAD_NEXT, oldestTweetId, 0).execute();
				notifyOnChangeListeners();
			}
		}
	}

	public void refresh()
	{
		if (getRefreshState() != LOADING_IN_PROGRESS)
		{
			refreshState = LOADING_IN_PROGRESS;
			// The newest id comes from tweetsIds only. Passing 0 on the first refresh is what lets
			// the empty-result check set NO_DATA_TO_LOADING.
			new BackgroundOperation(REFRESH, 0, tweetsIds.size() > 0 ? tweetsIds.get(0) : 0).execute();
			notifyOnChangeListeners();
		}
	}

	@Override
	public void onFetchData(ArrayList<DataListItem> processedList)
	{
		for (TwitStatus status : DatabaseHelper.fetchTweets(accountId, popularTweetsIds))
		{
			// Popular tweets are marked with result_type "popular" and placed ahead of all other
			// tweets.
			status.metadata = new TwitStatus.SearchMetadata();
			status.metadata.result_type = "popular";
			processedList.add(new DataListItem.Tweet(status));
		}
		
		for (TwitStatus status : DatabaseHelper.fetchTweets(accountId, tweetsIds))
		{
			processedList.add(new DataListItem.Tweet(status));
		}
	}

	@Override
	protected ArrayList<DataListItem> fetch(boolean isAddEmptyItem)
	{
		// While nearbyStateStringId is nonzero, the list holds only the single NearbyStatus item
		// instead of the tweets.
		return nearbyStateStringId > 0	? new ArrayList<DataListItem>(1) {{add(new DataListItem.NearbyStatus(nearbyStateStringId)); }} : super.fetch(isAddEmptyItem);
	}
	
	private long getOldestTweetId()
	{
		return tweetsIds.size() > 0 ? tweetsIds.get(tweetsIds.size() - 1) : 0;
	}
	
	private String getGeocode(Double longitude, Double latitude)
	{
		if (longitude == null || latitude == null) {
			return null;
		}
		
		// Latitude comes first, with a fixed 15-mile radius. For example, latitude 40.7 and
		// longitude -74.0 give "40.7,-74.0,15mi".
		return latitude + "," + longitude + ",15mi";
	}
	
}
