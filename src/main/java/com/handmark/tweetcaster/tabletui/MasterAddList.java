/*
 * Wizard that either creates a new list and optionally fills it with members, or subscribes to a
 * list owned by another user. The choice made on the first step (selectedlistSource 0 or 1) picks
 * the branch in getNextStep and getPreviousStep. On the create branch a later step asks where
 * members come from: selectedUsersSource 0 is search, 1 is followers and 2 is following. Fragment
 * listener callbacks store each selection and refresh the buttons only while their own step is
 * current. Finish dispatches on the current step to a session request whose callback closes the
 * activity on success, and member adds are chained one request per user.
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
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class MasterAddList extends MasterActivity implements SelectListSourceFragment.OnListSourceSelectedListener,
        SelectUsersSourceFragment.OnSourceSelectedListener, CreateListFragment.ListNameEmptyListener,
        SearchUserForSelectFragment.OnUserSelectListener,
        SelectListFragment.OnListSelectedListener {
    
    /**
     * Step ids cover both branches: 0, 1, 2, 3 form the create path and 0, 4, 5 form the subscribe
     * path.
     */
    private static final int STEP_SELECT_LIST_SOURCE = 0;
    private static final int STEP_CREATE_LIST = STEP_SELECT_LIST_SOURCE + 1;
    private static final int STEP_SELECT_USERS_SOURCE = STEP_CREATE_LIST + 1;
    private static final int STEP_SELECT_USERS = STEP_SELECT_USERS_SOURCE + 1;
    private static final int STEP_SEARCH_USER = STEP_SELECT_USERS + 1;
    private static final int STEP_SELECT_USER_LIST = STEP_SEARCH_USER + 1;
    
    private SelectListSourceFragment selectListSourceFragment;
    private CreateListFragment createListFragment;
    private SelectUsersSourceFragment selectUsersSourceFragment;
    private SelectUsersFragment selectUsersFromFollowersFragment;
    private SelectUsersFragment selectUsersFromFollowingFragment;
    private SearchUsersFragment selectUsersFromSearchFragment;
    private SearchUserForSelectFragment searchUsersFragment;
    private SelectListFragment selectListFragment;
    
    /**
     * -1 means nothing has been chosen yet, which keeps Next disabled on the matching step;
     * otherwise it holds the option index the fragment reported.
     */
    private int selectedlistSource = -1;
    private int selectedUsersSource = -1;
    /**
     * Set once the list has been created, so a later Finish on the member step adds members to it
     * instead of creating a second list.
     */
    private TwitList createdList = null;
    /**
     * Queue of user ids still to add, with the head being the one whose request is in flight;
     * addedUsersCount keeps the original size for the progress text.
     */
    private ArrayList<Long> addedUsersIds;
    private int addedUsersCount = 0;
    private ProgressDialog progressDialog;
    /**
     * Set by the dialog's cancel listener and read by the next member-add result, which then stops
     * the chain instead of sending another request.
     */
    private boolean isProgressCanceled = false;
    private TwitUser selectedUser = null;
    private TwitList selectedList = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHeader(R.drawable.tablet_add_smart_list, R.string.title_add_a_list);
        
        // Every step fragment is built once here and reused, so its contents survive moves between
        // steps.
        selectListSourceFragment = new SelectListSourceFragment();
        createListFragment = CreateListFragment.newInstance();
        selectUsersSourceFragment = new SelectUsersSourceFragment();
        selectUsersFromFollowersFragment = new SelectUsersFragment();
        selectUsersFromFollowersFragment.setData(Sessions.getCurrent().followers);
        
        selectUsersFromFollowingFragment = new SelectUsersFragment();
        selectUsersFromFollowingFragment.setData(Sessions.getCurrent().friends);
        selectUsersFromSearchFragment = new SearchUsersFragment();
        searchUsersFragment = new SearchUserForSelectFragment();
        selectListFragment = new SelectListFragment();
        // Enters the first step from STEP_PRE_FIRST.
        onNextStep();
    }

    @Override
    protected int getNextStep(int currentStepId) {
        // Any step or choice not matched below ends the walk. On STEP_SELECT_LIST_SOURCE with
        // selectedlistSource still -1 the result is STEP_POST_LAST. On STEP_SELECT_USERS no case
        // matches, so Next is off there and only Finish proceeds.
        int res = STEP_POST_LAST;
        
        if (currentStepId == STEP_PRE_FIRST){
            res = STEP_SELECT_LIST_SOURCE;
        }else if (currentStepId == STEP_SELECT_LIST_SOURCE && selectedlistSource == 0){
            res = STEP_CREATE_LIST; 
        }else if (currentStepId == STEP_CREATE_LIST){
            res = STEP_SELECT_USERS_SOURCE;
        }else if (currentStepId == STEP_SELECT_USERS_SOURCE){
            res = STEP_SELECT_USERS;
        }else if (currentStepId == STEP_SELECT_LIST_SOURCE && selectedlistSource == 1){
            res = STEP_SEARCH_USER;
        }else if (currentStepId == STEP_SEARCH_USER){
            res = STEP_SELECT_USER_LIST;
        }else if (currentStepId == STEP_SELECT_USER_LIST){
            res = STEP_POST_LAST;
        }
        
        return res;
    }

    @Override
    protected int getPreviousStep(int currentStepId) {
        // Each step maps back along its own branch. STEP_SELECT_LIST_SOURCE has no predecessor, so
        // Back there leaves the activity.
        int res = STEP_PRE_FIRST;
        
        if (currentStepId == STEP_POST_LAST && selectedlistSource == 0){
            res = STEP_SELECT_USERS;
        }else if (currentStepId == STEP_SELECT_USERS){
            res = STEP_SELECT_USERS_SOURCE;
        }else if (currentStepId == STEP_SELECT_USERS_SOURCE){
            res = STEP_CREATE_LIST;
        }else if (currentStepId == STEP_CREATE_LIST){
            res = STEP_SELECT_LIST_SOURCE;
        }else if (currentStepId == STEP_SELECT_LIST_SOURCE){
            res = STEP_PRE_FIRST;
        }else if (currentStepId == STEP_POST_LAST && selectedlistSource == 1){
            res = STEP_SELECT_USER_LIST;
        }else if (currentStepId == STEP_SELECT_USER_LIST){
            res = STEP_SEARCH_USER;
        }else if (currentStepId == STEP_SEARCH_USER){
            res = STEP_SELECT_LIST_SOURCE;
        }
        
        return res;
    }

    @Override
    protected void onStep(int step) {
        switch (step) {
        case STEP_SELECT_LIST_SOURCE:
            setStepTitle("How to Add");
            setStepDescription("Choose how to add list");
            replaceContentFragment(selectListSourceFragment);
            // Revisiting a step keeps the earlier choice, so the buttons are enabled at once if a
            // choice was already made.
            if (selectedlistSource == -1){
                disableAllButtons();
            }else{
                configButtonsForStep();
            }
            break;
        case STEP_CREATE_LIST:
            setStepTitle("Create New List");
            setStepDescription("Enter name, description and mode for new list");
            replaceContentFragment(createListFragment);
            // The name field decides readiness on this step; later edits arrive through
            // isListNameEmpty and isListNameNoEmpty.
            if (createListFragment.getListName().length() == 0){
                disableAllButtons();
            }else{
                configButtonsForStep();
            }
            break;
        case STEP_SELECT_USERS_SOURCE:
            setStepTitle("How to Add Members");
            setStepDescription("Choose how to add members to new list");
            replaceContentFragment(selectUsersSourceFragment);
            if (selectedUsersSource == -1){
                disableAllButtons();
            }else{
                configButtonsForStep();
            }
            break;
        case STEP_SELECT_USERS:
            // The fragment shown follows the members source chosen on the previous step.
            switch (selectedUsersSource) {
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
            default:
                break;
            }
            // Member selection is optional, so the buttons are not gated here: Finish is enabled,
            // and Next is not because this step has no successor.
            configButtonsForStep();
            break;
        case STEP_SEARCH_USER:
            setStepTitle("Search user");
            setStepDescription("Search user for view its lists");
            replaceContentFragment(searchUsersFragment);
            if (selectedUser == null){
                disableAllButtons();
            }else{
                configButtonsForStep();
            }
            break;
        case STEP_SELECT_USER_LIST:
            setStepTitle("Select List");
            setStepDescription("Select list for subscribe");
            replaceContentFragment(selectListFragment);
            if (selectedList == null){
                disableAllButtons();
            }else{
                configButtonsForStep();
            }
            break;

        default:
            break;
        }
        
    }

    @Override
    protected void onFinish() {
        // Finish on the name step creates the list without members. checkListFields returns -1
        // when the fields pass and otherwise a string resource id, which is shown as a toast.
        if (getCurrentStep() == STEP_CREATE_LIST){
            String newListName = createListFragment.getListName();
            String newListDescription = createListFragment.getListDescription();
            int checkRes = Helper.checkListFields(newListName, newListDescription);
            if (checkRes != -1){
                Toast.makeText(getApplicationContext(), checkRes, Toast.LENGTH_SHORT).show();
            }else{
                boolean isNewListPrivate = createListFragment.isListModePrivate();
                Sessions.getCurrent().createList(newListName, isNewListPrivate, newListDescription, this, createListCallback);
            }
        }else if (getCurrentStep() == STEP_SELECT_USERS){
            if (createdList != null){
                // The list already exists from an earlier attempt, so only the members are added.
                addMembersToCreatedList();
                return;
            }
            String newListName = createListFragment.getListName();
            String newListDescription = createListFragment.getListDescription();
            int checkRes = Helper.checkListFields(newListName, newListDescription);
            if (checkRes != -1){
                Toast.makeText(getApplicationContext(), checkRes, Toast.LENGTH_SHORT).show();
            }else{
                boolean isNewListPrivate = createListFragment.isListModePrivate();
                Sessions.getCurrent().createList(newListName, isNewListPrivate, newListDescription, this, createListAndGoAddMembersCallback);
            }
            
        }else if (getCurrentStep() == STEP_SELECT_USER_LIST){
            // On the subscribe path, Finish subscribes to the list picked from the searched user's
            // lists.
            Sessions.getCurrent().listSubscriberCreate(selectedList.id, null, null, true, this, subscribeListCallback);
        }
    }

    @Override
    protected boolean isStepFinishing(int currentStep) {
        // Finish is offered on the create step, the member step and the list-pick step, and it is
        // the only way forward from the last two.
        return currentStep == STEP_CREATE_LIST || currentStep == STEP_SELECT_USERS || currentStep == STEP_SELECT_USER_LIST;
    }
    
    @Override
    public void onListSourceSelected(int source) {
        if (getCurrentStep() == STEP_SELECT_LIST_SOURCE){
            selectedlistSource = source;
            configButtonsForStep();
        }
    }

    @Override
    public void onSourceSelected(int source) {
        if (getCurrentStep() == STEP_SELECT_USERS_SOURCE){
            selectedUsersSource = source;
            configButtonsForStep();
        }
    }

    @Override
    public void isListNameEmpty() {
        if (getCurrentStep() == STEP_CREATE_LIST){
            disableAllButtons();
        }
    }

    @Override
    public void isListNameNoEmpty() {
        if (getCurrentStep() == STEP_CREATE_LIST){
            configButtonsForStep();
        }
    }
    
    /**
     * A list created without members is reported and the wizard closes; a failed result leaves the
     * wizard open for another try.
     */
    private final Session.SessionCallback<TwitList> createListCallback = new
            Session.SessionCallback<TwitList>() {
                @Override
                public void ready(Session.SessionResult<TwitList> result) {
                    if (result.success) {
                        Toast.makeText(getApplicationContext(), R.string.title_list_created, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            };
            
    private final Session.SessionCallback<TwitList> createListAndGoAddMembersCallback = new
            Session.SessionCallback<TwitList>() {
                @Override
                public void ready(Session.SessionResult<TwitList> result) {
                    if (result.success) {
                        // Stored before members are added, so a retry after a member failure does
                        // not create the list again.
                        createdList = result.data;
                        addMembersToCreatedList();
                    }
                }

            };

    private void addMembersToCreatedList(){
        // Ids come from the fragment that matches the source index, the same mapping onStep used
        // to pick the fragment to show.
        if (selectedUsersSource == 0){
            addedUsersIds = selectUsersFromSearchFragment.getCheckedUsersIds();
        }else if (selectedUsersSource == 1){
            addedUsersIds = selectUsersFromFollowersFragment.getCheckedUsersIds();
        }else if (selectedUsersSource == 2){
            addedUsersIds = selectUsersFromFollowingFragment.getCheckedUsersIds();
        }
        addedUsersCount = addedUsersIds.size();
        // With no users checked the empty list is the final result, so the wizard ends here.
        if (addedUsersCount == 0){
            Toast.makeText(getApplicationContext(), R.string.title_list_created, Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // Shows an indeterminate, cancelable dialog starting at "1 of N". Cancel only raises a
            // flag, so the request already sent still completes, and its result ends the chain.
            progressDialog = ProgressDialog.show(MasterAddList.this, "", getProgressInfo(1, addedUsersCount), true, true, 
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            isProgressCanceled = true;
                            
                        }
                    });
            // Only the first id is sent here; addUsersCallback sends each following id after the
            // previous one succeeds.
            Sessions.getCurrent().listMemberCreate(createdList.id, null, null, addedUsersIds.get(0), true, MasterAddList.this, addUsersCallback);
        }
    }
    
    // Adds the checked users one by one, chaining the next request from each result
    private final Session.SessionCallback<TwitList> addUsersCallback = new
            Session.SessionCallback<TwitList>() {
                @Override
                public void ready(Session.SessionResult<TwitList> result) {
                    // After a cancel the flag is cleared and the dialog is closed without further
                    // requests, and the activity stays open.
                    if (isProgressCanceled){
                        isProgressCanceled = false;
                        progressDialog.dismiss();
                    }else{
                        if (result.success) {
                            // With 3 ids, the first result removes one, shows 3 - 2 + 1 = 2 of 3
                            // and sends the second. The next result shows 3 of 3 and sends the
                            // last. The result for the last id, with one id left, finishes.
                            if (addedUsersIds.size() > 1){
                                addedUsersIds.remove(0);
                                changeMessageOnProgressDialog(getProgressInfo(addedUsersCount - addedUsersIds.size() + 1, addedUsersCount));
                                // The list id for the next request is taken from the returned list
                                // rather than from createdList.
                                Sessions.getCurrent().listMemberCreate(result.data.id, null, null, addedUsersIds.get(0), true,
                                        MasterAddList.this, addUsersCallback);
                            }else{
                                Toast.makeText(getApplicationContext(), R.string.title_list_created, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                finish();
                            }
                        }else{
                            // A failed add stops the chain and leaves the wizard open. Another
                            // Finish re-reads the checked ids and, because createdList is set,
                            // only adds members.
                            progressDialog.dismiss();
                        }
                    }
                }

            };
            
    /**
     * For example, 2 and 5 give the count 2, then the localized of_separator string, then 5.
     */
    private String getProgressInfo(int progress, int maxProgress){
        return "Adding users    " + progress + " " + getString(R.string.of_separator) + " " + maxProgress;
    }
    
    private void changeMessageOnProgressDialog(final String message){
          // Posted to the UI thread, so the dialog is updated on it whichever thread delivers the
          // session result.
          runOnUiThread(new Runnable() {
              public void run() {
                  progressDialog.setMessage(message);
              }
          });
      }
    
    private final Session.SessionCallback<TwitList> subscribeListCallback = new
            Session.SessionCallback<TwitList>() {
                @Override
                public void ready(Session.SessionResult<TwitList> result) {
                    // A successful subscription closes the wizard without a toast; a failure
                    // leaves it open.
                    if (result.success) {
                        finish();
                    }
                }

            };

    @Override
    public void onUserSelect(TwitUser user) {
        if (getCurrentStep() == STEP_SEARCH_USER){
            selectedUser = user;
            configButtonsForStep();
            // Loads the chosen user's owned lists into the next step and drops any list picked for
            // an earlier user, so Finish there waits for a new choice.
            selectListFragment.setData(Sessions.getCurrent().getUserOwnershipsListsDataList(selectedUser.id));
            selectedList = null;
        }
    }

    @Override
    public void onListSelected(TwitList list) {
        if (getCurrentStep() == STEP_SELECT_USER_LIST){
            // Picking a list is what enables Finish on this step.
            selectedList = list;
            configButtonsForStep();
        }
    }
}
