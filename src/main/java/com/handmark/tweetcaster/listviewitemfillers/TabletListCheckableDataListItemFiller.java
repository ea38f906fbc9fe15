/*
 * Fills tablet list rows that act as check boxes for choosing lists. The whole row is a
 * CheckedTextView whose checked state comes from a MarkedElementsHelper keyed by list id, with
 * every list starting unmarked. Clicking a row toggles it and records the mark, and binding
 * restores the mark for whichever list the recycled row now shows.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.handmark.tweetcaster.MarkedElementsHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitList;

import java.util.ArrayList;

public class TabletListCheckableDataListItemFiller extends ListItemFiller<DataListItem.List> {

	private final MarkedElementsHelper markedElementsHelper;
	
	public TabletListCheckableDataListItemFiller(FragmentActivity activity) {
		super(activity);
		markedElementsHelper = new MarkedElementsHelper(false);
	}
	
	protected View inflateView(ViewGroup parent, DataListItem.List data) {
		View convertView = getInflater().inflate(R.layout.tablet_membership_item, parent, false);
		
		// The listener casts the row itself to CheckedTextView, so the layout's root view must be
		// one.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckedTextView textView = (CheckedTextView)v;
				textView.toggle();
				markedElementsHelper.setMark((Long)v.getTag(), textView.isChecked());
			}
		});
		return convertView;
	};
	
	protected void onBindDataToView(View convertView, DataListItem.List data) {
		TwitList list = data.list;
		CheckedTextView checkedTextView = (CheckedTextView) convertView;
		checkedTextView.setText(list.full_name);
		// The list id stored here is the key the click listener reads back.
		checkedTextView.setTag(list.id);
		checkedTextView.setChecked(markedElementsHelper.isChecked(list.id));
	};
	
	public ArrayList<Long> getCheckedLists() {
		return markedElementsHelper.getMarkedIds();
	}

	public void setCheckedLists(ArrayList<Long> checkedIds) {
		markedElementsHelper.setMarks(checkedIds);
	}
}
