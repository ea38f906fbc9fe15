package com.handmark.tweetcaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.handmark.tweetcaster.billing.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Job 64: ads for a user who has not bought Pro, and none for one who has. */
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
    public void freeUsersTimelineShowsTheAdAndAPaidUsersDoesNot() throws Exception {
        Runs.signIn("ann64");
        assertTrue(Runs.texts(openTimeline()).contains("Ad"));

        setPaid(true);
        assertFalse(Runs.texts(openTimeline()).contains("Ad"));
    }
}
