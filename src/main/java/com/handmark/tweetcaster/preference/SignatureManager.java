/*
 * Lets the user edit a per-account signature kept in app preferences.
 * openSignatureDialogOrActivity picks the UI from the number of sessions. With several accounts it
 * opens a settings screen. With exactly one it shows a dialog prefilled by
 * getSignatureBySessionId, and on confirm it notifies the caller and stores the text through
 * saveSignatureBySessionId.
 */
package com.handmark.tweetcaster.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.dialogs.SignatureDialog;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;

public class SignatureManager {

    /**
     * Called with the new text only when the single-account dialog is confirmed, not when a
     * settings screen is opened instead.
     */
    public interface SignatureChangedCallback {
        public void signatureChanged(String text);
    }

    public static void openSignatureDialogOrActivity(Context context, final SignatureChangedCallback callback){
        if (Sessions.getAll().size() == 0){
            return;
        }

        if (Sessions.getAll().size() > 1){
            if (Build.VERSION.SDK_INT >= 11){
                context.startActivity(new Intent("prefs.signature", null, context, PrefsActivity.class));
            }else {
                context.startActivity(new Intent(context, SettingsSignatureActivity.class));
            }
        }else {
            final long sessionId = ((Session) Sessions.getAll().get(0)).getUser().id;
            new SignatureDialog.Builder(context).setTitle(R.string.title_signature).
                setMessage(R.string.dialog_message_signature)
                .setSignatureText(getSignatureBySessionId(sessionId))
                .setOnConfirmListener(new SignatureDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String newText) {
                        if (callback != null){
                            callback.signatureChanged(newText);
                        }
                        // Runs after the callback, so a callback that reads the stored signature
                        // still sees the previous value.
                        saveSignatureBySessionId(sessionId, newText);
                    }
                }).show();

        }
    }

    public static String getSignatureBySessionId(long sessionId){
        // Keys are per user id, so id 42 maps to "key_signature_42"; an account with nothing saved
        // gets the default passed here.
        return AppPreferences.getString("key_signature_" + sessionId, "");
    }

    public static void saveSignatureBySessionId(long sessionId, String value){
        AppPreferences.putString("key_signature_" + sessionId, value);
    }
}
