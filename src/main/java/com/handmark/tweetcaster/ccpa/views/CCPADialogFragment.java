/*
 * Shows a consent dialog that cannot be canceled. show turns the resource ids into strings and
 * passes them in the fragment arguments, and onCreateView reads them back to fill the toolbar, the
 * HTML message and the button. Pressing the button saves acceptance, starts a background upload of
 * the opt-in, syncs the stored previous advertising ID with the current one and hides the dialog.
 * The shown flag is set when the host activity is created, a cancel logs a close event, and link
 * taps in the message come back through onLinkClicked.
 */
package com.handmark.tweetcaster.ccpa.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.NoTitleDialogFragment;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.ccpa.StoreCCPAConsent;
import com.handmark.tweetcaster.ccpa.utils.CCPAEventConstants;
import com.handmark.tweetcaster.ccpa.utils.TextViewClickMovement;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.LogHelper;
import com.handmark.tweetcaster.utils.TweetcasterLinks;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.HashMap;
import java.util.Map;

public class CCPADialogFragment extends NoTitleDialogFragment implements TextViewClickMovement.OnTextViewClickMovementListener {
	private static final String LOG_TAG = "CCPADialogFragment";

	/**
	 * Runs each time the fragment is attached to a newly created activity, so the shown flag is
	 * set again after every recreation.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppPreferences.setCCPADialogShown();
	}

	/**
	 * Resource ids are turned into strings here, so onCreateView needs only the bundle. A title id
	 * of 0 or below becomes an empty string, which later hides the toolbar. The fragment is made
	 * non-cancelable before it is shown under the tag "ccpaDialog".
	 */
	public static void show(@NonNull FragmentActivity activity, @StringRes int title,
	                        @StringRes int message, @StringRes int buttonLabelId) {

		Bundle args = new Bundle();
		args.putString("com.handmark.tweetcaster.title", title > 0 ? activity.getString(title) : "");
		args.putString("com.handmark.tweetcaster.message", activity.getString(message));
		args.putString("com.handmark.tweetcaster.button_label", activity.getString(buttonLabelId));
		CCPADialogFragment dialogFragment = new CCPADialogFragment();
		dialogFragment.setArguments(args);
		dialogFragment.setCancelable(false);
		dialogFragment.show(activity.getSupportFragmentManager(), "ccpaDialog");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.alert_dialog_fragment, container, false);
		Toolbar toolbar = dialogView.findViewById(R.id.header_toolbar);
		// The empty default is kept when no arguments are set.
		String title = "";
		if (getArguments() != null) {
			title = getArguments().getString("com.handmark.tweetcaster.title");
		}

		toolbar.setTitle(title);
		// TextUtils.isEmpty is true for both null and "", so a missing or empty title leaves the
		// toolbar gone.
		ViewHelper.setVisibleOrGone(toolbar, !TextUtils.isEmpty(title));

		TextView text = dialogView.findViewById(R.id.text);
		// The message is parsed as HTML so it can carry links, and the movement method gets this
		// fragment as the listener for taps on them.
		text.setText(Html.fromHtml(getArguments().getString("com.handmark.tweetcaster.message")));
		text.setMovementMethod(new TextViewClickMovement(this, getContext()));
		text.setLinksClickable(true);

		Button btn = (Button) dialogView.findViewById(R.id.button);
		btn.setText(getArguments().getString("com.handmark.tweetcaster.button_label"));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acceptance is saved before the upload starts. The upload runs on a plain new
				// thread, so the click does not wait for it, and nothing reads its result.
				AppPreferences.setCCPAAccepted();
				new Thread(() -> new StoreCCPAConsent().setOptInFlagAndSendIds()).start();
				// The stored previous advertising ID is refreshed only when it differs from the
				// current one, ignoring case. Equal IDs skip the log line and the write.
				String prevGAID = AppPreferences.getPrevGAID();
				String currentGAID = AppPreferences.getCurrentGAID();
				if (!prevGAID.equalsIgnoreCase(currentGAID)) {
					LogHelper.d(LOG_TAG, "CCPA Logs - setting prev GAID " + "prev=" + AppPreferences.getPrevGAID() +
							"current =" + AppPreferences.getCurrentGAID());
					AppPreferences.setPrevGAID();
				}
				// Called after the preference writes, so they happen even when hideDialog skips
				// dismiss.
				hideDialog();
			}
		});

		return dialogView;
	}


	/**
	 * Logs a close action under the dismiss event, then lets the base class finish the cancel.
	 */
	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		LogHelper.d(LOG_TAG, "User touching outside of dialog");
		final Map<String, String> params = new HashMap<>();
		params.put(CCPAEventConstants.ACTION, CCPAEventConstants.ACTION_CLOSE);
		FlurryAgent.logEvent("CCPA_TODAY_DISMISS", params);
		super.onCancel(dialog);
	}

	/**
	 * The hidden flag is always written, but dismiss runs only while the fragment is resumed.
	 * Otherwise the dialog stays attached even though the preference says hidden.
	 */
	private void hideDialog() {
		AppPreferences.setCCPADialogHidden();
		if (isResumed())
			dismiss();
	}

	/**
	 * Matching is a case-sensitive substring test on the link text. Any link containing "Privacy"
	 * logs an event and opens the fixed privacy page; all other links and the link type are
	 * ignored.
	 */
	@Override
	public void onLinkClicked(String link, TextViewClickMovement.LinkType linkType) {
		if (link.contains("Privacy")) {
			FlurryAgent.logEvent("CCPA_TODAY_PRIVACY_POLICY");
			TweetcasterLinks.open(getActivity(), "http://vendor.example/privacy");
		}
	}
}
