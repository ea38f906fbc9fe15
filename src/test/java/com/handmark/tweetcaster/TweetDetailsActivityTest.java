package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import localservers.LocalServers;

/** Open one tweet with its conversation, its replies and who retweeted it. */
@RunWith(RobolectricTestRunner.class)
public class TweetDetailsActivityTest {

    @Test
    public void aTappedReplyOpensWithItsConversationItsRepliesAndWhoRetweetedIt() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService ann = TimelineActivityTest.service(servers, "ann10"), bob = TimelineActivityTest.service(servers, "bob10");
        TwitService carol = TimelineActivityTest.service(servers, "carol10");
        TimelineActivityTest.service(servers, "reader10").createFriendship(0, "ann10", null);
        TwitStatus question = ann.statusUpdate("Where shall we eat?", 0, null, null, null, null, null);
        TwitStatus answer = bob.statusUpdate("@ann10 The noodle place", question.id, null, null, null, null, null);
        TwitStatus deal = ann.statusUpdate("@bob10 Deal, at seven", answer.id, null, null, null, null, null);
        carol.statusUpdate("@ann10 count me in", deal.id, null, null, null, null, null);
        carol.statusRetweet(deal.id);
        Runs.signIn("reader10");
        TimelineActivity timeline = TimelineActivityTest.open();
        ListView home = TimelineActivityTest.list(timeline, R.id.tweetline_tab);
        assertTrue(Runs.waitFor(() -> TimelineActivityTest.tweets(home).contains("@bob10 Deal, at seven"), 10000));
        TimelineActivityTest.tapTweet(home, "@bob10 Deal, at seven");
        Runs.clickPopupItem("Conversation");

        TweetDetailsActivity details = TimelineActivityTest.started(timeline, TweetDetailsActivity.class);
        ListView list = (ListView) details.findViewById(R.id.list);
        assertTrue(Runs.waitFor(() -> TimelineActivityTest.tweets(list).size() == 4
                && TimelineActivityTest.position(list, DataListItem.TweetDetailsWhoRetweeted.class) > 0, 10000));
        assertEquals(List.of("Where shall we eat?", "@ann10 The noodle place", "@bob10 Deal, at seven", "@ann10 count me in"),
                TimelineActivityTest.tweets(list));
        int retweeted = TimelineActivityTest.position(list, DataListItem.TweetDetailsWhoRetweeted.class);
        list.setSelection(retweeted);
        Runs.settle();
        list.performItemClick(list.getChildAt(retweeted - list.getFirstVisiblePosition()), retweeted, 0);
        Activity retweetedBy = TimelineActivityTest.started(details, RetweetedByActivity.class);
        assertTrue(Runs.texts(retweetedBy).contains("carol10"));
    }
}
