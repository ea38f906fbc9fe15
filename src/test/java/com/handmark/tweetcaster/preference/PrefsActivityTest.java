package com.handmark.tweetcaster.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Runs;
import com.handmark.tweetcaster.TimelineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The settings hub and each settings screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    private static PreferenceFragment fragmentOf(Activity prefs) {
        return (PreferenceFragment) prefs.getFragmentManager().findFragmentByTag("frg");
    }

    @Test
    public void settingsMenuOpensTheHubWhoseRowsOpenTheirScreens() throws Exception {
        Runs.signIn("hubuser");
        Activity timeline = Runs.start(TimelineActivity.class, new Intent());
        Toolbar toolbar = (Toolbar) timeline.findViewById(R.id.header_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        Activity hub = Runs.follow(timeline);
        assertEquals("Settings", ((Toolbar) hub.findViewById(R.id.header_toolbar)).getTitle().toString());

        PreferenceFragment main = fragmentOf(hub);
        assertEquals(PrefsMainFragment.class, main.getClass());
        for (int i = 0; i < main.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference row = main.getPreferenceScreen().getPreference(i);
            row.getOnPreferenceClickListener().onPreferenceClick(row);
            Activity screen = Runs.follow(hub);
            assertEquals("com.handmark.tweetcaster." + row.getKey(), screen.getIntent().getAction());
            assertTrue(row.getKey(), fragmentOf(screen).getPreferenceScreen().getPreferenceCount() > 0);
        }
    }

    @Test
    public void eachActionOpensItsFragmentAndTitle() throws Exception {
        Runs.signIn("actionuser");
        Object[][] screens = {
                {PrefsActivity.MAIN, PrefsMainFragment.class, R.string.settings},
                {PrefsActivity.ACCOUNTS, PrefsAccountsFragment.class, R.string.label_accounts},
                {PrefsActivity.DISPLAY, PrefsDisplayFragment.class, R.string.display},
                {PrefsActivity.TWEETS, PrefsTweetsFragment.class, R.string.tweets},
                {PrefsActivity.ZIPIT, PrefsZipItFragment.class, R.string.label_zip},
                {PrefsActivity.SIGNATURE, PrefsSignatureFragment.class, R.string.title_signature},
                {PrefsActivity.NOTIFICATIONS, PrefsNotificationsSelectAccountFragment.class, R.string.title_notifications_settings},
                {PrefsActivity.LEDS, PrefsLedsFragment.class, R.string.label_led_settings},
                {PrefsActivity.CUSTOM_NOTIFICATIONS, PrefsCustomNotificationsFragment.class, R.string.label_custom_notifications_settings},
                {PrefsActivity.SLEEP_MODE, PrefsSleepModeFragment.class, R.string.label_sleep_mode},
                {PrefsActivity.EXTERNAL_SERVICES, PrefsExternalServicesFragment.class, R.string.external_services},
                {PrefsActivity.READ_LATER, PrefsReadLaterFragment.class, R.string.label_readlater_service},
                {PrefsActivity.SYSTEM, PrefsSystemFragment.class, R.string.pref_system_title},
                {PrefsActivity.LANG, PrefsLangFragment.class, R.string.language}};
        for (Object[] screen : screens) {
            Activity prefs = Runs.start(PrefsActivity.getOpenIntent(RuntimeEnvironment.getApplication(), (String) screen[0]));
            assertEquals(screen[1], fragmentOf(prefs).getClass());
            assertEquals(prefs.getString((Integer) screen[2]),
                    ((Toolbar) prefs.findViewById(R.id.header_toolbar)).getTitle().toString());
            assertTrue((String) screen[0], fragmentOf(prefs).getPreferenceScreen().getPreferenceCount() > 0);
        }
    }
}
