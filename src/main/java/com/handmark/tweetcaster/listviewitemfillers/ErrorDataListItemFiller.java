/*
 * Supplies the list row for an error item by inflating a fixed error layout; binding sets nothing
 * because the row shows no item data.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;

public class ErrorDataListItemFiller extends ListItemFiller<DataListItem.Error> {

	public ErrorDataListItemFiller(FragmentActivity activity) {
		super(activity);
	}
	@Override
	protected View inflateView(ViewGroup parent, DataListItem.Error data) {
		return getInflater().inflate(R.layout.timelineitem_error,parent,false);
	}
	@Override
	protected void onBindDataToView(View convertView, DataListItem.Error data) {
	}

}
