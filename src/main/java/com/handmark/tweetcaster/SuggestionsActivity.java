/*
 * Shows the current account's follow-suggestion categories, with one fixed recommended entry
 * prepended to the fetched list. On a session change the change listener is moved to the new
 * account's suggestions list, which is refreshed when stale, and every resume pushes the current
 * data into the adapter. Tapping a suggestion opens the quick-follow screen, and a bottom button
 * to go to the timeline appears only when the intent asked for it.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitSuggestion;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class SuggestionsActivity extends SessionWithAdActivity {
	private static final String EXTRA_SHOW_BUTTON = "com.handmark.tweetcaster.show_button";

	public static Intent getOpenWithButtonIntent(Context context) {
		return new Intent(context, SuggestionsActivity.class).putExtra(EXTRA_SHOW_BUTTON, true);
	}
	
	private SuggestionsAdapter adapter;
	private DataListItem recommendedSuggestionItem;
	private DataList dataList;
	/**
	 * Only while isResumedd() holds does this push data; a null list from a missing session passes
	 * null to the adapter without the recommended entry.
	 */
	private OnChangeListener changeListener = new OnChangeListener() {

		@Override
		public void onChange(boolean isAfterStreaming) {
			if (isResumedd()) {
				ArrayList<DataListItem> result = dataList != null ? dataList.fetchWithoutEmptyItem() : null;

				if (result != null)
					result.add(0, recommendedSuggestionItem);

				adapter.setData(result);
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FlurryAgent.onEvent("WHO_TO_FOLLOW_OPEN");
		
		setContentView(R.layout.suggestions_activity);
		
		adapter = new SuggestionsAdapter(this, SuggestionsAdapter.PHONE);
		
		// Built once per activity, so the same item object is re-inserted into each fetched
		// result.
		recommendedSuggestionItem = new DataListItem.Suggestion(TwitSuggestion.createRecommendedSuggestion(getString(R.string.item_suggestions)));
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.header_toolbar);
		toolbar.setNavigationOnClickListener(new HomeOnClickListener());
		
		ListView listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new BaseDataListItemsClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataListItem item = adapter.getItem(position);
				
				// Suggestion rows, including the prepended recommended one, open quick follow; any
				// other item type falls back to the shared base click handling.
				if (item instanceof DataListItem.Suggestion) {
					startActivity(QuickFollowActivity.getSuggestionOpenIntent(SuggestionsActivity.this, ((DataListItem.Suggestion)item).suggestion));
				}
				else {
					super.onItemClick(parent, view, position, id);
				}
			}
			
		});
		
		findViewById(R.id.go_to_timeline).setOnClickListener(new HomeOnClickListener());
		
		// The extra defaults to false, so only intents from getOpenWithButtonIntent show the
		// timeline buttons.
		ViewHelper.setVisibleOrGone(findViewById(R.id.buttons_timeline), getIntent().getBooleanExtra(EXTRA_SHOW_BUTTON, false));
	}

	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);

		if (sessionChanged) {
			if (dataList != null)
				dataList.removeOnChangeListener(changeListener);
			
			dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getSuggestionsDataList() : null;
			
			if (dataList != null)
				dataList.addOnChangeListener(changeListener);
			
			// refresh suggestions older than one day
			if (dataList != null && dataList.getTimeIntervalFromLatestRefresh() > 86400000L)
				dataList.refresh();
		}

		changeListener.onChange(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (dataList != null)
			dataList.removeOnChangeListener(changeListener);
	}
}
