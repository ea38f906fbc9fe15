package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;
import localservers.Twitter;

/** Block from a profile, the blocked list and unblock from it; report spam; hide retweets. */
@RunWith(RobolectricTestRunner.class)
public class BlockedUsersActivityTest {

    @Test
    public void blockedUserIsInMyBlockedListAndUnblocksFromIt() throws Exception {
        LocalServers servers = Runs.servers();
        servers.signIn("jackblk");
        Runs.signIn("ivyblk");
        Twitter.User ivy = servers.twitter.user("ivyblk"), jack = servers.twitter.user("jackblk");

        Activity profile = openProfile("jackblk");
        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.header_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_block_user, 0);
        confirm(profile);
        assertTrue(Runs.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_unblock_user).isVisible(), 10000));
        assertTrue(ivy.blocking.contains(jack.id));

        Activity me = openProfile("ivyblk");
        ((Toolbar) me.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_blocked_list, 0);
        Activity blocked = Runs.follow(me);
        assertEquals(BlockedUsersActivity.class, blocked.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(blocked).contains("jackblk"), 10000));

        ListView list = (ListView) blocked.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Runs.clickPopupItem(blocked.getString(R.string.title_unblock));
        assertTrue(Runs.waitFor(() -> !Runs.texts(blocked).contains("jackblk"), 10000));
        assertFalse(ivy.blocking.contains(jack.id));
    }

    @Test
    public void reportSpamAndHideRetweetsFromTheProfileMenu() throws Exception {
        LocalServers servers = Runs.servers();
        servers.signIn("leospam");
        Runs.signIn("kimspam");
        Twitter.User kim = servers.twitter.user("kimspam"), leo = servers.twitter.user("leospam");

        Activity profile = openProfile("leospam");
        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.header_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_no_want_retweets, 0);
        confirm(profile);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_want_retweets).isVisible());
        assertTrue(Runs.waitFor(() -> kim.noRetweets.contains(leo.id), 10000));

        toolbar.getMenu().performIdentifierAction(R.id.menu_report_spam, 0);
        confirm(profile);
        assertTrue(Runs.waitFor(() -> kim.spam.contains(leo.id) && kim.blocking.contains(leo.id), 10000));
    }

    private static Activity openProfile(String screenName) {
        Activity profile = Runs.start(ProfileActivity.class, ProfileActivity.getOpenIntent(RuntimeEnvironment.getApplication(), screenName));
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("@" + screenName), 10000));
        return profile;
    }

    /** Answers OK in the confirmation dialog the activity shows. */
    private static void confirm(Activity activity) {
        Runs.settle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("confirmDialog");
        dialog.getView().findViewById(R.id.button_ok).performClick();
        Runs.settle();
    }
}
