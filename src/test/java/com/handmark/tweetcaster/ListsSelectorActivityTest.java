package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;

import com.handmark.tweetcaster.utils.ViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Merge lists into the home timeline. */
@RunWith(RobolectricTestRunner.class)
public class ListsSelectorActivityTest {

    /** Long-presses the active timeline tab, picks "Lists in timeline", ticks the lists and confirms. */
    private static void mergeFromTimelineTab(ActivityController<TimelineActivity> controller, String... lists) throws Exception {
        Activity timeline = controller.get();
        timeline.findViewById(R.id.tweetline_tab).performLongClick();
        Runs.clickPopupItem("Lists in timeline");
        controller.pause();
        Activity selector = Runs.follow(timeline);
        assertEquals(ListsSelectorActivity.class, selector.getClass());
        for (String list : lists) {
            assertTrue(Runs.waitFor(() -> Runs.texts(selector).contains(list), 10000));
            Runs.first(Runs.row(selector, list), CheckBox.class).performClick();
        }
        ((Toolbar) selector.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertTrue(selector.isFinishing());
        controller.resume();
        Runs.settle();
    }

    @Test
    public void checkedListsJoinTheHomeTimeline() throws Exception {
        ActivityController<TimelineActivity> controller = ListsTimelineActivityTest.timelineWithLists("ann16", "bob16", "cat16");
        Activity timeline = controller.get();

        mergeFromTimelineTab(controller, "@ann16/friends");
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Hello from bob16"), 10000));
        assertTrue(ViewHelper.isVisible(timeline.findViewById(R.id.merge_indicator)));

        // the merged list stays checked: ticking one more keeps both
        mergeFromTimelineTab(controller, "@cat16/news");
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Breaking from cat16"), 10000));
        assertTrue(Runs.texts(timeline).contains("Hello from bob16"));
    }

    @Test
    public void listMenuMergesAListIntoTheTimeline() throws Exception {
        Activity timeline = ListsTimelineActivityTest.listsTab("ann16b", "bob16b", "cat16b").get();
        Runs.longPressRow(timeline, "@cat16b/news");
        Runs.clickPopupItem("Merge into timeline");
        assertEquals("Now available in your timeline", ShadowToast.getTextOfLatestToast());

        Runs.tap(timeline.findViewById(R.id.tweetline_tab));
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Breaking from cat16b"), 10000));
    }
}
