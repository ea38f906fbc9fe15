/*
 * Shows a side menu of three action views for the stats screen, reports the chosen one to the host
 * activity through OnActionListener and marks it activated. The chosen view id is kept in the
 * fragment's arguments, so a view created later or re-created restores the same selection and
 * tells the activity again.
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

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyStatsLeftFragment extends Fragment {

	public static interface OnActionListener {
		void onAction(int actionId);
	}

	/**
	 * Holds a view id rather than an index, despite the key; -1 is read as no selection.
	 */
	private static final String ARG_KEY_USER_CURRENT_POSITION = "current_position";

	/**
	 * Replaced in onCreateView by the three action views; deactivatedAllSelection walks this list.
	 */
	private ArrayList<View> actionsViews = new ArrayList<View>();

	@Override
	public void onInflate(AttributeSet attrs, Bundle savedInstanceState) {
		// Both onInflate overloads make sure an arguments bundle exists, because onCreateView and
		// actionClick read and write the selection there without a null check.
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		super.onInflate(attrs, savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		// Same guard for the overload that also receives the activity.
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		super.onInflate(activity, attrs, savedInstanceState);
	}

	private void deactivatedAllSelection() {
		for (View view : actionsViews) {
			view.setActivated(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View thisView = inflater.inflate(
				R.layout.tablet_my_stats_left_fragment, container, false);

		actionsViews = getActionsViews(thisView);
		for (View view : actionsViews) {
			view.setOnClickListener(actionSwitchClickListener);
		}

		// Restores a selection stored earlier, which also notifies the activity again.
		int position = getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION, -1);

		if (position != -1) {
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
		// Saved first so the choice is kept even when no view exists yet; onCreateView applies it
		// later.
		getArguments().putInt(ARG_KEY_USER_CURRENT_POSITION, id);
		if (getView() != null) {
			actionClick(id, getView());
		}
	}

	/**
	 * The host activity must implement OnActionListener or the cast throws. All views are
	 * deactivated before the chosen one is activated, so at most one of the three shows as
	 * selected; an id not found in this view only clears the selection.
	 */
	private void actionClick(int id, View view) {
		((OnActionListener) getActivity()).onAction(id);

		deactivatedAllSelection();

		View viewForActivate = view.findViewById(id);
		if (viewForActivate != null) {
			viewForActivate.setActivated(true);
		}
	}

	private ArrayList<View> getActionsViews(View view) {
		ArrayList<View> result = new ArrayList<View>();

		result.add(view.findViewById(R.id.action_my_stats_in_timeline));
		result.add(view.findViewById(R.id.action_my_stats_my_tweets));
		result.add(view.findViewById(R.id.action_my_stats_others));

		return result;
	}
}
