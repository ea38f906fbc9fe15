/*
 * List adapter that renders MenuItemDetails rows for menu dialogs. setItems copies entries into
 * its own list and refreshes the list view. getView reuses or inflates a row and fills in its icon
 * and text.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class DialogMenuAdapter extends BaseAdapter {
	
	private final ArrayList<MenuItemDetails> items = new ArrayList<MenuItemDetails>();
	private final Context context;
	
	public DialogMenuAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Copies the entries instead of keeping the caller's list, so later changes to that list do
	 * not reach the adapter until setItems is called again.
	 */
	public void setItems(ArrayList<MenuItemDetails> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MenuItemDetails getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the id, so ids change whenever the item list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_menu_item, parent, false);
		}

		try {
			ImageView imv = (ImageView)convertView.findViewById(R.id.item_icon);
			// An icon of -1010 hides the icon view, 0 keeps the view visible but empty so the text
			// stays aligned, and any other value is used as a drawable resource. Visibility is set
			// on every call because a recycled row keeps the previous row's state.
			if (items.get(position).icon == -1010) {
				imv.setVisibility(View.GONE);
			} else {
				imv.setVisibility(View.VISIBLE);
				if (items.get(position).icon != 0) {
					imv.setImageResource(items.get(position).icon);
				} else {
					imv.setImageDrawable(null);
				}
			}

			TextView tx = (TextView)convertView.findViewById(R.id.item_text);
			// Literal text takes priority, and textId is looked up as a string resource only when
			// the text is null.
			if (items.get(position).text != null) {
				tx.setText(items.get(position).text);
			} else {
				tx.setText(context.getText(items.get(position).textId));
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			Helper.reportError(ex, null);
		}
		
		return convertView;
	}
}
