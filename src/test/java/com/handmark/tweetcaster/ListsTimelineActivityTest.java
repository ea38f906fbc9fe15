package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;

import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import localservers.LocalServers;

/** The lists tab and list timelines. */
@RunWith(RobolectricTestRunner.class)
public class ListsTimelineActivityTest {

    /**
     * The reader owns the list "friends" with the writer in it, and follows the list "news" of the
     * editor, who is in it; the writer and the editor have each tweeted. Returns the reader's
     * timeline with the lists tab open.
     */
    static ActivityController<TimelineActivity> listsTab(String reader, String writer, String editor) throws Exception {
        ActivityController<TimelineActivity> controller = timelineWithLists(reader, writer, editor);
        Activity timeline = controller.get();
        Runs.tap(timeline.findViewById(R.id.lists_tab));
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("@" + editor + "/news"), 10000));
        return controller;
    }

    /** The same, with the home timeline open; its controller pauses and resumes it. */
    static ActivityController<TimelineActivity> timelineWithLists(String reader, String writer, String editor) throws Exception {
        LocalServers servers = Runs.servers();
        TwitService r = service(servers, reader), w = service(servers, writer), e = service(servers, editor);
        TwitList friends = r.createList("friends", "public", "People I know");
        r.listMemberCreate(friends.id, w.verifyCredentials().id);
        TwitList news = e.createList("news", "public", null);
        e.listMemberCreate(news.id, e.verifyCredentials().id);
        r.listSubscriberCreate(news.id);
        w.statusUpdate("Hello from " + writer, 0, null, null, null, null, null);
        e.statusUpdate("Breaking from " + editor, 0, null, null, null, null, null);
        Runs.signIn(reader);
        Intent main = shadowOf(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, main).setup();
        Runs.settle();
        return controller;
    }

    static TwitService service(LocalServers servers, String name) {
        String[] token = servers.signIn(name);
        return new TwitService(token[0], token[1]);
    }

    @Test
    public void listRowOpensItsTimelineAndDetails() throws Exception {
        Activity timeline = listsTab("ann15", "bob15", "cat15").get();
        Runs.tapRow(timeline, "@ann15/friends");

        Activity lists = Runs.follow(timeline);
        assertEquals(ListsTimelineActivity.class, lists.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(lists).contains("Hello from bob15"), 10000));
        assertEquals("friends", ((Toolbar) lists.findViewById(R.id.header_toolbar)).getTitle().toString());

        ((Toolbar) lists.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_details, 0);
        Activity details = Runs.follow(lists);
        assertEquals(ListDetailsActivity.class, details.getClass());
        assertTrue(Runs.texts(details).contains("People I know"));
    }

    @Test
    public void severalListsOpenAsOneTimeline() throws Exception {
        Activity timeline = listsTab("ann15b", "bob15b", "cat15b").get();
        Runs.longPressRow(timeline, "@ann15b/friends");
        Runs.clickPopupItem("View with other lists");

        Activity select = Runs.follow(timeline);
        assertEquals(ListsSelectForOpenMultiActivity.class, select.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(select).contains("@cat15b/news"), 10000));
        Runs.first(Runs.row(select, "@cat15b/news"), CheckBox.class).performClick();
        ((Toolbar) select.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_open, 0);

        Activity both = Runs.follow(select);
        assertEquals(ListsTimelineActivity.class, both.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(both).contains("Hello from bob15b")
                && Runs.texts(both).contains("Breaking from cat15b"), 10000));
        assertEquals("Multiple lists", ((Toolbar) both.findViewById(R.id.header_toolbar)).getTitle().toString());
    }
}
