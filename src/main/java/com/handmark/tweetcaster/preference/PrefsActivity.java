/*
 * Hosts every settings screen in a single activity, chosen by the intent action. The action picks
 * the toolbar title and which preference fragment goes into the container under a fixed tag. An
 * optional account id extra adds a subtitle with that account's handle and name, and is passed to
 * the notification, LED and sleep-mode screens. Dialog results that reach this activity through
 * OnResultListener are relayed to the hosted fragment, which is how the accounts and custom
 * notification screens receive their confirmations.
 */
package com.handmark.tweetcaster.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;

public class PrefsActivity extends BaseActivity implements OnResultListener {

	/**
	 * Actions accepted by getOpenIntent; each one selects exactly one title and one fragment in
	 * onCreate.
	 */
	public static final String MAIN = "com.handmark.tweetcaster.main";
	public static final String ACCOUNTS = "com.handmark.tweetcaster.accounts";
	public static final String DISPLAY = "com.handmark.tweetcaster.display";
	public static final String TWEETS = "com.handmark.tweetcaster.tweets";
	public static final String ZIPIT = "com.handmark.tweetcaster.zipit";
	public static final String SIGNATURE = "com.handmark.tweetcaster.signature";
	public static final String NOTIFICATIONS = "com.handmark.tweetcaster.notifications";
	public static final String LEDS = "com.handmark.tweetcaster.leds";
	public static final String CUSTOM_NOTIFICATIONS = "com.handmark.tweetcaster.custom_notifications";
	public static final String SLEEP_MODE = "com.handmark.tweetcaster.sleep_mode";
	public static final String EXTERNAL_SERVICES = "com.handmark.tweetcaster.external_services";
	public static final String READ_LATER = "com.handmark.tweetcaster.read_later";
	public static final String SYSTEM = "com.handmark.tweetcaster.system";
	public static final String LANG = "com.handmark.tweetcaster.lang";

	/**
	 * When absent, onCreate reads 0, which it treats as no particular account.
	 */
	private static final String EXTRA_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";
	/**
	 * One tag is shared by whichever fragment is hosted, so onCreate can see whether one already
	 * exists and onResult can find it.
	 */
	private static final String FRAGMENT_TAG = "frg";

	/**
	 * Same as the two-argument form plus the account id, which scopes screens such as
	 * notifications to a single account.
	 */
	public static Intent getOpenIntent(Context context, String action, long accountId) {
		return getOpenIntent(context, action).putExtra(EXTRA_ACCOUNT_ID, accountId);
	}

	public static Intent getOpenIntent(Context context, String action) {
		return new Intent(context, PrefsActivity.class).setAction(action);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_activity);

		// 0 when the extra is missing; only positive values trigger the subtitle lookup below.
		long accId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0);

		Toolbar toolbar = (Toolbar)findViewById(R.id.header_toolbar);
		// A switch on a String throws NullPointerException when the intent has no action, so
		// callers must set one, as getOpenIntent does; an unknown action keeps the layout's
		// default title.
		switch(getIntent().getAction()) {
			case MAIN: toolbar.setTitle(R.string.settings); break;
			case ACCOUNTS: toolbar.setTitle(R.string.label_accounts); break;
			case DISPLAY: toolbar.setTitle(R.string.display); break;
			case TWEETS: toolbar.setTitle(R.string.tweets); break;
			case ZIPIT: toolbar.setTitle(R.string.label_zip); break;
			case SIGNATURE: toolbar.setTitle(R.string.title_signature); break;
			case NOTIFICATIONS: toolbar.setTitle(R.string.title_notifications_settings); break;
			case LEDS: toolbar.setTitle(R.string.label_led_settings); break;
			case CUSTOM_NOTIFICATIONS: toolbar.setTitle(R.string.label_custom_notifications_settings); break;
			case SLEEP_MODE: toolbar.setTitle(R.string.label_sleep_mode); break;
			case EXTERNAL_SERVICES: toolbar.setTitle(R.string.external_services); break;
			case READ_LATER: toolbar.setTitle(R.string.label_readlater_service); break;
			case SYSTEM: toolbar.setTitle(R.string.pref_system_title); break;
			case LANG: toolbar.setTitle(R.string.language); break;
		}

		// Either lookup can fail, and then no subtitle is set; for a cached user with screen name
		// dev and name Dev Team the subtitle reads "@dev (Dev Team)".
		if(accId > 0) {
			Session session = Sessions.getSession(accId);
			if(session != null) {
				TwitUser accountUser = session.getUserFromCache(accId);
				if(accountUser != null)
					toolbar.setSubtitle(
						"@" + accountUser.screen_name + " (" + accountUser.name + ")"
					);
			}
		}

		// After recreation the framework restores the tagged fragment, so one is added only on
		// first creation; without this check a rotation would stack a second fragment in the
		// container.
		if(getFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {

			switch(getIntent().getAction()) {
				case MAIN:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsMainFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case ACCOUNTS:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsAccountsFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case DISPLAY:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsDisplayFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case TWEETS:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsTweetsFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case ZIPIT:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsZipItFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case SIGNATURE:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsSignatureFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case NOTIFICATIONS:
					// With no account id the user first chooses an account; with one, that
					// account's notification settings open directly.
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container,
							(accId == 0) ?
								(new PrefsNotificationsSelectAccountFragment()) :
								(PrefsNotificationsFragment.create(accId)),
							FRAGMENT_TAG)
						.commit();
					break;
				case LEDS:
					// The LED and sleep-mode screens receive the id even when it is 0.
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, PrefsLedsFragment.create(accId), FRAGMENT_TAG)
						.commit();
					break;
				case CUSTOM_NOTIFICATIONS:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsCustomNotificationsFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case SLEEP_MODE:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, PrefsSleepModeFragment.create(accId), FRAGMENT_TAG)
						.commit();
					break;
				case EXTERNAL_SERVICES:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsExternalServicesFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case READ_LATER:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsReadLaterFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case SYSTEM:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsSystemFragment(), FRAGMENT_TAG)
						.commit();
					break;
				case LANG:
					getFragmentManager().beginTransaction()
						.add(R.id.prefs_fragment_container, new PrefsLangFragment(), FRAGMENT_TAG)
						.commit();
					break;
			}
		}
	}

	@Override
	public void onResult(String tag, boolean result, Object... resultData) {
		// The lookup uses the shared tag; if the hosted fragment does not implement
		// OnResultListener, the result is dropped.
		Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if(fragment instanceof OnResultListener)
			((OnResultListener)fragment).onResult(tag, result, resultData);
	}
}
