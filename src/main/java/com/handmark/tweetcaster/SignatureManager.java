/*
 * Stores one signature per account in the default shared preferences under "key_signature_"
 * followed by the account id, and opens the editor for it. With no accounts nothing opens, with
 * one a dialog edits it directly, and with several SignatureActivity lists them.
 * getSignatureForSummary returns a value only in the single-account case.
 * updateSignaturePreferences copies a single legacy signature preference to every account and then
 * deletes it.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.handmark.tweetcaster.data.Accounts;
import com.handmark.tweetcaster.dialogs.SignatureDialog;

public class SignatureManager {
    
    public static interface SignatureChangedCallback {
        void signatureChanged(String text);
    }

    /**
     * The callback is optional and fires before the save, and only in the single-account dialog
     * path; the multi-account activity never calls it.
     */
    public static void openSignatureDialogOrActivity(final Context context, final SignatureChangedCallback callback) {
        if (Tweetcaster.kernel.accountManager.getAccounts().size() == 0) {
            return;
        }
            
        if (Tweetcaster.kernel.accountManager.getAccounts().size() > 1) {
            context.startActivity(new Intent(context, SignatureActivity.class));
        } else {
            final String account_id = Tweetcaster.kernel.accountManager.getAccounts()
                    .get(0).user.id;
            new SignatureDialog.Builder(context)
            .setTitle(R.string.title_signature)
            .setMessage(R.string.dialog_message_signature)
            .setSignatureText(getSignatureByAccountId(context, account_id))
            .setOnConfirmListener(new SignatureDialog.OnConfirmListener() {
                
                @Override
                public void onConfirm(String new_text) {
                    if (callback != null) {
                        callback.signatureChanged(new_text);
                    }
                    
                    saveSignatureByAccountId(context, account_id, new_text);
                }
            })
            .show();
        }
    }
    
    public static String getSignatureForSummary(Context context) {
        // Returns null with zero or several accounts, because no single signature applies then.
        if (Tweetcaster.kernel.accountManager.getAccounts().size() != 1) {
            return null;
        }
        
        final String account_id = Tweetcaster.kernel.accountManager.getAccounts()
                .get(0).user.id;
        
        return getSignatureByAccountId(context, account_id);
    }
    
    /**
     * Example: old value "x" with two accounts writes "x" under both account keys and then removes
     * the old key. A null or empty old value returns at once, so later calls after migration do
     * nothing.
     */
    public static void updateSignaturePreferences(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key_signature_old = context.getString(R.string.key_signature);
        String signature_old = prefs.getString(key_signature_old, null);
        
        if (signature_old == null || signature_old.length() == 0) {
            return;
        }
        
        final Accounts accounts = Tweetcaster.kernel.accountManager.getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            saveSignatureByAccountId(context, accounts.get(i).user.id, signature_old);
        }
        
        prefs.edit().remove(key_signature_old).commit();
    }
    
    
    public static String getSignatureByAccountId(Context context, String id) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when nothing is saved for this id.
        return prefs.getString("key_signature_" + id, "");
    }
    
    public static void saveSignatureByAccountId(Context context, String account_id, String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so a following getSignatureByAccountId sees the new value.
        prefs.edit().putString("key_signature_" + account_id, value).commit();
    }

}
