/*
 * Declares what a timeline list offers callers: paging older items, refreshing, reloading and
 * filling gaps, each reporting through a DataListCallback, plus queries for count, name and type.
 */
package com.handmark.tweetcaster.db;

import android.app.Activity;

public interface DataListActions {
	public void loadMore(Activity context, BaseDataList.DataListCallback callback, boolean notify);
	public void refresh(Activity context, BaseDataList.DataListCallback callback);
	public void reload(Activity context, BaseDataList.DataListCallback callback);
	public void loadGap (long gap_id, Activity context, BaseDataList.DataListCallback callback);
	public int getCount();
	public int getLoadingCount();
	public String getName();
	public TimelineType getType();

}
