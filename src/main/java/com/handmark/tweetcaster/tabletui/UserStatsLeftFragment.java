/*
 * Left-side action panel for the user statistics screen. Clicking an action view stores its id in
 * the arguments, tells the hosting activity through OnActionListener and marks only that view as
 * activated. Because the id lives in the arguments, onCreateView replays the selection whenever
 * the view is rebuilt.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.tweetcaster.R;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserStatsLeftFragment extends Fragment {
	
	  public interface OnActionListener {
	       void onAction(int actionId);
	    }
	  
	  private static final String ARG_KEY_USER_CURRENT_POSITION = "current_position"; 
	  
	  private ArrayList<View> actionsViews = new ArrayList<View>();
	  
	  @Override
	public void onInflate(AttributeSet attrs, Bundle savedInstanceState) {
		  // Fragments inflated from layout XML may have no arguments, and actionClick writes into
		  // them, so an empty bundle is supplied first.
		  if (null == getArguments()) {
			  setArguments(new Bundle());
		  }
		super.onInflate(attrs, savedInstanceState);
	}
	  
	  private void deactivatedAllSelection() {
		  for (View view : actionsViews) {
			  view.setActivated(false);
		  }
	  }
	
	  @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			    Bundle savedInstanceState) {
		  View thisView = inflater.inflate(R.layout.tablet_user_stats_left_fragment,
			        container, false);
		  
		  actionsViews = getActionsViews(thisView);
		  for(View view : actionsViews) {
			  view.setOnClickListener(actionSwitchClickListener);
		  }
		  
		  // -1 means no action has been chosen yet, so nothing is replayed.
		  int position = getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION, -1);
		  if (-1 != position) {
			  actionClick(position, thisView);
		  }
		  
		  return thisView;
	  }
	  
	  private View.OnClickListener actionSwitchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			actionClick(view.getId());
		}
	};
	
	public void actionClick(int id) {
		// Stored before the view check so a call made before the view exists is replayed by
		// onCreateView.
		getArguments().putInt(ARG_KEY_USER_CURRENT_POSITION, id);
		if (null != getView()) {
			actionClick(id, getView());
		}
	}
	
	/**
	 * The hosting activity must implement OnActionListener, or the cast throws ClassCastException.
	 */
	private void actionClick(int id, View view) {
		((OnActionListener)getActivity()).onAction(id);
		deactivatedAllSelection();
		// An id missing from this layout clears all selection and activates nothing.
		View viewForActivate= view.findViewById(id);
		if (null != viewForActivate) {
			viewForActivate.setActivated(true);
		}
	}
	  
	  private ArrayList<View> getActionsViews(View view) {
		  ArrayList<View> result = new ArrayList<View>();
		  // The tweets action is the only view in the list, so only it gets the click listener and
		  // activation handling.
		  result.add(view.findViewById(R.id.action_user_stats_tweets));
		  
		  return result;
	  }

}
