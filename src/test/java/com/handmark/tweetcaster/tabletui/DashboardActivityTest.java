package com.handmark.tweetcaster.tabletui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.handmark.tweetcaster.InitialActivity;
import com.handmark.tweetcaster.NewAccountActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Runs;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** On a large screen the launcher opens the tablet main screen, and with no account the tablet dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DashboardActivityTest {

    @Test
    public void launcherWithNoAccountOpensTheTabletDashboardWhereSigningInShowsTheTimeline() throws Exception {
        Intent main = shadowOf(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class, main).setup();
        Intent toDashboard = shadowOf(first.get()).getNextStartedActivity();
        DashboardActivity dashboard = (DashboardActivity) Runs.start(toDashboard);

        ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("sign"))
                .getView().findViewById(R.id.btn_dialog_sign).performClick();
        Intent toSignIn = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NewAccountActivity.class.getName(), toSignIn.getComponent().getClassName());
        String[] token = Runs.servers().signIn("tina");
        new TwitService(token[0], token[1]).statusUpdate("Tablet hello from tina", 0, null, null, null, null, null);
        Runs.signIn("tina");
        shadowOf(dashboard).receiveResult(toSignIn, Activity.RESULT_OK, null);
        assertTrue(dashboard.isFinishing());

        shadowOf(first.get()).receiveResult(toDashboard, shadowOf(dashboard).getResultCode(), null);
        first.pause().resume();
        assertTrue(Runs.waitFor(() -> Runs.texts(first.get()).contains("Tablet hello from tina"), 10000));
    }
}
