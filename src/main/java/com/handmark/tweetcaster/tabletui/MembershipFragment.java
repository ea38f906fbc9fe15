/*
 * Dialog that shows the current user's own lists, checks those that already contain a given user,
 * and on Save adds or removes that user wherever the check changed. Loading runs in two chained
 * phases. ownListener pages the session's owned lists until their state reads NO_DATA_TO_LOADING,
 * then membersListener pages the user's memberships the same way. showData fills the adapter only
 * when the data is loaded and the dialog view exists, so it is called from whichever finishes
 * last. beforeCheckeds records the initial checks for applyMemberships to compare against.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.DataListState;
import com.handmark.tweetcaster.datalists.ListsDataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.dialogs.CustomDialog;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MembershipFragment extends DialogFragment {
	
	private MembershipAdapter adapter;
	private ListView listView;
	private long userId;
	private boolean isLoaded = false;
	private ListsDataList membersInOwnList;
	/**
	 * Check state of each row as first shown, in the same order as the adapter.
	 */
	private boolean[] beforeCheckeds;

	public static MembershipFragment newInstance(long userId) {
		MembershipFragment f = new MembershipFragment();
		Bundle args = new Bundle();
		// The user id travels in the arguments bundle so it can be read back in onCreate.
		args.putLong("user.id", userId);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getLong("user.id");
        // Loading starts at creation, before the view exists, and may finish first.
        loadOwnLists();
	}

	@Override
	public void onDestroy() {
		// Removes both listeners so paging callbacks stop reaching this fragment once it is
		// destroyed.
		Sessions.getCurrent().ownershipsLists.removeOnChangeListener(ownListener);
		if (membersInOwnList != null) {
			membersInOwnList.removeOnChangeListener(membersListener);
		}
		super.onDestroy();
	}

	public View onCreateDialogView(LayoutInflater inflater) {
		View thisView = inflater.inflate(R.layout.tablet_membership_fragment, null);
		adapter = new MembershipAdapter(getActivity(), R.layout.tablet_membership_item,
        		R.id.text, new ArrayList<String>());
        listView = (ListView)thisView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A zero-length values array means only the wait row is present, so clicks do
				// nothing.
				if (adapter.values.length != 0) {
					CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox);
					// Toggles the checkbox and the stored state in place without notifying the
					// adapter; rows still at TYPE_LOADING are ignored.
					switch (adapter.values[position]) {
					case MembershipAdapter.TYPE_CHECKED:
						cb.setChecked(false);
						adapter.values[position] = MembershipAdapter.TYPE_UNCHECKED;
						break;
					case MembershipAdapter.TYPE_UNCHECKED:
						cb.setChecked(true);
						adapter.values[position] = MembershipAdapter.TYPE_CHECKED;
						break;
					}
				}				
			}
		});
        userId = getArguments().getLong("user.id");
        // If both loading phases have already finished, the list is filled now; otherwise
        // membersListener fills it later.
        if (isLoaded) {
        	showData();
        }
        return thisView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		 
		builder.setTitle(R.string.title_list_memberships);
		builder.setView(onCreateDialogView(getActivity().getLayoutInflater()));
		CustomDialog.ButtonsConfig bConfig = new CustomDialog.ButtonsConfig();
		bConfig.button1Text = getText(R.string.label_save);
		bConfig.button2Text = getText(R.string.label_cancel);
		bConfig.click1 = new CustomDialog.OnButtonClick() {
			@Override
			public void onClick() {
				applyMemberships();
			}
		};
		builder.setButtons(bConfig);
		return builder.create();
	}
	
	private void loadOwnLists() {
		
		// Owned lists are paged until their state reads NO_DATA_TO_LOADING; if they are already
		// there, loading goes straight to the membership phase.
		if (Sessions.getCurrent().ownershipsLists.getState() != DataListState.NO_DATA_TO_LOADING) {
			Sessions.getCurrent().ownershipsLists.addOnChangeListener(ownListener);
			Sessions.getCurrent().ownershipsLists.loadNext();
		} else {
			loadMembershipsInOwnLists();
		}		
	}
	
	private final OnChangeListener ownListener = new OnChangeListener() {
		
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Each change asks for the next page until none remain, then detaches the listener and
			// starts the second phase.
			if (Sessions.getCurrent().ownershipsLists.getState() != DataListState.NO_DATA_TO_LOADING) {
				Sessions.getCurrent().ownershipsLists.loadNext();
			} else {
				Sessions.getCurrent().ownershipsLists.removeOnChangeListener(ownListener);
				loadMembershipsInOwnLists();
			}
			
		}
	};
	
	private void loadMembershipsInOwnLists() {
		membersInOwnList = Sessions.getCurrent().getUserMemberhipsOwnListsDataList(userId);
		membersInOwnList.addOnChangeListener(membersListener);
		membersInOwnList.loadNext();
	}
	
	private final OnChangeListener membersListener = new OnChangeListener() {
		
		@Override
		public void onChange(boolean isAfterStreaming) {
			// Same paging loop for the user's memberships. When it ends, isLoaded is set so that a
			// later onCreateDialogView can show the data.
			if (membersInOwnList.getState() != DataListState.NO_DATA_TO_LOADING) {
				membersInOwnList.loadNext();
			} else {
				membersInOwnList.removeOnChangeListener(membersListener);
				isLoaded = true;
				showData();
			}
			
		}
	};
	
	private void showData() {
		// Does nothing until the dialog view has been built.
		if (adapter != null) {
			ArrayList<TwitList> ownLists = new ArrayList<TwitList>();
        	ArrayList<String> listsNames = new ArrayList<String>();
        	// Only list entries are kept, in data-list order; applyMemberships relies on
        	// rebuilding the ids in this same order.
        	for (DataListItem item : Sessions.getCurrent().ownershipsLists.fetch()) {
        		if (item instanceof DataListItem.List) {
        			ownLists.add( ((DataListItem.List) item).getList() );
        			listsNames.add(((DataListItem.List) item).getList().full_name);
        		}
        	}
        	if (listsNames.size() == 0) {
        		Toast.makeText(getActivity(), R.string.toast_no_lists, Toast.LENGTH_SHORT).show();
        	}
        	beforeCheckeds = new boolean[listsNames.size()];
        	// Names go in before states are set, because addAll resets every state.
        	adapter.addAll(listsNames);
        	ArrayList<TwitList> memberLists = new ArrayList<TwitList>();
        	for (DataListItem item : membersInOwnList.fetch()) {
        		if (item instanceof DataListItem.List) {
        			memberLists.add( ((DataListItem.List) item).getList() );
        		}
        	}
        	// A row is checked when its list id appears among the user's memberships: owned ids
        	// [10, 20] with memberships [20] give unchecked, then checked.
        	for (int i = 0; i < ownLists.size(); ++i) {
        		boolean checked = false;
        		for (TwitList mList : memberLists) {
        			if (ownLists.get(i).id == mList.id) {
        				checked = true;
        				break;
        			}
        		}
        		adapter.setValue(i, checked);
        		beforeCheckeds[i] = checked;
        	}
		}
	}
	
	private void applyMemberships() {
		if (adapter.values.length != 0) {
			ArrayList<Long> listsIds = new ArrayList<Long>();
    		// Ids are rebuilt from the owned lists with the same filter and order as in showData,
    		// so index i matches row i.
    		for (DataListItem item : Sessions.getCurrent().ownershipsLists.fetch()) {
    			if (item instanceof DataListItem.List) {
    				listsIds.add(((DataListItem.List) item).getList().id);
    			}
    		}
    		String ownerName = Sessions.getCurrent().getUser().screen_name;
    		for (int i = 0; i < beforeCheckeds.length; ++i) {
    			// Only rows whose check differs from beforeCheckeds send a request: a newly
    			// checked row adds the user and a newly unchecked row removes it. No callback is
    			// passed, so the results are not awaited.
    			if ((adapter.values[i] == MembershipAdapter.TYPE_CHECKED) != beforeCheckeds[i] ) {
    				switch (adapter.values[i]) {
    				case MembershipAdapter.TYPE_CHECKED:
    					Sessions.getCurrent().listMemberCreate(listsIds.get(i), null, ownerName, userId, true, getActivity(), null);		
    					break;
    				case MembershipAdapter.TYPE_UNCHECKED:
    					Sessions.getCurrent().listMemberDestroy(listsIds.get(i), null, ownerName, userId, true, getActivity(), null);		
    					break;
    				}
    			}
    		}
		}
	}

}
