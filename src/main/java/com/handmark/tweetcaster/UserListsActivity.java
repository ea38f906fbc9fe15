/*
 * Shows the lists of the user named in the intent extra and subscribes the current account to the
 * lists the user checks. The Subscribe menu item is enabled only while at least one list is
 * checked. subscribe sends a request for the first checked id. listSubscribeCallback then removes
 * that id and sends the next one, updating a cancellable progress dialog until the ids run out, a
 * request fails or the user cancels.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class UserListsActivity extends BaseActivity {
	public static final String EXTRA_USER_NAME = "user_name";

	private ListsPage listsPage;
	private ProgressDialog progressDialog;

	private int progress = 0;
	private boolean canceled = false;

	/**
	 * Ids handed over by the list adapter. During a subscribe run the first entry is the list
	 * being processed, and it is removed after each successful request.
	 */
	private ArrayList<Long> checkedIds;

	@Override
	protected void create1(Bundle savedInstanceState) {
		setContentView(R.layout.user_lists_activity);
	}

	@Override
	protected void create(Bundle savedInstanceState) {

		String screen_name = getIntent().getStringExtra(EXTRA_USER_NAME);
		long account_id = Sessions.getCurrent().getUser().id;

		TwitUser user = DbHelper.fetchUser(account_id, screen_name);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.setTitle(user.name);
		toolbar.setSubtitle("@" + user.screen_name);
		toolbar.inflateMenu(R.menu.user_lists_activity);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (menuItem.getItemId()==R.id.menu_subscribe) {
					UserListsActivity.this.subscribe();
				}
				return true;
			}
		});
		// Disabled at first because nothing is checked; subscribe reads checkedIds.get(0) and
		// needs at least one id.
		toolbar.getMenu().findItem(R.id.menu_subscribe).setEnabled(false);
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), toolbar);

		RelativeLayout content_placeholder = (RelativeLayout) findViewById(R.id.content_placeholder3);

		listsPage = new ListsPage(this, content_placeholder, user.id);
		listsPage.onCheckedChangedListener = new ListsAdapter.OnCheckedChangedListener() {
			@Override
			public void onCheckedChanged(ArrayList<Long> checkedIds) {
				UserListsActivity.this.checkedIds = checkedIds;
				toolbar.getMenu().findItem(R.id.menu_subscribe).setEnabled(checkedIds.size()>0);
			}
		};
		listsPage.displayData();
		listsPage.displayNewData();

	}

	@Override
	protected void onDestroy() {
		listsPage.onDestroy();
		super.onDestroy();
	}

	public void subscribe() {
		canceled = false;
		// Total number of lists for this run, kept as the denominator of the progress text.
		progress = checkedIds.size();

		// Cancelling the dialog only sets the flag. The request already sent still completes, and
		// the chain stops at its callback.
		progressDialog = ProgressDialog.show(this, "", getProgressInfo(1, progress), true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				canceled = true;
			}
		});
		Sessions.getCurrent().listSubscriberCreate(checkedIds.get(0), null, null, false, this, listSubscribeCallback);

	}

	/**
	 * Example: progress 2 and maxProgress 5 give the processing title, then "2", the separator
	 * string and "5".
	 */
	private String getProgressInfo(int progress, int maxProgress) {
		return getString(R.string.title_processing_long) + "   " + progress + " " + getString(R.string.of_separator) + " " + maxProgress;
	}

	private void changeMessageOnProgressDialog(final String message) {
		// The message change is posted to the UI thread, so this can be called from the subscribe
		// callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setMessage(message);
			}
		});
	}

	// Subscribes to the checked lists one after another
	private final Session.SessionCallback<TwitList> listSubscribeCallback = new Session.SessionCallback<TwitList>() {
		@Override
		public void ready(Session.SessionResult<TwitList> result) {
			if (!canceled && result.success) {
				if (checkedIds.size()>1) {

					checkedIds.remove(0);
					long listId = checkedIds.get(0);
					// Example: with 5 lists, after the first success 4 ids remain, so the text
					// shows 5 - 4 + 1 = 2 of 5.
					changeMessageOnProgressDialog(getProgressInfo(progress-checkedIds.size() + 1, progress));

					Sessions.getCurrent().listSubscriberCreate(listId, null, null, false, UserListsActivity.this, listSubscribeCallback);

				} else {
					Toast.makeText(getApplicationContext(), R.string.subscribed_to_lists, Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					finish();
				}
			} else {
				// On failure or cancel the dialog is closed, the remaining lists stay unsubscribed
				// and the activity stays open.
				progressDialog.dismiss();
			}
		}
	};

}
