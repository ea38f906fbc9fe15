/*
 * Dialog listing either the subscribers or the members of a Twitter list, with a text box that
 * narrows the list. onCreate loads the list through DbHelper.fetchList, takes the matching
 * DataList from the current session and registers a change listener, which onDismiss removes.
 * displayNewData re-fetches the data, applies the current filter text and hands the result to the
 * adapter; it runs on view creation, on every filter edit and on every data change. For the
 * members of a list the current user owns, each row gets a menu that removes that member.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListUsersDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	private static final String BUNDLE_KEY_SUBSCRIBERS = "is_subscribers";
	private static final String BUNDLE_KEY_LIST_ID = "list_id";
	private UsersAdapter adapter;
	private DataList<TwitUser> dataList;
	private boolean isSubscribers;
	/**
	 * Current text of the filter box; it starts empty and is replaced on every edit.
	 */
	private String filterString = "";
	private TwitList list;

	/**
	 * The id and the mode go into the arguments so they are restored with the fragment.
	 */
	static ListUsersDialogFragment newInstance(long listId, boolean isSubscribers) {
		ListUsersDialogFragment f = new ListUsersDialogFragment();
		Bundle args = new Bundle();
		args.putLong(BUNDLE_KEY_LIST_ID, listId);
		args.putBoolean(BUNDLE_KEY_SUBSCRIBERS, isSubscribers);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long listId = getArguments().getLong(BUNDLE_KEY_LIST_ID, 0);

		// Uses user id 0 when there is no session. The lines below call Sessions.getCurrent()
		// without that check, so the dialog expects a current session.
		list = DbHelper.fetchList(Sessions.hasCurrent() ? Sessions.getCurrent().getUser().id : 0, listId);

		isSubscribers = getArguments().getBoolean(BUNDLE_KEY_SUBSCRIBERS);
		if (isSubscribers) {
			dataList = Sessions.getCurrent().getListSubscribersDataList(list);
		} else {
			dataList = Sessions.getCurrent().getListMembersDataList(list);
		}
		// Paired with the removal in onDismiss.
		dataList.addOnChangeListener(dataListOnChangeListener);
		adapter = new UsersAdapter(getActivity(), UsersAdapter.ViewType.SHORT);

		// Removal actions appear only in members mode and only when the list owner is the current
		// user, which the remove request below relies on.
		if (!isSubscribers && list.user.id == Sessions.getCurrent().getUser().id) {
			adapter.setOnUserActionsClickListener(userActionsClick);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is already available here, because a DialogFragment creates its dialog
		// before onCreateView.
		setHeaderText();

		View thisView = inflater.inflate(R.layout.tablet_select_user_dialog_fragment, container, false);

		ListView mListView = (ListView) thisView.findViewById(R.id.list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		displayNewData();

		EditText filterEditText = (EditText) thisView.findViewById(R.id.filter);
		filterEditText.addTextChangedListener(filterChangedListener);
		// Keeps the soft keyboard closed when the dialog opens, even though the filter box is
		// present.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return thisView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		DataListItem item = adapter.getItem(position);
		UsersListViewItemClickHelper.onItemClickPopup(getActivity(), view, item);
	}

	private void displayNewData() {
		ArrayList<DataListItem> data = dataList.fetch();
		// The filter works on the fetched list itself; its return value is not used.
		FilterHelper.filterByStringForUsers(data, filterString);
		adapter.setData(data);
	}

	private final TextWatcher filterChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			filterString = editable.toString();
			displayNewData();
		}
	};

	private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {

		@Override
		public void onChange(boolean isAfterStreaming) {
			// Changes can arrive after the dialog has left its activity or while it is being
			// removed, and those are ignored.
			if (getActivity() == null || isRemoving()) {
				return;
			}
			displayNewData();
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		dataList.removeOnChangeListener(dataListOnChangeListener);
	}

	private final UsersAdapter.OnUserActionsClickListener userActionsClick = new UsersAdapter.OnUserActionsClickListener() {
		@Override
		public void onClick(View view, TwitUser user) {
			new ActionsPopupMenu(getActivity(), view) {

				private static final int CODE_REMOVE_FROM_LIST = 0;

				@Override
				protected void OnItemSelected(int code) {
					switch (code) {
						case CODE_REMOVE_FROM_LIST:
							// Sends the removal with the current user's screen name as owner, then
							// deletes the user locally and redraws without waiting for a result,
							// because no callback is passed.
							Sessions.getCurrent().listMemberDestroy(0, list.slug, Sessions.getCurrent().getUser().screen_name, user.id, true, getActivity(), null);
							dataList.delete(user);
							displayNewData();
							break;
					}
				}

				@Override
				protected void OnConfigureMenuItems(ArrayList<MenuItemDetails> menuItems) {
					menuItems.add(new MenuItemDetails(R.string.delete_from_list, CODE_REMOVE_FROM_LIST));
				}
			}.show();
		}
	};

	private void setHeaderText() {
		if (isSubscribers) {
			getDialog().setTitle(R.string.title_subscribers);
		} else {
			getDialog().setTitle(R.string.title_members);
		}
	}
}
