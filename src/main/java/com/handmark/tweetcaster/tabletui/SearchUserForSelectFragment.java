/*
 * Searches users by a typed query on a tablet screen and lets the user pick one from the result
 * list. The search button stores the text as the query and asks for a data refresh; onUpdateData
 * rebuilds the session's user-search list when the query or session changed, and a change listener
 * feeds its items to the adapter. Tapping a user row stores that user and reports SELECTED to the
 * host activity, which can then read getSelectedUser.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;

public class SearchUserForSelectFragment extends SessionedFragment {
    /**
     * Action string sent to the activity's onResult when a user row is tapped.
     */
    public static final String SELECTED = "search_user_for_select_selected";
    private static final String ARG_SHOW_FOLLOW_BOTTONS = "com.handmark.tweetcaster.show_follow_buttons";
    private static final String ARG_SEARCH_QUERY = "com.handmark.tweetcaster.search_query";
    private UsersAdapter adapter;
    private DataList dataList;
    private String query = "";
    private TwitUser selectedUser;

    public static SearchUserForSelectFragment create(boolean showFollowButtons) {
        SearchUserForSelectFragment fragment = new SearchUserForSelectFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_FOLLOW_BOTTONS, showFollowButtons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument decides whether rows also show follow buttons; without it plain selection
        // rows are used.
        adapter = new UsersAdapter(getActivity(), getArguments().getBoolean(ARG_SHOW_FOLLOW_BOTTONS, false) ? UsersAdapter.TABLET_SELECT_AND_FOLLOW : UsersAdapter.TABLET_SELECT);
        adapter.setEmptyText(getString(R.string.no_results));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_search_users_for_select_fragment, container, false);

        final EditText editText = (EditText) result.findViewById(R.id.search_query);
        result.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new query differs from the one stored in the arguments, which is what makes
                // onUpdateData rebuild the list.
                query = editText.getText().toString();
                notifySessionOrDataChanged();

                // Hides the soft keyboard after the search starts.
                InputMethodManager imh = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imh.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataListItem item = adapter.getItem(position);
                // User rows become the selection; any other row type goes to the base click
                // handling.
                if (item instanceof DataListItem.User) {
                    selectedUser = ((DataListItem.User) item).user;
                    // The activity is told only if it implements OnResultListener; it reads the
                    // user back through getSelectedUser.
                    if (getActivity() instanceof OnResultListener) {
                        ((OnResultListener) getActivity()).onResult(SELECTED, true);
                    }
                } else {
                    super.onItemClick(parent, view, position, id);
                }
            }
        });

        listView.setAdapter(adapter);

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }


    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumed() && !isHidden()) {
                // Skipped while paused or hidden; with no data list the adapter gets null.
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };


    @Override
    public void onUpdateData(boolean sessionChanged) {
        // The arguments hold the query of the last built list; an empty string stands for none.
        String q = getArguments().containsKey(ARG_SEARCH_QUERY) ? getArguments().getString(ARG_SEARCH_QUERY) : "";
        if (sessionChanged || !query.equals(q)) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            if (Sessions.hasCurrent()) {
                // On a session change or a new query, the data list is rebuilt for the current
                // session.
                if (sessionChanged || !query.equals(q)) {
                    // Storing the query here means a later call with the same text keeps the
                    // existing list.
                    getArguments().putString(ARG_SEARCH_QUERY, query);
                    dataList = Sessions.getCurrent().getUsersSearchDataList(query);
                }
            } else {
                dataList = null;
            }

            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
        }

        // Renders on every call, even when nothing was rebuilt.
        changeListener.onChange(false);
    }

    /**
     * Null until a user row has been tapped; later taps replace it.
     */
    public TwitUser getSelectedUser() {
        return selectedUser;
    }
}
