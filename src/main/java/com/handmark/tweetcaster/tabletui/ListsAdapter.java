/*
 * Adapter that draws DataListItem.List rows through one filler chosen at construction: the
 * select-style filler for SELECT and the regular list filler for any other type. Each row's id is
 * its Twitter list id, and a single view type is reported.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.tweetcaster.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listviewitemfillers.ListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletListDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletListSelectDataListItemFiller;
import com.handmark.twitapi.TwitList;

public class ListsAdapter extends BaseDataListItemsAdapter {

	private final ListItemFiller<DataListItem.List> listFiller;

	public ListsAdapter(Activity activity, ViewType viewType) {
		super(activity);
		if (viewType == ViewType.SELECT) {
			listFiller = new TabletListSelectDataListItemFiller(activity);
		} else {
			listFiller = new TabletListDataListItemFiller(activity);
		}
	}

	/**
	 * Casts the filler to TabletListDataListItemFiller, which is the filler created for any view
	 * type other than SELECT.
	 */
	public void setOnListActionsClickListener(OnListActionsClickListener listener) {
		((TabletListDataListItemFiller) listFiller).setOnListActionsClickListener(listener);
	}

	public void setUserIdForIgnoreUserName(long id) {
		((TabletListDataListItemFiller) listFiller).setUserIdForHideUserName(id);
	}

	@Override
	protected long getNormalItemId(int position) {
		// Rows take their id from the TwitList id.
		return ((DataListItem.List) getItem(position)).getList().id;
	}

	@Override
	protected int getNormalItemViewType(int position) {
		return 0;
	}

	@Override
	protected int getNormalViewTypeCount() {
		return 1;
	}

	@Override
	protected View getNormalView(int position, View convertView, ViewGroup parent) {
		// Every normal item must be a DataListItem.List, because of the cast.
		return listFiller.onAdapterGetView(convertView, parent, (DataListItem.List) getItem(position));
	}

	public interface OnListActionsClickListener {
		public void onClick(View view, TwitList list);
	}

	public enum ViewType {
		NORMAL, SELECT
	}
}
