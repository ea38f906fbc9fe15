/*
 * Lists users with SuperData items marked normal, loading or error, and a layout for each kind.
 * setData copies the items into an owned list. A normal row shows the avatar, name and screen
 * name. A loading row makes its data list load more each time it is drawn, and an error row only
 * shows a fixed layout. Ids come from the numeric user id, with constant negative ids for
 * placeholder rows, and are declared stable.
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
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class SelectUsersAdapter1  extends BaseAdapter {

	private Activity activity;
	/**
	 * Owned by the adapter; setData clears and refills it, so the caller's list is never kept.
	 */
	private ArrayList<SuperData<TwitUser>> items = new ArrayList<SuperData<TwitUser>>();
	
	private static final int ITEM_TYPE_NORMAL = 0;
	private static final int ITEM_TYPE_LOADING = 1;
	private static final int ITEM_TYPE_ERROR = 2;
	
	private static final int ITEM_TYPES_COUNT = 3;
	
	/**
	 * Returned by getItemId for placeholder rows, which have no user id.
	 */
	public static final long ITEM_TYPE_LOADING_ID = -1;
	public static final long ITEM_TYPE_ERROR_ID = -2;
	
////////////////////////////////////////////////////////////////////////////////////
	
	public SelectUsersAdapter1(Activity activity) {
		this.activity = activity;
	}
	
////////////////////////////////////////////////////////////////////////////////////
	public void setData(ArrayList<SuperData<TwitUser>> items) {
		this.items.clear();
		if (items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}
	
////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPES_COUNT;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SuperData<TwitUser> getItem(int pos) {
		// No bounds check: an out-of-range position throws.
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		int type = getItemViewType(pos);
		long id;
		switch (type) {
		case ITEM_TYPE_LOADING:
			id = ITEM_TYPE_LOADING_ID;
			break;
		case ITEM_TYPE_ERROR:
			id = ITEM_TYPE_ERROR_ID;
			break;
		default:
			// The user id is parsed as a number; a non-numeric id throws NumberFormatException.
			id = Long.parseLong(getItem(pos).data.id);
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
		int type = -1;
		// Every type other than NORMAL and LOADING maps to the error layout.
		switch (getItem(pos).type) {
		case NORMAL:
			type = ITEM_TYPE_NORMAL;
			break;
		case LOADING:
			type = ITEM_TYPE_LOADING;
			break;
		default: // error
			type = ITEM_TYPE_ERROR;
			break;
		}

		return type;
	}
	
////////////////////////////////////////////////////////////////////////////////////

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		int type = getItemViewType(pos);
		if (view == null)
			view = inflateView(pos);
		if (type == ITEM_TYPE_NORMAL) {
			TwitUser user = items.get(pos).data;
			bindDataToView(view, user);
		} else if (type == ITEM_TYPE_LOADING) {
			// Called on every draw of the loading row, so each redraw triggers loadMore again.
			items.get(pos).dataList.loadMore(activity, null, true);
		}
		return view;
	}
	private View inflateView(int pos) {
		int type = getItemViewType(pos);
		int layout_id;
		switch (type) {
		case ITEM_TYPE_LOADING:
			layout_id = R.layout.twit_view3;
			break;
		case ITEM_TYPE_ERROR:
			layout_id = R.layout.twit_view4;
			break;
		default:
			// The default case covers normal rows.
			layout_id = R.layout.tablet_select_users_item_1;
			break;
		}
		return activity.getLayoutInflater().inflate(layout_id, null);
	}
	
	private void bindDataToView(View view, TwitUser data){
		ImageView image = (ImageView) view.findViewById(R.id.user_image);
		TextView full_name = (TextView) view.findViewById(R.id.user_full_name);
		TextView screen_name = (TextView) view.findViewById(R.id.user_screen_name);
		
		// A null name leaves the field blank instead of keeping a recycled row's old text.
		if(data.name != null){
			full_name.setText(data.name);
		} else {
			full_name.setText("");
		}
		screen_name.setText("@" + data.screen_name);
		
		Tweetcaster.displayUserImage(data.getMediumPhoto(), image);
	}
	

////////////////////////////////////////////////////////////////////////////////////
	
	public void Destroy(){
		activity = null;
	}
}
