package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** View a profile and its tabs; colour-code a user from the profile menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void profileShowsTheUserAndTheirTweets() throws Exception {
        String[] bob = Runs.servers().signIn("bobprof");
        new TwitService(bob[0], bob[1]).statusUpdate("Hello from bob", 0, null, null, null, null, null);
        Runs.signIn("annprof");

        ProfileActivity profile = open("bobprof");
        assertTrue(Runs.texts(profile).contains("Not following you"));
        Runs.tap(profile.findViewById(R.id.tweetline_tab));
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("Hello from bob"), 10000));
    }

    @Test
    public void colourCodeTintsTheUsersTweets() throws Exception {
        String[] cid = Runs.servers().signIn("cidcolor");
        new TwitService(cid[0], cid[1]).statusUpdate("Colourful cid", 0, null, null, null, null, null);
        Runs.signIn("deecolor");

        ProfileActivity profile = open("cidcolor");
        ((Toolbar) profile.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_color_code, 0);
        Runs.settle();
        View dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("selectColorDialog")).getView();
        // a touch on the ring's right edge picks red
        long now = SystemClock.uptimeMillis();
        dialog.findViewById(R.id.color_picker).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 190, 100, 0));
        dialog.findViewById(R.id.button_ok).performClick();

        Runs.tap(profile.findViewById(R.id.tweetline_tab));
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("Colourful cid"), 10000));
        View strip = profile.findViewById(R.id.code_user_view);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) strip.getBackground()).getColor());
    }

    private static ProfileActivity open(String screenName) {
        ProfileActivity profile = Runs.start(ProfileActivity.class, ProfileActivity.getOpenIntent(RuntimeEnvironment.getApplication(), screenName));
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("@" + screenName), 10000));
        return profile;
    }
}
