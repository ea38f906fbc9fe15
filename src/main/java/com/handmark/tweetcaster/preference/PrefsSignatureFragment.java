/*
 * Lets the user edit a signature for each logged-in account, stored in AppPreferences under
 * key_signature_prefix followed by the user id. onCreate builds the screen in code, with one row
 * per session whose summary holds the current signature. A click remembers the row's key in
 * changedKey and opens ChangeSignatureDialogFragment. When SIGNATURE_CHANGED reaches onResult, the
 * new text is saved under that key and the row's summary is refreshed.
 */
package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.handmark.tweetcaster.NoTitleDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;

public class PrefsSignatureFragment extends PreferenceFragment implements OnResultListener {
    private static final String SIGNATURE_CHANGED = "signature_changed";
    private static final String STATE_CHANGED_KEY = "changed_key";

    /**
     * Key of the row whose dialog is open. It is saved in instance state, so a result that arrives
     * after the fragment is recreated still goes to the right account.
     */
    private String changedKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            changedKey = savedInstanceState.getString(STATE_CHANGED_KEY);
        }

        // There is no XML here; the root screen is created empty and then filled from the session
        // list.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(root);

        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                changedKey = preference.getKey();
                // The summary holds the stored signature, or an empty string, so it seeds the
                // dialog's text.
                ChangeSignatureDialogFragment.show((FragmentActivity) getActivity(), SIGNATURE_CHANGED, preference.getSummary().toString());
                return true;
            }
        };

        for (Session session : Sessions.getSessions()) {
            TwitUser user = session.getUserFromCache(session.accountUserId);

            PreferenceWithAvatar signaturePref = new PreferenceWithAvatar(getActivity());
            // For example, a user id of 42 gives the prefix string followed by 42. That same key
            // stores the signature and finds the row again in onResult.
            signaturePref.setKey(getString(R.string.key_signature_prefix) + user.id);
            signaturePref.setTitle("@" + user.screen_name + " (" + user.name + ")");

            signaturePref.setSummary(AppPreferences.getString(signaturePref.getKey(), ""));

            signaturePref.setAvatarUrl(user.profile_image_url);
            signaturePref.setOnPreferenceClickListener(clickListener);

            getPreferenceScreen().addPreference(signaturePref);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CHANGED_KEY, changedKey);
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        // Only an OK result carries the text, as its first extra. The summary is then read back
        // from storage rather than taken from the extra.
        if (tag.equals(SIGNATURE_CHANGED) && result) {
            AppPreferences.putString(changedKey, (String) resultData[0]);
            findPreference(changedKey).setSummary(AppPreferences.getString(changedKey, ""));
        }
    }

    public static class ChangeSignatureDialogFragment extends NoTitleDialogFragment {
        public static final String ARG_TAG = "com.handmark.tweetcaster.tag";
        public static final String ARG_INIT_VALUE = "com.handmark.tweetcaster.init_value";

        /**
         * The tag is passed through unchanged and returned with the result, so the caller can tell
         * its dialogs apart.
         */
        public static void show(FragmentActivity activity, String tag, String initValue) {
            Bundle args = new Bundle();
            args.putString(ARG_TAG, tag);
            args.putString(ARG_INIT_VALUE, initValue);

            ChangeSignatureDialogFragment fragment = new ChangeSignatureDialogFragment();
            fragment.setArguments(args);

            fragment.show(activity.getSupportFragmentManager(), "signatureDialog");
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.signature_dialog_fragment, container, false);
            final EditText editText = (EditText) view.findViewById(R.id.signature_text);
            editText.setText(getArguments().getString(ARG_INIT_VALUE));

            // OK requires the host activity to implement OnResultListener and reports the text
            // under the given tag. Both buttons dismiss the dialog, and cancel reports nothing.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.button_ok:
                            ((OnResultListener) getActivity()).onResult(getArguments().getString(ARG_TAG), true, editText.getText().toString());
                            break;
                    }

                    dismiss();
                }
            };

            view.findViewById(R.id.button_ok).setOnClickListener(clickListener);
            view.findViewById(R.id.button_cancel).setOnClickListener(clickListener);

            return view;
        }
    }
}
