/*
 * Single-button dialog with an optional title, a message and a button label, all carried in
 * fragment arguments. showError turns an API exception into a title and message by its type, and
 * the show overloads take string resources. When the host is a BaseActivity or BaseWithAdActivity
 * that is not resumed, the fragment is handed to the host to show later; otherwise it is shown at
 * once. onCreateView fills the views from the arguments, and onDismiss can finish the host when
 * the caller asked for it.
 */
package com.handmark.tweetcaster;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitExceptionProtocolError;
import com.handmark.tweetcaster.twitapi.TwitExceptionRateLimitError;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlertDialogFragment extends NoTitleDialogFragment {

    private static final String ARG_TITLE = "com.handmark.tweetcaster.title";
    private static final String ARG_MESSAGE = "com.handmark.tweetcaster.message";
    private static final String ARG_BUTTON_LABEL = "com.handmark.tweetcaster.button_label";
    private static final String ARG_FINISH_ACTIVITY_ON_DISMISS = "com.handmark.tweetcaster.finish_on_dismiss";

    /**
     * Each template takes exactly one %s, filled by String.format in showError.
     */
    private static final String rateLimitMessage = "You have hit Twitter's limit for performing this type of action. Please try again after approximately %s.";
    private static final String protocolErrorMesssage = "A protocol error has occurred. %s";
    private static final String networkErrorMessage = "A network error has occurred. %s";

    /**
     * Formats the rate-limit reset time as hour and minute with an AM/PM marker in US form, e.g.
     * 3:05 PM.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa", Locale.US);

    public static void showError(@NonNull FragmentActivity activity, @NonNull TwitException error) {
        showError(activity, error, false);
    }

    public static void showError(@NonNull FragmentActivity activity, @NonNull TwitException error, boolean finishActivityOnDismiss) {
        Bundle args = new Bundle();
        // Rate-limit errors get their own title; protocol and network errors share the same one.
        args.putString(ARG_TITLE, error instanceof TwitExceptionRateLimitError ? "Rate limit" : "Attention");

        if (error instanceof TwitExceptionRateLimitError) {
            // reset is treated as seconds since the epoch and multiplied by 1000 to get the
            // milliseconds Date expects.
            args.putString(ARG_MESSAGE, String.format(rateLimitMessage, sdf.format(new Date(((TwitExceptionRateLimitError) error).reset * 1000L))));
        } else {
            // Protocol errors use the protocol template and any other TwitException the network
            // one; getMessage fills the %s, and a null message prints as "null".
            args.putString(ARG_MESSAGE, String.format(error instanceof TwitExceptionProtocolError ? protocolErrorMesssage : networkErrorMessage, error.getMessage()));
        }
        args.putString(ARG_BUTTON_LABEL, activity.getString(R.string.label_ok));
        args.putBoolean(ARG_FINISH_ACTIVITY_ON_DISMISS, finishActivityOnDismiss);

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);

        // Showing while not resumed could commit after state is saved. Instead, BaseActivity shows
        // the dialog in onResumeFragments. Only one pending error is kept, and a later one
        // replaces it. Hosts that are not BaseActivity or BaseWithAdActivity show it immediately.
        if (activity instanceof BaseActivity && !((BaseActivity) activity).isResumedd()) {
            ((BaseActivity) activity).setPendingErrorDialog(fragment);
        } else if (activity instanceof BaseWithAdActivity && !((BaseWithAdActivity) activity).isResumedd()) {
            ((BaseWithAdActivity) activity).setPendingErrorDialog(fragment);
        } else {
            fragment.show(activity.getSupportFragmentManager(), "errorDialog");
        }
    }

    /**
     * Shows the release notes only once: the flag defaults to true and is cleared before showing,
     * so later calls skip them even if this dialog never appears.
     */
    public static void tryShowReleaseNotes(@NonNull FragmentActivity activity) {
        final String key = "key_first_start_build_9_2_6";
        if (AppPreferences.getBoolean(key, true)) {
            AppPreferences.putBoolean(key, false);

            show(activity, R.string.release_notes_title, R.string.release_notes_text);
        }
    }

    /**
     * A title of 0 or below yields an empty title, which hides the toolbar in onCreateView;
     * message and buttonLabel must be valid resource ids.
     */
    public static void show(@NonNull FragmentActivity activity, @StringRes int title, @StringRes int message, @StringRes int buttonLabel) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title > 0 ? activity.getString(title) : "");
        args.putString(ARG_MESSAGE, activity.getString(message));
        args.putString(ARG_BUTTON_LABEL, activity.getString(buttonLabel));

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);

        // Same deferral as in showError but into a separate pending slot, so one error and one
        // alert can wait together without replacing each other.
        if (activity instanceof BaseActivity && !((BaseActivity) activity).isResumedd()) {
            ((BaseActivity) activity).setPendingAlertDialog(fragment);
        } else if (activity instanceof BaseWithAdActivity && !((BaseWithAdActivity) activity).isResumedd()) {
            ((BaseWithAdActivity) activity).setPendingAlertDialog(fragment);
        } else {
            fragment.show(activity.getSupportFragmentManager(), "alertDialog");
        }
    }

    public static void show(@NonNull FragmentActivity activity, @StringRes int title, @StringRes int message) {
        show(activity, title, message, R.string.label_ok);
    }

    /**
     * Passes 0 as the title, so the dialog has no header.
     */
    public static void show(@NonNull FragmentActivity activity, @StringRes int message) {
        show(activity, 0, message);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.alert_dialog_fragment, container, false);

        Toolbar toolbar = (Toolbar) result.findViewById(R.id.header_toolbar);
        String title = getArguments().getString(ARG_TITLE);
        toolbar.setTitle(title);
        // The toolbar is hidden for an empty or null title, so message-only dialogs show no header
        // bar.
        ViewHelper.setVisibleOrGone(toolbar, !TextUtils.isEmpty(title));

        TextView textView = (TextView) result.findViewById(R.id.text);
        textView.setText(getArguments().getString(ARG_MESSAGE));

        Button button = (Button) result.findViewById(R.id.button);
        button.setText(getArguments().getString(ARG_BUTTON_LABEL));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Finishes the host only when the caller asked for it and the fragment is still attached,
        // since getActivity returns null after detach.
        if (getArguments().getBoolean(ARG_FINISH_ACTIVITY_ON_DISMISS, false) && getActivity() != null) {
            getActivity().finish();
        }
    }
}
