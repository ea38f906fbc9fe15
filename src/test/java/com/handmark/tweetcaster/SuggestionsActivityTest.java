package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;

/** Who to follow, recommended and similar users. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsActivityTest {

    @Test
    public void suggestedUserIsFollowedFromTheCategoryList() throws Exception {
        LocalServers servers = Runs.servers();
        servers.signIn("sgpopular");
        Runs.signIn("sgnewbie");

        Activity dashboard = Runs.start(DashboardActivity.class, new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        dashboard.findViewById(R.id.suggestions).performClick();
        Activity suggestions = Runs.follow(dashboard);
        assertEquals(SuggestionsActivity.class, suggestions.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(suggestions).contains("Popular"), 10000));
        Runs.tapRow(suggestions, "Popular");

        Activity popular = Runs.follow(suggestions);
        assertEquals(QuickFollowActivity.class, popular.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(popular).contains("@sgpopular"), 10000));
        Runs.row(popular, "@sgpopular").findViewById(R.id.layout_follow).performClick();
        assertTrue(Runs.waitFor(() -> servers.twitter.user("sgpopular").followers.contains(servers.twitter.user("sgnewbie").id), 10000));
    }

    @Test
    public void usersMentionedInTheTimelineOrByAUserAreSuggestedUnlessFollowed() throws Exception {
        LocalServers servers = Runs.servers();
        String[] friend = servers.signIn("sgfriend"), me = servers.signIn("sgreader");
        servers.signIn("sgchef");
        servers.signIn("sgbaker");
        new TwitService(me[0], me[1]).createFriendship(0, "sgfriend", null);
        new TwitService(me[0], me[1]).createFriendship(0, "sgbaker", null);
        new TwitService(friend[0], friend[1]).statusUpdate("Lunch with @sgchef and @sgbaker", 0, null, null, null, null, null);
        Runs.signIn("sgreader");
        Activity timeline = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Lunch with @sgchef and @sgbaker"), 10000));

        Activity suggestions = Runs.start(SuggestionsActivity.class, new Intent(timeline, SuggestionsActivity.class));
        Runs.tapRow(suggestions, suggestions.getString(R.string.item_suggestions));
        Activity recommended = Runs.follow(suggestions);
        assertTrue(Runs.waitFor(() -> Runs.texts(recommended).contains("@sgchef"), 10000));
        assertFalse(Runs.texts(recommended).contains("@sgbaker"));

        Activity similar = Runs.start(QuickFollowActivity.getSimularOpenIntent(timeline, servers.twitter.user("sgfriend").id));
        assertTrue(Runs.waitFor(() -> Runs.texts(similar).contains("@sgchef"), 10000));
        assertFalse(Runs.texts(similar).contains("@sgbaker"));
    }
}
