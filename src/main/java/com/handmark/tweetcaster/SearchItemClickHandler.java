/*
 * Handles taps on search result rows: a normal tweet opens the timeline action menu for it, and an
 * error row asks its own data list to load again.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.twitapi.TwitStatus;

public class SearchItemClickHandler implements AdapterView.OnItemClickListener {

	private TimelineClickHelper clickHelper;
	private Activity activity;

	public SearchItemClickHandler(Activity activity) {
		this.clickHelper = new TimelineClickHelper(activity);
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SearchAdapter adapter = (SearchAdapter) parent.getAdapter();
		SuperData<TwitStatus> superItem = adapter.getItem(position);

		if (superItem.type == ItemStatus.NORMAL) {
			clickHelper.displayMenu(superItem.data);
		} else if (superItem.type == ItemStatus.ERROR) {
			superItem.dataList.loadMore(activity, null, true);
		}

	}

}
