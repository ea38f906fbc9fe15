package com.handmark.tweetcaster;

import static com.handmark.tweetcaster.TweetcasterServiceTest.mentionsHold;
import static com.handmark.tweetcaster.TweetcasterServiceTest.run;
import static com.handmark.tweetcaster.TweetcasterServiceTest.startedService;
import static com.handmark.tweetcaster.TweetcasterServiceTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The cache cleanup started when the main screen finishes keeps the newest 100 tweets of a timeline. */
@RunWith(RobolectricTestRunner.class)
public class TweetcasterServiceCleanupTest {

    @Test
    public void leavingTheMainScreenCleansTheCacheDownToTheNewestHundredMentions() throws Exception {
        String[] token = Runs.servers().signIn("bob57");
        TwitService bob = new TwitService(token[0], token[1]);
        Runs.signIn("ann57");
        Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN));
        for (int round = 0, n = 0; round < 3; round++) {
            for (int i = 0; i < 45; i++) {
                bob.statusUpdate("@ann57 mention " + ++n, 0, null, null, null, null, null);
            }
            update();
        }
        // The user leaves the main screen: it finishes and starts the cleanup.
        ActivityController<TimelineActivity> main = Robolectric.buildActivity(TimelineActivity.class,
                ActivitiesHelper.getOpenMainActivityIntent(RuntimeEnvironment.getApplication())).setup();
        Runs.settle();
        main.get().finish();
        main.pause();
        run(startedService(TweetcasterService.ACTION_CLEANUP_DATABASE));

        int tweets = 0;
        for (DataListItem item : Sessions.getCurrent().mentions.fetch()) {
            if (item instanceof DataListItem.Tweet) tweets++;
        }
        assertEquals(100, tweets);
        assertTrue(mentionsHold("@ann57 mention 135") && mentionsHold("@ann57 mention 36"));
        assertFalse(mentionsHold("@ann57 mention 35"));
    }
}
