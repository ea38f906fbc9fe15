package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.handmark.tweetcaster.preference.WidgetPreferences;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The scrollable tweets widget, configured from its config screen and refreshed by the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TweetCasterLargeWidgetScrollableTest.Wallpaper.class)
public class TweetCasterLargeWidgetScrollableTest {

    /**
     * The config screens show the wallpaper behind their preview. Robolectric 4.18.1's own
     * WallpaperManager shadow names an SDK 36 class that the SDK 35 jar lacks, so this one stands in.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        @Implementation
        protected Drawable getDrawable() {
            return new ColorDrawable(Color.DKGRAY);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The config screen of a newly placed widget, confirmed with OK as the user would (also for TweetCasterWidgetTest). */
    static Activity configure(Class<? extends Activity> configActivity, int widgetId) throws Exception {
        Activity config = Runs.start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app(), configActivity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        ((Toolbar) config.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_ok, 0);
        Runs.settle();
        return config;
    }

    @Test
    public void scrollableWidgetListsTheTimelineAfterItsRefreshButton() throws Exception {
        String[] token = Runs.servers().signIn("ann58");
        new TwitService(token[0], token[1]).statusUpdate("Widget news from ann58", 0, null, null, null, null, null);
        Runs.signIn("ann58");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int widgetId = widgets.createWidget(TweetCasterLargeWidgetScrollable.class, R.layout.widget_init_add_account);
        assertEquals(Activity.RESULT_OK, shadowOf(configure(TweetCasterLargeWidgetScrollableConfigActivity.class, widgetId)).getResultCode());

        View widget = widgets.getViewFor(widgetId);
        assertEquals("@ann58", ((TextView) widget.findViewById(R.id.wg_account_screen_name)).getText().toString());
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(TweetCasterLargeWidgetScrollable.ScrollableWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());

        widget.findViewById(R.id.wg_button_refresh).performClick();
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(TweetcasterService.class, refresh).create().startCommand(0, 1);
        assertTrue(Runs.waitFor(() -> {
            factory.onDataSetChanged();
            return factory.getCount() > 0;
        }, 10000));
        View row = factory.getViewAt(0).apply(app(), new FrameLayout(app()));
        assertEquals("Widget news from ann58", ((TextView) row.findViewById(R.id.twit_text_light)).getText().toString());

        widget.findViewById(R.id.wg_button_mentions).performClick();
        Runs.settle();
        assertEquals(2, WidgetPreferences.getTweetsSource(widgetId));

        // Reopened from the widget, the config screen starts from the widget's saved settings.
        WidgetPreferences.setTheme(widgetId, WidgetPreferences.DARK);
        WidgetPreferences.setShowPreviews(widgetId, false);
        Activity reopened = Runs.start(TweetCasterLargeWidgetScrollableConfigActivity.getOpenFromWidgetIntent(app(), widgetId));
        assertEquals(reopened.getString(R.string.label_theme_plain_dark), ((TextView) reopened.findViewById(R.id.wg_prefs_theme)).getText().toString());
        assertFalse(((CheckedTextView) reopened.findViewById(R.id.wg_previews_checkbox)).isChecked());
    }
}
