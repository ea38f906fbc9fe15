/*
 * Shows a filterable list of users on a tablet screen and picks its data list from the current
 * session using a source code in the fragment arguments. The sources are list subscribers or
 * members, a user search, another user's friends or followers, or the account's own friends or
 * followers. onUpdateData swaps the bound list when the session changes, or when setListId or
 * setUserId moves the target away from the id stored in the arguments. The shared change listener
 * moves with the list. That listener fetches the list, applies the filter text and feeds the
 * adapter, but only while the fragment is resumed and not hidden. For members of a list that
 * TwitListHelper.isMy accepts, a delete menu action removes the user both remotely and from the
 * local list.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.UsersDataList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.TwitListHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class UsersFragment extends SessionedFragment implements FragmentFeatures.Refresh {

    /**
     * The list-id and user-id keys hold the id last bound by onUpdateData, not just the id the
     * fragment started with, because that method writes them back.
     */
    private static final String ARG_SOURCE = "com.handmark.tweetcaster.source";
    private static final String ARG_LIST_ID = "com.handmark.tweetcaster.list_id";
    private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";
    private static final String ARG_SEARCH_QUERY = "com.handmark.tweetcaster.search_query";

    /**
     * Stored under ARG_SOURCE and compared with ==, so a value outside these seven matches no
     * branch in onUpdateData.
     */
    public static final int SOURCE_LIST_SUBSCRIBERS = 1000;
    public static final int SOURCE_LIST_MEMBERS = 1100;
    public static final int SOURCE_SEARCH = 1200;
    public static final int SOURCE_USER_FRIENDS = 1300;
    public static final int SOURCE_USER_FOLLOWERS = 1400;
    public static final int SOURCE_FRIENDS = 1500;
    public static final int SOURCE_FOLLOWERS = 1600;

    public static UsersFragment create(int source) {
        UsersFragment fragment = new UsersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The query lives only in the arguments; onUpdateData reads it when it builds the search list,
     * and onCreateView hides the filter box for this source.
     */
    public static UsersFragment createSearch(String query) {
        UsersFragment fragment = UsersFragment.create(SOURCE_SEARCH);
        fragment.getArguments().putString(ARG_SEARCH_QUERY, query);
        return fragment;
    }

    private UsersAdapter adapter;
    private DataList dataList;
    /**
     * Zero means unset: a list or user source with a zero id binds no data list, so the adapter is
     * given null.
     */
    private long listId = 0;
    private long userId = 0;
    /**
     * Null until the filter box is first edited.
     */
    private String filterString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without these keys the fields stay 0 until setListId or setUserId supplies an id.
        if (getArguments().containsKey(ARG_LIST_ID)) {
            listId = getArguments().getLong(ARG_LIST_ID, 0);
        }
        if (getArguments().containsKey(ARG_USER_ID)) {
            userId = getArguments().getLong(ARG_USER_ID, 0);
        }

        // Built in onCreate rather than onCreateView, so the same adapter is attached to every
        // ListView this fragment inflates.
        adapter = new UsersAdapter(getActivity(), UsersAdapter.TABLET_FULL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_users_fragment, container, false);
        EditText editText = (EditText)result.findViewById(R.id.filter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                filterString = s.toString();
                // Filtering reruns the change listener, which refetches the current list and
                // filters it without reloading anything.
                changeListener.onChange(false);
            }
        });
        // The filter box is shown for every source except search.
        ViewHelper.setVisibleOrGone(editText, getArguments().getInt(ARG_SOURCE, 0) != SOURCE_SEARCH);
        ListView listView = (ListView)result.findViewById(R.id.list);
        listView.setOnItemClickListener(new UsersListViewItemClickListener());
        listView.setAdapter(adapter);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The data list comes from the session, so the listener is detached here to stop it
        // calling into a destroyed fragment.
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        int source = getArguments().getInt(ARG_SOURCE, 0);

        // Only list sources depend on listId and only user sources depend on userId; the other
        // sources ignore both ids.
        boolean isListUsers = (source == SOURCE_LIST_SUBSCRIBERS || source == SOURCE_LIST_MEMBERS);
        boolean isUserUsers = (source == SOURCE_USER_FOLLOWERS || source == SOURCE_USER_FRIENDS);

        // Example: source SOURCE_LIST_MEMBERS, stored list id 5, then setListId(7): 7 != 5 makes
        // dataSourceChanged true, the list is rebound, and 7 is written back.
        boolean dataSourceChanged = ((isListUsers && listId != getArguments().getLong(ARG_LIST_ID, 0))
                || (isUserUsers && userId != getArguments().getLong(ARG_USER_ID, 0)));
        if (sessionChanged || dataSourceChanged) {
            if (dataList != null) {
                // Detach from the old list before replacing it, so a stale list cannot keep
                // pushing data into this adapter.
                dataList.removeOnChangeListener(changeListener);
            }

            // A list or user source still at id 0 has nothing to load, so it binds no list, just
            // as when there is no session.
            boolean dataSourceIncorrect = ((isListUsers && (listId == 0)) || (isUserUsers && (userId == 0)));
            if (!Sessions.hasCurrent() || dataSourceIncorrect) {
                dataList = null;
            } else {
                if (isListUsers) {
                    // Writing the bound id back makes the next onUpdateData see no change, so the
                    // list is not rebuilt on every call.
                    getArguments().putLong(ARG_LIST_ID, listId);
                }
                if (isUserUsers) {
                    getArguments().putLong(ARG_USER_ID, userId);
                }

                if (source == SOURCE_LIST_SUBSCRIBERS) {
                    dataList = Sessions.getCurrent().getListSubscribersDataList(Sessions.getCurrent().getListFromCache(listId));
                } else if (source == SOURCE_LIST_MEMBERS) {
                    dataList = Sessions.getCurrent().getListMembersDataList(Sessions.getCurrent().getListFromCache(listId));
                } else if (source == SOURCE_SEARCH) {
                    dataList = Sessions.getCurrent().getUsersSearchDataList(getArguments().getString(ARG_SEARCH_QUERY));
                } else if (source == SOURCE_USER_FRIENDS) {
                    dataList = userId == Sessions.getCurrent().accountUserId ? Sessions.getCurrent().friends : Sessions.getCurrent().getUserFriendsDataList(userId);
                } else if (source == SOURCE_USER_FOLLOWERS) {
                    dataList = userId == Sessions.getCurrent().accountUserId ? Sessions.getCurrent().followers : Sessions.getCurrent().getUserFollowersDataList(userId);
                } else if (source == SOURCE_FRIENDS) {
                    dataList = Sessions.getCurrent().friends;
                } else if (source == SOURCE_FOLLOWERS) {
                    dataList = Sessions.getCurrent().followers;
                }

                // The delete action is offered only for members of a list that isMy accepts; the
                // else branch clears it so a handler from an earlier binding does not linger.
                if ((source == SOURCE_LIST_MEMBERS) && TwitListHelper.isMy(Sessions.getCurrent().getListFromCache(listId))) {
                    adapter.setOnUserActionsMenuItemClickListener(new UsersAdapter.OnActionsMenuItemClickListener() {
                        @Override
                        public void onActionsMenuItemClick(final TwitUser user, final int menuItemId) {
                            if (menuItemId == R.id.menu_delete) {
                                // Asks the session to remove the user from the list; when it
                                // answers, the hosting activity is told the list changed, but only
                                // if this fragment is still attached.
                                Sessions.getCurrent().deleteUserFromList(listId, user.id, new OnReadyListener<TwitList>() {
                                    @Override
                                    public void onReady(TwitList result, TwitException error) {
                                        if (isAdded() && (getActivity() instanceof OnResultListener)) {
                                            ((OnResultListener)getActivity()).onResult("list_actions_helper_list_changed", true);
                                        }
                                    }
                                });

                                // Removes the user from the local list at once, without waiting
                                // for the remote result, and only when the bound list is a
                                // UsersDataList.
                                if (dataList instanceof UsersDataList) {
                                    ((UsersDataList)dataList).delete(user);
                                }
                            }
                        }
                    });
                } else {
                    adapter.setOnUserActionsMenuItemClickListener(null);
                }
            }

            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
        }

        // Runs on every call, even when nothing was rebound, so a fragment that becomes visible or
        // resumed shows current data.
        changeListener.onChange(false);
    }

    /**
     * One instance is both added to and removed from data lists, so removal finds the same
     * listener that was registered.
     */
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Updates are skipped while the fragment is paused or hidden; the next onUpdateData
            // call fills the adapter again.
            if (isResumed() && !isHidden()) {
                ArrayList<DataListItem> list = (dataList != null) ? dataList.fetch() : null;
                FilterHelper.filterUsers(list, filterString);
                adapter.setData(list);
            }
        }
    };

    @Override
    public void refresh() {
        if (dataList != null) {
            // Does nothing when no list is bound; otherwise the display changes when the list next
            // calls changeListener.
            dataList.reload();
        }
    }

    /**
     * Changing only the field lets the next onUpdateData pass see that it differs from the stored
     * argument and rebind.
     */
    public void setListId(long listId) {
        this.listId = listId;
        notifySessionOrDataChanged();
    }

    public void setUserId(long userId) {
        this.userId = userId;
        notifySessionOrDataChanged();
    }
}
