/*
 * Shows the current session's interactions in a tablet list by swapping the adapter's contents
 * between a single loading row, the fetched items, or a single error row. A reload runs when the
 * session changes or when the user taps the error row. Tapping a starred-tweet interaction hands
 * its tweet to TweetActionsHelper with the menu_favstar action, and action results are passed back
 * to TweetActionsHelper.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.TweetsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;

import java.util.ArrayList;

public class InteractionsFragment extends SessionedFragment implements FragmentFeatures.Refresh, OnResultListener {
	private TweetsAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, so the list built in onCreateView and the callbacks
		// in refresh share this one adapter.
		adapter = new TweetsAdapter(getActivity(), TweetsAdapter.TABLET);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View result = inflater.inflate(R.layout.tablet_interactions_fragment, container, false);
		
		// The cast requires the layout's root view to be a ListView; any other root throws
		// ClassCastException.
		ListView list = (ListView)result;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataListItem item = adapter.getItem(position);
				
				if (item instanceof DataListItem.SimpleError) {
					// The error row works as a retry button.
					refresh();
				} else if (item instanceof DataListItem.InteractionStarredTweet) {
					TweetActionsHelper.onAction(R.id.menu_favstar, getActivity(), ((DataListItem.InteractionStarredTweet)item).tweet);
				}
			}
		});
		list.setAdapter(adapter);
		
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Redraws the rows after a configuration change without fetching again.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onUpdateData(boolean sessionChanged) {
		// Only a session switch reloads; other data updates are ignored.
		if (sessionChanged) refresh();
	}

	@Override
	public void refresh() {
		// With no current session nothing is fetched and the list keeps its previous rows.
		if (Sessions.hasCurrent()) {
			ArrayList<DataListItem> tweets = new ArrayList<DataListItem>(1);
			tweets.add(new DataListItem.RefreshLoading());
			adapter.setData(tweets);
			
			Sessions.getCurrent().getInteractions(new OnReadyListener<ArrayList<DataListItem>>() {
				@Override
				public void onReady(ArrayList<DataListItem> result, TwitException error) {
					// The callback can arrive after the fragment is detached, so the adapter is
					// left alone then.
					if (!isAdded())
						return;
					
					if (result != null) {
						adapter.setData(result);
					} else {
						// A null result is treated as failure; the error becomes one row that
						// onItemClick turns into a retry.
						ArrayList<DataListItem> tweets = new ArrayList<DataListItem>(1);
						tweets.add(new DataListItem.SimpleError(error));
						adapter.setData(tweets);
					}
				}
			});
		}
	}
	
	@Override
	public void onResult(String tag, boolean result, Object... resultData) {
		TweetActionsHelper.onResult(getActivity(), tag, result, resultData);
	}
}
