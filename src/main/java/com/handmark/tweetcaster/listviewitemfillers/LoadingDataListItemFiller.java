package com.handmark.tweetcaster.listviewitemfillers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;

public class LoadingDataListItemFiller extends ListItemFiller<DataListItem.Loading> {

	public LoadingDataListItemFiller(Activity activity) {
		super(activity);
	}
	@Override
	protected View inflateIfNull(View convertView,ViewGroup parent) {
		return (convertView==null) ?
				getInflater().inflate(R.layout.timelineitem_loading,parent,false) :
				convertView;
	}
	@Override
	protected void bindDataToView(View convertView, DataListItem.Loading data) {
		// Every bind of this row asks the list to load its next page, including re-binds while
		// scrolling.
		data.getDataList().loadNext();
		TextView loadingText = ((TextView)convertView.findViewById(R.id.text0));
		loadingText.setText(R.string.label_loading_long);
		// With a description, the row reads the loading label, a space, then the description.
		if (data.getDescription()!=null)
			loadingText.setText(loadingText.getText()+" "+data.getDescription());
	}

}
