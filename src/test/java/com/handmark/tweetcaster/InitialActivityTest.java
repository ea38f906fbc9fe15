package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Open the app. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    @Test
    public void launcherWithNoAccountOpensTheDashboard() throws Exception {
        Activity initial = Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(initial.isFinishing());
        Activity timeline = Runs.follow(initial);
        assertEquals(TimelineActivity.class, timeline.getClass());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());
    }
}
