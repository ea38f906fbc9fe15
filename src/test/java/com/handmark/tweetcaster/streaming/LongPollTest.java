package com.handmark.tweetcaster.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.InitialActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Runs;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.TimelineActivityTest;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import localservers.LocalServers;

/** Live updates through the user stream, while the app is in front on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class LongPollTest {

    @Test
    public void onWifiTheOpenTimelineGetsNewTweetsAndMentionsLiveAndStreamingStopsInTheBackground() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService ann = TimelineActivityTest.service(servers, "ann7"), carol = TimelineActivityTest.service(servers, "carol7");
        TimelineActivityTest.service(servers, "reader7").createFriendship(0, "ann7", null);
        ann.statusUpdate("ann7 before", 0, null, null, null, null, null);
        Runs.signIn("reader7");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Intent main = shadowOf(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, main).setup();
        TimelineActivity timeline = controller.get();
        ListView list = TimelineActivityTest.list(timeline, R.id.tweetline_tab);
        assertTrue(Runs.waitFor(() -> TimelineActivityTest.tweets(list).equals(List.of("ann7 before")), 10000));
        assertTrue(LongPoll.isStarted());
        assertTrue(Runs.waitFor(() -> servers.twitter.hasStream("reader7"), 10000));

        // no refresh: the new tweet and the mention come down the stream
        ann.statusUpdate("ann7 live", 0, null, null, null, null, null);
        carol.statusUpdate("@reader7 are you there?", 0, null, null, null, null, null);
        assertTrue(Runs.waitFor(() -> TimelineActivityTest.tweets(list).equals(List.of("ann7 live", "ann7 before")), 10000));
        TextView mentions = (TextView) timeline.findViewById(R.id.counter_mentions);
        assertTrue(Runs.waitFor(() -> mentions.getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", mentions.getText().toString());
        assertEquals(timeline.getString(R.string.streaming_footer), ((TextView) timeline.findViewById(R.id.footer_left_text)).getText().toString());

        // five seconds after the app leaves the front, streaming stops
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(LongPoll.isStarted());
    }
}
