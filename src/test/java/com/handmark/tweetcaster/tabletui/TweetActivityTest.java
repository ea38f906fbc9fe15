package com.handmark.tweetcaster.tabletui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.handmark.tweetcaster.LinksHandlerActivity;
import com.handmark.tweetcaster.Runs;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tablet tweet screen: a link to a tweet opens it in the tablet TweetActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TweetActivityTest {

    @Test
    public void aTweetLinkOpensTheTweet() throws Exception {
        String[] tess = Runs.servers().signIn("tess");
        long id = new TwitService(tess[0], tess[1]).statusUpdate("Linked tweet", 0, null, null, null, null, null).id;
        Runs.signIn("linkreader");

        Activity links = Runs.start(LinksHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/tess/status/" + id)));
        Activity tweet = Runs.follow(links);
        assertEquals(TweetActivity.class, tweet.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(tweet).contains("Linked tweet"), 10000));
    }
}
