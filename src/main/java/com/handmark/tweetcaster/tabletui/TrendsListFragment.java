/*
 * Shows a titled, single-choice list of DWTrend entries. Taps on a trend and on the location
 * button are passed to the host activity through OnAction. The title and data can be set before
 * the view exists: the public display methods store them and draw only once isViewCreated is set,
 * and onCreateView then draws whatever was stored. displayTrends also picks which entry to check
 * and returns that entry to the caller.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.data.DWTrend;

import java.util.ArrayList;

@TargetApi(11)
public class TrendsListFragment extends Fragment {

    public interface OnAction {
        void trendSelected(DWTrend trend);

        void openSelectLocationDialog();
    }

    private OnAction actionListener;

    private TextView titleView;
	private AbsListView trendsListView;
	private DWTrendsAdapter trendsAdapter;

	/**
	 * Set at the end of onCreateView. Until then titleView and the list are null, so the draw
	 * methods return early.
	 */
	private boolean isViewCreated = false;
	
	private String title = null;
	
	private ArrayList<DWTrend> trends;
	/**
	 * Index in trends of the checked entry, or -1 when no entry is chosen.
	 */
	private int selected;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
        	// The host activity must implement OnAction. If it does not, attaching fails with a
        	// ClassCastException naming the activity.
        	actionListener = (OnAction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + OnAction.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_trends_list_fragment, null);

        trendsListView = (AbsListView) result.findViewById(R.id.trends_list);

        trendsListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        trendsAdapter = new DWTrendsAdapter(getActivity());
        trendsListView.setAdapter(trendsAdapter);

        trendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionListener.trendSelected(trendsAdapter.getItem(position));
            }
        });
        
        titleView = (TextView) result.findViewById(R.id.title);
        
        result.findViewById(R.id.trends_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.openSelectLocationDialog();
			}
		});
        
        isViewCreated = true;
        
        displayData();

        return result;
    }
    
    private void displayData() {
    	displayTitle();
    	displayTrends();
    }
    
    public void displayTitle(String title) {
    	this.title = title;
    	displayTitle();
    }
    
    private void displayTitle() {
    	if (!isViewCreated) {
    		return;
    	}
    	// A null title clears the text.
    	if (title == null) {
        	titleView.setText("");
    	} else {
        	titleView.setText(title);
    	}
    }
    
    public DWTrend displayTrends(ArrayList<DWTrend> trends, DWTrend selectedTrend) {
    	DWTrend result = null;

    	this.trends = trends;
    	
    	selected = -1;
    	
    	// Only TREND-type entries can be selected, and the matching entry is found by comparing
    	// getTrend values.
    	if (selectedTrend != null) {
    		for (int i = 0; i < trends.size(); i++) {
    			DWTrend trend = trends.get(i);
    			
    			if (trend.getType() == DWTrend.DataType.TREND) {
        			if (trend.getTrend().equals(selectedTrend.getTrend())) {
        				selected = i;
        				break;
        			}
    			}
    		}
    	}
    	
    	// Falls back to the first TREND entry. For [non-trend, A, B] with selectedTrend B, the
    	// index is 2; for an unknown trend it is 1 (A). With no TREND entries it stays -1 and null
    	// is returned.
    	if (selected < 0) {
    		for (int i = 0; i < trends.size(); i++) {
    			if (trends.get(i).getType() == DWTrend.DataType.TREND) {
    				selected = i;
    				break;
    			}
    		}
    	}
    	
    	if (selected >= 0) {
    		result = trends.get(selected);
    	}
    	
    	displayTrends();

    	return result;
    }
    
    private void displayTrends() {
    	if (!isViewCreated) {
    		return;
    	}
    	
    	// The adapter is rebuilt from the stored list each time, and a null list leaves it empty.
    	trendsAdapter.clear();
    	
    	if (trends != null) {
        	for (DWTrend trend: trends) {
        		trendsAdapter.add(trend);
        	}
    	}
    	
    	trendsAdapter.notifyDataSetChanged();

    	// Checks the row that displayTrends picked.
    	trendsListView.setItemChecked(selected, true);
    }

}
