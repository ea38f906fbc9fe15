/*
 * Shows a dialog after a list is created, after users are added, or when adding to an existing
 * list, offering to add users by search, from followers or from followings. Each of those buttons
 * starts the matching activity with the list id and then dismisses the dialog; the no button only
 * dismisses it. Dismissal finishes the host activity in every mode except ADD_TO_EXISTING_LIST.
 * Call show() before any tap, since it sets the dialog that the listener dismisses.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AddUsersToListDialogBuilder {

    public AddUsersToListDialogBuilder(Activity activity, long listId, Mode mode) {
        // Count 0 matters only in AFTER_USERS_ADDED mode, where it selects the formatted plural
        // text.
        this(activity, listId, mode, 0);
    }

    public AddUsersToListDialogBuilder(Activity activity, long listId, Mode mode, int addedUsersCount) {
        this.activity = activity;
        this.listId = listId;
        this.mode = mode;

        view = LayoutInflater.from(activity).inflate(R.layout.add_users_to_list_dialog, null);

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_search: {
                        openSearchActivity();
                        break;
                    }
                    case R.id.button_from_follow: {
                        openAddUserToListActivity(AddUsersToListActivity.FOLLOWERS);
                        break;
                    }
                    case R.id.button_from_following: {
                        openAddUserToListActivity(AddUsersToListActivity.FOLLOWING);
                        break;
                    }
                }
                // Reached for every button, including button_no, which has no case of its own.
                dialog.dismiss();
            }
        };

        view.findViewById(R.id.button_search).setOnClickListener(listener);
        view.findViewById(R.id.button_from_follow).setOnClickListener(listener);
        view.findViewById(R.id.button_from_following).setOnClickListener(listener);
        view.findViewById(R.id.button_no).setOnClickListener(listener);

        setTextByMode(mode, addedUsersCount);
    }

    private void setTextByMode(Mode mode, int addedUsersCount) {
        TextView text = (TextView) view.findViewById(R.id.text);
        switch (mode) {
            case AFTER_CREATED: {
                text.setText(R.string.add_users_to_list_dialog_list_created_text);
                break;
            }
            case AFTER_USERS_ADDED: {
                // Exactly one user gets its own string. Any other count, including 0, is formatted
                // into the plural string; for example, 3 fills its placeholder with 3.
                if (addedUsersCount == 1) {
                    text.setText(R.string.add_user_to_list_dialog_users_added_text);
                } else {
                    text.setText(
                            String.format(
                                    activity.getResources().getString(R.string.add_users_to_list_dialog_users_added_text),
                                    addedUsersCount));
                }
                break;
            }
            case ADD_TO_EXISTING_LIST: {
                // Only the text is hidden here; for this mode, show() sets the title and hides the
                // no button.
                text.setVisibility(View.GONE);
                break;
            }
        }

    }

    public enum Mode {
        AFTER_CREATED, AFTER_USERS_ADDED, ADD_TO_EXISTING_LIST;
    }

    private final long listId;
    private final Activity activity;
    private final View view;
    private final Mode mode;
    private Dialog dialog;

    public Dialog show() {
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();
        // Attached before the dialog is shown, so every dismissal, not only button taps, applies
        // the finish rule.
        dialog.setOnDismissListener(dListener);
        if (mode == Mode.ADD_TO_EXISTING_LIST) {
            dialog.setTitle(R.string.add_users);
            view.findViewById(R.id.button_no).setVisibility(View.GONE);
        }
        dialog.show();
        return dialog;
    }

    private DialogInterface.OnDismissListener dListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface arg0) {
            // In the other modes the host activity closes along with the dialog, even after a
            // button has started another activity.
            if (mode != Mode.ADD_TO_EXISTING_LIST) {
                activity.finish();
            }
        }
    };

    private void openSearchActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, SearchResultActivityAddList.class);
        // Passes the list id under list_id with the action select_users; the receiving activity
        // must read the same names.
        intent.setAction("select_users");
        intent.putExtra("list_id", listId);
        activity.startActivity(intent);
    }

    private void openAddUserToListActivity(int source) {
        activity.startActivity(AddUsersToListActivity.getOpenIntent(activity, listId, source));
    }
}
