/*
 * Manages accounts for three read-later services, each shown as a row whose summary is the stored
 * login and whose delete button logs out. Tapping a row starts a login: Pocket goes through
 * PocketActivity, and Instapaper and Readability use the nested AskCredentialsDialogFragment.
 * Logout asks for confirmation first. Confirmations and logins come back as tagged results to
 * onResult, which clears or accepts the credentials in AppPreferences and then calls
 * updatePreferencesViews to resync the rows. The dialog can also carry a URL and text, which it
 * posts to the service once login succeeds.
 */
package com.handmark.tweetcaster.preference;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.NoTitleDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.PocketActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.ReadLaterHelper;
import com.handmark.tweetcaster.services.ReadLaterService;
import com.handmark.tweetcaster.utils.ViewHelper;

public class PrefsReadLaterFragment extends PreferenceFragment implements OnResultListener {

    /**
     * Result tags for the logout confirmation dialogs; onResult tells the three services apart by
     * them.
     */
    private static final String INSTAPAPER_LOGOUT = "instapaper_logout";
    private static final String POCKET_LOGOUT = "pocket_logout";
    private static final String READABILITY_LOGOUT = "readability_logout";

    private PreferenceWithDeleteButton instapaperPref;
    private PreferenceWithDeleteButton pocketPref;
    private PreferenceWithDeleteButton readabilityPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_read_later);

        // The casts require the XML to declare these rows as PreferenceWithDeleteButton.
        instapaperPref = (PreferenceWithDeleteButton) findPreference(getString(R.string.key_instapaper_screen));
        pocketPref = (PreferenceWithDeleteButton) findPreference(getString(R.string.key_pocket_screen));
        readabilityPref = (PreferenceWithDeleteButton) findPreference(getString(R.string.key_readability_screen));

        // A shared click listener that picks the service by row identity. Pocket has its own
        // activity, while Instapaper and Readability reuse the credentials dialog with their own
        // service constant.
        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preference == pocketPref) {
                    getActivity().startActivity(new Intent(getActivity(), PocketActivity.class));
                } else if (preference == instapaperPref) {
                    AskCredentialsDialogFragment.show((FragmentActivity) getActivity(), AppPreferences.INSTAPAPER);
                } else if (preference == readabilityPref) {
                    AskCredentialsDialogFragment.show((FragmentActivity) getActivity(), AppPreferences.READABILITY);
                }
                return true;
            }
        };

        instapaperPref.setOnPreferenceClickListener(clickListener);
        pocketPref.setOnPreferenceClickListener(clickListener);
        readabilityPref.setOnPreferenceClickListener(clickListener);

        // Delete does not log out directly. It opens a confirmation whose tag names the service,
        // and the keys are removed only when onResult receives that tag.
        PreferenceWithDeleteButton.OnDeleteOptionSelectedListener deleteOptionSelectedListener = new PreferenceWithDeleteButton.OnDeleteOptionSelectedListener() {
            @Override
            public void onDeleteOptionsSelected(PreferenceWithDeleteButton preference) {
                if (preference == instapaperPref) {
                    ConfirmDialogFragment.showLogout((FragmentActivity) getActivity(), INSTAPAPER_LOGOUT);
                } else if (preference == pocketPref) {
                    ConfirmDialogFragment.showLogout((FragmentActivity) getActivity(), POCKET_LOGOUT);
                } else if (preference == readabilityPref) {
                    ConfirmDialogFragment.showLogout((FragmentActivity) getActivity(), READABILITY_LOGOUT);
                }
            }
        };

        instapaperPref.setOnDeleteOptionsSelectedListener(deleteOptionSelectedListener);
        pocketPref.setOnDeleteOptionsSelectedListener(deleteOptionSelectedListener);
        readabilityPref.setOnDeleteOptionsSelectedListener(deleteOptionSelectedListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on each resume picks up changes made while another screen, such as
        // PocketActivity, was in front.
        updatePreferencesViews();
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        switch (tag) {
            case AskCredentialsDialogFragment.LOGINNED:
                switch ((Integer) resultData[0]) {
                    case AppPreferences.INSTAPAPER:
                    case AppPreferences.READABILITY:
                        updatePreferencesViews();
                        break;
                }

                break;

            case INSTAPAPER_LOGOUT:
                AppPreferences.remove(R.string.key_instapaper_login);
                AppPreferences.remove(R.string.key_instapaper_password);
                updatePreferencesViews();
                break;

            case POCKET_LOGOUT:
                AppPreferences.remove(R.string.key_pocket_username);
                AppPreferences.remove(R.string.key_pocket_access_token);
                updatePreferencesViews();
                break;

            case READABILITY_LOGOUT:
                AppPreferences.remove(R.string.key_readability_login);
                AppPreferences.remove(R.string.key_readability_token);
                AppPreferences.remove(R.string.key_readability_secret_token);
                updatePreferencesViews();
                break;
        }
    }

    /**
     * Each summary shows the stored login, or nothing when the user is logged out, and an empty
     * summary blocks the delete button. For example, after READABILITY_LOGOUT the login key is
     * gone, getString returns "", the summary is empty and delete stays blocked until the next
     * login.
     */
    private void updatePreferencesViews() {
        instapaperPref.setSummary(AppPreferences.getString(R.string.key_instapaper_login, ""));
        instapaperPref.setBlockDeleteButton(TextUtils.isEmpty(instapaperPref.getSummary()));

        pocketPref.setSummary(AppPreferences.getString(R.string.key_pocket_username, ""));
        pocketPref.setBlockDeleteButton(TextUtils.isEmpty(pocketPref.getSummary()));

        readabilityPref.setSummary(AppPreferences.getString(R.string.key_readability_login, ""));
        readabilityPref.setBlockDeleteButton(TextUtils.isEmpty(readabilityPref.getSummary()));
    }

    /**
     * Login dialog for Instapaper or Readability. Its arguments carry the service constant and an
     * optional URL and text to post after login. onCreateView prefills the stored values, and OK
     * either stores the Instapaper pair at once or checks the Readability credentials in the
     * background.
     */
    public static class AskCredentialsDialogFragment extends NoTitleDialogFragment {
        /**
         * Tag sent to the host activity's onResult after a successful login, with the service
         * constant as the only extra.
         */
        public static final String LOGINNED = "ask_credentials_loggined";

        public static final String ARG_SERVICE = "com.handmark.tweetcaster.service";
        public static final String ARG_URL = "com.handmark.tweetcaster.url";
        public static final String ARG_TEXT = "com.handmark.tweetcaster.text";

        /**
         * Used from the settings rows: because no URL or text is passed, postIfNeeded sends
         * nothing afterwards.
         */
        public static void show(FragmentActivity activity, int service) {
            show(activity, service, null, null);
        }

        public static void show(FragmentActivity activity, int service, String url, String text) {
            Bundle args = new Bundle();
            args.putInt(ARG_SERVICE, service);
            args.putString(ARG_URL, url);
            args.putString(ARG_TEXT, text);

            AskCredentialsDialogFragment fragment = new AskCredentialsDialogFragment();
            fragment.setArguments(args);

            fragment.show(activity.getSupportFragmentManager(), "askCredentialsDialog");
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final int service = getArguments().getInt(ARG_SERVICE);

            View view = inflater.inflate(R.layout.ask_credentials_dialog_fragment, container, false);
            final Toolbar toolbar = (Toolbar) view.findViewById(R.id.header_toolbar);
            final EditText loginEditText = (EditText) view.findViewById(R.id.username);
            final EditText passwordEditText = (EditText) view.findViewById(R.id.password);
            final View invalidView = view.findViewById(R.id.invalid);
            final View progressView = view.findViewById(R.id.progress);

            // Instapaper prefills both login and password. Readability prefills only the login,
            // because on success only the login and the two tokens are stored, not the password.
            switch (service) {
                case AppPreferences.INSTAPAPER:
                    toolbar.setTitle(R.string.label_instapaper);
                    loginEditText.setText(AppPreferences.getString(R.string.key_instapaper_login, ""));
                    passwordEditText.setText(AppPreferences.getString(R.string.key_instapaper_password, ""));
                    break;

                case AppPreferences.READABILITY:
                    toolbar.setTitle(R.string.label_readability);
                    loginEditText.setText(AppPreferences.getString(R.string.key_readability_login, ""));
                    break;
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A visible progress view means a Readability check is running, so both
                    // buttons are ignored; this blocks a second request or a cancel during the
                    // check.
                    if (!ViewHelper.isVisible(progressView)) {
                        switch (v.getId()) {
                            case R.id.button_ok:
                                switch (service) {
                                    // Instapaper credentials are saved as typed, without being
                                    // checked against the service.
                                    case AppPreferences.INSTAPAPER:
                                        AppPreferences.putString(R.string.key_instapaper_login, loginEditText.getText().toString());
                                        AppPreferences.putString(R.string.key_instapaper_password, passwordEditText.getText().toString());

                                        // Sends any pending URL or text now that the credentials
                                        // are stored.
                                        postIfNeeded();

                                        if (getActivity() instanceof OnResultListener) {
                                            ((OnResultListener) getActivity()).onResult(LOGINNED, true, service);
                                        }

                                        dismiss();
                                        break;

                                    case AppPreferences.READABILITY: {
                                        ViewHelper.setVisibleOrInvisible(progressView, true);

                                        // readabilityLogin runs off the main thread on the
                                        // parallel executor, using the typed login and password.
                                        // The pair it returns is stored as the token and the
                                        // secret token.
                                        AsyncTaskCompat.executeParallel(new AsyncTask<String, Void, Pair<String, String>>() {
                                            @Override
                                            protected Pair<String, String> doInBackground(String[] params) {
                                                return ReadLaterService.readabilityLogin(params[0], params[1]);
                                            }

                                            @Override
                                            protected void onPostExecute(Pair<String, String> result) {
                                                // The dialog may have been dismissed, or its
                                                // activity destroyed, while the request ran; without
                                                // this check the view and activity calls below could
                                                // fail.
                                                if (isAdded()) {
                                                    // The progress view is hidden before the result is
                                                    // checked, so a failed attempt can be retried.
                                                    ViewHelper.setVisibleOrInvisible(progressView, false);

                                                    // A null pair or an empty first element counts as
                                                    // rejected credentials. In that case the invalid
                                                    // view is shown and the dialog stays open.
                                                    if (result != null && result.first != null && result.first.length() > 0) {
                                                        AppPreferences.putString(R.string.key_readability_login, loginEditText.getText().toString());
                                                        AppPreferences.putString(R.string.key_readability_token, result.first);
                                                        AppPreferences.putString(R.string.key_readability_secret_token, result.second);

                                                        postIfNeeded();

                                                        if (getActivity() instanceof OnResultListener) {
                                                            ((OnResultListener) getActivity()).onResult(LOGINNED, true, service);
                                                        }

                                                        dismiss();
                                                    } else {
                                                        ViewHelper.setVisibleOrGone(invalidView, true);
                                                    }
                                                }
                                            }
                                        }, loginEditText.getText().toString(), passwordEditText.getText().toString());
                                    }
                                    break;
                                }
                                break;

                            case R.id.button_cancel:
                                dismiss();
                                break;
                        }
                    }
                }
            };

            view.findViewById(R.id.button_ok).setOnClickListener(clickListener);
            view.findViewById(R.id.button_cancel).setOnClickListener(clickListener);

            return view;
        }

        /**
         * Posts only when the dialog was opened with a URL or text, and sends it to the service
         * named in the arguments.
         */
        private void postIfNeeded() {
            String text = getArguments().getString(ARG_TEXT);
            String url = getArguments().getString(ARG_URL);

            if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(text)) {
                ReadLaterHelper.post(getArguments().getInt(ARG_SERVICE), getActivity(), url, text, 0L);
            }
        }
    }
}
