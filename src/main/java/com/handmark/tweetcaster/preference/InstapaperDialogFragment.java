/*
 * Dialog that asks for read-later credentials, stores them in AppPreferences, and can then send a
 * pending url or text onward. show packs the optional url and text into the fragment arguments and
 * displays the dialog under the tag askCredentialsDialog. onCreateView fills the fields from
 * stored preferences and sends both buttons through one listener. That listener saves the entries,
 * posts any pending item, reports success to an activity that implements OnResultListener, and
 * closes the dialog.
 */
package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import android.support.v7.widget.Toolbar;
import android.support.v4.app.FragmentActivity;

import com.handmark.tweetcaster.NoTitleDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.ReadLaterHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class InstapaperDialogFragment extends NoTitleDialogFragment {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so inputs
     * travel in the arguments Bundle rather than as constructor parameters.
     */
    public InstapaperDialogFragment() {
        super();
    }

    /**
     * Opens the dialog with no pending item: url and text are both null, so OK only saves the
     * credentials.
     */
    public static void show(FragmentActivity activity) {
        show(activity, null, null);
    }

    public static void show(FragmentActivity activity, String url, String text) {
        Bundle args = new Bundle();
        args.putString("com.handmark.tweetcaster.url", url);
        args.putString("com.handmark.tweetcaster.text", text);
        InstapaperDialogFragment f = new InstapaperDialogFragment();
        f.setArguments(args);
        f.show(activity.getSupportFragmentManager(), "askCredentialsDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        View view = inflater.inflate(R.layout.instapaper_dialog_fragment, parent, false);

        Toolbar header = view.findViewById(R.id.header_toolbar);
        EditText loginEditText = view.findViewById(R.id.username);
        EditText passwordEditText = view.findViewById(R.id.password);
        View progressView = view.findViewById(R.id.progress);

        header.setTitle(R.string.label_instapaper);
        // The fields are prefilled from stored values, which default to empty strings when nothing
        // has been saved.
        loginEditText.setText(AppPreferences.getString(R.string.key_instapaper_login, ""));
        passwordEditText.setText(AppPreferences.getString(R.string.key_instapaper_password, ""));

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are ignored while the progress view is visible.
                if (!ViewHelper.isVisible(progressView)) {
                    switch (v.getId()) {
                        case R.id.button_cancel:
                            dismiss();
                            break;
                        case R.id.button_ok:
                            AppPreferences.putString(R.string.key_instapaper_login, loginEditText.getText().toString());
                            AppPreferences.putString(R.string.key_instapaper_password, passwordEditText.getText().toString());
                            // The arguments are null-checked, so a dialog shown without arguments
                            // still saves the credentials and simply posts nothing.
                            String text = getArguments() == null ? null : getArguments().getString("com.handmark.tweetcaster.text");
                            String url = getArguments() == null ? null : getArguments().getString("com.handmark.tweetcaster.url");
                            // Post the pending item once credentials are saved
                            if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(text)) {
                                ReadLaterHelper.post(AppPreferences.INSTAPAPER, getActivity(), url, text, 0L);
                            }
                            // The result is delivered only when the hosting activity implements
                            // OnResultListener; otherwise the dialog just closes.
                            if (getActivity() instanceof OnResultListener) {
                                ((OnResultListener)getActivity()).onResult("instapaper_logged", true);
                            }
                            dismiss();
                            break;
                    }
                }
            }
        };

        view.findViewById(R.id.button_ok).setOnClickListener(l);
        view.findViewById(R.id.button_cancel).setOnClickListener(l);

        return view;
    }
}
