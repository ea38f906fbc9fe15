/*
 * Adapter for rows of Twitter lists. The list type chosen in the constructor picks one row filler
 * (phone or tablet, plain, select or checkable), and all row views are built by that filler. The
 * check-state and hide-name methods cast the filler to the matching class, so they only fit
 * adapters built with a matching type.
 */
package com.handmark.tweetcaster;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listviewitemfillers.ListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.PhoneListCheckableDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.PhoneListDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletListCheckableDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletListDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletListSelectDataListItemFiller;

import java.util.ArrayList;

public class ListsAdapter extends BaseDataListItemsAdapter {
	
	/**
	 * Layout choices for the constructor; any value other than the four matched there,
	 * PHONE_NORMAL included, falls back to the phone plain filler.
	 */
	public static final int PHONE_NORMAL = 10;
	public static final int PHONE_CHECKABLE = 20;
	public static final int TABLET_NORMAL = 30;
	public static final int TABLET_SELECT = 40;
	public static final int TABLET_CHECKABLE = 50;

	/**
	 * Fixed at construction; every row view and checked-state call goes through this one filler.
	 */
	private final ListItemFiller<DataListItem.List> listFiller;

	public ListsAdapter(FragmentActivity context, int listType) {
		super(context);
		setEmptyText(context.getString(R.string.no_lists_available));
		if (listType == PHONE_CHECKABLE) {
			listFiller = new PhoneListCheckableDataListItemFiller(context);
		} else if (listType == TABLET_CHECKABLE) {
            listFiller = new TabletListCheckableDataListItemFiller(context);
        } else if (listType == TABLET_SELECT) {
			listFiller = new TabletListSelectDataListItemFiller(context);
		} else if (listType == TABLET_NORMAL) {
			listFiller = new TabletListDataListItemFiller(context);
		} else {
			listFiller = new PhoneListDataListItemFiller(context);
		}

	}

	public void setOnMarkedElementsChangedListener(
			MarkedElementsHelper.OnMarkedElementsChangedListener listener) {
		// Only the phone checkable filler reports marked-element changes; for any other filler the
		// listener is silently dropped.
		if (listFiller instanceof PhoneListCheckableDataListItemFiller) {
			((PhoneListCheckableDataListItemFiller) listFiller)
					.setOnMarkedElementsChangedListener(listener);
		}
	}
	
	public ArrayList<Long> getCheckedLists() {
        // A tablet checkable filler is asked directly; any other filler is cast to the phone
        // checkable one.
        return (listFiller instanceof TabletListCheckableDataListItemFiller) ? ((TabletListCheckableDataListItemFiller)listFiller).getCheckedLists() : ((PhoneListCheckableDataListItemFiller)listFiller).getCheckedLists();
    }
	
	public void setCheckedLists(ArrayList<Long> checkedIds) {
	    if (listFiller instanceof TabletListCheckableDataListItemFiller) ((TabletListCheckableDataListItemFiller)listFiller).setCheckedLists(checkedIds);
	    else ((PhoneListCheckableDataListItemFiller)listFiller).setCheckedLists(checkedIds);
	    // Redraws the visible rows so their check marks match the new ids.
	    notifyDataSetChanged();
    }
	
	/**
	 * Casts to the tablet plain filler, so it expects an adapter built with TABLET_NORMAL.
	 */
	public void setUserIdForIgnoreUserName(long id) {
         ((TabletListDataListItemFiller)listFiller).setUserIdForHideUserName(id);
    }

	@Override
	protected long getNormalItemId(int position) {
		// Uses the Twitter list id as the row id, so a row keeps its id when its position changes.
		return ((DataListItem.List) getItem(position)).list.id;
	}

	@Override
	protected int getNormalItemViewType(int position) {
		// Every list row reports the same view type, so any list row's view can be recycled for
		// another.
		return 3;
	}

	@Override
	protected int getNormalViewTypeCount() {
		return 1;
	}

	@Override
	protected View getNormalView(int position, View convertView, ViewGroup parent) {
		return listFiller.onAdapterGetView(convertView, parent,
				(DataListItem.List) getItem(position));
	}

	@Override
	protected boolean isNormalViewEnabled(int position) {
		return true;
	}
}
