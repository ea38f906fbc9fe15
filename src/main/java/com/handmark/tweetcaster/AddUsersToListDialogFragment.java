/*
 * Shows a follow-up dialog after a list was created and/or users were added to it, offering three
 * ways to add more users to that list. show() packs the mode, the list id and the added-user count
 * into the fragment arguments. onCreateView reads them back to pick the message and to pass the
 * list id to whichever screen a button opens. Every button click dismisses the dialog, and every
 * dismissal finishes the host activity, so this dialog is the last step of that activity.
 */
package com.handmark.tweetcaster;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AddUsersToListDialogFragment extends NoTitleDialogFragment {

    /**
     * Argument keys for the bundle passed to setArguments, which the framework keeps when it
     * recreates the fragment.
     */
    private static final String ARG_MODE = "com.handmark.tweetcaster.mode";
    private static final String ARG_LIST_ID = "com.handmark.tweetcaster.list_id";
    private static final String ARG_ADDED_USERS_COUNT = "com.handmark.tweetcaster.added_users_count";

    /**
     * mode is expected to be one of the three constants below; any other value matches no case in
     * onCreateView and leaves the text view with its layout default.
     */
    public static void show(FragmentActivity activity, int mode, long listId, int addedUsersCount) {
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        args.putLong(ARG_LIST_ID, listId);
        args.putInt(ARG_ADDED_USERS_COUNT, addedUsersCount);

        AddUsersToListDialogFragment fragment = new AddUsersToListDialogFragment();
        fragment.setArguments(args);

        fragment.show(activity.getSupportFragmentManager(), "addUsersToListDialog");
    }

    /**
     * Mode values matched by the switch in onCreateView.
     */
    public static final int AFTER_CREATED = 100;
    public static final int AFTER_USERS_ADDED = 200;
    public static final int AFTER_CREATED_AND_USERS_ADDED = 300;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.add_users_to_list_dialog_fragment, container, false);
        TextView text = (TextView) result.findViewById(R.id.text);

        int addedUsersCount = getArguments().getInt(ARG_ADDED_USERS_COUNT);

        switch (getArguments().getInt(ARG_MODE)) {
            case AFTER_CREATED:
                text.setText(R.string.add_users_to_list_dialog_list_created_text);
                break;
            case AFTER_USERS_ADDED:
                // A count of exactly 1 uses a fixed singular string; any other count, including 0,
                // is formatted into the plural template, e.g. 3 is substituted for the template's
                // placeholder.
                if (addedUsersCount == 1) {
                    text.setText(R.string.add_user_to_list_dialog_users_added_text);
                } else {
                    text.setText(String.format(getResources().getString(R.string.add_users_to_list_dialog_users_added_text), addedUsersCount));
                }
                break;
            case AFTER_CREATED_AND_USERS_ADDED:
                if (addedUsersCount == 1) {
                    text.setText(R.string.add_user_to_list_dialog_users_created_and_added_text);
                } else {
                    text.setText(String.format(getResources().getString(R.string.add_users_to_list_dialog_users_created_and_added_text), addedUsersCount));
                }
                break;
        }

        // One listener serves all four buttons and picks the target screen by view id; button_no
        // matches no case, so it only dismisses.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_search:
                        startActivity(SearchUsersActivity.getOpenIntent(getActivity(), SearchUsersActivity.SELECT_USERS, getArguments().getLong(ARG_LIST_ID)));
                        break;
                    case R.id.button_from_follow:
                        startActivity(AddUsersToListActivity.getOpenIntent(getActivity(), getArguments().getLong(ARG_LIST_ID), AddUsersToListActivity.FOLLOWERS));
                        break;
                    case R.id.button_from_following:
                        startActivity(AddUsersToListActivity.getOpenIntent(getActivity(), getArguments().getLong(ARG_LIST_ID), AddUsersToListActivity.FOLLOWING));
                        break;
                }
                // Runs after the switch for every button, so the dialog closes whether or not a
                // screen was started.
                dismiss();
            }
        };

        result.findViewById(R.id.button_search).setOnClickListener(listener);
        result.findViewById(R.id.button_from_follow).setOnClickListener(listener);
        result.findViewById(R.id.button_from_following).setOnClickListener(listener);
        result.findViewById(R.id.button_no).setOnClickListener(listener);

        return result;
    }

    /**
     * Runs on any dismissal, including back press, so closing the dialog always ends the host
     * activity as well.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        getActivity().finish();
    }
}
