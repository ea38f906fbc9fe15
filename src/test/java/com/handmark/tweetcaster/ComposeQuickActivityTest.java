package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.tweetcaster.preference.WidgetPreferences;
import com.handmark.tweetcaster.sessions.Sessions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quick tweet from the home screen's compose widget. */
@RunWith(RobolectricTestRunner.class)
public class ComposeQuickActivityTest {

    @Test
    public void theWidgetsNewTweetButtonOpensTheQuickComposeThatPosts() throws Exception {
        Runs.signIn("quickie");
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(TweetCasterWidget.class, R.layout.widget_compose_light);
        WidgetPreferences.setAccount(widget, Sessions.getCurrent().accountUserId);
        Runs.signIn("quickother"); // the current account is now another one
        new TweetCasterWidget().onUpdate(app, widgets, new int[]{widget});
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.wg_button_new_tweet).performClick();

        Activity quick = Runs.start(shadowOf(app).getNextStartedActivity());
        assertEquals(ComposeQuickActivity.class, quick.getClass());
        assertEquals("@quickie", ((TextView) quick.findViewById(R.id.compose_title)).getText().toString());
        ((EditText) quick.findViewById(R.id.compose_text)).setText("Quick one from the home screen");
        quick.findViewById(R.id.compose_post_button).performClick();
        assertTrue(quick.isFinishing());
        assertTrue(Runs.waitFor(() -> ComposeActivityTest.lastTweetOf("quickie") != null, 10000));
        assertEquals("Quick one from the home screen", ComposeActivityTest.lastTweetOf("quickie").text);
    }
}
