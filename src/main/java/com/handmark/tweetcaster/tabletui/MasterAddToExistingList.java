/*
 * Wizard that adds members of one list to another list the user owns. The source list id comes
 * from the intent extra, and onCreate reads that list from the local database and feeds its
 * members to the user-selection fragment. Step 0 picks the destination from the session's owned
 * lists, and step 1 shows the users to add. Finish sends one add-member request per checked user,
 * each callback sending the next, behind a cancelable progress dialog.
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

import java.util.ArrayList;

public class MasterAddToExistingList extends MasterActivity implements SelectListFragment.OnListSelectedListener,
        SelectUsersFragmentAllCheckedAtStart.OnAllLoadedListener {
    
    /**
     * Intent extra holding the id of the list whose members are offered; if it is absent, 0 is
     * used.
     */
    public static final String EXTRA_NAME_LIST_ID = "list_id";
    
    private static final int STEP_SELECT_LIST = 0;
    private static final int STEP_SELECT_USERS = STEP_SELECT_LIST + 1;
    
    private SelectListFragment selectListFragment;
    private SelectUsersFragmentAllCheckedAtStart selectUsersFragment;

    private TwitList selectedList = null;
    private TwitList listForAdd = null;

    private ProgressDialog progressDialog;
    private ArrayList<Long> addedUsersIds;
    private int addedUsersCount = 0;
    private boolean isProgressCanceled = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHeader(R.drawable.dialog_icon_list_add, R.string.add_to_existing_list);
        
        selectListFragment = new SelectListFragment();
        selectUsersFragment = new SelectUsersFragmentAllCheckedAtStart();

        // The list is looked up under the current session user's id.
        listForAdd = DbHelper.fetchList(Sessions.getCurrent().getUser().id, getIntent().getLongExtra(EXTRA_NAME_LIST_ID,
                0l));
        
        // The fragment receives the source list's members together with its member_count.
        selectUsersFragment.setData(Sessions.getCurrent().getListMembersDataList(listForAdd), listForAdd.member_count);
        onNextStep();
    }

    @Override
    protected int getNextStep(int currentStepId) {
        // Linear two-step flow from PRE_FIRST to 0 to 1. Step 1 has no successor, so Next stays
        // off on the user step.
        int res = STEP_POST_LAST;
        
        if (currentStepId == STEP_PRE_FIRST){
            res = STEP_SELECT_LIST;
        }else if (currentStepId == STEP_SELECT_LIST){
            res = STEP_SELECT_USERS;
        }else if (currentStepId == STEP_SELECT_USERS){
            res = STEP_POST_LAST;
        }
        return res;
    }

    @Override
    protected int getPreviousStep(int currentStepId) {
        int res = STEP_PRE_FIRST;
        
        if (currentStepId == STEP_POST_LAST){
            res = STEP_SELECT_USERS;
        }else if (currentStepId == STEP_SELECT_USERS){
            res = STEP_SELECT_LIST;
        }else if (currentStepId == STEP_SELECT_LIST){
            res = STEP_PRE_FIRST;
        }
        return res;
    }

    @Override
    protected void onStep(int step) {
        switch (step) {
        case STEP_SELECT_LIST:
            setStepTitle("Select List");
            setStepDescription("Select List for Add");
            // Data is set only on the first visit, so returning to this step keeps the fragment's
            // existing list data.
            if (!selectListFragment.isDataSet()) {
                selectListFragment.setData(Sessions.getCurrent().ownershipsLists);
            }
            replaceContentFragment(selectListFragment);
            if (selectedList == null) {
                disableAllButtons();
            } else {
                configButtonsForStep();
            }
            break;
        case STEP_SELECT_USERS:
            setStepTitle("Select Users");
            setStepDescription("Select Users for Adding to List");
            replaceContentFragment(selectUsersFragment);
            // Finish here also depends on isStepFinishing, which waits until the fragment reports
            // that all members are loaded.
            configButtonsForStep();
            break;
        default:
            break;
        }
        
    }

    @Override
    protected void onFinish() {
        // The checked ids are read at Finish time; an empty set counts as done and closes the
        // wizard.
        addedUsersIds = selectUsersFragment.getCheckedUsersIds();
        addedUsersCount = addedUsersIds.size();
        if (addedUsersCount == 0){
            Toast.makeText(getApplicationContext(), R.string.members_added, Toast.LENGTH_SHORT).show();
            finish();
        }else{
            progressDialog = ProgressDialog.show(MasterAddToExistingList.this, "", getProgressInfo(1, addedUsersCount), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            isProgressCanceled = true;
                            
                        }
                    });
            // Adds the first user to the destination list, and addUsersCallback continues with the
            // rest.
            Sessions.getCurrent().listMemberCreate(selectedList.id, null, null, addedUsersIds.get(0).longValue(), true, MasterAddToExistingList.this, addUsersCallback);
        }
    }

    @Override
    protected boolean isStepFinishing(int currentStep) {
        // Finish is withheld until every member is loaded, so the checked set covers the whole
        // list. onAllLoaded re-runs the button check when loading ends.
        return currentStep == STEP_SELECT_USERS && selectUsersFragment.isAllLoaded();
    }

    @Override
    public void onListSelected(TwitList list) {
        if (getCurrentStep() == STEP_SELECT_LIST){
            selectedList = list;
            configButtonsForStep();
        }
    }
    
    private String getProgressInfo(int progress, int maxProgress){
        return "Adding users    " + progress + " " + getString(R.string.of_separator) + " " + maxProgress;
    }
    
    private void changeMessageOnProgressDialog(final String message){
          runOnUiThread(new Runnable() {
              public void run() {
                  progressDialog.setMessage(message);
              }
          });
    }
    
    // Adds the checked users one by one, chaining the next request from each result
    private final Session.SessionCallback<TwitList> addUsersCallback = new
            Session.SessionCallback<TwitList>() {
                @Override
                public void ready(Session.SessionResult<TwitList> result) {
                    // A cancel stops the chain at the next result and keeps the activity open.
                    if (isProgressCanceled){
                        isProgressCanceled = false;
                        progressDialog.dismiss();
                    }else{
                        if (result.success) {
                            if (addedUsersIds.size() > 1){
                                addedUsersIds.remove(0);
                                // For example, with 4 ids, after the first success 3 remain and
                                // the dialog shows 4 - 3 + 1 = 2 of 4.
                                changeMessageOnProgressDialog(getProgressInfo(addedUsersCount - addedUsersIds.size() + 1, addedUsersCount));
                                Sessions.getCurrent().listMemberCreate(result.data.id, null, null, addedUsersIds.get(0),true, 
                                        MasterAddToExistingList.this, addUsersCallback);
                            }else{
                                Toast.makeText(getApplicationContext(), R.string.members_added, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                finish();
                            }
                        }else{
                            // A failed add closes the dialog and leaves the wizard open; pressing
                            // Finish again re-reads the checked ids.
                            progressDialog.dismiss();
                        }
                    }
                }

            };

    @Override
    public void onAllLoaded() {
        // Loading can end after the user has left this step, so the buttons are refreshed only
        // while it is current.
        if (getCurrentStep() == STEP_SELECT_USERS){
            configButtonsForStep();
        }
    }
}
