/*
 * Shows a side panel of action buttons, and the mode integer in the fragment arguments decides
 * which set appears. MODE_NEARBY, MODE_ACCOUNT and MODE_USER each show their own section, and any
 * other value shows the twitter section. A click sends the view's id to the host activity, which
 * must implement OnActionListener, and marks only that view as activated. The last clicked id is
 * kept in the arguments bundle, so onCreateView can replay it when the view is rebuilt. A long
 * click reaches the activity only for the view that is currently activated.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Sessions;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchResultLeftFragment extends Fragment {
	/**
	 * The listeners cast getActivity() to this interface, so a host that does not implement it
	 * fails with a ClassCastException on the first click.
	 */
	public interface OnActionListener {
		void onAction(int actionId);
		void onActionAgain(int actionId);
		boolean onActionLong(View view);
	}
	
	/**
	 * Arguments key for the id of the last clicked action view. onCreateView reads it with a
	 * default of -1, meaning no selection yet, while the public actionClick reads it with the
	 * default of 0.
	 */
	private static final String ARG_KEY_USER_CURRENT_POSITION = "current_position";
	
	public static final String ARG_KEY_MODE = "mode";
	public static final int MODE_NEARBY = 0;
	public static final int MODE_TWITTER = 1;
	public static final int MODE_ACCOUNT = 2;
	public static final int MODE_USER = 3;
	
	/**
	 * The action views for the current mode, rebuilt in onCreateView and cleared as a group before
	 * one view is activated.
	 */
	private ArrayList<View> actionsViews = new ArrayList<View>();

	private View.OnClickListener actionSwitchClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			actionClick(v.getId());
		}
	};
	
	private View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {		
		@Override
		public boolean onLongClick(View v) {
			// Short-circuits, so a view that is not activated returns false without calling the
			// activity and the long click goes unhandled.
			return v.isActivated() && ((OnActionListener)getActivity()).onActionLong(v);
		}
	};

	@Override
	public void onInflate(AttributeSet attrs, Bundle savedInstanceState) {
		// onCreateView and actionClick call getArguments() without a null check, so a fragment
		// inflated from a layout gets an empty bundle here.
		if (getArguments() == null)
			setArguments(new Bundle());
		super.onInflate(attrs, savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		// Same guarantee for the overload that receives the activity.
		if (getArguments() == null)
			setArguments(new Bundle());
		super.onInflate(activity, attrs, savedInstanceState);
	}

	private void deactivatedAllSelection(){
		for(View view : actionsViews)
			view.setActivated(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    final View thisView = inflater.inflate(R.layout.tablet_search_result_left_fragment, container, false);
	    
	    // A missing mode key falls back to MODE_TWITTER.
	    int mode = getArguments().getInt(ARG_KEY_MODE, MODE_TWITTER);
	    showSectionsByMode(mode, thisView);
	    actionsViews = getActionsViewsByMode(mode, thisView);
	    
	    for(View view : actionsViews){
	    	view.setOnClickListener(actionSwitchClickListener);
	    	view.setOnLongClickListener(actionLongClickListener);
	    }
	    
	    int position = getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION, -1);
	    // Replays the remembered selection through the private overload, so the activity gets
	    // onAction again but not onActionAgain.
	    if(position != -1)
	    	actionClick(position, thisView);
	    
	    return thisView;
	}

	/**
	 * Clicking id A twice gives onAction(A) the first time, then onActionAgain(A) followed by
	 * onAction(A). The id is stored either way, and the activity is notified only while a view
	 * exists.
	 */
	public void actionClick(int id){
		if(id == getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION))
			((OnActionListener)getActivity()).onActionAgain(id);
		// Stored even before a view exists, so onCreateView can apply the selection later.
		getArguments().putInt(ARG_KEY_USER_CURRENT_POSITION, id);
		if(getView() != null)
			actionClick(id, getView());
	}
	
	/**
	 * Clears every action view, then activates the view with this id under the given root. An id
	 * not found in that root only notifies the activity.
	 */
	private void actionClick(int id, View view){
		((OnActionListener)getActivity()).onAction(id);
	    deactivatedAllSelection();
	    final View viewForActivate = view.findViewById(id);
	    if(viewForActivate != null)
	    	viewForActivate.setActivated(true);
	}
	
	private void showSectionsByMode(int mode, View view){
		final View nearby = view.findViewById(R.id.nearby_section);
		final View twitter = view.findViewById(R.id.twitter_section);
		final View account = view.findViewById(R.id.account_section);
		final View user = view.findViewById(R.id.user_section);
		
	    // Hiding all four sections first leaves exactly one visible after the switch.
	    nearby.setVisibility(View.GONE);
	    twitter.setVisibility(View.GONE);
	    account.setVisibility(View.GONE);
	    user.setVisibility(View.GONE);
	    
	    switch(mode){
		    case MODE_NEARBY: nearby.setVisibility(View.VISIBLE); break;
		    case MODE_ACCOUNT: account.setVisibility(View.VISIBLE); break;
		    case MODE_USER: user.setVisibility(View.VISIBLE); break;
		    default:
		    	twitter.setVisibility(View.VISIBLE);
		    	// Without a current session the people action is hidden, yet getActionsViewsByMode
		    	// still returns it and it still gets listeners.
		    	if(!Sessions.hasCurrent())
		    		view.findViewById(R.id.action_twitter_people).setVisibility(View.GONE);
		    	break;
	    }	    	
	}
	
	/**
	 * Returns the clickable views for a mode, matching the section showSectionsByMode makes
	 * visible, including the same twitter default.
	 */
	private ArrayList<View> getActionsViewsByMode(int mode, View view){
		ArrayList<View> result = new ArrayList<View>();
		switch(mode){
			case MODE_NEARBY: 
				result.add(view.findViewById(R.id.action_nearby_nearby));
				break;
			case MODE_ACCOUNT: 
				result.add(view.findViewById(R.id.action_account_timeline));
				result.add(view.findViewById(R.id.action_account_mentions));
				result.add(view.findViewById(R.id.action_account_tweets));
				result.add(view.findViewById(R.id.action_account_messages));
				result.add(view.findViewById(R.id.action_account_favorites));
				break;
			case MODE_USER: 
				result.add(view.findViewById(R.id.action_user_tweets));
				result.add(view.findViewById(R.id.action_user_favorites));
				break;
			default:
		    	result.add(view.findViewById(R.id.action_twitter_tweets));
		    	result.add(view.findViewById(R.id.action_twitter_people));
		    	result.add(view.findViewById(R.id.action_twitter_nearby));
				break;
		}
		return result;
	}
}
