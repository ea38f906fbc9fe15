/*
 * Creates a new list for the current user, modelled on a stored list. The stored list's name and
 * description prefill the first step, and its members fill the second, all checked at first.
 * Finishing is allowed only once every member has loaded. onFinish checks the fields and creates
 * the list through createListCallback unless it already exists. It then adds the checked members
 * one request at a time via addUsersCallback, which shares the id list, counters and progress
 * dialog with addMembers.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class MasterMakeOwnList extends MasterActivity implements
	SelectUsersFragmentAllCheckedAtStart.OnAllLoadedListener,
	CreateListFragment.ListNameEmptyListener {
	
	private static final int STEP_CREATE_LIST = 0;
	private static final int STEP_SELECT_USERS = 1;
	
	/**
	 * Extra key for the id of the list to copy; the list is looked up in the local database
	 * together with the current user's id.
	 */
	public static final String EXTRA_NAME_LIST_ID = "list_id";
	
	private CreateListFragment createListFragment;
	private SelectUsersFragmentAllCheckedAtStart selectUsersFragment;
	/**
	 * The stored list being copied; it is used only in onCreate, for the prefill and as the member
	 * source.
	 */
	private TwitList copyedList = null;
	/**
	 * Set once the server creates the list. While it is non-null, onFinish skips creation and goes
	 * straight to adding members, so finishing again does not create a second list.
	 */
	private TwitList createdList = null;
	
	private ArrayList<Long> addedUsersIds;
	private int addedUsersCount = 0;
	private ProgressDialog progressDialog;
	private boolean isProgressCanceled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader(R.drawable.dialog_icon_list_own, R.string.make_own);
		
		long listId = getIntent().getLongExtra(EXTRA_NAME_LIST_ID, 0);
		copyedList = DbHelper.fetchList(Sessions.getCurrent().getUser().id, listId);
		
		createListFragment = CreateListFragment.newInstance(copyedList.name, copyedList.description);
		selectUsersFragment = new SelectUsersFragmentAllCheckedAtStart();
		// Passes the copied list's member count alongside the data list of its members.
		selectUsersFragment.setData(
				Sessions.getCurrent().getListMembersDataList(copyedList),
				copyedList.member_count);
		onNextStep();
	}

	@Override
	protected int getNextStep(int currentStep) {
		int res = -2; // finish
		if (currentStep == -1) { // base step
			res = STEP_CREATE_LIST;
		} else if (currentStep == STEP_CREATE_LIST) {
			res = STEP_SELECT_USERS;
		} else if (currentStep == STEP_SELECT_USERS) {
			res = -2; // finish
		}
		return res;
	}

	@Override
	protected int getPreviousStep(int currentStep) {
		int res = -1; // cnacel
		if (currentStep == -2) { // finish
			res = STEP_SELECT_USERS;
		} else if (currentStep == STEP_SELECT_USERS) {
			res = STEP_CREATE_LIST;
		} else if (currentStep == STEP_CREATE_LIST) {
			res = -1; // cancel
		}
		return res;
	}

	@Override
	protected void onStep(int currentStep) {
		switch (currentStep) {
		case STEP_CREATE_LIST:
			setStepTitle("Create List");
			setStepDescription("Create List for Add");
			replaceContentFragment(createListFragment);
			// An empty name keeps the buttons disabled; later edits to the name arrive through
			// isListNameEmpty and isListNameNoEmpty.
			if (createListFragment.getListName().length() == 0) {
				disableAllButtons();
			} else {
				configButtonsForStep();
			}
			break;
		case STEP_SELECT_USERS:
			setStepTitle("Select Users");
			setStepDescription("Select Users for Adding to List");
			replaceContentFragment(selectUsersFragment);
			configButtonsForStep();
			break;
		
		}
	}

	@Override
	protected boolean isStepFinishing(int currentStep) {
		// The last step can finish only after the selection fragment reports that all members are
		// loaded; onAllLoaded refreshes the buttons when that happens.
		return (currentStep == STEP_SELECT_USERS && selectUsersFragment.isAllLoaded());
	}

	@Override
	protected void onFinish() {
		// checkListFields returns -1 when the name and description pass. Otherwise it returns a
		// string resource, which is shown as a toast, and nothing is sent.
		int checkRes = Helper.checkListFields(createListFragment.getListName(),
				createListFragment.getListDescription());
		if (checkRes != -1) {
			Toast.makeText(getApplicationContext(), checkRes, Toast.LENGTH_SHORT).show();
		} else if (createdList != null) {
			addMembers();
		} else {
			Sessions.getCurrent().createList(
					createListFragment.getListName(),
					createListFragment.isListModePrivate(),
					createListFragment.getListDescription(),
					MasterMakeOwnList.this, createListCallback);
		}
	}
	
	private final Session.SessionCallback<TwitList> createListCallback = new Session.SessionCallback<TwitList>() {
		public void ready(Session. SessionResult<TwitList> result) {
			// On failure nothing is done and createdList stays null, so the next onFinish tries
			// creating the list again.
			if (result.success) {
				createdList = result.data;
				addMembers();
			}
		}
	};
	
	private void addMembers() {
		addedUsersIds = selectUsersFragment.getCheckedUsersIds();
		addedUsersCount = addedUsersIds.size();
		// With nobody checked, the new list stays empty and the activity finishes with the created
		// toast.
		if (addedUsersCount == 0) {
			Toast.makeText(getApplicationContext(), R.string.title_list_created, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			progressDialog = ProgressDialog.show(this, "", 
                    getProgressInfo(1, addedUsersCount), true, true, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							isProgressCanceled = true;
						}
					});
			// Adds to the newly created list, not the copied one; later ids follow from
			// addUsersCallback.
			Sessions.getCurrent().listMemberCreate(createdList.id, null, null, addedUsersIds.get(0), true, MasterMakeOwnList.this, addUsersCallback);
		}
	}
	
	private final Session.SessionCallback<TwitList> addUsersCallback = new Session.SessionCallback<TwitList>() {
		public void ready(Session.SessionResult<TwitList> result) {
			// Cancel clears the flag, closes the dialog and drops the remaining ids; the created
			// list already exists on the server.
			if (isProgressCanceled) {
				isProgressCanceled = false;
				progressDialog.dismiss();
				return;
			}
			if (result.success) {
				if (addedUsersIds.size() > 1)  {
					addedUsersIds.remove(0);
					// Progress counts the ids already added plus the one now requested: with 5
					// selected and 3 left after removal, it shows 5 - 3 + 1 = 3 of 5.
					changeMessageOnProgressDialog(getProgressInfo(addedUsersCount - addedUsersIds.size() + 1, addedUsersCount));
					Sessions.getCurrent().listMemberCreate(result.data.id, null, null, addedUsersIds.get(0), true, MasterMakeOwnList.this, addUsersCallback);
				} else {
					Toast.makeText(getApplicationContext(), R.string.title_list_created, Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					MasterMakeOwnList.this.finish();
				}			
			} else {
				// On failure the dialog closes and the wizard stays open. Because createdList is
				// set, finishing again calls addMembers, which starts over from all checked ids.
				progressDialog.dismiss();
			}
		}
	};
	
	private String getProgressInfo(int progress, int maxProgress) {
		return "Adding users    " + progress + " " + getString(R.string.of_separator) + " " + maxProgress;
	}
	
	private void changeMessageOnProgressDialog(final String message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressDialog.setMessage(message);
				
			}
		});
	}
	
	@Override
	public void onAllLoaded() {
		if (getCurrentStep() == STEP_SELECT_USERS) {
			configButtonsForStep();
		}
	}

	@Override
	public void isListNameEmpty() {
		// The name-field callbacks change buttons only on the create step, so edits reported later
		// do not affect the user step's buttons.
		if (getCurrentStep() == STEP_CREATE_LIST) {
			disableAllButtons();
		}
		
	}

	@Override
	public void isListNameNoEmpty() {
		if (getCurrentStep() == STEP_CREATE_LIST) {
			configButtonsForStep();
		}
		
	}


}
