package com.handmark.tweetcaster.tabletui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Runs;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tablet Explore: its trends pane lists the hashtags people tweet, and a trend opens its tweets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ExploreActivityTest {

    @Test
    public void trendsPaneListsTheHashtagsAndOpensATrend() throws Exception {
        for (String name : new String[] {"ella", "evan"}) {
            String[] token = Runs.servers().signIn(name);
            new TwitService(token[0], token[1]).statusUpdate("Out for #TabletDay with " + name, 0, null, null, null, null, null);
        }
        Runs.signIn("explorer");
        Activity explore = Runs.start(ActivitiesHelper.getOpenSearchIntent(RuntimeEnvironment.getApplication()));
        assertEquals(ExploreActivity.class, explore.getClass());

        explore.findViewById(R.id.action_explore_trends).performClick();
        assertTrue(Runs.waitFor(() -> Runs.texts(explore).contains("#TabletDay"), 10000));
        Runs.tapRow(explore, "#TabletDay");
        Activity trend = Runs.follow(explore);
        assertEquals(TrendsActivity.class, trend.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(trend).contains("Out for #TabletDay with evan"), 10000));
    }
}
