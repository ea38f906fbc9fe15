/*
 * Dialog that searches users by a typed query and passes the chosen user to the host, which must
 * implement SelectUserDialogFragment.OnSelectUserListener. Each search swaps in the session's
 * search DataList for that query, moves the change listener to it and shows what it already holds.
 * Later changes refill the adapter through displayNewData until onDismiss detaches the listener.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;

@TargetApi(11)
public class FindUserDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	private ListView list;
	private UsersAdapter adapter;
	private EditText query;

	static FindUserDialogFragment newInstance() {
		return new FindUserDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is made in onCreate so it lasts across view recreation and exists before
		// onCreateView attaches it.
		adapter = new UsersAdapter(getActivity(), UsersAdapter.ViewType.SHORT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.find_a_user);
		View thisView = inflater.inflate(R.layout.tablet_find_user_dialog_fragment, container, false);
		list = (ListView) thisView.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		query = (EditText) thisView.findViewById(R.id.filter);
		thisView.findViewById(R.id.button_search).setOnClickListener(searchClickListener);
		return thisView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (getActivity()!= null) {
			DataListItem item = adapter.getItem(position);
			// A user row is stored through DbHelper under the current account's id, then sent to
			// the host, and the dialog closes. An error row instead asks its own data list to load
			// the next page.
			if (item instanceof DataListItem.User) {
				TwitUser user = ((DataListItem.User) item).getUser();
				DbHelper.createOrUpdateUser(Sessions.getCurrent().getUser().id, user);
				((SelectUserDialogFragment.OnSelectUserListener) getActivity()).onSelectUser(user);
				dismiss();
			} else if (item instanceof DataListItem.Error) {
				((DataListItem.Error) item).getDataList().loadNext();
			}
		}

	}

	/**
	 * The list for the latest search; null until the first non-empty query.
	 */
	private DataList<TwitUser> dataList;

	private OnChangeListener dataListOnChangeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Updates are skipped once the fragment is detached or being removed.
			if (getActivity() != null && !FindUserDialogFragment.this.isRemoving()) {
				displayNewData();
			}
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String queryString = query.getText().toString();
			// An empty query does nothing and keeps the earlier results.
			if (queryString.length() != 0) {
				if (dataList != null) {
					// Detaching the old list first stops an earlier search from overwriting the
					// new results.
					dataList.removeOnChangeListener(dataListOnChangeListener);
				}
				dataList = Sessions.getCurrent().getSearchDataList(queryString);
				dataList.addOnChangeListener(dataListOnChangeListener);
				// Shows what the list already holds at once; more arrives through the listener.
				displayNewData();
			}
		}
	};

	private void displayNewData() {
        // Covers the time before any search, when dataList is still null.
        if (dataList != null && adapter != null) {
		    adapter.setData(dataList.fetch());
        }
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the list from calling back into this fragment once it is closed.
        if (dataList != null) {
            dataList.removeOnChangeListener(dataListOnChangeListener);
        }
    }
}
