/*
 * Configures the compose widget by picking an account and a light or dark theme, with a live
 * preview of the compose bar over the wallpaper. onCreate checks the widget id and that an account
 * exists, builds the rows, then inflates and fills the preview. Each popup pick updates the fields
 * and redraws. Only the toolbar's OK item saves account and theme under the widget id, sends an
 * update to TweetCasterWidget for that id and returns RESULT_OK.
 */
package com.handmark.tweetcaster;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.preference.WidgetPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.DensityHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TweetCasterWidgetConfigActivity extends AppCompatActivity {

    /**
     * When true, onCreate starts the theme from the widget's saved preference instead of the
     * default.
     */
    private static final String EXTRA_FROM_WIDGET = "com.handmark.tweetcaster.from_widget";

    /**
     * Current session, else the first stored one; onCreate finishes before use when there are
     * none.
     */
    private Session session = Sessions.hasCurrent() ?
            Sessions.getCurrent() :
            Sessions.getSessions().size() > 0 ?
                    Sessions.getSessions().get(0) :
                    null;

    // 1 = dark, 2 = light
    private int theme = 2;

    /**
     * Used by TweetCasterWidget's add-account placeholder to reopen this screen for its widget id.
     */
    public static Intent getOpenFromWidgetIntent(Context context, int widgetId) {
        return new Intent(context, TweetCasterWidgetConfigActivity.class).putExtra(EXTRA_FROM_WIDGET, true).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel is the default result, so Back or an early finish leaves the widget unconfigured;
        // OK replaces it.
        setResult(RESULT_CANCELED);
        final int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a valid id there is no widget to save settings for.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else if (Sessions.getSessions().size() == 0) {
            Toast.makeText(TweetCasterApplication.getApplication(), R.string.no_accounts, Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (getIntent().getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
                // Reopened from the widget, whose account has no session: the theme starts from
                // what the widget saved.
                theme = WidgetPreferences.getTheme(widgetId);
            }
            setContentView(R.layout.tweetcaster_widget_config_activity);

            Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
            toolbar.inflateMenu(R.menu.widget_config_activity);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_ok) {
                        // Preferences are written before the broadcast so
                        // TweetCasterWidget.onUpdate reads the new account and theme.
                        WidgetPreferences.setAccount(widgetId, session.accountUserId);
                        WidgetPreferences.setTheme(widgetId, theme);

                        // The update targets only this widget id.
                        sendBroadcast(new Intent(TweetCasterWidgetConfigActivity.this, TweetCasterWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
                        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
                        finish();
                    }

                    // Every toolbar item is reported as handled.
                    return true;
                }
            });

            ((ImageView) findViewById(R.id.preview_back)).setImageDrawable(WallpaperManager.getInstance(this).getDrawable());

            final TextView accountView = (TextView) findViewById(R.id.wg_prefs_account);
            // The account and theme labels start from the initial session and theme.
            accountView.setText("@" + session.accountUserScreenName);

            final TextView themeView = (TextView) findViewById(R.id.wg_prefs_theme);
            themeView.setText(theme == 1 ? R.string.label_theme_plain_dark : R.string.label_theme_plain_light);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click opens a popup here, so this listener is set only on the account
                    // and theme rows.
                    final PopupMenu pMenu = new PopupMenu(TweetCasterWidgetConfigActivity.this, v);
                    switch (v.getId()) {
                        case R.id.wg_prefs_account_container:
                            // Each account becomes an item titled with '@' and its screen name;
                            // the handler relies on that one-character prefix when mapping back.
                            for (Session session : Sessions.getSessions()) {
                                pMenu.getMenu().add("@" + session.accountUserScreenName);
                            }
                            break;
                        case R.id.wg_prefs_theme_container:
                            pMenu.inflate(R.menu.widget_themes);
                            break;
                    }
                    pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            //noinspection SwitchIntDef
                            switch (item.getItemId()) {
                                case R.id.menu_theme_dark:
                                    theme = 1;
                                    themeView.setText(R.string.label_theme_plain_dark);
                                    // The layout swap comes before updateWidgetPreview below,
                                    // which fills the new views.
                                    reinflateWidgetPreview();
                                    break;
                                case R.id.menu_theme_light:
                                    theme = 2;
                                    themeView.setText(R.string.label_theme_plain_light);
                                    reinflateWidgetPreview();
                                    break;
                                // Any item that is not a theme item is handled as an account pick.
                                default:
                                    // account items are titled "@screen_name"
                                    session = Sessions.getSession(item.getTitle().toString().substring(1));
                                    accountView.setText("@" + session.accountUserScreenName);
                                    break;
                            }
                            // Also runs after a theme pick, because the reinflated layout starts
                            // without the screen name.
                            updateWidgetPreview();

                            return true;
                        }
                    });
                    pMenu.show();
                }
            };
            findViewById(R.id.wg_prefs_account_container).setOnClickListener(clickListener);
            findViewById(R.id.wg_prefs_theme_container).setOnClickListener(clickListener);

            ViewHelper.setVisibleOrGone(findViewById(R.id.wg_prefs_theme_container), true);
            ViewHelper.setVisibleOrGone(findViewById(R.id.wg_prefs_theme_devider), true);

            // The preview must be inflated before updateWidgetPreview looks up its screen-name
            // view.
            reinflateWidgetPreview();

            updateWidgetPreview();
        }
    }

    /**
     * Clears the container and inflates the compose layout for the theme: 2 gives light and any
     * other value dark, sized 300x80 dp converted to pixels.
     */
    private void reinflateWidgetPreview() {
        ViewGroup previewContainer = (ViewGroup) findViewById(R.id.preview_container);
        previewContainer.removeAllViews();

        View view = getLayoutInflater().inflate(theme == 2 ? R.layout.widget_compose_light : R.layout.widget_compose_dark, previewContainer, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(DensityHelper.dipsToPixels(this, 300), DensityHelper.dipsToPixels(this, 80)));

        previewContainer.addView(view);
    }

    /**
     * Only the account screen name is filled in for this preview.
     */
    private void updateWidgetPreview() {
        ((TextView) findViewById(R.id.wg_account_screen_name)).setText("@" + session.accountUserScreenName);
    }
}
