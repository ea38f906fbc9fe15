/*
 * Adapts a mixed list of DWTrend rows (dates, trends, location info, top tweets and a loading row)
 * for a ListView. Each item's DataType maps to one of five view type ids, so recycled row views
 * are reused only for rows of the same type. inflateViewByType chooses a layout for each id. Only
 * trend and top-tweets rows are clickable. Rows are appended with add and removed with clear, and
 * both refresh the list.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.data.DWTrend;

import java.util.ArrayList;

public class DWTrendsAdapter extends BaseAdapter {

	private static final int TYPE_DATE = 0;
	private static final int TYPE_TREND = 1;
	private static final int TYPE_LOCATION = 2;
	private static final int TYPE_TOP_TWEETS = 3;
	private static final int TYPE_LOADING = 4;
	
	private final Activity context;
	
	private final ArrayList<DWTrend> data = new ArrayList<DWTrend>();
	
	public DWTrendsAdapter(Activity context) {
		this.context = context;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Date, location and loading rows are shown as non-clickable rows.
		return getItemViewType(position) == TYPE_TREND || getItemViewType(position) == TYPE_TOP_TWEETS;
	}
	
	@Override
	public int getItemViewType(int position) {
		DWTrend item = getItem(position);
		// Any DataType not named here, including a date, falls back to TYPE_DATE.
		return item.getType() == DWTrend.DataType.TREND ? TYPE_TREND :
				item.getType() == DWTrend.DataType.LOCATION_INFO ? TYPE_LOCATION :
				item.getType() == DWTrend.DataType.TOP_TWEETS ? TYPE_TOP_TWEETS :
				item.getType() == DWTrend.DataType.LOADING ? TYPE_LOADING :  TYPE_DATE;
	}
	@Override
	public int getViewTypeCount() {
		// This must cover ids 0 through 4, since ListView requires every getItemViewType result to
		// be below this count.
		return 5;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DWTrend getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay attached to the same trend after
		// clear and add.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView always has the layout for this row's view type, so a new view is
		// inflated only when none is offered.
		if (convertView == null) {
			convertView = inflateViewByType(getItemViewType(position));
		}
		// Loading rows never use text, so their layout does not need a text1 view.
		TextView text = (TextView) convertView.findViewById(R.id.text1);
		DWTrend item = getItem(position);
		switch (item.getType()) {	
			case TREND:
				text.setText(item.getTrend());
				break;
			
			case LOADING:
				break;
			
			default:
				text.setText(item.getTrend());
		}
		
		return convertView;
	}
	
	private View inflateViewByType(int type) {
		View v = null;
		switch (type) {	
			case TYPE_DATE:
				v = LayoutInflater.from(context).inflate(R.layout.tablet_trends_list_item_date, null);
				break;
			
			case TYPE_LOCATION:
				v = LayoutInflater.from(context).inflate(R.layout.tablet_trends_list_item_location, null);
				break;
			case TYPE_LOADING:
				v = LayoutInflater.from(context).inflate(R.layout.tablet_lists_item_loading, null);
				break;
			default:
				// TYPE_TREND and TYPE_TOP_TWEETS share this layout.
				v = LayoutInflater.from(context).inflate(R.layout.tablet_trends_list_item, null);
				break;
		}
		return v;
	}
	
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
	
	public void add(DWTrend item) {
		data.add(item);
		notifyDataSetChanged();
	}

}
