/*
 * Lets the user choose referral text and accounts, posts that text through Sender and, on success,
 * records the referral in default shared preferences and sends a Flurry event before closing.
 * create1 builds the accounts wrapper, text view, send button and accounts view in that order. The
 * accounts view must exist before the Facebook listener can fire, because that listener unchecks
 * Facebook on it. Text selection and Facebook login results return through onActivityResult2, and
 * the Sender progress listener drives a progress dialog from START to COMPLITE.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.composeTwit.ComposeIntentData;
import com.handmark.tweetcaster.composeTwit.ComposeTwit;
import com.handmark.tweetcaster.composeTwit.Sender;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsView;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsViewPhone;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReferralActivity extends BaseActivity {

	/**
	 * Keys into the default SharedPreferences, both written when a send completes.
	 */
	public static final String PREF_KEY_REFERRAL_TIME = "referral_time";
	public static final String PREF_KEY_REFERRAL_DISPLAY_END_DIALOG = "referral_end_dialog";

	private TextView twitText;
	/**
	 * Tag for the chosen text, reported in the Flurry event; it stays "DEFAULT" until the
	 * selection screen returns a keyword.
	 */
	private String twitTextKeyword;

	/**
	 * Distinct request codes let onActivityResult2 tell the text selection result from the
	 * Facebook result.
	 */
	private static final int REQUEST_CODE_FACEBOOK_AUTH = 6;
	private static final int REQUEST_CODE_SELECT_TEXT = 550403;

	private AccountsWrapper accounts;
	private Sender sender;
	private AccountsView accountsView;

	@Override
	protected void create1(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.referral_activity_layout);

		accounts = initAccounts();
		initTwitTextView();
		initSendButton();
		initAccountsView();
		// accounts must already exist when this runs, which is why initAccounts is called first.
		accountsView.setAccounts(accounts);

		// The Sender gets an empty Intent; the text to post arrives on each send through the
		// ComposeTwit built in sendClickListener.
		sender = new Sender(this, new ComposeIntentData(new Intent()));
		sender.setOnProgressListener(sendProgressListener);

		View l = (View) findViewById(R.id.twit_container);
		l.setOnClickListener(changeTextClickListener);
	}

	private void initTwitTextView() {
		twitText = (TextView) findViewById(R.id.twit_text);
		twitText.setText(R.string.default_referral_text);
		twitTextKeyword = "DEFAULT";
	}

	private void initSendButton() {
		View viewSend = (View) findViewById(R.id.post_twit);
		viewSend.setOnClickListener(sendClickListener);
	}

	// ---------------------------------------------------------------------------------------------
	// listeners
	// ---------------------------------------------------------------------------------------------

	private View.OnClickListener changeTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startSelectTweetTextActivity();
			FlurryAgent.onEvent("SHAREREFERRAL_MORE");
		}
	};

	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// sending data
			if (accounts.isAllDisabled()) {
				Toast.makeText(getApplicationContext(), com.handmark.tweetcaster.R.string.toast_please_select_t_or_f, 2)
						.show();
			} else {

				// Reached only when at least one account is enabled. The displayed text, default
				// or picked, becomes the body of a plain-text ACTION_SEND intent that ComposeTwit
				// reads.
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, twitText.getText());

				// create compose
				ComposeTwit composeTwit = new ComposeTwit(ReferralActivity.this, new ComposeIntentData(intent));

				// send data
				sender.send(accounts, composeTwit, false);
			}
		}
	};

	private void startSelectTweetTextActivity() {
		Intent i = new Intent(this, ReferralSelectTweetTextActivity.class);
		startActivityForResult(i, REQUEST_CODE_SELECT_TEXT);
	}

	@Override
	protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_SELECT_TEXT) {
				// Text and keyword are applied separately, so a result carrying only one extra
				// leaves the other value unchanged.
				if (data != null) {
					String newText = data.getStringExtra("referral_select_tweet_text");
					if (newText != null) {
						twitText.setText(newText);
					}
					String keyword = data.getStringExtra("referral_select_tweet_keyword");
					if (keyword != null) {
						twitTextKeyword = keyword;
					}
				}
			} else if (requestCode == REQUEST_CODE_FACEBOOK_AUTH) {
				// Facebook authorization
				String access_token = data.getExtras().getString("com.handmark.tweetcaster.access_token");
				// A null or empty token counts as a failed login and only shows a toast; a valid
				// one creates a Facebook session and shows the box as ticked.
				if (access_token != null && !access_token.equals("")) {
					FlurryAgent.onEvent("FACEBOOK_LOGIN_SUCCESS");

					accounts.createFacebookSession(access_token);
					accountsView.setFacebookChecked(true);

				} else {
					Toast.makeText(getApplicationContext(), R.string.toast_failed_to_login_to_facebook, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// account methods
	// ---------------------------------------------------------------------------------------------

	private AccountsWrapper initAccounts() {
		AccountsWrapper result = new AccountsWrapper(this, Tweetcaster.kernel.getCurrentSession().user.id);
		result.setOnFacebookAuthorizationIsNecessaryListener(fbAuthListener);
		return result;
	}

	private AccountsWrapper.OnFacebookAuthorizationIsNecessaryListener fbAuthListener = new AccountsWrapper.OnFacebookAuthorizationIsNecessaryListener() {
		@Override
		public void onAuthorizationIsNecessery() {
			openFacebookActivity();
		}
	};

	/**
	 * Only unchecks Facebook in the accounts view; no activity is started here.
	 */
	private void openFacebookActivity() {
		accountsView.setFacebookChecked(false);
	}

	private void initAccountsView() {
		LinearLayout accountsContainer = (LinearLayout) findViewById(R.id.accounts_container);
		accountsView = new AccountsViewPhone(this, accountsContainer, null);
	}

	// ---------------------------------------------------------------------------------------------
	// sender message processing
	// ---------------------------------------------------------------------------------------------
	private ProgressDialog progressDialog;

	/**
	 * Each step posts its message to the dialog at the end. START shows the dialog with the
	 * generic processing text, and other steps only replace that text.
	 */
	protected Sender.OnProgressListener sendProgressListener = new Sender.OnProgressListener() {
		@Override
		public void onStep(final Sender.SendStep sendStep, final int progress, final int max) {
			if (ReferralActivity.this != null && !ReferralActivity.this.isFinishing()) {
				String message = (String) getText(R.string.title_processing_long);
				switch (sendStep) {
				case START:
					showProgressDialog();
					break;
				case POST_FACEBOOK:
					message = getString(R.string.posting_facebook_progress);
					break;
				case POST_TWITTER:
					message = getString(R.string.posting_progress);
					if (max != 0) {
						// Example: progress 2 and max 5 give the posting text, four spaces, then
						// "2", the of_separator string and "5". When max is 0 the count is left
						// off.
						message = appendProgressInfo(message, progress, max);
					}
					break;
				case COMPLITE:
					// Completion order: mark premium, store the time, set the end-dialog flag,
					// send the event, then dismiss the dialog and finish.
					is_premium = true;
					saveTimeInPrefs();
					setNeedDisplayReferralEndDialog();
					sendFlurryEvent();
					dismissProgressDialog();
					finish();
					break;
				}
				changeMessageOnProgressDialog(message);
			}
		}

		private String appendProgressInfo(String message, final int progress, final int max) {
			return message + "    " + progress + " " + getString(R.string.of_separator) + " " + max;
		}

		@Override
		public void onError(final Sender.SendStep sendStep) {
			if (ReferralActivity.this != null && !ReferralActivity.this.isFinishing()) {
				// On failure the dialog closes and a toast reports it, while the activity stays
				// open.
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.posting_progress_failed), 2).show();
			}
		}
	};

	private void showProgressDialog() {
		progressDialog = ProgressDialog.show(this, "", getText(R.string.title_processing_long));
	}

	private void changeMessageOnProgressDialog(final String message) {
		// runOnUiThread makes the update run on the UI thread, whichever thread calls onStep.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setMessage(message);
			}
		});
	}

	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	// ---------------------------------------------------------------------------------------------
	// utils
	// ---------------------------------------------------------------------------------------------

	private void saveTimeInPrefs() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously; the stored value is the wall-clock time in milliseconds at
		// completion.
		sp.edit().putLong(PREF_KEY_REFERRAL_TIME, System.currentTimeMillis()).commit();
	}

	private void setNeedDisplayReferralEndDialog() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putBoolean(PREF_KEY_REFERRAL_DISPLAY_END_DIALOG, true).commit();
	}

	private void sendFlurryEvent() {
		Map<String, String> map = new HashMap<String, String>();
		// Keys "a" and "b" carry the current user's id and the chosen text keyword.
		map.put("a", Tweetcaster.kernel.getCurrentSession().user.id);
		map.put("b", twitTextKeyword);
		FlurryAgent.onEvent("SHAREREFERRAL", map);
	}

}
