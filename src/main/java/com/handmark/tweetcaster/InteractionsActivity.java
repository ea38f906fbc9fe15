/*
 * Lists the current session's interactions, loading them when a session becomes active and
 * reloading on demand. loadData puts a single loading row in the adapter and asks the session for
 * interactions. It then swaps in either the result or a single error row, and tapping that error
 * row calls loadData again. Tweet result callbacks refresh the list for changed tweets and are
 * then passed on to TweetActionsHelper.
 */
package com.handmark.tweetcaster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;

import java.util.ArrayList;

public class InteractionsActivity extends SessionWithAdActivity implements OnResultListener {

	private TweetsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactions_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.setNavigationOnClickListener(new HomeOnClickListener());
		toolbar.inflateMenu(R.menu.interactions_activity);
		toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this));

		adapter = new TweetsAdapter(this, TweetsAdapter.PHONE);
		adapter.setEmptyText(getString(R.string.no_data));
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checks run in order and the first match wins: an error row retries, a
				// starred-tweet row runs the favstar action, another tweet row opens the tweet
				// menu, and any other row ignores the tap.
				DataListItem item = adapter.getItem(position);
				if (item instanceof DataListItem.SimpleError) {
					loadData();
				} else if (item instanceof DataListItem.InteractionStarredTweet) {
					TweetActionsHelper.onAction(R.id.menu_favstar, InteractionsActivity.this,
							((DataListItem.InteractionStarredTweet) item).tweet);
				} else if (item instanceof DataListItem.Tweet) {
					TweetActionsHelper.showMenuPhone(InteractionsActivity.this, view, ((DataListItem.Tweet) item).tweet, false);
				}
			}

		});
	}

	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);
		// Loads only when the session changed and one exists, so resuming with the same session
		// keeps the list as it was.
		if (sessionChanged && Sessions.hasCurrent()) {
			loadData();
		}
	}

	@Override
	public void onResult(String tag, boolean result, Object... resultData) {
		switch (tag) {
		case "tweet_changed":
			adapter.notifyDataSetChanged();
			break;
		}
		// Every tag, tweet_changed included, is still forwarded to the shared handler.
		TweetActionsHelper.onResult(this, tag, result, resultData);
	}

	private void loadData() {
		ArrayList<DataListItem> items = new ArrayList<DataListItem>(1);
		items.add(new DataListItem.RefreshLoading());
		adapter.setData(items);
		Sessions.getCurrent().getInteractions(new OnReadyListener<ArrayList<DataListItem>>() {

			@Override
			public void onReady(ArrayList<DataListItem> result, TwitException error) {
				// The callback can arrive while the activity is closing; the adapter is left
				// untouched then.
				if (!isFinishing()) {
					if (result != null) {
						adapter.setData(result);
					} else {
						// A null result is shown as one SimpleError row built from the error,
						// which the click listener treats as a retry button.
						ArrayList<DataListItem> items = new ArrayList<DataListItem>(1);
						items.add(new DataListItem.SimpleError(error));
						adapter.setData(items);
					}
				}
			}
		});
	}

}
