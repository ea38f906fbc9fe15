/*
 * Screen for picking lists owned by or subscribed to by another user and subscribing the current
 * account to the checked ones. On each session change it resolves the user named in the intent,
 * swaps the change listener onto a new merged list of that user's lists, and clears the checks.
 * Data changes and list-action results both funnel into changeListener, which pushes the merged
 * contents into the checkable adapter, and the toolbar's subscribe item is enabled only while at
 * least one list is checked.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.tweetcaster.datalists.MergedDataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.ListsListViewItemClickListener;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;

import java.util.ArrayList;

public class SubscribeToUserListsActivity extends SessionWithAdActivity implements OnResultListener {
	private static final String EXTRA_USER_NAME = "com.handmark.tweetcaster.user_name";

	public static Intent getOpenIntent(Context context, String userName) {
		return new Intent(context, SubscribeToUserListsActivity.class).putExtra(EXTRA_USER_NAME, userName);
	}

	private ListsAdapter adapter;
	private Toolbar toolbar;
	private MergedDataList mergedUserLists;
	
	/**
	 * Pushes nothing while isResumedd() is false; onResume calls it directly to catch up on
	 * changes skipped in the meantime.
	 */
	private final OnChangeListener changeListener = new OnChangeListener() {

		@Override
		public void onChange(boolean isAfterStreaming) {
			if (isResumedd())
				adapter.setData(mergedUserLists != null ? mergedUserLists.fetch() : null);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subscribe_to_user_lists_activity);
		
		adapter = new ListsAdapter(this, ListsAdapter.PHONE_CHECKABLE);
		adapter.setOnMarkedElementsChangedListener(new MarkedElementsHelper.OnMarkedElementsChangedListener() {
			
			@Override
			public void onMarkedElementsChanged(int selectedGroups) {
				updateMenu(selectedGroups);
			}
			
		});
		
		toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.inflateMenu(R.menu.user_lists_activity);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Other menu items do nothing yet are still reported as handled by the return
				// below.
				if (item.getItemId() == R.id.menu_subscribe) {
					final ProgressDialog progressDialog = ProgressDialog.show(SubscribeToUserListsActivity.this, null, getString(R.string.title_processing_long));
					Sessions.getCurrent().subscribeToLists(adapter.getCheckedLists(), new ProgressDialogUpdater(progressDialog), new OnReadyListener<ArrayList<TwitList>>() {

						@Override
						public void onReady(ArrayList<TwitList> result, TwitException ex) {
							// When the activity is already finishing, the result is dropped
							// without touching the dialog.
							if (!isFinishing()) {
								progressDialog.dismiss();

								// A non-null result and a non-null exception are checked
								// separately, so both the toast with finish and the error dialog
								// can occur for one reply.
								if (result != null) {
									Toast.makeText(getApplicationContext(), R.string.subscribed_to_lists, Toast.LENGTH_SHORT).show();

									finish();
								}

								if (ex != null)
									AlertDialogFragment.showError(SubscribeToUserListsActivity.this, ex);
							}
						}

					});
				}

				return true;
			}
			
		});
		
		ListView listView = (ListView) findViewById(R.id.list);
		
		ListsListViewItemClickListener listViewItemClickListener = new ListsListViewItemClickListener(this);
		
		listView.setOnItemClickListener(listViewItemClickListener);
		listView.setOnItemLongClickListener(listViewItemClickListener);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume(boolean sessionChanged) {
		super.onResume(sessionChanged);
		
		if (sessionChanged) {
			TwitUser user = Sessions.getCurrent().getUserFromCache(getIntent().getStringExtra(EXTRA_USER_NAME));
			toolbar.setTitle(user.name);
			toolbar.setSubtitle("@" + user.screen_name);
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), toolbar);
			
			// The listener is detached from the previous merged list before the field is replaced,
			// so the old account's lists stop driving this adapter.
			if (mergedUserLists != null)
				mergedUserLists.removeOnChangeListener(changeListener);
			
			mergedUserLists = Sessions.hasCurrent() ? new MergedDataList(Sessions.getCurrent().getUserOwnershipsListsDataList(user.id), Sessions.getCurrent().getUserSubscriptionsListsDataList(user.id)) : null;
			
			if (mergedUserLists != null)
				mergedUserLists.addOnChangeListener(changeListener);
			
			// Checks from the previous account are cleared and the subscribe item disabled to
			// match the empty selection.
			adapter.setCheckedLists(null);
			updateMenu(0);
		}
		
		// reload lists older than 30 minutes
		if (mergedUserLists != null && mergedUserLists.getTimeIntervalFromLatestRefresh() > 1800000L)
			mergedUserLists.reload();
		
		// Refreshes the adapter on every resume, whether or not the session changed.
		changeListener.onChange(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mergedUserLists != null)
			mergedUserLists.removeOnChangeListener(changeListener);
	}

	@Override
	public void onResult(String tag, boolean isImportant, Object... data) {
		switch (tag) {
		// The local refresh happens for this tag only, but every result is still passed on to
		// ListActionsHelper afterwards.
		case "list_actions_helper_list_changed":
			changeListener.onChange(false);
			break;
		}
		
		ListActionsHelper.onResult(this, tag, isImportant, data);
	}
	
	private void updateMenu(int selectedGroups) {
		// A count of zero, as after a session change, disables subscribing.
		toolbar.getMenu().findItem(R.id.menu_subscribe).setEnabled(selectedGroups > 0);
	}
}
