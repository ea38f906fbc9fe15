package com.handmark.tweetcaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.handmark.tweetcaster.billing.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Job 64: ads on every ad screen for a user who has not bought Pro, and none for one who has. */
@RunWith(RobolectricTestRunner.class)
public class BaseWithAdActivityTest {

    static Activity openTimeline() throws Exception {
        return Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    /** Sets the purchase the billing stand-in never grants, as a bought Pro would leave it. */
    static void setPaid(boolean paid) throws Exception {
        Field bought = PurchaseHelper.class.getDeclaredField("cachedBayed");
        bought.setAccessible(true);
        bought.set(null, paid);
    }

    @Test
    public void freeUsersAdScreensShowTheAdAndAPaidUsersTimelineDoesNot() throws Exception {
        long tweet = TimelineActivityTest.service(Runs.servers(), "ann64").statusUpdate("Lunch", 0, null, null, null, null, null).id;
        Runs.signIn("ann64");
        assertTrue(Runs.texts(openTimeline()).contains("Ad"));
        Context app = RuntimeEnvironment.getApplication();
        for (Intent screen : new Intent[] {ProfileActivity.getOpenIntent(app, "ann64"),
                SearchResultActivity.getOpenSearchIntent(app, "lunch"), TweetDetailsActivity.getOpenTweetIntent(app, tweet)}) {
            assertTrue(screen.getComponent().getShortClassName(), Runs.texts(Runs.start(screen)).contains("Ad"));
        }

        setPaid(true);
        assertFalse(Runs.texts(openTimeline()).contains("Ad"));
    }
}
