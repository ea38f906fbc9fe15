/*
 * Runs the configuration screen for a home-screen widget. onCreate reads the widget id from the
 * launching intent, picks a session, then calls onDefineUI, onInflateWidgetLayout and
 * onUpdateWidgetPreview in that order, and subclasses supply the preview layout, its content and
 * the widget refresh. The selected session and theme are fields that the account and theme popups
 * change. saveWidgetSettings writes them to the WidgetPreferences for this widget id when the
 * toolbar's OK item is chosen. finishResultOk then has the subclass refresh the widget and returns
 * RESULT_OK with the widget id. The static SetAccountIdForEmptyWidgets gives an account to widgets
 * whose stored account is 0.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.ContentFilter;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;
import java.util.Date;

public abstract class WidgetConfigActivity extends AppCompatActivity {

    /**
     * Theme codes kept in the theme field and saved as their decimal string, so pink, dark and
     * light are stored as "0", "1" and "2".
     */
    protected static final int WIDGET_THEME_PINK = 0;
    protected static final int WIDGET_THEME_DARK = 1;
    protected static final int WIDGET_THEME_LIGHT = 2;

    /**
     * Read from the standard appwidget id extra; it keys both WidgetPreferences and the result
     * intent.
     */
    private int widgetId;
    private WidgetPreferences widgetPrefs;

    /**
     * Starts as the current session or the first known one; the account popup replaces it.
     */
    private Session session;
    private int theme;

    /**
     * Merges the ids of mini and large widgets and assigns accountId only to those whose stored
     * account is 0, so widgets that already have an account keep it.
     */
    public static void SetAccountIdForEmptyWidgets(Context context, long accountId) {
        ArrayList<Integer> widgetsIds = new ArrayList<Integer>();
        final int[] miniWidgets = TweetCasterWidget.getWidgetIds(context);
        final int[] largeWidgets = TweetCasterLargeWidget.getWidgetIds(context);
        for (int id : miniWidgets) {
            widgetsIds.add(id);
        }
        for (int id : largeWidgets) {
            widgetsIds.add(id);
        }

        for (Integer id : widgetsIds) {
            WidgetPreferences widgetPrefs = new WidgetPreferences(id);
            if (widgetPrefs.getAccount() == 0)
                widgetPrefs.setAccount(accountId);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_config_activity);

        Intent intent = getIntent();
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Finishing without setResult leaves the activity's default canceled result.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        widgetPrefs = new WidgetPreferences(widgetId);

        // With no sessions, nothing can be configured: a launch flagged as coming from the widget
        // opens the main activity instead, otherwise the widget is accepted as it is.
        if (Sessions.getAll().size() == 0) {
            boolean isFromWidget = getIntent().getBooleanExtra("com.handmark.tweetcaster.is_from_widget", false);
            if (isFromWidget) {
                //launch main window
                Intent iLaunch = new Intent();
                iLaunch.setClass(this, Helper.getMainActivityClass());
                startActivity(iLaunch);
                finish();
            } else {
                finishResultOk();
            }
            return;
        }

        if (Sessions.hasCurrent()) {
            session = Sessions.getCurrent();
        } else {
            // Safe index because the empty case returned above.
            session = Sessions.getAll().get(0);
        }

        // Always starts on light; a theme saved earlier for this widget is not read here.
        theme = WIDGET_THEME_LIGHT;

        // Order matters: preview updates look up views inside the inflated layout, so inflation
        // must come before the first update.
        onDefineUI();
        onInflateWidgetLayout((ViewGroup) findViewById(R.id.preview_container));
        onUpdateWidgetPreview();
    }

    protected void onDefineUI() {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.widget_config_activity);
        // Only the OK item saves and finishes; any other item reports itself unhandled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;
                if (item.getItemId() == R.id.menu_ok) {
                    saveWidgetSettings();
                    finishResultOk();
                    result = true;
                }
                return result;
            }
        });

        // The wallpaper sits behind the preview so it looks as it would on the home screen.
        final Drawable dr = WallpaperManager.getInstance(this).getDrawable();
        ((ImageView) findViewById(R.id.preview_back)).setImageDrawable(dr);

        final TextView accountView = (TextView) findViewById(R.id.wg_prefs_account);
        accountView.setText("@" + session.getUserScreenName());

        findViewById(R.id.wg_prefs_account_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu pMenu = new PopupMenu(WidgetConfigActivity.this, v);
                // One popup entry per session, titled "@" plus the screen name; the title is the
                // only link back to the session.
                for (Session s : Sessions.getAll()) {
                    pMenu.getMenu().add("@" + s.getUserScreenName());
                }
                pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Strips the leading "@" and looks the session up by name, e.g. "@alice"
                        // becomes "alice".
                        session = Sessions.getSession((String) item.getTitle().toString().substring(1));
                        accountView.setText("@" + session.getUserScreenName());
                        onUpdateWidgetPreview();
                        return true;
                    }
                });
                pMenu.show();
            }
        });

        final TextView themeView = (TextView) findViewById(R.id.wg_prefs_theme);
        // Only DARK shows the dark label; LIGHT and PINK both show the light label.
        themeView.setText(theme == WIDGET_THEME_DARK ? R.string.label_theme_plain_dark
                : R.string.label_theme_plain_light);
        findViewById(R.id.wg_prefs_theme_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu pMenu = new PopupMenu(WidgetConfigActivity.this, v);
                pMenu.inflate(R.menu.widget_themes);
                pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The light item maps to LIGHT and any other item maps to DARK.
                        theme = item.getItemId() == R.id.menu_theme_light ? WIDGET_THEME_LIGHT
                                : WIDGET_THEME_DARK;
                        themeView.setText(theme == WIDGET_THEME_DARK ? R.string.label_theme_plain_dark
                                : R.string.label_theme_plain_light);
                        // Layouts differ per theme, so the preview is re-inflated and then
                        // refilled, since the new views start empty.
                        onInflateWidgetLayout((ViewGroup) findViewById(R.id.preview_container));
                        onUpdateWidgetPreview();
                        return true;
                    }
                });
                pMenu.show();
            }
        });
    }

    private void finishResultOk() {
        // Refreshes the widget before returning, so it is drawn with the settings just saved.
        updateWidget();
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(Activity.RESULT_OK, resultValue);
        finish();
    }

    abstract protected void updateWidget();

    abstract protected void onInflateWidgetLayout(ViewGroup parent);

    abstract protected void onUpdateWidgetPreview();

    /**
     * Subclasses extend this and call super first, so account and theme are always stored.
     */
    protected void saveWidgetSettings() {
        widgetPrefs.setAccount(session.getUserId());
        widgetPrefs.setTheme(String.valueOf(theme));
    }

    protected WidgetPreferences getWidgetPreferences() {
        return widgetPrefs;
    }

    protected int getWidgetId() {
        return widgetId;
    }

    protected int getSelectedTheme() {
        return theme;
    }

    protected Session getSelectedSession() {
        return session;
    }

    /**
     * Loads the selected session's timeline from DbTweetStorage and applies the ALL content filter
     * before choosing the tweet to preview.
     */
    protected TwitStatus getTweetForDisplay() {
        final DataList list = DataList.Factory.getTimeline(DbTweetStorage.getInstance(),
                getSelectedSession());
        ArrayList<TweetData> tweets = list.fetchTweets();
        FilterHelper.doFilter(tweets, ContentFilter.ALL);

        //collect only real tweets
        ArrayList<TweetData> realTweets = new ArrayList<TweetData>();
        for (TweetData t : tweets) {
            if (t.status == ItemStatus.NORMAL || t.status == ItemStatus.MY_TWEET)
                realTweets.add(t);
        }

        //use first real tweet if something available, otherwise a placeholder
        TwitStatus tweet;
        if (realTweets.size() > 0) {
            tweet = realTweets.get(0).twit;
        } else {
            tweet = new TwitStatus();
            // The placeholder shows the session's own cached user, dated now in milliseconds.
            tweet.user = getSelectedSession().getUserFromCache(getSelectedSession().getUserId());
            tweet.created_at = new Date().getTime();
            tweet.text = "It is widget preview text.";
        }

        return tweet;
    }
}
