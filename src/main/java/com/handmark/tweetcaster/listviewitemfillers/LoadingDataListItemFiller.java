/*
 * Supplies the list row for a loading-more item, and binding that row is what asks the item's data
 * list to load its next part.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;

public class LoadingDataListItemFiller extends ListItemFiller<DataListItem.LoadNextLoading> {

	public LoadingDataListItemFiller(FragmentActivity activity) {
		super(activity);
	}
	@Override
	protected View inflateView(ViewGroup parent, DataListItem.LoadNextLoading data) {
		return getInflater().inflate(R.layout.timelineitem_loading,parent,false);
	}
	@Override
	protected void onBindDataToView(View convertView, DataListItem.LoadNextLoading data) {
		// Called on every bind of this row, so loadNext runs again each time the row is bound or
		// rebound.
		data.dataList.loadNext();
		TextView loadingText = ((TextView)convertView.findViewById(R.id.text0));
		loadingText.setText(R.string.label_loading_long);
		// With a description, the text becomes the loading label, then a space, then the
		// description.
		if (data.description!=null)
			loadingText.setText(loadingText.getText()+" "+data.description);
	}

}
