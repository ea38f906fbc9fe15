package com.handmark.tweetcaster.tabletui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Runs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tablet who-to-follow: Explore lists the suggestion categories, and a category opens its users. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class WhoToFollowActivityTest {

    @Test
    public void aSuggestionCategoryOpensItsUsers() throws Exception {
        Runs.servers().signIn("wendy");
        Runs.signIn("seeker");
        Activity explore = Runs.start(ExploreActivity.getOpenIntent(RuntimeEnvironment.getApplication(), ExploreActivity.WHO_TO_FOLLOW));
        assertTrue(Runs.waitFor(() -> Runs.texts(explore).contains("Popular"), 10000));
        Runs.tapRow(explore, "Popular");
        Activity whoToFollow = Runs.follow(explore);
        assertEquals(WhoToFollowActivity.class, whoToFollow.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(whoToFollow).contains("@wendy"), 10000));
        // A keyboard or screen-size change keeps the orientation and reaches the activity.
        whoToFollow.onConfigurationChanged(whoToFollow.getResources().getConfiguration());
        assertTrue(Runs.texts(whoToFollow).contains("Popular"));
    }
}
