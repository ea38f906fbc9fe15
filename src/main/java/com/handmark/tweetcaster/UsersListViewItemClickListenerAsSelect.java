/*
 * Lets a users list act as a picker. Tapping a user row returns RESULT_OK with that user's screen
 * name and id as extras, then finishes the activity. An error row asks its data list to load the
 * next page again, and other item types do nothing.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.datalists.DataListItem;

public class UsersListViewItemClickListenerAsSelect implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private final UsersAdapter adapter;

	public UsersListViewItemClickListenerAsSelect(Activity activity, UsersAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataListItem item = adapter.getItem(position);
		if (item instanceof DataListItem.User) {
			Intent i = new Intent();
			i.putExtra("com.handmark.tweetcaster.name", ((DataListItem.User)item).getUser().screen_name);
			i.putExtra("com.handmark.tweetcaster.id", ((DataListItem.User)item).getUser().id);
			activity.setResult(Activity.RESULT_OK, i);
			activity.finish();
		} else if (item instanceof DataListItem.Error) {
			((DataListItem.Error)item).getDataList().loadNext();
		}
	}
}
