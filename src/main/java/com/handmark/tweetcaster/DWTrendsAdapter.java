/*
 * Backs a list of trend entries, turning each DWTrend into one of five row kinds: date and
 * location section headers, trend and top-tweets text rows, and a loading row. The row kind picks
 * the layout inflated for a new row and whether that row takes clicks. Every kind except loading
 * shows the text from getTrend(). Rows are appended one at a time with add or all dropped with
 * clear, and each of these refreshes the list at once.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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
		return getItemViewType(position) == TYPE_TREND || getItemViewType(position) == TYPE_TOP_TWEETS;
	}

	@Override
	public int getItemViewType(int position) {
		DWTrend item = getItem(position);
		// Any type other than TREND, LOCATION_INFO, TOP_TWEETS or LOADING falls through to
		// TYPE_DATE, so a DataType not listed here is drawn as a header.
		return item.getType() == DWTrend.DataType.TREND ? TYPE_TREND : item.getType() == DWTrend.DataType.LOCATION_INFO ? TYPE_LOCATION : item.getType() == DWTrend.DataType.TOP_TWEETS ? TYPE_TOP_TWEETS : item.getType() == DWTrend.DataType.LOADING ? TYPE_LOADING : TYPE_DATE;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ constants, because the list view expects every returned
		// type to lie between 0 and this count minus one.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has this position's layout, because the list only hands back
		// views of the type that getItemViewType reports.
		if (convertView == null) {
			convertView = inflateViewByType(getItemViewType(position));
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		DWTrend item = getItem(position);
		switch (item.getType()) {
		case TREND:
		case TOP_TWEETS:
			text.setText(item.getTrend());
			break;
		// The loading layout has no trend text to fill.
		case LOADING:
			break;
		default:
			text.setText(item.getTrend());
		}
		return convertView;
	}

	private View inflateViewByType(int type) {
		View view;
		switch (type) {
		case TYPE_DATE:
		case TYPE_LOCATION:
			// Inflated with no parent, so the root layout attributes of the XML are not applied to
			// the row.
			view = context.getLayoutInflater().inflate(R.layout.list_item_section_header, null);
			break;

		case TYPE_TOP_TWEETS:
		case TYPE_TREND:
		default:
			view = context.getLayoutInflater().inflate(R.layout.list_item_text_and_counter, null);
			break;
		case TYPE_LOADING:
			view = context.getLayoutInflater().inflate(R.layout.timelineitem_loading, null);
			break;
		}
		return view;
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
