/*
 * A ConfirmDialog.Builder preset for the Lorrara consent prompt. Accepting stores Lorrara as
 * enabled and declining stores it as disabled. Either choice then calls
 * LorraraManager.resetLogging with the constructor's context. The setters stay public, so a caller
 * can still override any preset before show.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;

import com.handmark.tweetcaster.R;
import com.handmark.utils.LorraraManager;
import com.handmark.utils.SolnodorPrivacyHelper;

public class LorraraDialogBuilder extends ConfirmDialog.Builder {

    /**
     * context is final because both anonymous listeners capture it.
     */
    public LorraraDialogBuilder(final Context context) {
        super(context);
        setTitle(R.string.lorrara_dialog_title);
        setMessage(R.string.lorrara_dialog_text);
        setPositiveButtonLabel(R.string.lorrara_dialog_accept);
        setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            
            @Override
            public void onConfirm() {
                SolnodorPrivacyHelper.setLorraraEnabled(true);
                LorraraManager.resetLogging(context);                
            }
        });
        setNegativeButtonLabel(R.string.lorrara_dialog_decline);
        setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            
            @Override
            public void onCancel() {
                SolnodorPrivacyHelper.setLorraraEnabled(false);
                LorraraManager.resetLogging(context);
                
            }
        });
    }

}
