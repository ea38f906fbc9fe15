package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import localservers.LocalServers;

/** Switch account / sign out, from the main screen's account dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void tappingAnAccountSwitchesToItAndSigningOutRemovesTheAccountAndItsData() throws Exception {
        LocalServers servers = Runs.servers();
        TimelineActivityTest.service(servers, "ann3").statusUpdate("ann3 was here", 0, null, null, null, null, null);
        TimelineActivityTest.service(servers, "bob3").statusUpdate("bob3 was here", 0, null, null, null, null, null);
        Runs.signIn("ann3");
        Runs.signIn("bob3");
        long bob = Sessions.getCurrent().accountUserId;
        Intent main = shadowOf(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, main).setup();
        TimelineActivity timeline = controller.get();
        ListView list = TimelineActivityTest.list(timeline, R.id.tweetline_tab);
        assertTrue(Runs.waitFor(() -> TimelineActivityTest.tweets(list).equals(List.of("bob3 was here")), 10000));
        AppPreferences.putString(R.string.key_signature_prefix, bob, "bob3's signature");

        DashboardActivity dashboard = openDashboard(controller);
        assertTrue(Runs.texts(dashboard).containsAll(List.of("@ann3", "@bob3")));
        tile(dashboard, "@ann3").performClick();
        assertTrue(dashboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        controller.restart().resume();
        assertTrue(Runs.waitFor(() -> TimelineActivityTest.tweets(list).equals(List.of("ann3 was here")), 10000));

        dashboard = openDashboard(controller);
        tile(dashboard, "@bob3").performLongClick();
        Runs.clickPopupItem("Sign out");
        ((ConfirmDialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("confirmDialog"))
                .getView().findViewById(R.id.button_ok).performClick();
        assertFalse(Runs.texts(dashboard).contains("@bob3"));
        assertNull(Sessions.getSession(bob));
        assertFalse(AppPreferences.getString("accounts", "").contains("bob3"));
        // the account's cached tweets and settings go in the background service
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getAction().endsWith("remove_account_data"));
        assertFalse(DatabaseHelper.fetchTimeline(bob, 1, bob).isEmpty());
        Robolectric.buildService(TweetcasterService.class, service).create().startCommand(0, 1);
        assertTrue(DatabaseHelper.fetchTimeline(bob, 1, bob).isEmpty());
        assertNull(AppPreferences.getString(R.string.key_signature_prefix, bob, null));
        assertEquals("ann3", Sessions.getCurrent().accountUserScreenName);
        assertFalse(DatabaseHelper.fetchTimeline(Sessions.getCurrent().accountUserId, 1, Sessions.getCurrent().accountUserId).isEmpty());
    }

    /** The toolbar's navigation button opens the dashboard over the paused main screen. */
    private static DashboardActivity openDashboard(ActivityController<TimelineActivity> controller) {
        Runs.first(controller.get().findViewById(R.id.header_toolbar), ImageButton.class).performClick();
        Intent next;
        do {
            next = shadowOf(controller.get()).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(DashboardActivity.class.getName()));
        controller.pause().stop();
        return Runs.start(DashboardActivity.class, next);
    }

    private static View tile(Activity dashboard, String name) {
        ViewGroup tiles = (ViewGroup) dashboard.findViewById(R.id.accounts);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.account_name)).getText().toString().equals(name)) return tile;
        }
        throw new AssertionError("no tile " + name);
    }
}
