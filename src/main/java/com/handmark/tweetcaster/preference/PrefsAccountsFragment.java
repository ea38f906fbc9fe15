/*
 * Builds an accounts screen in code, with one avatar row per signed-in session keyed by the
 * account user id and a sign-in row keyed "0" kept last. Tapping the sign-in row starts the
 * new-account activity, and on success rows are added for any session not yet shown. Tapping a
 * row's delete button stores that account id and opens a logout confirmation. The answer comes
 * back through onResult, relayed by the host activity, and removes both the session and its row.
 */
package com.handmark.tweetcaster.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;

import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.NewAccountActivity;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.PreferenceWithDeleteButton.OnDeleteOptionSelectedListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;

public class PrefsAccountsFragment extends PreferenceFragment implements OnResultListener {

	private static final String CONFIRM_LOGOUT = "confirm_logout";
	private static final int REQUEST_NEW_ACCOUNT = 3939;

	/**
	 * Written by the delete listener before the dialog opens and read when CONFIRM_LOGOUT comes
	 * back.
	 */
	private long accIdForLogout;

	private final OnDeleteOptionSelectedListener deleteOptionSelectedListener = new OnDeleteOptionSelectedListener() {
		@Override
		public void onDeleteOptionsSelected(PreferenceWithDeleteButton preference) {
			// Account row keys are user ids in decimal, so parsing returns the id; the sign-in row
			// gets no delete listener and never reaches this code.
			accIdForLogout = Long.parseLong(preference.getKey());
			ConfirmDialogFragment.showLogout((FragmentActivity)getActivity(), CONFIRM_LOGOUT);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

		for(Session session : Sessions.getSessions())
			getPreferenceScreen().addPreference(createPreferenceForAccount(session));

		PreferenceWithAvatar addPref = new PreferenceWithAvatar(getActivity());
		addPref.setKey("0");
		addPref.setTitle(R.string.sign_in);
		addPref.setAvatarResourceId(R.drawable.twitter_bird);
		// The screen numbers rows without an explicit order from 0 as they are added, so 1000
		// keeps the sign-in row below every account row, including those added after a sign-in.
		addPref.setOrder(1000);
		addPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(NewAccountActivity.getOpenIntent(getActivity(), false, true), REQUEST_NEW_ACCOUNT);
				return true;
			}
		});

		getPreferenceScreen().addPreference(addPref);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_NEW_ACCOUNT && resultCode == Activity.RESULT_OK) {
			// Clears the static flag on NewAccountActivity once an account has been added from
			// this screen.
			NewAccountActivity.showFollowDialog = false;
			// The returned data is not read; instead every session is checked, and only sessions
			// with no row under their user id get one, so existing rows are not duplicated.
			for(Session session : Sessions.getSessions()) {
				Preference fPref = getPreferenceScreen().findPreference(String.valueOf(session.accountUserId));
				if(fPref == null) getPreferenceScreen().addPreference(createPreferenceForAccount(session));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private Preference createPreferenceForAccount(Session session) {
		// The cached user is used without a null check, so each session must already have its own
		// account user in cache.
		TwitUser user = session.getUserFromCache(session.accountUserId);
		PreferenceWithAvatar accPref = new PreferenceWithAvatar(getActivity());
		accPref.setKey(String.valueOf(session.accountUserId));
		accPref.setTitle(user.name);
		accPref.setSummary("@" + user.screen_name);
		accPref.setAvatarUrl(user.profile_image_url);
		accPref.setOnDeleteOptionsSelectedListener(deleteOptionSelectedListener);
		return accPref;
	}

	@Override
	public void onResult(String tag, boolean result, Object... resultData) {
		switch(tag) {
			case CONFIRM_LOGOUT:
				if(result) {
					// The session is removed first, then the row found by the same key; any other
					// tag or a false result leaves everything unchanged.
					Sessions.remove(Sessions.getSession(accIdForLogout));
					getPreferenceScreen().removePreference(findPreference(String.valueOf(accIdForLogout)));
				}
				break;
		}
	}
}
