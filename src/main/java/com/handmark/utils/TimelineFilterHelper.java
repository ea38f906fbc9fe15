/*
 * Offers three timeline filters (all tweets, media, links) in a single-choice ListView and tracks
 * the selected one. The constructor builds the items with icons read from the current theme.
 * bindView attaches them, and the click listeners update selectedFilterId and call the registered
 * OnFilterChangedListener, which getFilter's ContentFilter result feeds. selectFilter changes the
 * selection from code.
 */
package com.handmark.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.tabletui.FilterAdapter;
import com.handmark.utils.FilterHelper.ContentFilter;

import java.util.ArrayList;

public class TimelineFilterHelper {
    private static final int FILTER_ALL = 0;
    private static final int FILTER_MEDIA = 1;
    private static final int FILTER_LINKS = 2;
	
    /**
     * Field initializers run before this body, so filterData already exists. The order of the
     * items defines the row positions.
     */
    public TimelineFilterHelper(final Context context) {
        super();
        Theme theme = context.getTheme();
        // Each attribute yields 0 when the theme does not define it. The TypedArray must be
        // recycled after reading.
        final TypedArray sulStyle = theme.obtainStyledAttributes(new int[]{R.attr.tablet_filter_menu_all, R.attr.tablet_filter_menu_photos, R.attr.tablet_filter_menu_links});
        int ridAllTweets = sulStyle.getResourceId(0, 0);
        int ridPhotos = sulStyle.getResourceId(1, 0);
        int ridLinks = sulStyle.getResourceId(2, 0);
        sulStyle.recycle();
    	filterData.add(new FilterItem(FILTER_ALL, "All Tweets", ridAllTweets));
        filterData.add(new FilterItem(FILTER_MEDIA, "Media", ridPhotos));
        filterData.add(new FilterItem(FILTER_LINKS, "Links", ridLinks));
    }
    
    
    /**
     * Row 0 is checked to match the initial FILTER_ALL selection.
     */
    public void bindView(final Activity activity, final ListView lvFilter){
    	lvFilter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	lvFilter.setAdapter(new FilterAdapter(activity, filterData));
    	lvFilter.setSelection(0);
    	lvFilter.setItemChecked(0, true);
        lvFilter.setOnItemClickListener(filterClickListener);
        lvFilter.setOnItemLongClickListener(longClicklistener);
    }
    
    public interface OnFilterChangedListener{
    	void onFilterChanged(ContentFilter newFilter);
    	void onContextMenu(View v);
    	void onCurrentSelected(ContentFilter currentFilter);
    }
    
    
    /**
     * A no-op default, so callbacks can be invoked before a listener is set.
     */
    private OnFilterChangedListener	listener = new OnFilterChangedListener() {
		public void onFilterChanged(ContentFilter newFilter) {}
		public void onCurrentSelected(ContentFilter currentFilter) {}
		public void onContextMenu(View v) {}
	};
	private AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> selector, View view, int position, long item) {
			FilterItem fItem = (FilterItem) selector.getAdapter().getItem(position);
			final int fItemId = fItem.getId();
			// Clicking the already selected filter reports onCurrentSelected instead of a change.
			if(fItemId == selectedFilterId) {
				listener.onCurrentSelected(getFilter());
			} else{
				selectedFilterId = fItemId;
		    	listener.onFilterChanged(getFilter());
			}
		}
    };
    
    private AdapterView.OnItemLongClickListener longClicklistener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The long click is consumed, and the context menu requested, only while the All
			// filter is active.
			if(selectedFilterId == FILTER_ALL) {
				if(listener != null) {
					listener.onContextMenu(view);
				}
				return true;
			}
			return false;
		}
		
	};
    
    
    private ArrayList<FilterItem> 		filterData = new ArrayList<FilterItem>();
    private int selectedFilterId;
    
    {
    	selectedFilterId = 0;
    }
    
    
	/**
	 * Any id outside the three constants falls back to ContentFilter.ALL.
	 */
	public ContentFilter getFilter() {
		ContentFilter contentFilter;
		switch (selectedFilterId) {
			case FILTER_MEDIA:	{ contentFilter = ContentFilter.MEDIA; break; }
			case FILTER_LINKS:	{ contentFilter = ContentFilter.LINKS; break; }
			case FILTER_ALL:	
			default: 			{ contentFilter = ContentFilter.ALL; break; }
		}
		
		return contentFilter;
	};
	
	public void setOnFilterChangedListener(OnFilterChangedListener listener){
		this.listener = listener; 
	}
	
	/**
	 * Returns the same list the adapter was given, not a copy.
	 */
	public ArrayList<FilterItem> getFilters(){
		return filterData;
	}

	public int getSelectedFilterId() {
		return selectedFilterId;
	}
	
	
	/**
	 * Notifies only on an actual change; the ListView's checked row is not updated here.
	 */
	public void selectFilter(int id){
		if (id != selectedFilterId){
			selectedFilterId = id;
			listener.onFilterChanged(getFilter());
		}
	}
	
}
