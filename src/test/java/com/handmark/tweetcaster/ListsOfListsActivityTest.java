package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;

/** A user's lists (theirs, they follow, following them) from their profile; their membership in my lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsOfListsActivityTest {

    @Test
    public void profileListsTabOpensTheirOwnedSubscribedAndMemberLists() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService fay = service(servers, "faylol");
        fay.createList("Fay news", "public", "");
        fay.listSubscriberCreate(service(servers, "guslol").createList("Gus tech", "public", "").id);
        TwitService hal = service(servers, "hallol");
        hal.listMemberCreate(hal.createList("Hal folks", "public", "").id, servers.twitter.user("faylol").id);
        Runs.signIn("idalol");

        ProfileActivity profile = Runs.start(ProfileActivity.class, ProfileActivity.getOpenIntent(RuntimeEnvironment.getApplication(), "faylol"));
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("@faylol"), 10000));
        Runs.tap(profile.findViewById(R.id.lists_tab));
        Runs.tapRow(profile, "Theirs");
        Activity lists = Runs.follow(profile);
        assertEquals(ListsOfListsActivity.class, lists.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(lists).contains("@faylol/fay-news"), 10000));
        lists.findViewById(R.id.tab_lists_i_follow).performClick(); // a keyboard click has no touch
        Runs.tap(lists.findViewById(R.id.tab_lists_i_follow));
        assertTrue(Runs.waitFor(() -> Runs.texts(lists).contains("@guslol/gus-tech"), 10000));
        Runs.tap(lists.findViewById(R.id.tab_lists_following_me));
        assertTrue(Runs.waitFor(() -> Runs.texts(lists).contains("@hallol/hal-folks"), 10000));
    }

    @Test
    public void listsMembershipAddsTheUserToMyCheckedList() throws Exception {
        LocalServers servers = Runs.servers();
        service(servers, "jonmem");
        TwitList mine = service(servers, "kaymem").createList("Kay team", "public", "");
        Runs.signIn("kaymem");

        ProfileActivity profile = Runs.start(ProfileActivity.class, ProfileActivity.getOpenIntent(RuntimeEnvironment.getApplication(), "jonmem"));
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("@jonmem"), 10000));
        ListEditActivityTest.menu(profile, R.id.menu_lists_memberships);
        Activity membership = Runs.follow(profile);
        assertTrue(Runs.waitFor(() -> Runs.texts(membership).contains("@kaymem/kay-team"), 10000));
        Runs.first(((ListView) membership.findViewById(R.id.list)).getChildAt(0), CheckBox.class).performClick();
        ListEditActivityTest.menu(membership, R.id.menu_save);
        assertTrue(Runs.waitFor(membership::isFinishing, 10000));
        assertEquals("jonmem", service(servers, "kaymem").getListMembers("kaymem", mine.slug, "-1").items.get(0).screen_name);
    }

    private static TwitService service(LocalServers servers, String name) {
        String[] token = servers.signIn(name);
        return new TwitService(token[0], token[1]);
    }
}
