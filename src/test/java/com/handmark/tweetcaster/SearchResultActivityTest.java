package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;

/** Search inside an account's timeline and mentions, again from its recent search. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Test
    public void accountSearchFindsTheMatchingTweetsOfItsTimelineAndMentions() throws Exception {
        LocalServers servers = Runs.servers();
        String[] friend = servers.signIn("srfriend"), other = servers.signIn("srother"), me = servers.signIn("sracc");
        new TwitService(me[0], me[1]).createFriendship(0, "srfriend", null);
        new TwitService(friend[0], friend[1]).statusUpdate("Pizza night with friends", 0, null, null, null, null, null);
        new TwitService(friend[0], friend[1]).statusUpdate("Work all day", 0, null, null, null, null, null);
        new TwitService(other[0], other[1]).statusUpdate("@sracc pizza tonight?", 0, null, null, null, null, null);
        Runs.signIn("sracc");

        Activity search = Runs.start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) search.findViewById(R.id.search_text)).setText("pizza");
        assertTrue(Runs.waitFor(() -> Runs.texts(search).contains("Search @sracc for \"pizza\""), 10000));
        Runs.tapRow(search, "Search @sracc for \"pizza\"");
        Activity results = Runs.follow(search);
        assertEquals(SearchResultActivity.class, results.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(results).contains("Pizza night with friends"), 10000));
        assertFalse(Runs.texts(results).contains("Work all day"));
        Runs.tap(results.findViewById(R.id.tab_account_mentions));
        assertTrue(Runs.waitFor(() -> Runs.texts(results).contains("@sracc pizza tonight?"), 10000));

        Activity searchAgain = Runs.start(SearchActivity.class, new Intent(results, SearchActivity.class));
        assertTrue(Runs.waitFor(() -> Runs.texts(searchAgain).contains("@sracc:pizza"), 10000));
        Runs.tapRow(searchAgain, "@sracc:pizza");
        Activity again = Runs.follow(searchAgain);
        assertTrue(Runs.waitFor(() -> Runs.texts(again).contains("Pizza night with friends"), 10000));
        assertTrue(Runs.texts(again).contains("@sracc"));
    }
}
