/*
 * Runs a two-step wizard that adds chosen users to the list whose id arrives in the intent. The
 * first step waits for onSourceSelected to record where users come from: search, followers or
 * friends. The second step shows the matching fragment, and onFinish takes that fragment's checked
 * ids. The ids are then added one request at a time. Each addUsersCallback drops the id just
 * added, updates the progress dialog and requests the next, so the id list and counters are state
 * shared across the whole chain.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;

import java.util.ArrayList;

public class MasterAddUsersToList extends MasterActivity implements SelectUsersSourceFragment.OnSourceSelectedListener {

	/**
	 * Intent extra key for the target list id; onCreate falls back to 0 when it is absent.
	 */
	public static final String EXTRA_NAME_LIST_ID = "list_id";
	
	private static final int STEP_SELECT_SOURCE = 0;
	private static final int STEP_SELECT_USERS = 1;
	
	private SelectUsersSourceFragment selectSourceFragment;
	private SelectUsersFragment selectUsersFromFollowersFragment;
	private SelectUsersFragment selectUsersFromFollowingFragment;
	private SearchUsersFragment selectUsersFromSearchFragment;
	
	
	
	private long listId = 0;
	private int usersSource = -1; // 0-from search, 1 - from followers, 2 - from friends
	/**
	 * Ids still to add. The head element is always the one whose request is in flight, and the
	 * list shrinks as requests succeed.
	 */
	private ArrayList<Long> addedUsersIds;
	/**
	 * Total selected at finish, kept fixed so progress can be shown as ids done out of this total.
	 */
	private int addedUsersCount = 0;
	private ProgressDialog progressDialog;
	/**
	 * Set by the dialog's cancel listener. The in-flight request is not stopped, but the next
	 * callback sees the flag, closes the dialog and ends the chain.
	 */
	private boolean isProgressCanceled = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader(R.drawable.dialog_icon_follower_requests, R.string.title_add_members);
		listId = getIntent().getLongExtra(EXTRA_NAME_LIST_ID, 0);
		
		selectSourceFragment = new SelectUsersSourceFragment();
		selectUsersFromFollowersFragment = new SelectUsersFragment();
		// The followers and friends fragments are fed from the current session's data at creation,
		// so both exist before the user picks a source.
		selectUsersFromFollowersFragment.setData(Sessions.getCurrent().followers);
		selectUsersFromFollowingFragment = new SelectUsersFragment();
		selectUsersFromFollowingFragment.setData(Sessions.getCurrent().friends);
		selectUsersFromSearchFragment = new SearchUsersFragment();
		// Moves from the base step to the source step so the first page is shown.
		onNextStep();
	}
	
	@Override
	protected int getNextStep(int currentStep) {
		int res = -2; // finish
		if (currentStep == -1) { // base step
			res = STEP_SELECT_SOURCE;
		} else if (currentStep == STEP_SELECT_SOURCE) {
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
			res = STEP_SELECT_SOURCE;
		} else if (currentStep == STEP_SELECT_SOURCE) {
			res = -1; // cancel
		}
		return res;
	}

	@Override
	protected void onStep(int currentStep) {
		switch (currentStep) {
		case STEP_SELECT_SOURCE:
			setStepTitle("How to Add");
			setStepDescription("Choose how to add users");
			replaceContentFragment(selectSourceFragment);
			// No source has been chosen yet (-1), so the buttons stay disabled until
			// onSourceSelected enables them.
			if (usersSource == -1) {
				disableAllButtons();
			} else {
				configButtonsForStep();
			}
			break;
		case STEP_SELECT_USERS:
			// The fragment shown here depends on the source saved in the previous step; going back
			// and choosing another source swaps it.
			switch (usersSource) {
			case 0:
				setStepTitle("Search Users");
				setStepDescription("Search Users for Adding to List");
				replaceContentFragment(selectUsersFromSearchFragment);
				break;
			case 1:
				setStepTitle("Select Users");
				setStepDescription("Select Users from your followers for Adding to List");
				replaceContentFragment(selectUsersFromFollowersFragment);
				break;
			case 2:
				setStepTitle("Select Users");
				setStepDescription("Search Users from your following for Adding to List");
				replaceContentFragment(selectUsersFromFollowingFragment);
				break;
			}
			configButtonsForStep();
			break;	
		}
	}

	@Override
	protected boolean isStepFinishing(int currentStep) {
		return (currentStep == STEP_SELECT_USERS);
	}

	@Override
	protected void onFinish() {
		
		switch (usersSource) {
		case 0:
			addedUsersIds = selectUsersFromSearchFragment.getCheckedUsersIds();
			break;
		case 1:
			addedUsersIds = selectUsersFromFollowersFragment.getCheckedUsersIds();
			break;
		case 2:
			addedUsersIds = selectUsersFromFollowingFragment.getCheckedUsersIds();
			break;	
		}
		// An empty selection finishes at once with the success toast and sends no request.
		addedUsersCount = addedUsersIds.size();
		if (addedUsersCount == 0) {
			Toast.makeText(getApplicationContext(), R.string.members_added, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			progressDialog = ProgressDialog.show(this, "", 
                    getProgressInfo(1, addedUsersCount), true, true, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							isProgressCanceled = true;
						}
					});
			// Starts the chain with the first id; each later id is requested from addUsersCallback
			// only after the previous request returns.
			Sessions.getCurrent().listMemberCreate(listId, null, null, addedUsersIds.get(0), true, MasterAddUsersToList.this, addUsersCallback);
		}
	}
	
	private final Session.SessionCallback<TwitList> addUsersCallback = new Session.SessionCallback<TwitList>() {
		public void ready(Session.SessionResult<TwitList> result) {
			// Cancel clears the flag for reuse, closes the dialog and returns without requesting
			// the remaining ids; the activity stays open.
			if (isProgressCanceled) {
				isProgressCanceled = false;
				progressDialog.dismiss();
				return;
			}
			if (result.success) {
				// With more than one id left, the head was just added. Example with 3 ids: after
				// the first success one is removed, leaving 2, so progress shows 3 - 2 + 1 = 2 of
				// 3.
				if (addedUsersIds.size() > 1)  {
					addedUsersIds.remove(0);
					changeMessageOnProgressDialog(getProgressInfo(addedUsersCount - addedUsersIds.size() + 1, addedUsersCount));
					// Takes the list id from the server response rather than from the listId
					// field.
					Sessions.getCurrent().listMemberCreate(result.data.id, null, null, addedUsersIds.get(0), true, MasterAddUsersToList.this, addUsersCallback);
				} else {
					Toast.makeText(getApplicationContext(), R.string.members_added, Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					setResult(RESULT_OK);
					MasterAddUsersToList.this.finish();
				}			
			} else {
				// On failure the dialog closes and the activity stays open, with the failed id
				// still at the head of addedUsersIds.
				progressDialog.dismiss();
			}
		}
	};
	
	private String getProgressInfo(int progress, int maxProgress) {
		return "Adding users    " + progress + " " + getString(R.string.of_separator) + " " + maxProgress;
	}
	
	private void changeMessageOnProgressDialog(final String message) {
		// Posted through runOnUiThread so the dialog is touched on the UI thread, whatever thread
		// delivers the callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressDialog.setMessage(message);
				
			}
		});
	}

	@Override
	public void onSourceSelected(int source) {
		// Selections outside the source step are ignored. Once a source is stored, the step's
		// buttons are reconfigured so the user can move on.
		if (getCurrentStep() == STEP_SELECT_SOURCE) {
			usersSource = source;
			configButtonsForStep();
		}
	}

	
}
