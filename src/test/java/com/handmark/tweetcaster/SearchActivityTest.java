package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import localservers.LocalServers;

/** Search tweets; saved and recent searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchFromTheToolbarShowsTheTweetsThatMatch() throws Exception {
        String[] poster = Runs.servers().signIn("srposter");
        new TwitService(poster[0], poster[1]).statusUpdate("Fresh #coffee in town", 0, null, null, null, null, null);
        new TwitService(poster[0], poster[1]).statusUpdate("Rainy day again", 0, null, null, null, null, null);
        Runs.signIn("srreader");

        Activity timeline = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        shadowOf(timeline).getNextStartedActivity(); // the find-friends screen shown after the first sign-in
        ((Toolbar) timeline.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        Activity search = Runs.follow(timeline);
        assertEquals(SearchActivity.class, search.getClass());
        EditText query = (EditText) search.findViewById(R.id.search_text);
        query.setText("coffee");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Activity results = Runs.follow(search);
        assertEquals(SearchResultActivity.class, results.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(results).contains("Fresh #coffee in town"), 10000));
        assertFalse(Runs.texts(results).contains("Rainy day again"));
    }

    @Test
    public void savedSearchIsListedReopenedAndDeletedAndRecentsCleared() throws Exception {
        LocalServers servers = Runs.servers();
        String[] poster = servers.signIn("srtea");
        new TwitService(poster[0], poster[1]).statusUpdate("Tea time #tea", 0, null, null, null, null, null);
        Runs.signIn("srsaver");

        Activity results = Runs.start(SearchResultActivity.class,
                SearchResultActivity.getOpenSearchIntent(RuntimeEnvironment.getApplication(), "tea"));
        ((Toolbar) results.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertTrue(Runs.waitFor(() -> results.getString(R.string.search_created).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("[tea]", savedQueries(servers, "srsaver"));

        SearchActivity search = Runs.start(SearchActivity.class, new Intent(results, SearchActivity.class));
        assertTrue(Runs.waitFor(() -> Runs.texts(search).containsAll(List.of(
                search.getString(R.string.recent_searches), search.getString(R.string.saved_searches), "tea")), 10000));
        ((Toolbar) search.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_clear_recent, 0);
        assertTrue(Runs.waitFor(() -> !Runs.texts(search).contains(search.getString(R.string.recent_searches)), 10000));

        Runs.tapRow(search, "tea");
        Activity reopened = Runs.follow(search);
        assertTrue(Runs.waitFor(() -> Runs.texts(reopened).contains("Tea time #tea"), 10000));

        Runs.longPressRow(search, "tea");
        Runs.clickPopupItem("Delete");
        assertTrue(Runs.waitFor(() -> savedQueries(servers, "srsaver").equals("[]"), 10000));
        assertTrue(Runs.waitFor(() -> !Runs.texts(search).contains(search.getString(R.string.saved_searches)), 10000));
    }

    /** The user's saved searches on the server, as the API lists them. */
    private static String savedQueries(LocalServers servers, String screenName) {
        String[] token = servers.signIn(screenName);
        try {
            return new TwitService(token[0], token[1]).getSavedSearches().stream().map(s -> s.query)
                    .collect(Collectors.toList()).toString();
        } catch (TwitException e) {
            throw new AssertionError(e);
        }
    }
}
