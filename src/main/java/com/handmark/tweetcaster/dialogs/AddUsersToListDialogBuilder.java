/*
 * Shows the dialog offered around a list, letting the user add users from followers, from
 * following or through a user search, or decline. Mode chooses the message text. For an existing
 * list it hides the message and the decline button and sets a title instead. Any button first
 * starts the chosen activity with the list id and then dismisses the dialog. On dismissal the host
 * activity is finished in every mode except ADD_TO_EXISTING_LIST.
 */
package com.handmark.tweetcaster.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.handmark.tweetcaster.AddUsersToListActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SearchUsersActivity;

public class AddUsersToListDialogBuilder extends BuilderAbs<CustomDialog> {
    
    private final View view;
    
    private DialogInterface.OnDismissListener dListener = new DialogInterface.OnDismissListener() {
       
        @Override
        public void onDismiss(DialogInterface arg0) {
            // This runs on any dismissal, including the one right after a button has started
            // another activity. So outside ADD_TO_EXISTING_LIST, the host closes behind the new
            // screen.
            if(mode != Mode.ADD_TO_EXISTING_LIST) {
                activity.finish();
            }            
        }
    };
    
    private final Activity activity;
    
    private final long listId;
    
    private final Mode mode;
    
    public AddUsersToListDialogBuilder(Activity activity, long listId, Mode mode) {
        // Delegates with a count of 0, which the non-singular text branches would format as zero.
        this(activity, listId, mode, 0);
    }
    
    public AddUsersToListDialogBuilder(Activity activity, long listId, Mode mode, int addedUsersCount) {
        super(activity);
        this.activity = activity;
        this.listId = listId;
        this.mode = mode;
        // Inflated once here. onCreateDialog attaches this same view and may hide button_no inside
        // it.
        this.view = activity.getLayoutInflater().inflate(R.layout.add_users_to_list_dialog, null);
        view.findViewById(R.id.button_search).setOnClickListener(listener);
        view.findViewById(R.id.button_from_follow).setOnClickListener(listener);
        view.findViewById(R.id.button_from_following).setOnClickListener(listener);
        view.findViewById(R.id.button_no).setOnClickListener(listener);
        setTextByMode(mode, addedUsersCount);
    }
    
    private void setTextByMode(Mode mode, int addedUsersCount) {
        TextView text = (TextView)view.findViewById(R.id.text);
        switch(mode) {
            case AFTER_CREATED:
                text.setText(R.string.add_users_to_list_dialog_list_created_text);
                break;
            case AFTER_CREATED_AND_USERS_ADDED:
                // A count of exactly 1 picks the singular string. Any other count, including 0, is
                // formatted into the plural string; for example, 5 is substituted for its format
                // specifier.
                if(addedUsersCount == 1) {
                    text.setText(R.string.add_user_to_list_dialog_users_created_and_added_text);
                } else {
                    text.setText(String.format(
                            activity.getResources().getString(R.string.add_users_to_list_dialog_users_created_and_added_text),
                            addedUsersCount));
                }
                break;
            case AFTER_USERS_ADDED:
                if(addedUsersCount == 1) {
                    text.setText(R.string.add_user_to_list_dialog_users_added_text);
                } else {
                    text.setText(String.format(
                            activity.getResources().getString(R.string.add_users_to_list_dialog_users_added_text),
                            addedUsersCount));
                }
                break;
            case ADD_TO_EXISTING_LIST:
                // The message is hidden, and onCreateDialog sets a title in its place.
                text.setVisibility(View.GONE);
                break;
        }
    }
    
    private final View.OnClickListener listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.button_from_follow:
                    openAddUserToListActivity(AddUsersToListActivity.FOLLOWERS);
                    break;
                case R.id.button_from_following:
                    openAddUserToListActivity(AddUsersToListActivity.FOLLOWING);
                    break;
                case R.id.button_search:
                    openSearchActivity();
                    break;
            }
            // Runs for every button, including button_no, which only dismisses. Because the
            // activity starts first, the dismissal, and with it any finishing of the host, comes
            // after.
            dialog.dismiss();
            
        }
    };
    
    private void openSearchActivity() {
        activity.startActivity(SearchUsersActivity.getOpenIntent(activity, SearchUsersActivity.SELECT_USERS, listId));
    }
    
    private void openAddUserToListActivity(int source) {
        activity.startActivity(AddUsersToListActivity.getOpenIntent(activity, listId, source));
    }

    /**
     * Set by onCreateDialog and read by the click listener to dismiss. Clicks therefore rely on
     * the dialog having been built through create or show.
     */
    private CustomDialog dialog;
    
    @Override
    protected CustomDialog onCreateDialog() {
        dialog = new CustomDialog(getContext());
        dialog.setOnDismissListener(dListener);
        if(mode == Mode.ADD_TO_EXISTING_LIST) {
            dialog.setTitle(R.string.add_users);
            view.findViewById(R.id.button_no).setVisibility(View.GONE);
        }
        dialog.setView(view);
        return dialog;
    }
    
    public static enum Mode {
        AFTER_CREATED,
        AFTER_USERS_ADDED,
        ADD_TO_EXISTING_LIST,
        AFTER_CREATED_AND_USERS_ADDED,
    }

}
