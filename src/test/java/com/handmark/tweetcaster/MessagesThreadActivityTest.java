package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localservers.LocalServers;

/** Direct messages (inbox, conversation, send, delete, new message). */
@RunWith(RobolectricTestRunner.class)
public class MessagesThreadActivityTest {

    @Test
    public void inboxOpensTheConversationWhereAReplyIsSentAndTheThreadDeleted() throws Exception {
        LocalServers servers = Runs.servers();
        String[] bob = servers.signIn("dmbob");
        servers.signIn("dmalice");
        new TwitService(bob[0], bob[1]).newMessage(servers.twitter.user("dmalice").id, null, "Lunch at noon?");
        Runs.signIn("dmalice");

        Activity timeline = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        Runs.runStartedServices();
        Runs.tap(timeline.findViewById(R.id.message_tab));
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains("Lunch at noon?"), 10000));
        shadowOf(timeline).getNextStartedActivity(); // the find-friends screen shown after the first sign-in
        Runs.tapRow(timeline, "Lunch at noon?");
        MessagesThreadActivity thread = (MessagesThreadActivity) Runs.follow(timeline);
        assertTrue(Runs.waitFor(() -> Runs.texts(thread).contains("Lunch at noon?"), 10000));

        EditText field = (EditText) thread.findViewById(R.id.et_new_message);
        field.setText("Yes, see you there");
        thread.findViewById(R.id.btn_send).performClick();
        assertTrue(Runs.waitFor(() -> dms(servers, "dmalice", "dmbob").contains("Yes, see you there"), 10000));
        assertTrue(Runs.waitFor(() -> field.length() == 0 && Runs.texts(thread).contains("Yes, see you there"), 10000));

        Runs.tapRow(thread, "Yes, see you there");
        Runs.clickPopupItem("Delete");
        assertTrue(Runs.waitFor(() -> dms(servers, "dmalice", "dmbob").isEmpty(), 10000));
        assertFalse(Runs.texts(thread).contains("Yes, see you there"));

        ((Toolbar) thread.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        Runs.settle();
        DialogFragment confirm = (DialogFragment) thread.getSupportFragmentManager().findFragmentByTag("confirmDialog");
        confirm.getView().findViewById(R.id.button_ok).performClick();
        assertTrue(thread.isFinishing());
        assertTrue(Runs.waitFor(() -> dms(servers, "dmbob", "dmalice").isEmpty(), 10000));
    }

    @Test
    public void newMessageGoesToTheFriendPickedFromTheList() throws Exception {
        LocalServers servers = Runs.servers();
        servers.signIn("dmcarol");
        String[] dave = servers.signIn("dmdave");
        new TwitService(dave[0], dave[1]).createFriendship(0, "dmcarol", null);
        Runs.signIn("dmdave");

        Activity timeline = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        shadowOf(timeline).getNextStartedActivity(); // the find-friends screen shown after the first sign-in
        Runs.tap(timeline.findViewById(R.id.message_tab));
        ((Toolbar) timeline.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_create_options_message, 0);
        Activity picker = Runs.follow(timeline);
        assertEquals(SelectUserActivity.class, picker.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(picker).contains("dmcarol"), 10000));
        Runs.tapRow(picker, "dmcarol");
        assertTrue(picker.isFinishing());
        shadowOf(timeline).receiveResult(shadowOf(timeline).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Activity thread = Runs.follow(timeline);
        ((EditText) thread.findViewById(R.id.et_new_message)).setText("Hello Carol");
        thread.findViewById(R.id.btn_send).performClick();
        assertTrue(Runs.waitFor(() -> dms(servers, "dmdave", "dmcarol").contains("Hello Carol"), 10000));
    }

    /** The texts of the direct messages on the server from one user to another. */
    private static List<String> dms(LocalServers servers, String from, String to) {
        synchronized (servers.twitter) {
            return servers.twitter.dms.values().stream().filter(d -> d.from.screen.equals(from) && d.to.screen.equals(to))
                    .map(d -> d.text).collect(Collectors.toList());
        }
    }
}
