/*
 * Shows one user's Twitter lists of a chosen kind in a ListView page. The constructor picks a
 * lists data list from the current session, based on the type code and on whether the user ID is
 * the signed-in user's. It registers a change listener on that list and fills a ListsAdapter from
 * its fetch result. Later data changes, and list edits made through the long-press options dialog,
 * call displayNewData, which refetches into the same adapter. onDestroy removes the listener that
 * the constructor registered.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.ListsDataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.Sessions;

public class ListOfListsPage extends BasePage {
    /**
     * Type codes for the constructor. Any value other than LISTS_MY or LISTS_I_FOLLOW falls
     * through to the memberships branch, the same as LISTS_FOLLOWING_ME.
     */
    public static final int LISTS_I_FOLLOW = 0;
    public static final int LISTS_MY = 1;
    public static final int LISTS_FOLLOWING_ME = 2;

    private final ListView listView;
    private final ListsAdapter adapter;
    private final ListsDataList dataList;
    private final OnChangeListener dataListListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Skips the refetch once the activity is gone or finishing, so a closing screen's
            // adapter is not updated.
            if ((getActivity() != null) && !getActivity().isFinishing()) {
                displayNewData();
            }
        }
    };

    public ListOfListsPage(Activity activity, long userID, int type) {
        super(activity, R.layout.lists_chooser_page);

        listView = (ListView) (getView().findViewById(R.id.listview));
        TextView emptyText = (TextView) (getView().findViewById(R.id.empty_text));
        emptyText.setText(R.string.no_lists_available);
        listView.setEmptyView(getView().findViewById(R.id.empty));

        // For the signed-in user the session's own list fields are used. For any other ID a
        // per-user data list is requested from the session.
        switch (type) {
            case LISTS_MY:
                if (Sessions.getCurrent().getUser().id == userID) {
                    dataList = Sessions.getCurrent().ownershipsLists;
                } else {
                    dataList = Sessions.getCurrent().getUserOwnershipsListsDataList(userID);
                }
                break;

            case LISTS_I_FOLLOW:
                if (Sessions.getCurrent().getUser().id == userID) {
                    dataList = Sessions.getCurrent().subscriptionsLists;
                } else {
                    dataList = Sessions.getCurrent().getUserSubscriptionsListsDataList(userID);
                }
                break;

            case LISTS_FOLLOWING_ME:
            default:
                if (Sessions.getCurrent().getUser().id == userID) {
                    dataList = Sessions.getCurrent().membershipsLists;
                } else {
                    dataList = Sessions.getCurrent().getUserMemberhipsListsDataList(userID);
                }

        }


        // The listener stays attached to a data list held by the session, so onDestroy must remove
        // it.
        dataList.addOnChangeListener(dataListListener);

        adapter = new ListsAdapter(getActivity(), ListsAdapter.ViewType.NORMAL);
        // Starts from what the data list already holds. Later content arrives through the
        // listener.
        adapter.setData(dataList.fetch());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ListsListViewItemClickListener());

        listView.setOnItemLongClickListener(new ListsListViewItemLongClickListener(activity) {
            @Override
            public void onListChanged() {
                displayNewData();
            }
        });

    }

    @Override
    public void jumpToTop() {
        listView.setSelection(0);
    }

    @Override
    public void displayNewData(boolean isAfterStreaming) {
        adapter.setData(dataList.fetch());
    }

    @Override
    protected void onDestroy() {
        dataList.removeOnChangeListener(dataListListener);
    }
}
