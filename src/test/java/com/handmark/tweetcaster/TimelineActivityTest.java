package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.FragmentsViewPagerAndTabsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;

/** The main screen's tweet tabs: home timeline, reading position, mentions and favourites. */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {

    @Test
    public void homeTimelineLoadsTheNextPageAndFillsTheGapLeftByARefresh() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService ann = service(servers, "ann5");
        service(servers, "reader5").createFriendship(0, "ann5", null);
        post(ann, "ann5 tweet ", 1, 60);
        Runs.signIn("reader5");
        TimelineActivity timeline = open();
        ListView list = list(timeline, R.id.tweetline_tab);
        // a page holds 50 tweets: the older ones come when the list is scrolled to its end
        assertTrue(Runs.waitFor(() -> tweets(list).size() >= 50, 10000));
        assertEquals("ann5 tweet 60", tweets(list).get(0));
        list.setSelection(list.getCount() - 1);
        assertTrue(Runs.waitFor(() -> tweets(list).size() == 60, 10000));
        assertEquals("ann5 tweet 1", tweets(list).get(59));
        // at the end again: an empty older page means there is no more, and the loading row goes
        list.setSelection(list.getCount() - 1);
        assertTrue(Runs.waitFor(() -> position(list, DataListItem.LoadNextLoading.class) == -1, 10000));
        assertEquals(60, tweets(list).size());

        // 55 new tweets: a refresh gets the 50 newest and leaves a gap above the stored ones
        post(ann, "ann5 tweet ", 61, 115);
        toolbarAction(timeline, R.id.menu_refresh);
        assertTrue(Runs.waitFor(() -> tweets(list).size() == 110, 10000));
        int gap = position(list, DataListItem.Gap.class);
        assertEquals("ann5 tweet 66", ((DataListItem.Tweet) list.getItemAtPosition(gap - 1)).tweet.text);
        list.performItemClick(null, gap, 0);
        assertTrue(Runs.waitFor(() -> tweets(list).size() == 115, 10000));
        assertEquals(-1, position(list, DataListItem.Gap.class));
        for (int i = 0; i < 115; i++) assertEquals("ann5 tweet " + (115 - i), tweets(list).get(i));
    }

    @Test
    public void mentionsTabShowsMentionsAndCountsNewOnesUntilJumpToTop() throws Exception {
        LocalServers servers = Runs.servers();
        service(servers, "reader8");
        TwitService carol = service(servers, "carol8");
        carol.statusUpdate("hello @reader8", 0, null, null, null, null, null);
        Runs.signIn("reader8");
        TimelineActivity timeline = open();
        Runs.tap(timeline.findViewById(R.id.mentions_tab));
        ListView list = list(timeline, R.id.mentions_tab);
        assertTrue(Runs.waitFor(() -> tweets(list).contains("hello @reader8"), 10000));
        View counter = timeline.findViewById(R.id.counter_mentions);
        assertEquals(View.GONE, counter.getVisibility());

        // mentions found by a refresh count as unread until the list is read from its top
        carol.statusUpdate("@reader8 two", 0, null, null, null, null, null);
        carol.statusUpdate("@reader8 three", 0, null, null, null, null, null);
        toolbarAction(timeline, R.id.menu_refresh);
        assertTrue(Runs.waitFor(() -> tweets(list).size() == 3 && counter.getVisibility() == View.VISIBLE, 10000));
        assertEquals("2", ((TextView) counter).getText().toString());
        assertEquals("@reader8 three", tweets(list).get(0));
        // the page reached the newest stored mention: no gap
        assertEquals(-1, position(list, DataListItem.Gap.class));
        Runs.tap(timeline.findViewById(R.id.mentions_tab));
        assertTrue(Runs.waitFor(() -> counter.getVisibility() == View.GONE, 10000));
    }

    @Test
    public void favouritesTabShowsFavouritesAndTheTweetMenuAddsAndRemovesThem() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService dora = service(servers, "dora9"), reader = service(servers, "reader9");
        reader.createFriendship(0, "dora9", null);
        TwitStatus cats = dora.statusUpdate("dora9 likes cats", 0, null, null, null, null, null);
        TwitStatus dogs = dora.statusUpdate("dora9 likes dogs", 0, null, null, null, null, null);
        reader.setFavorite(cats.id);
        Runs.signIn("reader9");
        TimelineActivity timeline = open();
        ListView home = list(timeline, R.id.tweetline_tab);
        assertTrue(Runs.waitFor(() -> tweets(home).contains("dora9 likes dogs"), 10000));
        tapTweet(home, "dora9 likes dogs");
        Runs.clickPopupItem("Favorite");
        assertTrue(Runs.waitFor(() -> servers.twitter.user("reader9").favorites.contains(dogs.id), 10000));

        Runs.tap(timeline.findViewById(R.id.favorite_tab));
        ListView favourites = list(timeline, R.id.favorite_tab);
        assertTrue(Runs.waitFor(() -> tweets(favourites).equals(List.of("dora9 likes dogs", "dora9 likes cats")), 10000));
        tapTweet(favourites, "dora9 likes cats");
        Runs.clickPopupItem("Unfavorite");
        assertTrue(Runs.waitFor(() -> !servers.twitter.user("reader9").favorites.contains(cats.id), 10000));
        assertTrue(Runs.waitFor(() -> tweets(favourites).equals(List.of("dora9 likes dogs")), 10000));
    }

    @Test
    public void readingPositionIsKeptAndTheSavedPositionCanBeJumpedTo() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService ann = service(servers, "ann6");
        service(servers, "reader6").createFriendship(0, "ann6", null);
        post(ann, "ann6 tweet ", 1, 30);
        Runs.signIn("reader6");
        // Settings › Display › Sync timeline position: this app's sync
        Activity display = Runs.start(PrefsActivity.getOpenIntent(RuntimeEnvironment.getApplication(), PrefsActivity.DISPLAY));
        ListPreference sync = (ListPreference) ((PreferenceFragment) display.getFragmentManager().findFragmentByTag("frg"))
                .findPreference(display.getString(R.string.key_sync_with));
        assertTrue(sync.getOnPreferenceChangeListener().onPreferenceChange(sync, "1"));
        sync.setValue("1");

        Intent main = shadowOf(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();
        ActivityController<TimelineActivity> first = Robolectric.buildActivity(TimelineActivity.class, main).setup();
        ListView list = list(first.get(), R.id.tweetline_tab);
        assertTrue(Runs.waitFor(() -> tweets(list).size() == 30, 10000));
        scrollTo(list, "ann6 tweet 20");
        assertEquals("ann6 tweet 20", topTweet(list));
        first.pause().stop().destroy();

        // opened again, the timeline is where the user left it
        TimelineActivity timeline = open();
        ListView again = list(timeline, R.id.tweetline_tab);
        assertTrue(Runs.waitFor(() -> "ann6 tweet 20".equals(topTweet(again)), 10000));
        Runs.tap(timeline.findViewById(R.id.tweetline_tab));
        assertEquals("ann6 tweet 30", topTweet(again));
        timeline.findViewById(R.id.tweetline_tab).performLongClick();
        Runs.clickPopupItem("Jump to saved position");
        assertTrue(Runs.waitFor(() -> "ann6 tweet 20".equals(topTweet(again)), 10000));
    }

    public static TwitService service(LocalServers servers, String name) {
        String[] token = servers.signIn(name);
        return new TwitService(token[0], token[1]);
    }

    static void post(TwitService user, String text, int from, int to) throws Exception {
        for (int i = from; i <= to; i++) user.statusUpdate(text + i, 0, null, null, null, null, null);
    }

    public static TimelineActivity open() throws Exception {
        return (TimelineActivity) Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    /** Starts the activity of this class that the given one started, passing over the others it started before. */
    static <T extends Activity> T started(Activity from, Class<T> activityClass) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(activityClass.getName()));
        return Runs.start(activityClass, next);
    }

    static void toolbarAction(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    public static ListView list(TimelineActivity timeline, int tabId) {
        return (ListView) FragmentsViewPagerAndTabsHelper.getFragmentByTabId(timeline, R.id.viewPager, tabId)
                .getView().findViewById(R.id.list);
    }

    /** The texts of the tweet rows the list holds, top to bottom. */
    public static List<String> tweets(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof DataListItem.Tweet) {
                texts.add(((DataListItem.Tweet) list.getItemAtPosition(i)).tweet.text);
            }
        }
        return texts;
    }

    /** Taps the row of the tweet with this text as a user would, once it is scrolled into view. */
    static void tapTweet(ListView list, String text) {
        int row = scrollTo(list, text);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
    }

    /** Scrolls the list until the row of the tweet with this text is at its top; its position. */
    static int scrollTo(ListView list, String text) {
        int row = 0;
        while (!(list.getItemAtPosition(row) instanceof DataListItem.Tweet
                && ((DataListItem.Tweet) list.getItemAtPosition(row)).tweet.text.equals(text))) row++;
        list.setSelection(row);
        Runs.settle();
        return row;
    }

    /** The text of the topmost tweet row on screen. */
    static String topTweet(ListView list) {
        for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
            if (list.getItemAtPosition(i) instanceof DataListItem.Tweet) return ((DataListItem.Tweet) list.getItemAtPosition(i)).tweet.text;
        }
        return null;
    }

    static int position(ListView list, Class<?> itemClass) {
        for (int i = 0; i < list.getCount(); i++) if (itemClass.isInstance(list.getItemAtPosition(i))) return i;
        return -1;
    }
}
