/*
 * Lists TwitList entries for selection, with ListData items marked normal, loading or error, each
 * kind using its own layout. setData copies the given items into an owned list, so changes to the
 * caller's list show only after the next setData call. A normal row shows the list owner's avatar,
 * the list name and the owner's screen name. A loading row asks its data list to fetch the next
 * page when drawn. Ids come from the numeric list id, with fixed negative ids for placeholder
 * rows, and are declared stable.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.db.ListsDataList.ListData;
import com.handmark.twitapi.TwitList;

import java.util.ArrayList;

public class ListSelectAdapter extends BaseAdapter {

	private final ArrayList<ListData> items = new ArrayList<ListData>();
	private Activity activity;
	
	public ListSelectAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(ArrayList<ListData> items) {
		this.items.clear();
		// A null argument leaves the adapter empty.
		if (items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public static final int ITEM_TYPE_LIST = 0;
	public static final int ITEM_TYPE_LOADING = 1;
	public static final int ITEM_TYPE_ERROR = 2;
	@Override
	public int getViewTypeCount() {
		// Must equal the number of ITEM_TYPE values, which the list view uses to keep separate
		// recycled views.
		return 3;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListData getItem(int pos) {
		// No bounds check: an out-of-range position throws.
		return items.get(pos);
	}

	/**
	 * Ids for placeholder rows, which have no list id to parse.
	 */
	public static final long ITEM_TYPE_LOADING_ID = -1;
	public static final long ITEM_TYPE_ERROR_ID = -2;
	@Override
	public long getItemId(int pos) {
		int type = getItemViewType(pos);
		long id;
		switch(type){
		case ITEM_TYPE_LOADING:
			id = ITEM_TYPE_LOADING_ID;
			break;
		case ITEM_TYPE_ERROR:
			id = ITEM_TYPE_ERROR_ID;
			break;
		default:
			// list.id is parsed as a number, so a non-numeric id throws NumberFormatException.
			id = Long.parseLong(getItem(pos).list.id);
			break;
		}
		return id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getItemViewType(int pos) {
		int type;
		switch(getItem(pos).dataType){
		case NORMAL:
			type = ITEM_TYPE_LIST;
			break;
		case LOADING:
			type = ITEM_TYPE_LOADING;
			break;
		case ERROR:
			type = ITEM_TYPE_ERROR;
			break;
		default:
			// For any other dataType, inflateView falls back to the list layout and getView binds
			// nothing.
			type = -1;
			break;
		}
		
		return type;
	}

	private View inflateView(int pos){
		int type = getItemViewType(pos);
		int layout_id;
		switch(type){
		case ITEM_TYPE_LIST:
			layout_id = R.layout.tablet_list_select_item;
			break;
		case ITEM_TYPE_LOADING:
			layout_id = R.layout.twit_view3;
			break;
		case ITEM_TYPE_ERROR:
			layout_id = R.layout.twit_view4;
			break;
		default:
			layout_id = R.layout.tablet_list_select_item;
			break;
		}
		return activity.getLayoutInflater().inflate(layout_id, null);
	}
	
	private void bindDataToView(View view, TwitList list){
		ImageView image = (ImageView) view.findViewById(R.id.list_image);
		TextView name = (TextView) view.findViewById(R.id.list_name);
		TextView user_name = (TextView) view.findViewById(R.id.list_user_name);
		
		Tweetcaster.displayUserImage(list.user.getMediumPhoto(), image);
		
		name.setText(list.name);
		user_name.setText("@" + list.user.screen_name);
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		if(view == null)
			view = inflateView(pos);
		
		int vt = getItemViewType(pos);
		
		if(vt == ITEM_TYPE_LIST){
			TwitList list = items.get(pos).list;
			bindDataToView(view, list);
		} else if(vt == ITEM_TYPE_LOADING){
			// Fires on every draw of the loading row, so each redraw asks for the next page again.
			items.get(pos).dataList.fireLoadNextData(activity, null);
		}
		return view;
	}
	
	public void Destroy(){
		activity = null;
	}
}
