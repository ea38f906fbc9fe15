/*
 * Turns a list of PinInfo entries into list rows, inflating the followers row layout and filling
 * one image and two text fields for each pin. The list is held by reference and can be swapped
 * with setData. The row image depends on the pin type: a user photo, or a fixed search or trend
 * icon. Once Destroy clears the activity, getView stops inflating and binding, and returns
 * convertView as it was passed.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetvision.PinInfo;

import java.util.ArrayList;

public class PinsAdapter extends BaseAdapter {
	private ArrayList<PinInfo> items;
	private Activity mActivity;
	public boolean autoLoad = true;
	public boolean show_checkbox = false;
	public boolean unchecked_default = false;

	public PinsAdapter(ArrayList<PinInfo> items, Activity activity) {
		this.items = items;
		this.mActivity = activity;
	}

	/*
	 * IDs behavior settings
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Only the reference is swapped. The list is not redrawn until notifyDataSetChanged is called
	 * on this adapter.
	 */
	public void setData(ArrayList<PinInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which is why hasStableIds reports false.
		return position;
	}

	protected static final String TAG = "Tweetcaster.PinsAdapter";

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (mActivity != null)
		{
			if (convertView == null)
			{
				int layout_id = R.layout.followers_item;
				convertView = mActivity.getLayoutInflater().inflate(layout_id,
						null);
			}

			PinInfo pin = items.get(position);
			ImageView imv = (ImageView) convertView.findViewById(R.id.item_image_profile);

			// pin types 0 and 3 show the user image, 1 is a search and 2 is a trend
			if (pin.type==0 || pin.type==3)
				Tweetcaster.displayUserImage(pin.icon, imv);
			
			// Types outside 0 to 3 set no image, so a reused row keeps whatever image it showed
			// last.
			if (pin.type==1)
			{
				imv.setImageResource(R.drawable.bookmark_search);
			}
			if (pin.type==2)
			{
				imv.setImageResource(R.drawable.bookmark_trend);
			}


			TextView tx = (TextView) convertView.findViewById(R.id.item_full_name);
			tx.setText(pin.name);

			TextView tx2 = (TextView) convertView.findViewById(R.id.item_screen_name);
			tx2.setText(pin.tagline);
		}

		return convertView;
	}

	public void Destroy()
	{
		// From here on getView returns convertView unbound, and that is null when no view was
		// passed in.
		mActivity = null;
	}
}
