/*
 * List adapter that renders suggestion categories as single-text rows, with the layout fixed per
 * instance by one of four view-type constants passed to the constructor. The base adapter
 * delegates normal rows to the overridden hooks here, which give every row the same id scheme,
 * view type and enabled state. Only the tablet variant marks one row as activated, using the slug
 * set through setSelectedSlug.
 */
package com.handmark.tweetcaster;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitSuggestion;

public class SuggestionsAdapter extends BaseDataListItemsAdapter {
	public static final int PHONE = 10;
	public static final int TABLET = 20;
	public static final int TABLET_DASH = 30;
	public static final int TABLET_EXPLORE = 40;
	
	/**
	 * Final, so every row of one adapter uses the same layout, which keeps a recycled convertView
	 * compatible with the row being drawn.
	 */
	private final int viewType;
	private String selectedSlug = null;

	public SuggestionsAdapter(FragmentActivity activity, int viewType) {
		super(activity);
		
		this.viewType = viewType;
	}
	
	public void setSelectedSlug(String selectedSlug) {
		this.selectedSlug = selectedSlug;
		// Redraws visible rows so the activated highlight moves to the new slug.
		notifyDataSetChanged();
	}
	
	@Override
	protected long getNormalItemId(int position) {
		// Ids are plain positions, so they follow row order rather than the suggestion itself.
		return position;
	}

	@Override
	protected int getNormalItemViewType(int position) {
		// Every normal row reports the single type counted by getNormalViewTypeCount.
		return 3;
	}

	@Override
	protected int getNormalViewTypeCount() {
		return 1;
	}

	@Override
	protected boolean isNormalViewEnabled(int position) {
		return true;
	}

	@Override
	protected View getNormalView(int position, View convertView, ViewGroup parent) {
		DataListItem item = getItem(position);
		
		// Items other than suggestions, and any viewType outside the four constants, return
		// convertView exactly as passed in.
		if (item instanceof DataListItem.Suggestion) {
			TwitSuggestion suggestion = ((DataListItem.Suggestion)item).suggestion;
			
			switch (viewType) {
			case PHONE:
				if (convertView == null)
					convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_text_and_counter, parent, false);
				
				((TextView)convertView.findViewById(R.id.text)).setText(((DataListItem.Suggestion)item).suggestion.name);
				break;
				
			case TABLET:
				if (convertView == null)
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_left_menu_list_item, parent, false);
				
				((TextView)convertView.findViewById(R.id.text)).setText(suggestion.name);
				// equals returns false for a null selectedSlug, so no row is activated until a
				// slug is set.
				convertView.setActivated(suggestion.slug.equals(selectedSlug));
				break;
				
			case TABLET_DASH:
				if (convertView == null)
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_home_simple_list_item, parent, false);
				
				((TextView)convertView.findViewById(R.id.text)).setText(suggestion.name);
				break;
				
			case TABLET_EXPLORE:
				if (convertView == null)
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_list_item_text_and_counter, parent, false);
				
				((TextView)convertView.findViewById(R.id.text)).setText(suggestion.name);
				break;
			}
		}
		
		return convertView;
	}
}
