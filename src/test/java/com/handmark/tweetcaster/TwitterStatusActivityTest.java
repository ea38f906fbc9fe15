package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings › System › Twitter status shows the service's status account. */
@RunWith(RobolectricTestRunner.class)
public class TwitterStatusActivityTest {

    @Test
    public void twitterStatusShowsTheStatusAccountsTweets() throws Exception {
        Runs.servers().twitter.addUser(6253282L, "twitterapi");
        String[] token = Runs.servers().signIn("twitterapi");
        new TwitService(token[0], token[1]).statusUpdate("All systems operational", 0, null, null, null, null, null);
        Runs.signIn("statuswatcher");

        Activity system = Runs.start(PrefsActivity.getOpenIntent(RuntimeEnvironment.getApplication(), PrefsActivity.SYSTEM));
        Preference status = ((PreferenceFragment) system.getFragmentManager().findFragmentByTag("frg")).findPreference("twitter_status");
        status.getOnPreferenceClickListener().onPreferenceClick(status);
        Activity statusScreen = Runs.follow(system);
        assertEquals(TwitterStatusActivity.class, statusScreen.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(statusScreen).contains("All systems operational"), 10000));
    }
}
