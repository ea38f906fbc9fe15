/*
 * Left-hand menu of explore actions. Six action views share one click listener and one long-click
 * listener; the clicked view is marked activated, and the host, which must implement
 * OnActionListener, gets the view id. The chosen id is kept in the fragment arguments under
 * ARG_KEY_USER_CURRENT_POSITION, so it outlives the view and onCreateView applies it again. The
 * onInflate overrides create those arguments when the fragment is declared in a layout. Clicking
 * the action that is already current calls onActionAgain before onAction.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.handmark.tweetcaster.R;

import java.util.ArrayList;

@TargetApi (11)
public class ExploreLeftFragment extends Fragment {

	private static final String ARG_KEY_USER_CURRENT_POSITION = "current_position";
	// getActionsViews fills this in onCreateView. It is used to clear the activated state of every
	// action before one is set.
	private ArrayList<View> actionsViews = new ArrayList<View>();

	private View.OnClickListener actionSwitchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			actionClick(v.getId());
			InputMethodManager imm = (InputMethodManager) ExploreLeftFragment.this.getActivity().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard from the clicked view's window after each switch.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	};


	private View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Only the activated action answers a long click. For the others the event is left
			// unconsumed.
			if (!v.isActivated()) {
				return false;
			}
			return ((OnActionListener) getActivity()).onActionLong(v);
		}
	};

	public void onInflate(AttributeSet attrs, Bundle savedInstanceState) {
		// Arguments can only be set before the fragment is attached. Creating them here means the
		// getArguments() calls below find a Bundle when the fragment comes from a layout.
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		super.onInflate(attrs, savedInstanceState);
	}

	// Same guard for the variant of onInflate that takes an Activity.
	@TargetApi (12)
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		super.onInflate(activity, attrs, savedInstanceState);
	}

	private void deactivatedAllSelection() {
		for (View v : actionsViews) {
			v.setActivated(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_explore_left_fragment, container, false);

		actionsViews = getActionsViews(thisView);
		// attach click listeners to the action views
		for (View v : actionsViews) {
			v.setOnClickListener(actionSwitchClickListener);
			v.setOnLongClickListener(actionLongClickListener);
		}
		// A value of -1 means nothing has been chosen yet. Otherwise the saved choice is applied
		// to the fresh view, which reports onAction to the host again.
		int position = getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION, -1);
		if (position != -1) {
			actionClick(position, thisView);
		}
		return thisView;
	}

	public void actionClick(int id) {
		// With no saved choice, getInt falls back to 0, so a first click counts as a repeat only
		// for id 0.
		if (id == getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION)) {
			((OnActionListener) getActivity()).onActionAgain(id);
		}
		getArguments().putInt(ARG_KEY_USER_CURRENT_POSITION, id);
		// Before onCreateView, or after the view is gone, only the argument is stored;
		// onCreateView applies it later.
		if (getView() != null) {
			actionClick(id, getView());
		}
	}

	private void actionClick(int id, View view) {
		((OnActionListener) getActivity()).onAction(id);
		deactivatedAllSelection();
		// An id with no matching view in this layout still reaches onAction, but every action is
		// left deactivated.
		View viewForActivate = view.findViewById(id);
		if (viewForActivate != null) {
			viewForActivate.setActivated(true);
		}

	}

	// This list decides which views take part in selection and get the listeners. A new action
	// must have its id added here.
	private ArrayList<View> getActionsViews(View view) {
		ArrayList<View> result = new ArrayList<View>();
		result.add(view.findViewById(R.id.action_explore_search));
		result.add(view.findViewById(R.id.action_explore_trends));
		result.add(view.findViewById(R.id.action_explore_who_to_follow));
		result.add(view.findViewById(R.id.action_explore_nearby));
		result.add(view.findViewById(R.id.action_explore_top_tweets));
		result.add(view.findViewById(R.id.action_explore_bookmarks));

		return result;
	}

	// The host activity implements this. Each call casts getActivity() with no check.
	public interface OnActionListener {
		public void onAction(int viewId);

		/**
		 * When click on active item
		 */
		public void onActionAgain(int viewId);

		public boolean onActionLong(View view);
	}

}
