/*
 * Lists the kinds of search from resource arrays for the text typed so far. A tap sends that text
 * to the activity's OnSearchListener with the matching search type. The text may arrive before or
 * after the view exists: setText stores it, and displayList passes it to the adapter once the
 * adapter is built.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.R;

public class SearchChooserFragment extends Fragment {

    private SearchChooserAdapter adapter;

    private ListView lSearch;

    private String text;

    private SearchFragment.OnSearchListener lsSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View thisView = inflater.inflate(
                R.layout.tablet_search_chooser_fragment, null);
        lSearch = (ListView) thisView.findViewById(R.id.t_sc_f_listview);
        adapter = new SearchChooserAdapter(getActivity(), R.array.default_suggestions_search,
                R.array.default_suggestions_search_icons);
        lSearch.setAdapter(adapter);
        lSearch.setOnItemClickListener(listClickListener);

        displayList();

        return thisView;
    }

    public void setText(String text) {
        this.text = text;
        displayList();
    }

    /**
     * Skipped until both the text and the adapter exist; onCreateView calls it again so text set
     * earlier is still applied.
     */
    private void displayList() {
        if (text != null && adapter != null) {
            adapter.setText(text);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement OnSearchListener, which receives every
            // selection.
            lsSearch = (SearchFragment.OnSearchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSearchListener");
        }
    }

    /**
     * Click Listener for list.
     */
    private final AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Row 1 searches people and row 2 nearby, and any other row runs a tweet search, each
            // with the same text.
            switch (position) {
                case 1:
                    lsSearch.onSearch(SearchActivity.SEARCH_PEOPLE, text);
                    break;
                case 2:
                    lsSearch.onSearch(SearchActivity.SEARCH_NEARBY, text);
                    break;
                default:
                    lsSearch.onSearch(SearchActivity.SEARCH_TWEETS, text);
                    break;
            }

        }
    };
}
