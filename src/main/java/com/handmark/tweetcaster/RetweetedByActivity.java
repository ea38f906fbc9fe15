/*
 * Shows a toolbar titled with a pluralised retweet count and a list of the users whose screen
 * names arrive in the launching intent. onCreate builds the toolbar, adapter and list once.
 * onResume refills the users field from the current session's cache only when the session has
 * changed, and on every resume rebuilds the adapter's items from that field.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;

import java.util.ArrayList;

public class RetweetedByActivity extends SessionedActivity {

	private static final String EXTRA_RETWEETS_COUNT = "com.handmark.tweetcaster.retweets_count";
	private static final String EXTRA_USERS_SCREEN_NAMES = "com.handmark.tweetcaster.users_screen_names";

	public static Intent getOpenIntent(Context context, int retweetsCount, ArrayList<String> usersScreenNames) {
		return new Intent(context, RetweetedByActivity.class).putExtra(EXTRA_RETWEETS_COUNT, retweetsCount)
				.putExtra(EXTRA_USERS_SCREEN_NAMES, usersScreenNames);
	}

	/**
	 * Users resolved from the cache. They are kept across resumes, so a resume with an unchanged
	 * session reuses them without another cache lookup.
	 */
	private final ArrayList<TwitUser> users = new ArrayList<TwitUser>();
	private UsersAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retweeted_by_activity);
		Intent Intent = getIntent();

		// The count defaults to 0 when the extra is missing. getQuantityString picks the plural
		// form from the raw count, while the formatted number fills in the text.
		int retweetsCount = Intent.getIntExtra(RetweetedByActivity.EXTRA_RETWEETS_COUNT, 0);
		String title = getResources().getQuantityString(R.plurals.number_of_retweets, retweetsCount,
				Helper.getFormattedNumber(retweetsCount));
		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.setNavigationOnClickListener(new HomeOnClickListener());
		toolbar.setTitle(title);
		adapter = new UsersAdapter(this, UsersAdapter.PHONE_FULL);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new UsersListViewItemClickListener());
	}

	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);

		// load content
		if (sessionChanged) {
			// Cleared first so that, when there is no current session, the list ends up empty
			// instead of still showing users resolved under the previous session.
			users.clear();
			if (Sessions.hasCurrent()) {
				users.addAll(Sessions.getCurrent().getUsersFromCacheByScreenNames(
						getIntent().getStringArrayListExtra(EXTRA_USERS_SCREEN_NAMES), false));
			}
		}
		// Runs on every resume, wrapping each user in a DataListItem.User in list order, so the
		// adapter always reflects the users field.
		ArrayList<DataListItem> items = new ArrayList<DataListItem>(users.size());
		for (TwitUser user : users) {
			items.add(new DataListItem.User(user));
		}
		adapter.setData(items);
	}

}
