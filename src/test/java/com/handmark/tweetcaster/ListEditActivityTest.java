package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.utils.FragmentsViewPagerAndTabsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** Create a list from the lists tab, edit it and delete it from its actions menu. */
@RunWith(RobolectricTestRunner.class)
public class ListEditActivityTest {

    @Test
    public void createEditAndDeleteAList() throws Exception {
        String[] token = Runs.servers().signIn("pamlist");
        TwitService pam = new TwitService(token[0], token[1]);
        Runs.signIn("pamlist");
        ActivityController<TimelineActivity> controller = openListsTab();
        TimelineActivity timeline = controller.get();
        ListView lists = listsOf(timeline);

        timeline.findViewById(R.id.add_list).performClick();
        Runs.clickPopupItem("Create new list");
        Activity create = Runs.follow(timeline);
        ((EditText) create.findViewById(R.id.list_name)).setText("Pam friends");
        ((EditText) create.findViewById(R.id.list_description)).setText("People pam knows");
        ((CheckBox) create.findViewById(R.id.list_is_private)).setChecked(true);
        menu(create, R.id.menu_next);
        assertTrue(Runs.waitFor(() -> dialog(create, "addUsersToListDialog") != null, 10000));
        dialog(create, "addUsersToListDialog").getView().findViewById(R.id.button_no).performClick();
        assertTrue(Runs.waitFor(create::isFinishing, 10000));
        TwitList created = pam.getListOwnerships(0, "-1").items.get(0);
        assertEquals("Pam friends", created.name);
        assertEquals("People pam knows", created.description);
        assertEquals("private", created.mode);

        // the lists tab shows the new list at once, by its full name
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("@pamlist/pam-friends"), 10000));
        longPress(lists, 0);
        Runs.clickPopupItem("Edit");
        Activity edit = Runs.follow(timeline);
        assertEquals("Pam friends", ((EditText) edit.findViewById(R.id.list_name)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.list_is_private)).isChecked());
        ((EditText) edit.findViewById(R.id.list_name)).setText("Pam close friends");
        menu(edit, R.id.menu_save);
        assertTrue(Runs.waitFor(edit::isFinishing, 10000));
        controller.pause().resume();
        assertEquals("Pam close friends", pam.getList(created.id, null, 0, null).name);
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("@pamlist/pam-close-friends"), 10000));

        longPress(lists, 0);
        Runs.clickPopupItem("Delete");
        dialog(timeline, "confirmDialog").getView().findViewById(R.id.button_ok).performClick();
        assertTrue(Runs.waitFor(() -> !Runs.texts(timeline).contains("@pamlist/pam-close-friends"), 10000));
        assertTrue(pam.getListOwnerships(0, "-1").items.isEmpty());
    }

    @Test
    public void nextAgainAfterAFailedMemberAddKeepsOneList() throws Exception {
        String[] token = Runs.servers().signIn("quinlist");
        TwitService quin = new TwitService(token[0], token[1]);
        Runs.signIn("quinlist");
        // the user to add has left Twitter since the screen opened
        Activity create = Runs.start(ListEditActivity.getCreateNewIntent(RuntimeEnvironment.getApplication(), 424242L));
        ((EditText) create.findViewById(R.id.list_name)).setText("Quin picks");
        for (int i = 0; i < 2; i++) {
            menu(create, R.id.menu_next);
            assertTrue(Runs.waitFor(() -> dialog(create, "errorDialog") != null, 10000));
            dialog(create, "errorDialog").dismiss();
            ((FragmentActivity) create).getSupportFragmentManager().executePendingTransactions();
        }
        assertEquals(1, quin.getListOwnerships(0, "-1").items.size());
    }

    /** The main screen, started from the launcher, on its lists tab; its controller pauses and resumes it. */
    static ActivityController<TimelineActivity> openListsTab() throws Exception {
        Intent main = shadowOf(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, main).setup();
        Runs.tap(controller.get().findViewById(R.id.lists_tab));
        return controller;
    }

    static ListView listsOf(TimelineActivity timeline) {
        return (ListView) FragmentsViewPagerAndTabsHelper.getFragmentByTabId(timeline, R.id.viewPager, R.id.lists_tab)
                .getView().findViewById(R.id.list);
    }

    static void menu(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
