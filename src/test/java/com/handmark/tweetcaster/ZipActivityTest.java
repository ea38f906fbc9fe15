package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Zipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** "Zip it" filters; a zipped user's tweets are hidden in the timeline. */
@RunWith(RobolectricTestRunner.class)
public class ZipActivityTest {

    private static TwitService as(String name) {
        String[] token = Runs.servers().signIn(name);
        return new TwitService(token[0], token[1]);
    }

    private static TwitStatus tweet(String author, String text, String source) {
        TwitStatus tweet = new TwitStatus();
        tweet.user = new TwitUser();
        tweet.user.screen_name = author;
        tweet.text = text;
        tweet.source = source;
        return tweet;
    }

    @Test
    public void aUserAddedInSettingsIsZippedInTheTimeline() throws Exception {
        as("bob").statusUpdate("Spoiler about the match", 0, null, null, null, null, null);
        as("carl").statusUpdate("Hello from carl", 0, null, null, null, null, null);
        as("zoe").createFriendship(0, "bob", null);
        as("zoe").createFriendship(0, "carl", null);
        Runs.signIn("zoe");

        Activity zipSettings = Runs.start(PrefsActivity.getOpenIntent(RuntimeEnvironment.getApplication(), PrefsActivity.ZIPIT));
        Preference manage = ((PreferenceFragment) zipSettings.getFragmentManager().findFragmentByTag("frg")).findPreference("manage_zipit");
        manage.getOnPreferenceClickListener().onPreferenceClick(manage);
        Activity zip = Runs.follow(zipSettings);
        Toolbar toolbar = (Toolbar) zip.findViewById(R.id.header_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0);
        Intent toAdd = shadowOf(zip).getNextStartedActivity();
        Activity add = Runs.start(toAdd);
        ((EditText) add.findViewById(R.id.zip_edit_text)).setText("@bob");
        add.findViewById(R.id.save).performClick();
        shadowOf(zip).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(((ListView) zip.findViewById(R.id.list)).isItemChecked(0));
        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertTrue(zip.isFinishing());

        Activity timeline = Runs.start(TimelineActivity.class, new Intent());
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Hello from carl"), 10000));
        assertFalse(Runs.texts(timeline).contains("Spoiler about the match"));
    }

    @Test
    public void eachKindOfTermZipsItsTweets() throws Exception {
        Activity zip = Runs.start(ZipActivity.getOpenZipIntent(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("@Dan", "#Spoilers", "final score", "via SpamBot"))));
        ListView list = (ListView) zip.findViewById(R.id.list);
        for (int i = 0; i < 4; i++) list.setItemChecked(i, true);
        ((Toolbar) zip.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);

        assertTrue(Zipper.isTwitZipped(tweet("Dan", "hi", "web"), null));
        assertTrue(Zipper.isTwitZipped(tweet("dan", "hi", "web"), null));
        assertFalse(Zipper.isTwitZipped(tweet("dan2", "hi", "web"), null));
        assertFalse(Zipper.isTwitZipped(tweet("Dan", "hi", "web"), "dan"));
        TwitStatus retweet = tweet("eve", "RT", "web");
        retweet.retweeted_status = tweet("Dan", "hi", "web");
        assertTrue(Zipper.isTwitZipped(retweet, null));
        assertTrue(Zipper.isTwitZipped(tweet("eve", "no #spoilers please", "web"), null));
        assertFalse(Zipper.isTwitZipped(tweet("eve", "spoilers ahead", "web"), null));
        assertTrue(Zipper.isTwitZipped(tweet("eve", "The FINAL SCORE is in", "web"), null));
        assertTrue(Zipper.isTwitZipped(tweet("eve", "hi", "<a href=\"x\">SpamBot</a>"), null));
        assertFalse(Zipper.isTwitZipped(tweet("eve", "hi", "web"), null));
    }
}
