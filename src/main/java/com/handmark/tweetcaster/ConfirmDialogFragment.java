/*
 * A yes/no dialog whose text and options travel in its arguments bundle, so they survive
 * re-creation of the fragment. The static show overloads resolve string resources and pack the
 * title, message, result tag and the optional checkbox flag or button labels. Each ends in one
 * private method that attaches a new instance under the fixed fragment tag "confirmDialog".
 * onCreateView reads the arguments back into the layout. Either button reports to the host
 * activity, if it implements OnResultListener, before the dialog closes.
 */
package com.handmark.tweetcaster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.handmark.tweetcaster.utils.ViewHelper;

public class ConfirmDialogFragment extends NoTitleDialogFragment {
    /**
     * Argument keys. The result tag is the caller's own tag, handed back to onResult to tell
     * dialogs apart, while the fragment manager tag is always "confirmDialog".
     */
    private static final String ARG_RESULT_TAG = "com.handmark.tweetcaster.result_tag";
    private static final String ARG_TITLE = "com.handmark.tweetcaster.title";
    private static final String ARG_MESSAGE = "com.handmark.tweetcaster.message";
    private static final String ARG_SHOW_CHECKBOX = "com.handmark.tweetcaster.show_checkbox";
    private static final String ARG_OK_LABEL = "com.handmark.tweetcaster.ok_label";
    private static final String ARG_CANCEL_LABEL = "com.handmark.tweetcaster.cancel_label";

    /**
     * Shortcut for the sign-out confirmation under the given result tag.
     */
    public static void showLogout(FragmentActivity activity, String tag) {
        show(activity, tag, R.string.log_out, R.string.signout_confirm);
    }

    public static void showNoWantRetweets(FragmentActivity activity, String tag, String userName) {
        // The user name fills the placeholder in the confirm message resource.
        show(activity, tag, activity.getString(R.string.title_no_want_retweets), activity.getString(R.string.no_want_retweets_confirm, userName));
    }

    public static void show(FragmentActivity activity, String tag, int title, int message) {
        show(activity, tag, activity.getString(title), activity.getString(message));
    }

    public static void show(FragmentActivity activity, String tag, int title, int message, boolean showCheckbox) {
        show(activity, tag, activity.getString(title), activity.getString(message), showCheckbox);
    }

    public static void show(FragmentActivity activity, String tag, String title, String message) {
        show(activity, tag, title, message, false);
    }

    /**
     * No button labels are stored here, so the layout's own labels stay in place.
     */
    public static void show(FragmentActivity activity, String tag, String title, String message, boolean showCheckbox) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_RESULT_TAG, tag);
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        arguments.putBoolean(ARG_SHOW_CHECKBOX, showCheckbox);
        show(activity, arguments);
    }

    /**
     * Custom labels but no checkbox flag, so the flag reads as false and the checkbox stays
     * hidden.
     */
    public static void show(FragmentActivity activity, String tag, int title, int message, int okLabel, int cancelLabel) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_RESULT_TAG, tag);
        arguments.putString(ARG_TITLE, activity.getString(title));
        arguments.putString(ARG_MESSAGE, activity.getString(message));
        arguments.putString(ARG_OK_LABEL, activity.getString(okLabel));
        arguments.putString(ARG_CANCEL_LABEL, activity.getString(cancelLabel));
        show(activity, arguments);
    }

    private static void show(FragmentActivity activity, Bundle arguments) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setArguments(arguments);
        confirmDialogFragment.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_dialog_fragment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.header_toolbar);
        TextView text = (TextView) view.findViewById(R.id.text);
        Button btnOk = (Button) view.findViewById(R.id.button_ok);
        Button btnCancel = (Button) view.findViewById(R.id.button_cancel);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.dont_ask);

        toolbar.setTitle(getArguments().getString(ARG_TITLE));
        text.setText(getArguments().getString(ARG_MESSAGE));
        // The label keys exist only when the six-argument overload was used, e.g. show(activity,
        // tag, t, m, ok, cancel). Otherwise the layout's default texts remain.
        if (getArguments().containsKey(ARG_OK_LABEL)) {
            btnOk.setText(getArguments().getString(ARG_OK_LABEL));
        }
        if (getArguments().containsKey(ARG_CANCEL_LABEL)) {
            btnCancel.setText(getArguments().getString(ARG_CANCEL_LABEL));
        }
        // A missing flag defaults to false, which hides the checkbox.
        ViewHelper.setVisibleOrGone(checkbox, getArguments().getBoolean(ARG_SHOW_CHECKBOX, false));

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the result tag, with true for OK and false for Cancel (any other id),
                // plus the checkbox state as the single data item. The state is sent even when the
                // checkbox is hidden.
                if (getActivity() instanceof OnResultListener) {
                    ((OnResultListener) getActivity()).onResult(getArguments().getString(ARG_RESULT_TAG), v.getId() == R.id.button_ok, checkbox.isChecked());
                }

                // Dismisses whether or not the activity received the result.
                dismiss();
            }
        };
        btnOk.setOnClickListener(buttonClickListener);
        btnCancel.setOnClickListener(buttonClickListener);

        return view;
    }
}
