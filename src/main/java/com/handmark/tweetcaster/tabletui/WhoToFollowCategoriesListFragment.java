/*
 * Shows a single-choice list of suggestion categories and reports each tap to the host activity
 * through OnAction. Callers may call displayLoading or displayCategories before the view exists.
 * Both record state (isShowLoading, categories, selected) and touch views only once isViewCreated
 * is true, and onCreateView replays that state through displayData. Loading swaps in a wait
 * adapter; showing categories restores the category adapter, refills it and checks the selected
 * row.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.handmark.tweetcaster.R;
import com.handmark.twitapi.TwitSuggestion;
import com.handmark.utils.Helper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WhoToFollowCategoriesListFragment extends Fragment {

	private OnAction actionListener;
	private ArrayList<TwitSuggestion> categories;
	private int selected;

	private ArrayAdapter<TwitSuggestion> categoriesAdapter;
	private AbsListView categoriesListView;

	private boolean isViewCreated = false;
	private boolean isShowLoading = false;

	public interface OnAction {
		void categorySelected(TwitSuggestion category);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			actionListener = (OnAction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + OnAction.class.getName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.tablet_who_to_follow_categories_list_fragment, null);

		categoriesListView = (AbsListView) result.findViewById(R.id.categories_list);
		categoriesListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		categoriesAdapter = new ArrayAdapter<TwitSuggestion>(getActivity(), R.layout.tablet_trends_list_item, R.id.text1);
		categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				actionListener.categorySelected(categoriesAdapter.getItem(position));
			}
		});
		isViewCreated = true;
		displayData();

		return result;
	}

	private void displayData() {
		if (isShowLoading) {
			showLoading();
		} else {
			displayCategories();
		}
	}

	public void displayLoading() {
		isShowLoading = true;
		showLoading();
	}

	private void showLoading() {
		if (isViewCreated) {
			categoriesListView.setAdapter(Helper.getWaitAdapter(getActivity(),
					R.layout.tablet_trends_item_loading, R.id.text));
		}
	}

	/**
	 * Only a list of more than one category gets a selection and is redrawn. For zero or one
	 * category the list is stored and loading is cleared, but nothing is redrawn until the view is
	 * next created, and the method returns null. The last category that equals the given one wins,
	 * otherwise index 0. Example: [A, B, C] with B selects index 1 and returns B; an unknown
	 * category selects A.
	 */
	public TwitSuggestion displayCategories(ArrayList<TwitSuggestion> categories, TwitSuggestion category) {
		isShowLoading = false;
		this.categories = categories;
		if (categories.size() > 1) {
			int itemForChecked = 0;
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).equals(category)) {
					itemForChecked = i;
				}
			}
			selected = itemForChecked;
			displayCategories();
			return categories.get(itemForChecked);
		}
		return null;
	}

	private void displayCategories() {
		if (isViewCreated) {
			// Reattaches the category adapter only when loading has replaced it with the wait
			// adapter.
			if (categoriesListView.getAdapter() != categoriesAdapter) {
				categoriesListView.setAdapter(categoriesAdapter);
			}
			categoriesAdapter.clear();
			if (categories != null) {
				for (TwitSuggestion category : categories) {
					categoriesAdapter.add(category);
				}
			}
			categoriesAdapter.notifyDataSetChanged();
			// Checks the row at selected, which stays 0 until displayCategories picks a row.
			categoriesListView.setItemChecked(selected, true);
		}
	}
}
