package com.handmark.tweetcaster.listviewitemfillers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;

/**
 * Filler for the error row. The layout is static, so nothing is bound.
 */
public class ErrorDataListItemFiller extends ListItemFiller<DataListItem.Error> {

	public ErrorDataListItemFiller(Activity activity) {
		super(activity);
	}
	@Override
	protected View inflateIfNull(View convertView,ViewGroup parent) {
		// Reuses a recycled row and inflates only when none is given.
		return (convertView==null) ?
				getInflater().inflate(R.layout.timelineitem_error,parent,false) :
				convertView;
	}
	@Override
	protected void bindDataToView(View convertView, DataListItem.Error data) {
	}

}
