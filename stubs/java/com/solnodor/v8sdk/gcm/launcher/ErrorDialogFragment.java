// Stand-in for the Solnodor push SDK's launch error dialog: the message with an OK button.
package com.solnodor.v8sdk.gcm.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class ErrorDialogFragment extends BaseDialogFragment {
    private static final String ARG_MESSAGE = "message";

    private String message;

    public static ErrorDialogFragment newInstance(String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle args) {
        message = args.getString(ARG_MESSAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
