package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import localservers.LocalServers;
import localservers.Twitter;

/**
 * Background refresh and notifications of new mentions, with their retweet and favourite actions, and of
 * new direct messages; the "come back" notification. The helpers serve the other notification tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class TweetcasterServiceTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent of the alarm the program set for this service action, as the alarm would fire it. */
    static Intent alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())) return intent;
        }
        throw new AssertionError("no alarm for " + action);
    }

    /** Runs TweetcasterService for an intent as Android would. */
    static void run(Intent intent) {
        Robolectric.buildService(TweetcasterService.class, intent).create().startCommand(0, 1);
    }

    /** Fires the background update alarm and waits until the update has finished (it releases its wake lock). */
    static void update() {
        run(alarm(TweetcasterService.ACTION_BACKGROUND_UPDATE));
        assertTrue(Runs.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 10000));
    }

    static Notification notification(int index) {
        Runs.waitFor(() -> shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size() > index, 10000);
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(index);
    }

    static boolean mentionsHold(String text) {
        for (DataListItem item : Sessions.getCurrent().mentions.fetch()) {
            if (item instanceof DataListItem.Tweet && ((DataListItem.Tweet) item).tweet.text.equals(text)) return true;
        }
        return false;
    }

    @Test
    public void backgroundUpdateRaisesAMentionNotificationWhoseActionsRetweetAndFavourite() throws Exception {
        LocalServers servers = Runs.servers();
        String[] token = servers.signIn("bob53");
        TwitService bob = new TwitService(token[0], token[1]);
        bob.statusUpdate("@ann53 good morning", 0, null, null, null, null, null);
        Runs.signIn("ann53");
        Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN));

        update();
        assertTrue(mentionsHold("@ann53 good morning"));
        long id = bob.statusUpdate("@ann53 are you there?", 0, null, null, null, null, null).id;
        update();

        Notification n = notification(0);
        assertEquals("1 new mention", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("New mention from bob53", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("@ann53 are you there?", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        n.actions[1].actionIntent.send();
        n.actions[2].actionIntent.send();
        Twitter twitter = servers.twitter;
        assertTrue(Runs.waitFor(() -> twitter.user("ann53").favorites.contains(id)
                && twitter.tweets.values().stream().anyMatch(t -> t.retweeted != null && t.retweeted.id == id
                && t.user.screen.equals("ann53")), 10000));

        bob.newMessage(twitter.user("ann53").id, null, "Lunch at noon?");
        update();
        assertEquals("New message from bob53", String.valueOf(notification(0).extras.getCharSequence(Notification.EXTRA_TITLE_BIG)));
    }

    /** The next service the program started with this action, or null. */
    static Intent startedService(String action) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    @Test
    public void launchLoadsTheComeBackMessageOnceADayAndItsAlarmShowsIt() throws Exception {
        Runs.servers();
        Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN));
        run(startedService(TweetcasterService.ACTION_BACK_TO_TWEETCASTER_LOAD_DATA));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertTrue(Runs.waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 2, 10000));
        run(alarm(TweetcasterService.ACTION_BACK_TO_TWEETCASTER_SHOW_NOTIFICATION));

        Notification n = notification(0);
        assertEquals("New tweets are waiting for you.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(InitialActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(Runs.start(open).isFinishing());
        assertEquals(null, startedService(TweetcasterService.ACTION_BACK_TO_TWEETCASTER_LOAD_DATA));
    }
}
