package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Sign in (add a Twitter account). */
@RunWith(RobolectricTestRunner.class)
public class NewAccountActivityTest {

    @Test
    public void signingInOpensTheHomeTimelineWithTheServersTweets() throws Exception {
        String[] token = Runs.servers().signIn("erin");
        new TwitService(token[0], token[1]).statusUpdate("Good morning from erin", 0, null, null, null, null, null);

        assertEquals(Activity.RESULT_OK, shadowOf(Runs.signIn("erin")).getResultCode());
        assertEquals("erin", Sessions.getCurrent().accountUserScreenName);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().noneMatch(log -> log.throwable instanceof NullPointerException));

        Activity timeline = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Good morning from erin"), 10000));
    }
}
