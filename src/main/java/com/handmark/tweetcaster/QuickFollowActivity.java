/*
 * Lists users the current account could follow, taken from one of three sources chosen by the
 * intent: users similar to a given user, one named suggestion category, or general
 * recommendations. The similar and recommendation sources make a one-off session request whose
 * listener rebuilds compiledData with user items or a single empty item. The suggestion source
 * subscribes changeListener to a session data list and re-reads that list on each change. Loading
 * happens in onResume only when the session has changed, and onDestroy drops the data list
 * subscription.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitSuggestion;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;

public class QuickFollowActivity extends SessionWithAdActivity {

	private static final String EXTRA_SOURCE = "com.handmark.tweetcaster.source";
	private static final String EXTRA_SUGGESTION_NAME = "com.handmark.tweetcaster.name";
	private static final String EXTRA_SUGGESTION_SLUG = "com.handmark.tweetcaster.slug";
	private static final String EXTRA_SIMULAR_USER_ID = "com.handmark.tweetcaster.user_id";

	/**
	 * Source codes stored under EXTRA_SOURCE; these three are the only ones handled.
	 */
	private static final int SUGGESTION = 100, RECOMMENDATIONS = 200, SIMILAR = 300;

	private UsersAdapter adapter;
	private DataList dataList;
	private int source;

	private final OnChangeListener changeListener = new OnChangeListener() {
		@Override
		public void onChange(final boolean isAfterStreaming) {
			// Changes arriving while isResumedd is false are ignored; onResume replays one call to
			// catch up.
			if (isResumedd()) {
				adapter.setData(dataList != null ? dataList.fetch() : null);
			}
		}
	};

	/**
	 * Shared by the similar and recommendation sources: first a loading item, then the results.
	 */
	private final ArrayList<DataListItem> compiledData = new ArrayList<DataListItem>();
	private final OnReadyListener<ArrayList<TwitUser>> getUsersReadyListener = new OnReadyListener<ArrayList<TwitUser>>() {
		@Override
		public void onReady(final ArrayList<TwitUser> data, final TwitException exception) {
			// On an error, or after finishing, the list keeps what it already had, such as the
			// loading item.
			if (isFinishing() || exception != null) {
				return;
			}

			compiledData.clear();
			if (data != null && data.size() > 0) {
				for (TwitUser user : data) {
					compiledData.add(new DataListItem.User(user));
				}
			} else {
				// An empty or null result shows one empty item instead of a blank list.
				compiledData.add(new DataListItem.Empty());
			}

			adapter.setData(compiledData);
		}
	};

	public static Intent getSimularOpenIntent(final Context context, final long simularUserId) {
		return new Intent(context, QuickFollowActivity.class).putExtra(EXTRA_SOURCE, SIMILAR).putExtra(
				EXTRA_SIMULAR_USER_ID, simularUserId);
	}

	public static Intent getSuggestionOpenIntent(final Context context, final TwitSuggestion twitSuggestion) {
		// A recommended suggestion opens the recommendation source, which loads without reading
		// the slug.
		return new Intent(context, QuickFollowActivity.class).putExtra(EXTRA_SOURCE,
				twitSuggestion.isRecommended() ? RECOMMENDATIONS : SUGGESTION).putExtra(EXTRA_SUGGESTION_NAME,
				twitSuggestion.name).putExtra(EXTRA_SUGGESTION_SLUG, twitSuggestion.slug);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quick_follow_activity);

		// A missing source extra falls back to recommendations.
		source = getIntent().getIntExtra(EXTRA_SOURCE, RECOMMENDATIONS);

		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.setNavigationOnClickListener(new HomeOnClickListener());

		switch (source) {
		case SIMILAR:
			toolbar.setTitle(R.string.similar_users);
			break;
		case SUGGESTION:
			// Suggestion lists are titled with the category name passed in the intent.
			toolbar.setTitle(getIntent().getStringExtra(EXTRA_SUGGESTION_NAME));
			break;
		case RECOMMENDATIONS:
			toolbar.setTitle(R.string.item_suggestions);
			break;
		default:
			break;
		}

		adapter = new UsersAdapter(this, UsersAdapter.PHONE_QUICK_FOLLOW);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new UsersListViewItemClickListener());
	}

	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);

		// Reloads only on a session change with a current session, so a plain resume keeps the
		// loaded list.
		if (sessionChanged && Sessions.hasCurrent()) {
			switch (source) {
			case SIMILAR:
				compiledData.clear();
				compiledData.add(new DataListItem.RefreshLoading());
				adapter.setData(compiledData);
				// A missing user id extra is sent as 0.
				Sessions.getCurrent().getSimularUsers(getIntent().getLongExtra(EXTRA_SIMULAR_USER_ID, 0),
						getUsersReadyListener);
				break;
			case SUGGESTION:
				// The old list's listener is removed first so a replaced list no longer updates
				// the adapter.
				if (dataList != null) {
					dataList.removeOnChangeListener(changeListener);
				}
				dataList = Sessions.getCurrent().getSuggestedUsersDataList(getIntent().getStringExtra(
						EXTRA_SUGGESTION_SLUG));
				dataList.addOnChangeListener(changeListener);
				break;
			case RECOMMENDATIONS:
				compiledData.clear();
				compiledData.add(new DataListItem.RefreshLoading());
				adapter.setData(compiledData);
				Sessions.getCurrent().getRecommendedUsers(getUsersReadyListener);
			}
		}
		// Runs on every resume so a suggestion list picks up data that changed while paused.
		if (source == SUGGESTION) {
			changeListener.onChange(false);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataList != null) {
			// Unsubscribes so the session's data list stops calling back into a destroyed
			// activity.
			dataList.removeOnChangeListener(changeListener);
		}
	}
}
