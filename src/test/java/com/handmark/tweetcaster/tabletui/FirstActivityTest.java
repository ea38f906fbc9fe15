package com.handmark.tweetcaster.tabletui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.InitialActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Runs;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tablet main screen: the launcher on a large screen and the tabs of FirstActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FirstActivityTest {

    private static TwitService as(String name) {
        String[] token = Runs.servers().signIn(name);
        return new TwitService(token[0], token[1]);
    }

    private static Activity launch() throws Exception {
        Activity first = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(FirstActivity.class, first.getClass());
        return first;
    }

    private static boolean shows(Activity activity, String text) {
        return Runs.waitFor(() -> Runs.texts(activity).contains(text), 10000);
    }

    @Test
    public void mentionsTabShowsTweetsNamingTheUser() throws Exception {
        as("mona").statusUpdate("@tabmen see you at noon", 0, null, null, null, null, null);
        Runs.signIn("tabmen");
        Activity first = launch();
        first.findViewById(R.id.action_mentions).performClick();
        assertTrue(shows(first, "@tabmen see you at noon"));
    }

    @Test
    public void messagesTabShowsTheDirectMessages() throws Exception {
        as("tabmsg");
        as("mike").newMessage(0, "tabmsg", "Lunch on Friday?");
        Runs.signIn("tabmsg");
        Activity first = launch();
        Runs.runStartedServices();
        first.findViewById(R.id.action_messages).performClick();
        assertTrue(shows(first, "Lunch on Friday?"));
    }

    @Test
    public void interactionsTabShowsRetweetsOfTheUsersTweets() throws Exception {
        long id = as("tabint").statusUpdate("Worth sharing", 0, null, null, null, null, null).id;
        as("ian").statusRetweet(id);
        Runs.signIn("tabint");
        Activity first = launch();
        first.findViewById(R.id.action_interactions).performClick();
        assertTrue(shows(first, "Worth sharing"));
    }

    @Test
    public void retweetsTabShowsTheUsersRetweets() throws Exception {
        long id = as("rhea").statusUpdate("Retweet me", 0, null, null, null, null, null).id;
        as("tabrt").statusRetweet(id);
        Runs.signIn("tabrt");
        Activity first = launch();
        first.findViewById(R.id.action_retweets).performClick();
        assertTrue(shows(first, "Retweet me"));
    }

    @Test
    public void composeSearchAndProfileOpenTheirTabletScreens() throws Exception {
        as("pat");
        Runs.signIn("tabshare");
        Activity first = launch();
        first.findViewById(R.id.search).performClick();
        assertEquals(ExploreActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        first.findViewById(R.id.compose).performClick();
        Activity compose = Runs.follow(first);
        assertEquals(ComposeActivity.class, compose.getClass());
        ((EditText) compose.findViewById(R.id.compose_text)).setText("Posted from the tablet");
        compose.findViewById(R.id.send).performClick();
        assertTrue(Runs.waitFor(() -> Runs.servers().twitter.tweets.values().stream()
                .anyMatch(t -> t.user.screen.equals("tabshare") && t.text.equals("Posted from the tablet")), 10000));

        Activity profile = Runs.start(ActivitiesHelper.getOpenProfileIntent(first, "pat"));
        assertEquals(ProfileActivity.class, profile.getClass());
        assertTrue(shows(profile, "@pat"));
    }
}
