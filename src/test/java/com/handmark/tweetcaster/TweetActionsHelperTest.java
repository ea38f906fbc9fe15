package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import localservers.LocalServers;

/** Act on a tweet from the home timeline's tweet menu. */
@RunWith(RobolectricTestRunner.class)
public class TweetActionsHelperTest {

    @After
    public void askAgain() {
        // the program keeps its preferences in statics, which outlive a test
        AppPreferences.remove(R.string.key_retweet_confirm);
    }

    @Test
    public void retweetAfterConfirmIsOnTheServer() throws Exception {
        LocalServers servers = Runs.servers();
        String[] bob = servers.signIn("bob11");
        String[] ann = servers.signIn("ann11");
        new TwitService(ann[0], ann[1]).createFriendship(0, "bob11", null);
        TwitStatus tweet = new TwitService(bob[0], bob[1]).statusUpdate("Worth a retweet", 0, null, null, null, null, null);
        Runs.signIn("ann11");
        FragmentActivity timeline = (FragmentActivity) Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Worth a retweet"), 10000));

        Runs.tapRow(timeline, "Worth a retweet");
        Runs.clickPopupItem("Retweet");
        Runs.settle();
        View confirm = timeline.getSupportFragmentManager().findFragmentByTag("confirmDialog").getView();
        confirm.findViewById(R.id.dont_ask).performClick();
        confirm.findViewById(R.id.button_ok).performClick();

        assertTrue(Runs.waitFor(() -> "Retweet sent".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, new TwitService(bob[0], bob[1]).getRetweets(tweet.id, 10).size());

        // "don't ask again" was checked: the next retweet goes without a confirmation
        TwitStatus next = new TwitService(bob[0], bob[1]).statusUpdate("Retweet me too", 0, null, null, null, null, null);
        ((Toolbar) timeline.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Retweet me too"), 10000));
        Runs.tapRow(timeline, "Retweet me too");
        Runs.clickPopupItem("Retweet");
        assertTrue(Runs.waitFor(() -> ShadowToast.shownToastCount() == 2, 10000));
        assertEquals(null, timeline.getSupportFragmentManager().findFragmentByTag("confirmDialog"));
        assertEquals(1, new TwitService(bob[0], bob[1]).getRetweets(next.id, 10).size());
    }

    @Test
    public void geotaggedTweetShowsOnTheMap() throws Exception {
        String[] ann = Runs.servers().signIn("ann11c");
        new TwitService(ann[0], ann[1]).statusUpdate("Here I am", 0, null, "48.85", "2.35", null, null);
        Runs.signIn("ann11c");
        FragmentActivity timeline = (FragmentActivity) Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Here I am"), 10000));
        Runs.tapRow(timeline, "Here I am");
        Runs.clickPopupItem("Replies");
        Activity details = Runs.follow(timeline);
        assertTrue(Runs.waitFor(() -> Runs.texts(details).contains("Location"), 10000));
        Runs.tapRow(details, "Location");
        // the map itself is the Maps stand-in: the screen opens on the tweet's point
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(48.85f, map.getFloatExtra("com.handmark.tweetcaster.point0", 0), 0.001);
        assertEquals(2.35f, map.getFloatExtra("com.handmark.tweetcaster.point1", 0), 0.001);
        Runs.start(map);
    }

    @Test
    public void menuRepliesQuotesCopiesSharesZipsAndDeletesOwnTweet() throws Exception {
        LocalServers servers = Runs.servers();
        String[] bob = servers.signIn("bob11b");
        String[] ann = servers.signIn("ann11b");
        new TwitService(ann[0], ann[1]).createFriendship(0, "bob11b", null);
        TwitStatus theirs = new TwitService(bob[0], bob[1]).statusUpdate("Their #words", 0, null, null, null, null, null);
        TwitStatus mine = new TwitService(ann[0], ann[1]).statusUpdate("My own words", 0, null, null, null, null, null);
        Runs.signIn("ann11b");
        FragmentActivity timeline = (FragmentActivity) Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("My own words"), 10000));

        Runs.tapRow(timeline, "Their #words");
        Runs.clickPopupItem("Reply");
        assertEquals("@bob11b ", ((TextView) Runs.follow(timeline).findViewById(R.id.compose_text)).getText().toString());
        Runs.tapRow(timeline, "Their #words");
        Runs.clickPopupItem("Quote");
        assertEquals(theirs.id, shadowOf(timeline).getNextStartedActivity().getLongExtra("com.handmark.tweetcaster.quote_status_id", 0));
        Runs.tapRow(timeline, "Their #words");
        Runs.clickPopupItem("ZipIt");
        assertEquals(ZipActivity.class.getName(), shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());

        Runs.tapRow(timeline, "My own words");
        Runs.clickPopupItem("Copy");
        ClipboardManager clipboard = (ClipboardManager) timeline.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("@ann11b: My own words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Runs.tapRow(timeline, "My own words");
        Runs.clickPopupItem("Share");
        Intent share = shadowOf(timeline).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("@ann11b: My own words"));
        Runs.tapRow(timeline, "My own words");
        Runs.clickPopupItem("Delete");
        Runs.settle();
        ((ConfirmDialogFragment) timeline.getSupportFragmentManager().findFragmentByTag("confirmDialog"))
                .getView().findViewById(R.id.button_ok).performClick();
        assertTrue(Runs.waitFor(() -> !Runs.texts(timeline).contains("My own words"), 10000));
        assertTrue(Runs.waitFor(() -> !servers.twitter.tweets.containsKey(mine.id), 10000));
    }
}
