/*
 * Base class for dialog fragments that read their settings from the arguments bundle and tell a
 * listener when they are dismissed. onCreate passes a non-null arguments bundle to the subclass's
 * readArguments and then retains the instance across configuration changes. The dismiss listener
 * is taken from the host activity at attach when it implements DialogDismissListener, and can be
 * replaced through setDismissListener.
 */
package com.solnodor.v8sdk.gcm.launcher;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Extension of DialogFragment that helps manage Android UI state to match
 * parent Activity
 */
abstract public class BaseDialogFragment extends DialogFragment {

    private DialogDismissListener mDismissCallback;


    public interface DialogDismissListener {
        public void onDismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DialogDismissListener) {
            mDismissCallback = (DialogDismissListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }
        setRetainInstance(true);
    }

    abstract protected void readArguments(Bundle args);

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissCallback != null) {
            mDismissCallback.onDismiss();
        }
    }

    public void setDismissListener(DialogDismissListener dismissCallback) {
        mDismissCallback = dismissCallback;
    }
}
