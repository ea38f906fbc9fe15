package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localservers.LocalServers;

/**
 * Find a user's lists from the lists tab and subscribe to one; from its actions, make my
 * own copy and add its members to a list of mine.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeToUserListsActivityTest {

    @Test
    public void subscribeToAUsersListFoundFromTheListsTab() throws Exception {
        LocalServers servers = Runs.servers();
        TwitList picks = service(servers, "wessub").createList("Wes picks", "public", "");
        Runs.signIn("zoesub");

        Activity lists = openListsOf("wessub");
        Runs.first(((ListView) lists.findViewById(R.id.list)).getChildAt(0), CheckBox.class).performClick();
        ListEditActivityTest.menu(lists, R.id.menu_subscribe);
        assertTrue(Runs.waitFor(lists::isFinishing, 10000));
        TwitService wes = service(servers, "wessub");
        assertEquals(Arrays.asList("zoesub"), names(wes.getListSubscribers("wessub", picks.slug, "-1").items));
    }

    @Test
    public void makeMyOwnCopyAndAddItsMembersToMyList() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService ada = service(servers, "adacopy");
        service(servers, "benmember");
        service(servers, "cymember");
        TwitList picks = ada.createList("Ada picks", "public", "");
        ada.listMemberCreate(picks.id, servers.twitter.user("benmember").id);
        ada.listMemberCreate(picks.id, servers.twitter.user("cymember").id);
        TwitService dot = service(servers, "dotcopy");
        TwitList mine = dot.createList("Dot mix", "public", "");
        Runs.signIn("dotcopy");

        Activity lists = openListsOf("adacopy");
        ListEditActivityTest.longPress((ListView) lists.findViewById(R.id.list), 0);
        Runs.clickPopupItem("Make my own copy");
        Activity copy = Runs.follow(lists);
        assertEquals("Ada picks", ((EditText) copy.findViewById(R.id.list_name_edit)).getText().toString());
        ListEditActivityTest.menu(copy, R.id.menu_next);
        assertTrue(Runs.waitFor(() -> Runs.texts(copy).contains("benmember") && Runs.texts(copy).contains("cymember"), 10000));
        ListEditActivityTest.menu(copy, R.id.menu_finish);
        assertTrue(Runs.waitFor(copy::isFinishing, 10000));
        TwitList copied = null;
        for (TwitList l : dot.getListOwnerships(0, "-1").items) if (l.name.equals("Ada picks")) copied = l;
        assertEquals(Arrays.asList("benmember", "cymember"), names(dot.getListMembers("dotcopy", copied.slug, "-1").items));

        ListEditActivityTest.longPress((ListView) lists.findViewById(R.id.list), 0);
        Runs.clickPopupItem("Add to an existing list");
        Activity add = Runs.follow(lists);
        assertTrue(Runs.waitFor(() -> Runs.texts(add).contains("@dotcopy/dot-mix"), 10000));
        Runs.tapRow(add, "@dotcopy/dot-mix");
        assertTrue(Runs.waitFor(() -> Runs.texts(add).contains("benmember") && Runs.texts(add).contains("cymember"), 10000));
        // a marked member is left out
        Runs.first(((ListView) add.findViewById(R.id.list)).getChildAt(0), CheckBox.class).performClick();
        ListEditActivityTest.menu(add, R.id.menu_finish);
        assertTrue(Runs.waitFor(add::isFinishing, 10000));
        assertEquals(1, dot.getListMembers("dotcopy", mine.slug, "-1").items.size());
    }

    /** The lists tab's "Find lists": searches the user and opens their lists. */
    private static Activity openListsOf(String screenName) throws Exception {
        TimelineActivity timeline = ListEditActivityTest.openListsTab().get();
        timeline.findViewById(R.id.add_list).performClick();
        Runs.clickPopupItem("Find lists");
        Activity search = Runs.follow(timeline);
        EditText text = (EditText) search.findViewById(R.id.search_text);
        text.setText(screenName);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Runs.waitFor(() -> Runs.texts(search).contains("@" + screenName), 10000));
        Runs.tapRow(search, "@" + screenName);
        Activity lists = Runs.follow(search);
        assertEquals(SubscribeToUserListsActivity.class, lists.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(lists).stream().anyMatch(t -> t.startsWith("@" + screenName + "/")), 10000));
        return lists;
    }

    private static List<String> names(List<TwitUser> users) {
        List<String> names = new ArrayList<String>();
        for (TwitUser user : users) names.add(user.screen_name);
        Collections.sort(names);
        return names;
    }

    private static TwitService service(LocalServers servers, String name) {
        String[] token = servers.signIn(name);
        return new TwitService(token[0], token[1]);
    }
}
