package com.handmark.tweetcaster;

import static com.handmark.tweetcaster.TweetcasterServiceTest.app;
import static com.handmark.tweetcaster.TweetcasterServiceTest.notification;
import static com.handmark.tweetcaster.TweetcasterServiceTest.update;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;

/** Custom notifications for chosen users, turned on from the user's profile menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityCustomNotificationsTest {

    static boolean timelineHolds(String text) {
        for (DataListItem item : Sessions.getCurrent().timeline.fetch()) {
            if (item instanceof DataListItem.Tweet && ((DataListItem.Tweet) item).tweet.text.equals(text)) return true;
        }
        return false;
    }

    @Test
    public void aChosenUsersNewTweetGetsANotificationOfItsOwn() throws Exception {
        LocalServers servers = Runs.servers();
        String[] bobToken = servers.signIn("bob54"), carolToken = servers.signIn("carol54"), annToken = servers.signIn("ann54");
        TwitService bob = new TwitService(bobToken[0], bobToken[1]), carol = new TwitService(carolToken[0], carolToken[1]);
        new TwitService(annToken[0], annToken[1]).createFriendship(0, "bob54", null);
        new TwitService(annToken[0], annToken[1]).createFriendship(0, "carol54", null);
        bob.statusUpdate("bob54 was here", 0, null, null, null, null, null);
        Runs.signIn("ann54");
        Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN));
        update();
        assertTrue(timelineHolds("bob54 was here"));

        Activity profile = Runs.start(ProfileActivity.getOpenIntent(app(), "bob54"));
        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.header_toolbar);
        assertTrue(Runs.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_enable_custom_notifications).isVisible(), 10000));
        toolbar.getMenu().performIdentifierAction(R.id.menu_enable_custom_notifications, 0);
        bob.statusUpdate("bob54 has news", 0, null, null, null, null, null);
        carol.statusUpdate("carol54 has news", 0, null, null, null, null, null);
        update();

        notification(1);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        assertTrue(texts.toString(), texts.contains("2 new tweets") && texts.contains("@bob54: bob54 has news") && texts.size() == 2);
    }

}
