package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import localservers.Twitter;

/**
 * Compose and post a tweet (to each checked account, with hashtag suggestions); reply and
 * quote; dictate a tweet.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeActivityTest {

    static Twitter.Tweet lastTweetOf(String screenName) {
        Twitter twitter = Runs.servers().twitter;
        synchronized (twitter) {
            for (Twitter.Tweet t : twitter.tweets.descendingMap().values()) {
                if (t.user.screen.equals(screenName)) return t;
            }
        }
        return null;
    }

    static void send(Activity compose, String text) {
        ((EditText) compose.findViewById(R.id.compose_text)).setText(text);
        ((Toolbar) compose.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_send, 0);
    }

    @Test
    public void postingFromTheComposeScreenPutsTheTweetOnTheServerAndInTheHomeTimeline() throws Exception {
        Runs.signIn("composer");
        Activity timeline = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        ((Toolbar) timeline.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_create, 0);
        Activity compose = Runs.follow(timeline);
        assertEquals(ComposeActivity.class, compose.getClass());

        send(compose, "Hello from the compose screen");
        assertTrue(compose.isFinishing());
        assertTrue(Runs.waitFor(() -> lastTweetOf("composer") != null, 10000));
        assertEquals("Hello from the compose screen", lastTweetOf("composer").text);
        assertTrue(Runs.waitFor(() -> shadowOf((NotificationManager) compose.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream().anyMatch(n -> compose.getString(R.string.tweet_posted_successfully)
                        .equals(n.extras.getString(Notification.EXTRA_TITLE))), 5000));

        Activity again = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertTrue(Runs.waitFor(() -> Runs.texts(again).contains("Hello from the compose screen"), 10000));
    }

    @Test
    public void replyAndQuoteArePostedWithTheTweetTheyAnswer() throws Exception {
        String[] bob = Runs.servers().signIn("bobreply");
        TwitStatus original = new TwitService(bob[0], bob[1]).statusUpdate("What do you think?", 0, null, null, null, null, null);
        Runs.signIn("annreply");
        Application app = RuntimeEnvironment.getApplication();

        Activity reply = Runs.start(ActivitiesHelper.getOpenComposeReplyIntent(app, original.id, "bobreply"));
        EditText text = (EditText) reply.findViewById(R.id.compose_text);
        assertEquals("@bobreply ", text.getText().toString());
        send(reply, text.getText() + "I agree");
        assertTrue(Runs.waitFor(() -> lastTweetOf("annreply") != null, 10000));
        assertEquals("@bobreply I agree", lastTweetOf("annreply").text);
        assertEquals(original.id, lastTweetOf("annreply").replyTo.id);

        send(Runs.start(ActivitiesHelper.getOpenComposeQuoteIntent(app, original)), "Worth reading");
        assertTrue(Runs.waitFor(() -> lastTweetOf("annreply").quoted != null, 10000));
        assertEquals("Worth reading", lastTweetOf("annreply").text);
        assertEquals(original.id, lastTweetOf("annreply").quoted.id);
    }

    @Test
    public void dictatedWordsFillTheText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo speechApp = new ResolveInfo();
        speechApp.activityInfo = new android.content.pm.ActivityInfo();
        speechApp.activityInfo.packageName = "speech.app";
        speechApp.activityInfo.name = "speech.app.Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), speechApp);
        Runs.signIn("dictator");

        Activity compose = Runs.start(ActivitiesHelper.getOpenComposeIntent(app));
        assertEquals(android.view.View.VISIBLE, compose.findViewById(R.id.voice_button).getVisibility());
        compose.findViewById(R.id.voice_button).performClick();
        Intent asked = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(compose).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("meet me at noon", "meat me at noon"))));
        assertEquals("meet me at noon ", ((EditText) compose.findViewById(R.id.compose_text)).getText().toString());
    }

    @Test
    public void theTweetGoesToEveryCheckedAccount() throws Exception {
        Runs.signIn("firstacc");
        Runs.signIn("secondacc");
        Activity compose = Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        long first = Runs.servers().twitter.user("firstacc").id;
        ((ViewGroup) compose.findViewById(R.id.accounts_container)).findViewWithTag(first).performClick();
        send(compose, "Said by both of us");
        assertTrue(Runs.waitFor(() -> lastTweetOf("firstacc") != null && lastTweetOf("secondacc") != null, 10000));
        assertEquals("Said by both of us", lastTweetOf("firstacc").text);
        assertEquals("Said by both of us", lastTweetOf("secondacc").text);
    }

    @Test
    public void hashtagsOfEarlierTweetsAreOfferedAndInserted() throws Exception {
        Runs.signIn("tagger");
        send(Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication())), "Loving #robolectric today");
        assertTrue(Runs.waitFor(() -> lastTweetOf("tagger") != null, 10000));

        Activity compose = Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        compose.findViewById(R.id.hashtags_button).performClick();
        ViewGroup offered = (ViewGroup) compose.findViewById(R.id.autocomplete_layout);
        assertEquals(View.VISIBLE, offered.getVisibility());
        assertEquals("robolectric", ((TextView) offered.getChildAt(0)).getText().toString());
        offered.getChildAt(0).performClick();
        assertEquals("#robolectric ", ((EditText) compose.findViewById(R.id.compose_text)).getText().toString());
    }
}
