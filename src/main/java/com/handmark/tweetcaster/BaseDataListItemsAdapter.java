/*
 * List adapter over DataListItem entries. Loading and Error placeholder items are drawn by shared
 * fillers, and every other item is handled by a subclass through the abstract getNormal methods.
 * getItemViewType is the switch point: getItemId and getView both call it and branch on the two
 * negative placeholder codes, so subclass methods are reached only for positions holding other
 * items. The adapter owns its list; setData copies into it and notifies observers.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listviewitemfillers.ErrorDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.LoadingDataListItemFiller;

import java.util.ArrayList;

public abstract class BaseDataListItemsAdapter extends BaseAdapter {

	/**
	 * Placeholder codes are negative so they cannot match a subclass type, which must be 0 or
	 * greater.
	 */
	protected static final int ITEM_TYPE_ERROR = -1001;
	/**
	 * Ids mirror the type codes: all Loading items share one id and all Error items share another.
	 */
	public static final  long ITEM_TYPE_ERROR_ID = -1001;
	
	protected static final int ITEM_TYPE_LOADING = -1000;
	public static final  long ITEM_TYPE_LOADING_ID = -1000;
	
	protected static final int ITEM_TYPES_COUNT = 2;

	private final Activity activity;
	private final ArrayList<DataListItem> data = new ArrayList<DataListItem>();
	private final LoadingDataListItemFiller loadingFiller;
	private final ErrorDataListItemFiller errorFiller;
	
	protected abstract View getNormalView(int position, View convertView, ViewGroup parent);

	protected abstract long getNormalItemId(int position);

	/**
	 * @return value greater or equals than 0!
	 */
	protected abstract int getNormalViewTypeCount();

	/**
	 * @param position
	 * @return value greater or equals than 0!
	 */
	protected abstract int getNormalItemViewType(int position);


	public BaseDataListItemsAdapter(Activity activity) {
		this.activity = activity;
		loadingFiller = new LoadingDataListItemFiller(activity);
		errorFiller = new ErrorDataListItemFiller(activity);
	}
	
	protected final Activity getActivity() {
		return activity;
	}
	
	/**
	 * Returns the live internal list; changes made through it reach the list view only after
	 * notifyDataSetChanged.
	 */
	protected final ArrayList<DataListItem> getData() {
		return data;
	}

	/**
	 * Entries are copied, so later changes to the caller's list do not affect the adapter; null
	 * leaves it empty.
	 */
	public final void setData(ArrayList<DataListItem> data) {
		this.data.clear();
		if (data != null) {
			this.data.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return data.size();
	}

	@Override
	public final DataListItem getItem(int position) {
		// Out-of-range positions give null, which getItemViewType passes to getNormalItemViewType
		// as an ordinary position.
		return position < data.size() && position >= 0 ? data.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		long result;
		switch (getItemViewType(position)) {
		case ITEM_TYPE_ERROR:
			result = ITEM_TYPE_ERROR_ID;
			break;
		case ITEM_TYPE_LOADING:
			result = ITEM_TYPE_LOADING_ID;
			break;
		default:
			result = getNormalItemId(position);
			break;
		}
		return result;
	}
	
	@Override
	public final boolean hasStableIds() {
		// Declaring stable ids means getNormalItemId must keep returning the same id for the same
		// item across data changes.
		return true;
	}
	
	@Override
	public final int getItemViewType(int position) {
		final DataListItem item = getItem(position);
		int result;
		if (item instanceof DataListItem.Loading) {
			result = ITEM_TYPE_LOADING;
		} else if (item instanceof DataListItem.Error) {
			result = ITEM_TYPE_ERROR;
		} else {
			result = getNormalItemViewType(position);
		}
		return result;
	}

	@Override
	public final int getViewTypeCount() {
		// Adds two types for the placeholders to the subclass count; for example, 3 normal types
		// give 5.
		return getNormalViewTypeCount() + ITEM_TYPES_COUNT;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View result;
		final int itemViewType = getItemViewType(position);
		if (itemViewType == ITEM_TYPE_LOADING) {
			// The cast matches the instanceof test in getItemViewType that produced this type
			// code.
			result = loadingFiller.onAdapterGetView(convertView, parent, (DataListItem.Loading) getItem(position));
		} else if (itemViewType == ITEM_TYPE_ERROR) {
			result = errorFiller.onAdapterGetView(convertView, parent, (DataListItem.Error) getItem(position));
		} else {
			result = getNormalView(position, convertView, parent);
		}
		return result;
	}

}
