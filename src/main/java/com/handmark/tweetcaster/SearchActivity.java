/*
 * A search screen that hands its views and query handling to a SearchUIHelper wired to the
 * layout's suggestion list, saved list, text field and info bar. The helper is seeded with a
 * screen name and avatar URL taken from the intent. updateMenu shows or hides the toolbar's clear
 * and clear-recent items from the helper's query and recents; it runs on create, on resume and on
 * a query-change result. When the helper asks for a user, the activity opens a follower, friend or
 * find-user screen for a result, and the returned name starts a user search.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;

public class SearchActivity extends SessionedActivity implements
		OnResultListener {

	/**
	 * Request codes that tell onActivityResult which extra key holds the chosen user. The
	 * select-user screen returns it under user_name, and the find-user screen returns it under
	 * screen_name.
	 */
	private final static int REQUEST_USER = 666;
	private final static int REQUEST_FIND_USER = 667;

	private static final String EXTRA_USER_SCREENNAME = "com.handmark.tweetcaster.user_screenname";
	private static final String EXTRA_USER_IMAGE = "com.handmark.tweetcaster.user_image";

	/**
	 * The user must be non-null, since screen_name is read from it directly.
	 */
	public static Intent getOpenIntent(Context context, TwitUser user) {
		return new Intent(context, SearchActivity.class).putExtra(
				EXTRA_USER_SCREENNAME, user.screen_name).putExtra(
				EXTRA_USER_IMAGE, UserHelper.getDensitiesAvatarUrl(user));
	}

	private SearchUIHelper searchHelper;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FlurryAgent.onEvent("SEARCH_OPEN");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.inflateMenu(R.menu.search_activity);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_clear) {
					searchHelper.clearQueryText();
				} else if (item.getItemId() == R.id.menu_clear_recent) {
					searchHelper.clearRecents();
				}
				// Returns true for every item, marking the click handled even when it matches
				// neither id.
				return true;
			}
		});
		// Both extras are null when the activity is started by an intent not built with
		// getOpenIntent, and those nulls are passed to the helper.
		String usersn = getIntent().getStringExtra(EXTRA_USER_SCREENNAME);
		String useri = getIntent().getStringExtra(EXTRA_USER_IMAGE);
		searchHelper = new SearchUIHelper(this, useri, usersn);
		searchHelper.setSuggestionsListViewId(R.id.suggestions_list);
		searchHelper.setSavedListViewId(R.id.saved_list);
		searchHelper.setEditTextViewId(R.id.search_text);
		searchHelper.setInfoBarViewId(R.id.information_bar);
		searchHelper.onCreate(getWindow().getDecorView());
		// updateMenu dereferences searchHelper, so it can only run after the helper has been built
		// and set up.
		updateMenu();

		// The flag defaults to true and is written as false before the dialog is shown. The
		// introduction dialog therefore appears at most once, even if the activity is recreated.
		if (AppPreferences.getBoolean("first_launch_smart_search", true)) {
			AppPreferences.putBoolean("first_launch_smart_search", false);
			AlertDialogFragment.show(this, R.string.search_party,
					R.string.smart_search_first_launch_dialog_message,
					R.string.party_on);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to an existing instance only empties the query text; the user
		// extras of the new intent are not read.
		searchHelper.clearQueryText();
	}

	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);
		this.searchHelper.onUpdateData(sessionChanged);
		updateMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		searchHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored, and request codes other than the two defined here fall
		// through with no effect.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_USER:
				searchHelper.startUserSearch(data
						.getStringExtra("com.handmark.tweetcaster.user_name"));
				break;
			case REQUEST_FIND_USER:
				searchHelper.startUserSearch(data
						.getStringExtra("com.handmark.tweetcaster.screen_name"));
				break;
			}
		}
	}

	@Override
	public void onResult(String tag, boolean success, Object... resultData) {
		// Tags other than these two are ignored. For search_select_user, resultData[0] must be an
		// Integer view id (followers, following or find). Follower and friend picks share
		// REQUEST_USER because both return the same extra key.
		switch (tag) {
		case "search_query_changed":
			updateMenu();
			break;
		case "search_select_user":
			switch ((Integer) resultData[0]) {
			case R.id.followers:
				startActivityForResult(
						SelectUserActivity
								.getOpenIntent(this, SelectUserActivity.FOLLOWERS),
						REQUEST_USER);
				break;
			case R.id.following:
				startActivityForResult(
						SelectUserActivity
								.getOpenIntent(this, SelectUserActivity.FRIENDS),
						REQUEST_USER);
				break;
			case R.id.find:
				startActivityForResult(
						SearchUsersActivity
								.getOpenIntent(this, SearchUsersActivity.FIND_USER),
						REQUEST_FIND_USER);
				break;
			}
		}
	}

	private void updateMenu() {
		// Clear is visible only for a non-empty query, for example hidden for "" and shown for
		// "a". Clear-recent is visible only when the helper reports recents.
		toolbar.getMenu().findItem(R.id.menu_clear)
				.setVisible(searchHelper.getQueryString().length() > 0);
		toolbar.getMenu().findItem(R.id.menu_clear_recent)
				.setVisible(searchHelper.hasRecents());
	}

}
