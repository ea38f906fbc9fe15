/*
 * Shows the current session's direct-message threads in a pull-to-refresh list. onUpdateData
 * attaches a change listener to the session's messages data list, and each change repaints the
 * adapter while the fragment is resumed and visible. Tapping a thread opens its conversation, pull
 * release and refresh() reload the data list, and operation results go to the adapter.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.MessagesThreadsAdapter;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.PullToActionLayout;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.MessagesDataList;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;

public class MessagesFragment extends SessionedFragment implements FragmentFeatures.Refresh, OnResultListener
{

    private MessagesDataList dataList;
    private MessagesThreadsAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created in onCreate, so it exists before the view is built and before
        // onResult can be called.
        adapter = new MessagesThreadsAdapter(getActivity(), MessagesThreadsAdapter.TABLET);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_messages_fragment, container, false);

        // The layout's root view is itself the PullToActionLayout, so the inflated result is cast
        // directly.
        PullToActionLayout pullToActionLayout = (PullToActionLayout) result;
        pullToActionLayout.setActionController(new PullToActionLayout.ActionController() {
            @Override
            public void onActionRelease() {
                // Releasing the pull runs the same reload as the Refresh feature.
                refresh();
            }
            @Override
            public boolean isEnabled() {
                // Pull-to-refresh is offered only when the preference is on, a data list exists,
                // and its refresh state is HAS_DATA_TO_LOADING.
                return AppPreferences.isUsePullToRefresh() && dataList != null && dataList.getRefreshState() == DataList.HAS_DATA_TO_LOADING;
            }
            @Override
            public boolean isShowInfoMessage() {
                // The info message is shown while long polling is started.
                return LongPoll.isStarted();
            }
        });

        ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
                // A thread item opens MessagesThreadActivity for that thread's user; any other
                // item kind falls back to the base listener's handling.
                DataListItem item = adapter.getItem(pos);
                if(item instanceof DataListItem.MessagesThread) {
                    MessagesFragment.this.startActivity(MessagesThreadActivity.getOpenIntent(MessagesFragment.this.getActivity(),
                            ((DataListItem.MessagesThread) item).messagesThread.user));
                } else {
                    super.onItemClick(adapterView, view, pos, id);
                }
            }
        });
        listView.setAdapter(adapter);

        return result;
    }

    @Override
    public void onDestroy() {
        // Detaching the listener stops the session's shared messages list from calling into a
        // destroyed fragment.
        super.onDestroy();
        if(dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // The listener moves to the new session's list only on a session change; with no current
        // session, dataList becomes null and the adapter receives null data.
        if(sessionChanged) {
            if(dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
            dataList = Sessions.hasCurrent() ? Sessions.getCurrent().messages : null;
            if(dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }
        }
        // This direct call repaints the list at once instead of waiting for the next data change.
        changeListener.onChange(false);
    }

    @Override
    public void refresh() {
        if(dataList != null) {
            dataList.refresh();
        }
    }

    @Override
    public void onResult(String tag, boolean succeeded, Object... data) {
        adapter.onResult(tag, succeeded, data);
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(final boolean isAfterStreaming) {
            // Updates are skipped while the fragment is paused or hidden.
            if(isResumed() && !isHidden()) {
                adapter.setData(dataList != null ? dataList.fetch() : null);
            }
        }
    };

}
