/*
 * Lets the user pick one follower or friend of the current session and returns the user's screen
 * name and id in the result intent. The source comes from EXTRA_SOURCE, set through getOpenIntent.
 * When the session changes on resume, changeListener is moved to the matching users list. Each
 * list change and each filter keystroke refetches, filters with filterString and pushes the items
 * to UsersAdapter.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.UsersDataList;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.FilterHelper;

import java.util.ArrayList;

public class SelectUserActivity extends SessionedActivity {

	public static final String RESULT_USER_ID = "com.handmark.tweetcaster.user_id";
	public static final String RESULT_USER_NAME = "com.handmark.tweetcaster.user_name";

	/**
	 * Values for EXTRA_SOURCE; a missing extra counts as FOLLOWERS, and any value other than
	 * FOLLOWERS selects friends.
	 */
	public static final int FOLLOWERS = 100;
	public static final int FRIENDS = 200;

	private static final String EXTRA_SOURCE = "com.handmark.tweetcaster.source";

	public static Intent getOpenIntent(Context context, int source) {
		return new Intent(context, SelectUserActivity.class).putExtra(EXTRA_SOURCE, source);
	}

	private UsersDataList dataList;
	private UsersAdapter adapter;
	/**
	 * Starts empty and is replaced on every keystroke in the filter box.
	 */
	private String filterString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_user_activity);

		final EditText filterEditText = (EditText) findViewById(R.id.filter);
		filterEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterString = filterEditText.getText().toString();
				// Re-running the listener at once filters the list as the user types.
				changeListener.onChange(false);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});

		adapter = new UsersAdapter(this, UsersAdapter.PHONE_FULL);
		final ListView listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataListItem item = adapter.getItem(position);
				if (item instanceof DataListItem.User) {
					TwitUser user = ((DataListItem.User) item).user;
					final Intent intent = new Intent();
					intent.putExtra(RESULT_USER_NAME, user.screen_name);
					intent.putExtra(RESULT_USER_ID, user.id);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					super.onItemClick(parent, view, position, id);
				}
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);
		// The list is rebound only when sessionChanged is true; otherwise the existing binding is
		// kept.
		if (sessionChanged) {
			if (dataList != null) {
				dataList.removeOnChangeListener(changeListener);
			}
			// For example, an extra of FRIENDS (200) is not FOLLOWERS (100), so the friends list
			// is used.
			dataList = Sessions.hasCurrent() ? getIntent().getIntExtra(EXTRA_SOURCE, FOLLOWERS) == FOLLOWERS ? Sessions.getCurrent().followers
					: Sessions.getCurrent().friends
					: null;
			if (dataList != null) {
				dataList.addOnChangeListener(changeListener);
			}
		}
		// Refreshes on every resume, because changes during a pause were skipped by the isResumedd
		// check.
		changeListener.onChange(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataList != null) {
			dataList.removeOnChangeListener(changeListener);
		}
	}

	private final OnChangeListener changeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			if (isResumedd()) {
				final ArrayList<DataListItem> list = dataList != null ? dataList.fetch() : null;
				// The list from fetch, or null, goes through FilterHelper.filterUsers with the
				// current filter and is then given to the adapter.
				FilterHelper.filterUsers(list, filterString);
				adapter.setData(list);
			}
		}
	};
}
