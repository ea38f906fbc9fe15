package com.handmark.tweetcaster;

import static com.handmark.tweetcaster.TweetCasterLargeWidgetScrollableTest.app;
import static com.handmark.tweetcaster.TweetCasterLargeWidgetScrollableTest.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/** The compose widget, configured from its config screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TweetCasterLargeWidgetScrollableTest.Wallpaper.class)
public class TweetCasterWidgetTest {

    @Test
    public void composeWidgetOpensTheQuickComposerForItsAccount() throws Exception {
        Runs.signIn("ann58c");
        // Robolectric also hands an explicit broadcast to every receiver whose filter takes its
        // action, so the config screen's update would reach the scrollable provider too; Android
        // delivers it to the named provider alone.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof TweetCasterLargeWidgetScrollable) app().unregisterReceiver(receiver.broadcastReceiver);
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int widgetId = widgets.createWidget(TweetCasterWidget.class, R.layout.widget_init_add_account);
        configure(TweetCasterWidgetConfigActivity.class, widgetId);

        View widget = widgets.getViewFor(widgetId);
        assertEquals("@ann58c", ((TextView) widget.findViewById(R.id.wg_account_screen_name)).getText().toString());
        widget.findViewById(R.id.wg_button_new_tweet).performClick();
        Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ComposeQuickActivity.class.getName(), compose.getComponent().getClassName());
        assertTrue(Runs.start(compose) instanceof ComposeQuickActivity);
    }
}
