/*
 * Wraps an AlertDialog.Builder that starts with an info icon, a Cancel button with no handler and
 * an OK button that calls the registered OnConfirmListener. The title and message setters pass
 * straight to the builder and return this, so calls can be chained before show().
 */
package com.handmark.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.handmark.tweetcaster.R;

public final class ConfirmDialogBuilder {
    private final AlertDialog.Builder dialogBuilder;
    private OnConfirmListener confirmListener;
    private Dialog dialog;

    public ConfirmDialogBuilder(Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        dialogBuilder.setNegativeButton(R.string.label_cancel, null);
        // The listener field is read when OK is clicked, not when the button is set up, so a
        // listener set after show() still takes effect.
        dialogBuilder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // With no listener set, OK only dismisses the dialog, the same as Cancel.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    public ConfirmDialogBuilder setTitle(String title) {
        dialogBuilder.setTitle(title);
        return this;
    }

    public ConfirmDialogBuilder setTitle(int titleResId) {
        dialogBuilder.setTitle(titleResId);
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        dialogBuilder.setMessage(message);
        return this;
    }

    public ConfirmDialogBuilder setMessage(int messageResId) {
        dialogBuilder.setMessage(messageResId);
        return this;
    }

    /**
     * Replaces any earlier listener, since one field holds it; only the last one set is called.
     */
    public ConfirmDialogBuilder setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public Dialog show() {
        // Each call builds and shows a new dialog from the builder's current settings and keeps
        // the latest one in the field.
        dialog = dialogBuilder.show();
        return dialog;
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }
}
