/*
 * Tablet fragment that lists account interactions through an InteractionsAdapter. dataList stays
 * null, and displayNewData does nothing, until reload() builds an InteractionsDataList for the
 * current session and registers a change listener on it. Change callbacks are posted to the UI
 * thread and push fetchTweets() into the adapter. Row clicks select a mention or reply tweet, or
 * call favstar for a favorited-you item. Resume and unhide only redraw the rows the adapter
 * already has.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TwitActionsHelper;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.InteractionsDataList;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.AboutMe;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;

@TargetApi(11)
public class InteractionFragment extends Fragment
{

	private ListView list;
	private InteractionsAdapter adapter;
	private InteractionsDataList dataList;
	
	private TimelineAdapter.OnTweetActionsClickListener actionsListener = new TimelineAdapter.OnTweetActionsClickListener()
	{

		@Override
		public void onClick(final View view, final TwitStatus tweet)
		{
			// The row's actions button opens a popup menu of actions for the tweet that row was
			// built from.
			final TimelineTwitActionsPopupMenu popupMenu = new TimelineTwitActionsPopupMenu(getActivity(), view, true, null, tweet);
			popupMenu.show();
		}
		
	};
	
	private AdapterView.OnItemClickListener twit_ClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				SuperData<AboutMe> superData = adapter.getItem(position);
				if (superData.type == ItemStatus.NORMAL || superData.type == ItemStatus.MY_TWEET)
				{
					TwitStatus item = null;
					// A mention takes its first target object and a reply its first target; any
					// other action leaves item null. An empty list throws here and is caught
					// below.
					if (superData.data.action.equals("mention"))
						item = superData.data.target_objects.get(0);
					else if (superData.data.action.equals("reply"))
						item = superData.data.targets.get(0);
					if (item != null)
						adapter.setSelectedTweetId(item.id);
					System.out.println("twit click");
					
				}
				else if (superData.type == ItemStatus.FAVORITED_YOU)
				{
					TwitStatus item = null;
					if (superData.data.targets.size() > 0)
						item = superData.data.targets.get(0);
					if (item != null)
					{
						TwitActionsHelper.favstar(getActivity(), item.id);
					}
				}
			}
			catch (Throwable t)
			{
				// Any failure in the click handler is printed and reported instead of escaping the
				// click callback.
				t.printStackTrace();
				Helper.reportError(t, null);
			}
		}

	};
	
	private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener()
	{
		@Override
		public void onChange(final boolean afterProcessStreaming)
		{
			final Activity activity = getActivity();
			// The callback may come from another thread; a null activity or a removing fragment
			// means there is no UI to update.
			if (activity != null && !isRemoving())
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						displayNewData();
					}
				});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adapter = new InteractionsAdapter(getActivity());
		adapter.setOnTweetActionsClickListener(actionsListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View thisView = inflater.inflate(R.layout.tablet_interaction_fragment, null);
		list = (ListView) thisView.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(twit_ClickListener);
		// This shows data at once only if reload() has already set dataList; otherwise rows appear
		// on the next reload or change callback.
		displayNewData();
		return thisView;
	}
	
	private void setDataByCurrentAccount()
	{
		// Each call replaces dataList with a new list for the session that is current at that
		// moment.
		dataList = new InteractionsDataList(Sessions.getCurrent());
		dataList.addEventsListener(dataListCallback);
	}

	private void displayNewData()
	{
		if (adapter != null && dataList != null)
			adapter.displayNewData(dataList.fetchTweets());
	}

	public void reload()
	{
		setDataByCurrentAccount();
		displayNewData();
	}


	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Refetches from dataList so the rows are rebuilt after a configuration change.
		displayNewData();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws the adapter's current rows without fetching from dataList.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden && adapter != null)
			adapter.notifyDataSetChanged();
	}
}
