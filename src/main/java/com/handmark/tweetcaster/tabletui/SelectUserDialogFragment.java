/*
 * A dialog that lists either the current account's followers or the accounts it follows, narrowed
 * by a text filter, and returns the tapped user to the host activity. The mode argument picks the
 * session's followers or friends list in onUpdateData, which also moves changeListener from the
 * old list to the new one. Each change to that list or to the filter text runs changeListener,
 * which fetches the items, applies the user filter and hands the list to the adapter.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.FilterHelper;

import java.util.ArrayList;

public class SelectUserDialogFragment extends SessionedDialogFragment {

    /**
     * Values for the mode argument; any value other than FOLLOWERS selects the friends list.
     */
    public static final int FOLLOWERS = 0;
    public static final int FOLLOWING = 1;

    private static final String ARG_MODE = "com.handmark.tweetcaster.mode";

    private static final String ARG_TAG = "com.handmark.tweetcaster.tag";

    private DataList dataList;

    public static void show(FragmentActivity activity, String tag, int from) {
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        args.putInt(ARG_MODE, from);
        SelectUserDialogFragment fragment = new SelectUserDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "selectUserDialog");
    }

    private UsersAdapter adapter;

    /**
     * Current text of the filter field, replaced on each edit and applied on every repaint.
     */
    private String filterString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new UsersAdapter(getActivity(), UsersAdapter.TABLET_SHORT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the dialog opens, even though the layout has a text
        // field.
        getDialog().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        View result = inflater.inflate(R.layout.tablet_select_user, container, false);

        EditText filterEditText = (EditText) result.findViewById(R.id.filter);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is stored before the repaint because changeListener reads filterString
                // rather than the editable.
                filterString = s.toString();
                changeListener.onChange(false);
            }
        });

        ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataListItem item = adapter.getItem(position);
                // Only a user row with a host that implements OnResultListener returns a result
                // and closes the dialog; any other row goes to the base listener.
                if (item instanceof DataListItem.User && getActivity() instanceof OnResultListener) {
                    ((OnResultListener) getActivity()).onResult(getArguments().getString(ARG_TAG), true,
                            ((DataListItem.User) item).user);
                    dismiss();
                } else
                    super.onItemClick(parent, view, position, id);
            }
        });
        listView.setAdapter(adapter);

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the session list from notifying a destroyed fragment.
        if (dataList != null)
            dataList.removeOnChangeListener(changeListener);
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        if (sessionChanged) {
            if (dataList != null)
                dataList.removeOnChangeListener(changeListener);

            // Chooses followers or friends from the mode argument; there is no staleness refresh
            // here, unlike the trends and top tweets screens.
            dataList = Sessions.hasCurrent() ?
                    getArguments().getInt(ARG_MODE) == FOLLOWERS ? Sessions.getCurrent().followers :
                            Sessions.getCurrent().friends : null;

            if (dataList != null)
                dataList.addOnChangeListener(changeListener);
        }

        changeListener.onChange(false);
    }

    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            // Skipped while paused or hidden.
            if (!isResumed() || isHidden())
                return;

            ArrayList<DataListItem> dataItems = dataList != null ? dataList.fetch() :
                    null;

            // Its return value is not used; the same list, possibly null, is passed to the adapter
            // after this call.
            FilterHelper.filterUsers(dataItems, filterString);

            adapter.setData(dataItems);
        }
    };
}
