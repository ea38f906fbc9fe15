package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.handmark.tweetcaster.preference.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import localservers.Twitter;

/** Long tweets through TwitLonger or split in parts; links shortened when sending. */
@RunWith(RobolectricTestRunner.class)
public class SendAsyncTaskTest {
    private static final String LONG_TEXT = "Notes from the meeting: we agreed to move the release to Friday, to write the missing tests"
            + " first, to ask the design team for the new icons and to meet again next week to look at the crash reports.";

    private static List<String> tweetsOf(String screenName) {
        List<String> texts = new ArrayList<>();
        Twitter twitter = Runs.servers().twitter;
        synchronized (twitter) {
            for (Twitter.Tweet t : twitter.tweets.values()) if (t.user.screen.equals(screenName)) texts.add(t.text);
        }
        return texts;
    }

    /** Sends an over-long text from the compose screen and answers the long-tweet dialog with the given button. */
    private static void sendLong(int button) throws Exception {
        FragmentActivity compose = (FragmentActivity) Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        ComposeActivityTest.send(compose, LONG_TEXT);
        Runs.settle();
        DialogFragment dialog = (DialogFragment) compose.getSupportFragmentManager().findFragmentByTag("longTweetDialog");
        dialog.getView().findViewById(button).performClick();
    }

    @After
    public void backToTheDefaultShortener() {
        AppPreferences.remove(R.string.key_shorten_service);
    }

    @Test
    public void aLongTweetGoesToTwitLongerAndItsLinkIsTweeted() throws Exception {
        LocalServers servers = Runs.servers();
        Runs.signIn("longwriter");
        sendLong(R.id.tl_post_btn);
        assertTrue(Runs.waitFor(() -> tweetsOf("longwriter").size() == 1, 10000));
        String tweet = tweetsOf("longwriter").get(0);
        assertTrue(tweet, tweet.matches("Notes from the meeting.*\\(cont\\) http://tl\\.gd/\\w+"));
        String[] post = servers.services.twitLonger.get(tweet.substring(tweet.lastIndexOf('/') + 1));
        assertEquals("longwriter", post[0]);
        assertEquals(LONG_TEXT, post[1]);
    }

    @Test
    public void aLongTweetCanBeSplitIntoNumberedParts() throws Exception {
        Runs.signIn("splitter");
        sendLong(R.id.multiple_post_btn);
        assertTrue(Runs.waitFor(() -> tweetsOf("splitter").size() == 2, 10000));
        List<String> parts = tweetsOf("splitter");
        assertTrue(parts.get(0), parts.get(0).startsWith("Notes from the meeting") && parts.get(0).endsWith(" (1/2)"));
        assertTrue(parts.get(1), parts.get(1).endsWith("crash reports. (2/2)"));
        assertEquals(LONG_TEXT, (parts.get(0).replace(" (1/2)", " ") + parts.get(1).replace(" (2/2)", "")));
    }

    @Test
    public void linksAreShortenedWithTheChosenService() throws Exception {
        LocalServers servers = Runs.servers();
        Runs.signIn("linker");
        AppPreferences.putString(R.string.key_shorten_service, "1");
        ComposeActivityTest.send(Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication())),
                "Read this http://www.example.com/articles/2014/how-to-write-short-tests and tell me");
        assertTrue(Runs.waitFor(() -> tweetsOf("linker").size() == 1, 10000));
        String tweet = tweetsOf("linker").get(0);
        assertTrue(tweet, tweet.matches("Read this http://bit\\.ly/\\w+ and tell me"));
        assertEquals("http://www.example.com/articles/2014/how-to-write-short-tests",
                servers.services.shortLinks.get(tweet.split(" ")[2].substring("http://".length())));
    }
}
