package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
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

/** A list's members and subscribers from its details; add members from the people I follow; remove one. */
@RunWith(RobolectricTestRunner.class)
public class ListUsersActivityTest {

    @Test
    public void membersAreAddedFromFollowingAndRemovedAndSubscribersAreListed() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService qin = service(servers, "qinmem");
        service(servers, "robmem");
        service(servers, "vicmem").createFriendship(0, "qinmem", null);
        qin.createFriendship(0, "robmem", null);
        TwitList list = qin.createList("Qin crew", "public", "");
        service(servers, "umamem");
        qin.listMemberCreate(list.id, servers.twitter.user("umamem").id);
        service(servers, "tommem").listSubscriberCreate(list.id);
        Runs.signIn("qinmem");

        TimelineActivity timeline = ListEditActivityTest.openListsTab().get();
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("@qinmem/qin-crew"), 10000));
        ListEditActivityTest.longPress(ListEditActivityTest.listsOf(timeline), 0);
        Runs.clickPopupItem("Details");
        Activity details = Runs.follow(timeline);
        details.findViewById(R.id.members).performClick();
        Activity members = Runs.follow(details);
        assertTrue(Runs.waitFor(() -> Runs.texts(members).contains("umamem"), 10000));

        ListEditActivityTest.menu(members, R.id.menu_add_from_following);
        Activity add = Runs.follow(members);
        assertTrue(Runs.waitFor(() -> Runs.texts(add).contains("robmem"), 10000));
        assertFalse(Runs.texts(add).contains("vicmem"));
        Runs.first(((ListView) add.findViewById(R.id.list)).getChildAt(0), CheckBox.class).performClick();
        ListEditActivityTest.menu(add, R.id.menu_save);
        assertTrue(Runs.waitFor(() -> ListEditActivityTest.dialog(add, "addUsersToListDialog") != null, 10000));
        assertEquals(Arrays.asList("robmem", "umamem"), members(qin));

        // The members list reloads after the add; the press waits for it.
        assertTrue(Runs.waitFor(() -> Runs.texts(members).contains("robmem"), 10000));
        Runs.longPressRow(members, "umamem");
        Runs.clickPopupItem("Remove from list");
        assertTrue(Runs.waitFor(() -> !Runs.texts(members).contains("umamem"), 10000));
        assertTrue(Runs.waitFor(() -> members(qin).equals(Arrays.asList("robmem")), 10000));

        details.findViewById(R.id.followers).performClick();
        Activity subscribers = Runs.follow(details);
        assertTrue(Runs.waitFor(() -> Runs.texts(subscribers).contains("tommem"), 10000));
    }

    /** The screen names of the list's members on the server, sorted. */
    private static List<String> members(TwitService owner) {
        try {
            List<String> names = new ArrayList<String>();
            for (TwitUser user : owner.getListMembers("qinmem", "qin-crew", "-1").items) names.add(user.screen_name);
            Collections.sort(names);
            return names;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static TwitService service(LocalServers servers, String name) {
        String[] token = servers.signIn(name);
        return new TwitService(token[0], token[1]);
    }
}
