/*
 * Handles taps in a users list. A user row opens ProfileActivity with that user's screen name as
 * an extra. An error row asks its data list to load the next page again, and other item types do
 * nothing.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.datalists.DataListItem;

public class UsersListViewItemClickListener implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private final UsersAdapter adapter;

	public UsersListViewItemClickListener(Activity activity, UsersAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataListItem item = adapter.getItem(position);
		if (item instanceof DataListItem.User) {
			Intent intent = new Intent();
			intent.setClass(activity, ProfileActivity.class);
			intent.putExtra("com.handmark.tweetcaster.screen_name", ((DataListItem.User)item).getUser().screen_name);
			activity.startActivity(intent);
		} else  if (item instanceof DataListItem.Error) {
			((DataListItem.Error)item).getDataList().loadNext();
		}
	}
}
