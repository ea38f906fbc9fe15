/*
 * Shows a user's Twitter lists in a ListView, chosen by one of three type constants: lists the
 * user subscribes to, lists the user owns, or lists the user is a member of. The constructor picks
 * a ListsDataList, either from the current session's cached lists when the user is the signed-in
 * account or from a factory for other users, then binds its fetched data to a ListsAdapter.
 * Data-list change events and list edits from the options dialog both refresh the adapter. Tapping
 * a normal row opens that list's timeline, while tapping an error row asks the data list to load
 * again. onDestroy detaches the listener and adapter.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.TwitListOptionsDialogBuilder.OnListChangedListener;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.db.ListsDataList;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;

public class ListsChooserPage extends BasePage {

	/**
	 * Values for the constructor's type argument; any other value leaves dataList unset.
	 */
	public static final int LISTS_I_FOLLOW = 0;
	public static final int LISTS_MY = 1;
	public static final int LISTS_FOLLOWING_ME = 2;


	private ListsAdapter adapter;
	private ListsDataList dataList;
	/**
	 * Field initializers run after the super constructor returns and before the constructor body,
	 * so the page view already exists here.
	 */
	private ListView mListView = (ListView) getView().findViewById(R.id.listview);
	private TimelineAdapter timelineAdapter;

	public ListsChooserPage(final Activity activity, TwitUser user, int type) {
		super(activity, R.layout.lists_chooser_page, null, null);
		
		TextView emptyText = (TextView)getView().findViewById(R.id.empty_text);
		emptyText.setText(R.string.no_lists_available);
		
		mListView.setEmptyView(getView().findViewById(R.id.empty));
		// Stays 0 when no session is signed in, so isMe is true only if the user id parses to 0.
		long account_id = 0;
		if (Tweetcaster.kernel.getCurrentSession() != null){
			account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
		}
		// For example, with a session user id "42" and user.id "42", the session's own list
		// collections are used instead of building a DbTweetStorage-backed list.
		boolean isMe = (account_id == Long.parseLong(user.id));
		switch (type) {
		case LISTS_I_FOLLOW:
			if (isMe){
				dataList = Tweetcaster.kernel.getCurrentSession().lists.getSubscriptions();
			} else {
				dataList = ListsDataList.Factory.getUserListSubscriptions(Long.parseLong(user.id), user.screen_name, 
						new DbTweetStorage(Tweetcaster.kernel.db), Tweetcaster.kernel.getCurrentSession());
			}
			break;
		case LISTS_MY:
			if (isMe){
				dataList = Tweetcaster.kernel.getCurrentSession().lists.getLists();
			} else {
				dataList = ListsDataList.Factory.getUserLists(Long.parseLong(user.id), user.screen_name,
						new DbTweetStorage(Tweetcaster.kernel.db), Tweetcaster.kernel.getCurrentSession());
			}
			break;
		case LISTS_FOLLOWING_ME:
			if (isMe){
				dataList = Tweetcaster.kernel.getCurrentSession().lists.getMemberships();
			} else {
				dataList = ListsDataList.Factory.getUserListMemberships(Long.parseLong(user.id), user.screen_name,
						new DbTweetStorage(Tweetcaster.kernel.db), Tweetcaster.kernel.getCurrentSession());
			}
			break;
		}
		// The listener is registered before the first fetch so later changes reach displayNewData;
		// onDestroy removes it.
		dataList.addEventsListener(dataListCallback);
		adapter = new ListsAdapter(dataList.fetchData(), getActivity());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemLongClickListener(longClickListener);
	}

	private void openList(TwitList twitList) {
		if (twitList != null)
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(), ListsTimeline.class);
			intent.putExtra("com.handmark.tweetcaster.list_ids", new long[] { Long.parseLong(twitList.id) });
			getActivity().startActivity(intent);
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// An ERROR row stands for a failed load, so tapping it retries fetching instead of
			// opening a list.
			if (adapter.getItem(position).dataType == ItemStatus.ERROR)
			{
				dataList.fireLoadNextData(getActivity(), null);
			} 
			else if (adapter.getItem(position).dataType == ItemStatus.NORMAL)
			{
				openList(adapter.getItem(position).list);		
			}
		}
	};

	private OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			TwitList list = adapter.getItem(position).list;
			if (list == null) {
				// Rows with no list, such as status rows, get no options dialog, and returning
				// false leaves the long press unconsumed.
				return false;
			}
			TwitListOptionsDialogBuilder builder = new TwitListOptionsDialogBuilder(
					ListsChooserPage.this.getActivity(), list);

			builder.setOnListChangedListener(new OnListChangedListener() {

				@Override
				public void onListChanged() {
					displayNewData();
				}
			});

			builder.show();
			return true;
		}
	};

	private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {

		@Override
		public void onChange(final boolean isAfterStreaming) {
			// onChange may arrive off the UI thread, so the refresh is posted to it and skipped
			// once the activity is finishing.
			if (getActivity() != null && !getActivity().isFinishing())
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						displayNewData();
					}
				});
		}
	};

	@Override
	public void onUpdateFinish() {
	}

	@Override
	public void jumpToTop() {
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}

	@Override
	public void onDestroy() {
		if (timelineAdapter != null) {
			timelineAdapter.Destroy();
		}
		// Unregistering stops the data list from calling back into this page after it is gone.
		dataList.removeEventsListener(dataListCallback);
		mListView.setAdapter(null);
	}

	/**
	 * Reloads the whole list from dataList, whatever the streaming flag is.
	 */
	@Override
	public void displayNewData(boolean isAfterStreaming)
	{
		if (adapter != null)
		{
			adapter.setData(dataList.fetchData());
		}
	}
}
