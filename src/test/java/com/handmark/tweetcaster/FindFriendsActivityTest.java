package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localservers.LocalServers;
import localservers.Twitter;

/** Onboarding, find friends to follow after the first sign-in. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsActivityTest {

    @Test
    public void afterSignInTheUserFollowsTheFixedAccountAndPeopleFromTheTimelineAndBrowsesSuggestions() throws Exception {
        LocalServers servers = Runs.servers();
        Twitter.User fixed = servers.twitter.addUser(17790274, "SampleMakerTeam");
        TwitService bob = TimelineActivityTest.service(servers, "bob4");
        TimelineActivityTest.service(servers, "carol4");
        TimelineActivityTest.service(servers, "dave4");
        TimelineActivityTest.service(servers, "reader4").createFriendship(0, "bob4", null);
        bob.statusUpdate("hi @carol4", 0, null, null, null, null, null);
        bob.statusUpdate("hello world", 0, null, null, null, null, null);
        bob.statusUpdate("good night", 0, null, null, null, null, null);
        Runs.signIn("reader4");
        Activity timeline = TimelineActivityTest.open();
        Activity findFriends = Runs.follow(timeline);
        assertEquals(FindFriendsActivity.class, findFriends.getClass());

        // the fixed account heads the list and is followed at once; the people the timeline mentions follow it
        Twitter.User reader = servers.twitter.user("reader4");
        assertTrue(Runs.waitFor(() -> reader.following.contains(fixed.id), 10000));
        assertTrue(Runs.waitFor(() -> Runs.texts(findFriends).contains("carol4"), 10000));
        assertEquals("SampleMakerTeam", Runs.texts(findFriends).get(Runs.texts(findFriends).indexOf("carol4") - 1));
        View carol = row(findFriends, "carol4");
        carol.performClick();
        assertTrue(Runs.waitFor(() -> reader.following.contains(servers.twitter.user("carol4").id), 10000));
        assertTrue(((CheckBox) carol.findViewById(R.id.checkbox_follow)).isChecked());

        // search for users: a user not followed offers Follow, above who follows them
        findFriends.findViewById(R.id.search_button).performClick();
        Activity search = Runs.follow(findFriends);
        EditText name = (EditText) search.findViewById(R.id.search_text);
        name.setText("dave4");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Runs.waitFor(() -> Runs.texts(search).contains("@dave4"), 10000));
        Runs.tapRow(search, "@dave4");
        Activity dave = Runs.follow(search);
        assertTrue(Runs.waitFor(() -> dave.findViewById(R.id.follow_on).getVisibility() == View.VISIBLE, 10000));
        assertEquals("Who follows dave4", ((TextView) dave.findViewById(R.id.hint_user_follow)).getText().toString());

        // browse: the suggestion categories, then the users of one
        findFriends.findViewById(R.id.browse_button).performClick();
        Activity suggestions = Runs.follow(findFriends);
        assertTrue(Runs.waitFor(() -> Runs.texts(suggestions).contains("Popular"), 10000));
        assertEquals(View.VISIBLE, suggestions.findViewById(R.id.buttons_timeline).getVisibility());
        ListView list = (ListView) suggestions.findViewById(R.id.listview);
        int popular = 0;
        while (!(list.getItemAtPosition(popular) instanceof DataListItem.Suggestion
                && ((DataListItem.Suggestion) list.getItemAtPosition(popular)).suggestion.name.equals("Popular"))) popular++;
        list.performItemClick(list.getChildAt(popular - list.getFirstVisiblePosition()), popular, 0);
        Activity users = Runs.follow(suggestions);
        assertTrue(Runs.waitFor(() -> Runs.texts(users).contains("dave4"), 10000));
        suggestions.findViewById(R.id.go_to_timeline).performClick();
        assertEquals(TimelineActivity.class.getName(), shadowOf(suggestions).getNextStartedActivity().getComponent().getClassName());
    }

    private static View row(Activity findFriends, String name) {
        ViewGroup rows = (ViewGroup) findFriends.findViewById(R.id.top_row_users);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.account_name)).getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
