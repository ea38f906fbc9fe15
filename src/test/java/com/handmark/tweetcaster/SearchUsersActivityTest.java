package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Find people (and search the tweets of the user found). */
@RunWith(RobolectricTestRunner.class)
public class SearchUsersActivityTest {

    @Test
    public void userFoundByNameHasTheirTweetsSearched() throws Exception {
        String[] marta = Runs.servers().signIn("sumarta");
        new TwitService(marta[0], marta[1]).statusUpdate("My garden is blooming", 0, null, null, null, null, null);
        new TwitService(marta[0], marta[1]).statusUpdate("Coffee first", 0, null, null, null, null, null);
        Runs.signIn("sufinder");

        Activity search = Runs.start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) search.findViewById(R.id.search_text)).setText("garden");
        assertTrue(Runs.waitFor(() -> Runs.texts(search).contains("Search a user's tweets for \"garden\""), 10000));
        Runs.tapRow(search, search.getString(R.string.tablet_search_suggestion_user_summary));
        Runs.clickPopupItem("Find user");
        Activity finder = Runs.follow(search);
        assertEquals(SearchUsersActivity.class, finder.getClass());
        EditText name = (EditText) finder.findViewById(R.id.search_text);
        name.setText("marta");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Runs.waitFor(() -> Runs.texts(finder).contains("@sumarta"), 10000));
        Runs.tapRow(finder, "@sumarta");
        assertTrue(finder.isFinishing());
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent,
                shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());

        Activity results = Runs.follow(search);
        assertTrue(Runs.waitFor(() -> Runs.texts(results).contains("My garden is blooming"), 10000));
        assertTrue(Runs.texts(results).contains("@sumarta"));
        assertFalse(Runs.texts(results).contains("Coffee first"));
    }
}
