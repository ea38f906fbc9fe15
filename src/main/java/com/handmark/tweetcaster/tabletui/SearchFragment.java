/*
 * Tablet search screen whose behavior lives in SearchUIHelper. create() stores the screen name and
 * avatar as arguments, and onCreate builds the helper from them. onCreateView tells the helper
 * which view ids to use and then hands it the inflated layout. The remaining methods forward
 * recents handling, user search, session updates and destruction to the helper.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SearchUIHelper;
import com.handmark.tweetcaster.SessionedFragment;

public class SearchFragment extends SessionedFragment {

    private static final String ARG_USER_AVATAR = "com.handmark.tweetcaster.user_avatar";
    private static final String ARG_USER_SCREENNAME = "com.handmark.tweetcaster.screenname";

    private SearchUIHelper searchHelper;

    public static SearchFragment create(String username, String useravatar) {
        SearchFragment f = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_SCREENNAME, username);
        args.putString(ARG_USER_AVATAR, useravatar);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper exists from onCreate on, so every forwarding method below expects onCreate to
        // have run.
        searchHelper = new SearchUIHelper(getActivity(),
                getArguments().getString(ARG_USER_AVATAR), getArguments().getString(ARG_USER_SCREENNAME));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_search_fragment, container, false);
        // The view ids are set before the helper's onCreate, which looks them up in the layout
        // passed to it.
        searchHelper.setSuggestionsListViewId(R.id.search_suggestons_list);
        searchHelper.setSavedListViewId(R.id.saved_list);
        searchHelper.setEditTextViewId(R.id.search_query);
        searchHelper.onCreate(result);
        return result;
    }

    public void startUserSearch(String username) {
        searchHelper.startUserSearch(username);
    }

    public boolean hasRecents() {
        return searchHelper.hasRecents();
    }

    public void clearRecents() {
        searchHelper.clearRecents();
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // Session and data updates are handled entirely by the helper.
        searchHelper.onUpdateData(sessionChanged);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is torn down after the fragment's own onDestroy has run.
        searchHelper.onDestroy();
    }
}
