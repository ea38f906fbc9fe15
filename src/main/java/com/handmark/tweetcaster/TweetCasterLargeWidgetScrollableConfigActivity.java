/*
 * Lets the user set up a scrollable widget instance: its account, theme, tweet previews and
 * background opacity. onCreate first checks that the widget id is valid and that at least one
 * account exists. It then builds the settings rows and a live preview drawn over the wallpaper.
 * Theme picks run reinflateWidgetPreview, which swaps in the new layout, and then
 * updateWidgetPreview, which fills it, so the second must always follow the first. Only the
 * toolbar's OK item writes the fields to WidgetPreferences under the widget id and asks the widget
 * provider to redraw.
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
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.WidgetPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.DensityHelper;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.NamesDisplayHelper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Date;

public class TweetCasterLargeWidgetScrollableConfigActivity extends AppCompatActivity {

    /**
     * When this extra is true, onCreate seeds theme, opacity and previews from the widget's saved
     * preferences instead of the defaults below.
     */
    private static final String EXTRA_FROM_WIDGET = "com.handmark.tweetcaster.from_widget";

    /**
     * Starts as the current session, else the first stored one, else null; onCreate finishes at
     * once when no sessions exist, so the rest of the screen only runs after this was set from a
     * non-empty list.
     */
    private Session session = Sessions.hasCurrent() ?
            Sessions.getCurrent() :
            Sessions.getSessions().size() > 0 ?
                    Sessions.getSessions().get(0) :
                    null;

    // 1 = dark, 2 = light
    private int theme = 2;

    /**
     * Background alpha in 0–255; the UI shows it as a percentage, e.g. 255 gives 100% and 128
     * gives 12800/255 = 50% after integer division.
     */
    private int opacity = 255;

    /**
     * Toggled by the previews row and saved on OK.
     */
    private boolean previewsEnabled = true;

    /**
     * One rules object is reused by every updateWidgetPreview call; onCreate sets
     * zipForceNotAddZipItems on it before the first call.
     */
    private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules = new FilterHelper.FilterAndZipTweetsRules();

    /**
     * Builds an intent that reopens this screen for an existing widget, carrying its id and the
     * from-widget flag.
     */
    public static Intent getOpenFromWidgetIntent(Context context, int widgetId) {
        return new Intent(context, TweetCasterLargeWidgetScrollableConfigActivity.class).putExtra(EXTRA_FROM_WIDGET, true).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel is the default result, so leaving by Back or either early finish below tells the
        // widget host that configuration did not complete; only the OK item overrides it.
        setResult(RESULT_CANCELED);
        // A missing id falls back to INVALID_APPWIDGET_ID, and then there is no widget to
        // configure.
        final int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else if (Sessions.getSessions().size() == 0) {
            // Uses the application context, which outlives this activity as it finishes on the
            // next line.
            Toast.makeText(TweetCasterApplication.getApplication(), R.string.no_accounts, Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (getIntent().getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
                // Reopened from the widget, whose account has no session: the other settings
                // start from what the widget saved.
                theme = WidgetPreferences.getTheme(widgetId);
                opacity = WidgetPreferences.getOpacity(widgetId);
                previewsEnabled = WidgetPreferences.getShowPreviews(widgetId);
            }
            setContentView(R.layout.tweetcaster_large_widget_scrollable_config_activity);
            Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
            toolbar.inflateMenu(R.menu.widget_config_activity);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_ok) {
                        // All four settings are saved before the broadcast so the provider's
                        // update reads the new values.
                        WidgetPreferences.setAccount(widgetId, session.accountUserId);
                        WidgetPreferences.setTheme(widgetId, theme);
                        WidgetPreferences.setShowPreviews(widgetId, previewsEnabled);
                        WidgetPreferences.setOpacity(widgetId, opacity);

                        // Sends ACTION_APPWIDGET_UPDATE straight to the provider class with only
                        // this widget id, so only this instance redraws.
                        sendBroadcast(new Intent(TweetCasterLargeWidgetScrollableConfigActivity.this, TweetCasterLargeWidgetScrollable.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
                        // RESULT_OK with the widget id tells the host that configuration
                        // succeeded.
                        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
                        finish();
                    }

                    // Returns true for every item, OK or not, marking the click as handled.
                    return true;
                }
            });

            ((ImageView) findViewById(R.id.preview_back)).setImageDrawable(WallpaperManager.getInstance(this).getDrawable());

            final TextView accountView = (TextView) findViewById(R.id.wg_prefs_account);
            // Row labels start from the initial session and theme; the popup handler below keeps
            // them in step with later picks.
            accountView.setText("@" + session.accountUserScreenName);

            final TextView themeView = (TextView) findViewById(R.id.wg_prefs_theme);
            themeView.setText(theme == 1 ? R.string.label_theme_plain_dark : R.string.label_theme_plain_light);

            final CheckedTextView previewsCheckBox = (CheckedTextView) findViewById(R.id.wg_previews_checkbox);
            previewsCheckBox.setChecked(previewsEnabled);

            final TextView opacityLabel = (TextView) findViewById(R.id.wg_opacity_value);
            // Converts the 0–255 alpha to a percent with integer division, e.g. 255 gives 100 and
            // 200 gives 20000/255 = 78.
            opacityLabel.setText(opacity * 100 / 255 + "%");
            SeekBar opacitySeekBar = (SeekBar) findViewById(R.id.wg_opacity_seekbar);
            opacitySeekBar.setProgress(opacity * 100 / 255);
            opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps the percent back to 0–255, e.g. 78 gives 19890/100 = 198, so a round
                    // trip can lose a little; the clamp only matters if progress goes above 100.
                    opacity = (progress * 255) / (100);
                    if (opacity > 255) {
                        opacity = 255;
                    }
                    opacityLabel.setText(progress + "%");
                    // Redraws the preview on each change so the background alpha follows the
                    // thumb.
                    updateWidgetPreview();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Account and theme rows share one popup path; the previews row only flips its
                    // flag.
                    switch (v.getId()) {
                        case R.id.wg_prefs_account_container:
                        case R.id.wg_prefs_theme_container:
                            // A new popup is built on each click, anchored to the tapped row.
                            final PopupMenu pMenu = new PopupMenu(TweetCasterLargeWidgetScrollableConfigActivity.this, v);
                            switch (v.getId()) {
                                case R.id.wg_prefs_account_container:
                                    // The title is the only link back to a session: the handler
                                    // strips the leading character and looks the session up by the
                                    // rest.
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
                                            // The layout swap comes first; updateWidgetPreview
                                            // after the switch then fills the new views.
                                            reinflateWidgetPreview();
                                            break;
                                        case R.id.menu_theme_light:
                                            theme = 2;
                                            themeView.setText(R.string.label_theme_plain_light);
                                            reinflateWidgetPreview();
                                            break;
                                        // Any item that is not one of the two theme items is
                                        // treated as an account pick.
                                        default:
                                            // account items are titled "@screen_name"
                                            session = Sessions.getSession(item.getTitle().toString().substring(1));
                                            accountView.setText("@" + session.accountUserScreenName);
                                            break;
                                    }
                                    // Runs for theme and account picks alike, so the preview shows
                                    // the chosen account's timeline.
                                    updateWidgetPreview();

                                    return true;
                                }
                            });
                            pMenu.show();
                            break;
                        case R.id.wg_prefs_previews_container:
                            // Only the flag and checkbox change here; the preview is not redrawn.
                            previewsEnabled = !previewsEnabled;
                            previewsCheckBox.setChecked(previewsEnabled);
                            break;
                    }
                }
            };
            // All three rows must use this one listener, since it dispatches on the view id.
            findViewById(R.id.wg_prefs_account_container).setOnClickListener(clickListener);
            findViewById(R.id.wg_prefs_theme_container).setOnClickListener(clickListener);
            findViewById(R.id.wg_prefs_previews_container).setOnClickListener(clickListener);

            // Makes the theme row and its divider visible.
            ViewHelper.setVisibleOrGone(findViewById(R.id.wg_prefs_theme_container), true);
            ViewHelper.setVisibleOrGone(findViewById(R.id.wg_prefs_theme_devider), true);

            // Order matters: the preview layout must exist before updateWidgetPreview looks up its
            // views, and the zip rule is set before that first filter.
            reinflateWidgetPreview();

            filterAndZipTweetsRules.zipForceNotAddZipItems = true;

            updateWidgetPreview();
        }
    }

    /**
     * Replaces the preview with the theme's widget layout: theme 2 gives the light layout and any
     * other value the dark one.
     */
    private void reinflateWidgetPreview() {
        ViewGroup previewContainer = (ViewGroup) findViewById(R.id.preview_container);
        previewContainer.removeAllViews();

        // Inflated without attaching so explicit params can be set; 300x160 dp is converted to
        // pixels for this screen's density.
        View view = getLayoutInflater().inflate(theme == 2 ? R.layout.widget_scrollable_light : R.layout.widget_scrollable_dark, previewContainer, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(DensityHelper.dipsToPixels(this, 300), DensityHelper.dipsToPixels(this, 160)));

        previewContainer.addView(view);
    }

    private void updateWidgetPreview() {
        // Takes the chosen session's timeline, runs it through the shared filter rules and
        // previews its first Tweet item.
        ArrayList<DataListItem> dataListItems = session.timeline.fetch();

        FilterHelper.filterAndZipTweets(dataListItems, filterAndZipTweetsRules);

        TwitStatus twitStatus = null;

        // Only the first Tweet item is used; items of other kinds are skipped.
        for (DataListItem tweet : dataListItems) {
            if (tweet instanceof DataListItem.Tweet) {
                twitStatus = ((DataListItem.Tweet) tweet).tweet;
                break;
            }
        }

        // no tweets loaded yet: show a placeholder tweet from the account owner
        if (twitStatus == null) {
            twitStatus = new TwitStatus();
            twitStatus.user = session.getUserFromCache(session.accountUserId);
            twitStatus.created_at = new Date().getTime();
            twitStatus.text = "It is widget preview text.";
        }

        // The preview shows one tweet: the list is hidden and the single-tweet view and bottom
        // buttons are shown.
        ViewHelper.setVisibleOrGone(findViewById(R.id.list_view), false);
        ViewHelper.setVisibleOrGone(findViewById(R.id.twit_preview), true);
        ViewHelper.setVisibleOrGone(findViewById(R.id.ll_bottom_buttons), true);

        // Applies the 0–255 opacity to the tweet background image.
        Helper.setAlpha((ImageView) findViewById(R.id.wg_tweet_body_bg), opacity);

        ((TextView) findViewById(R.id.wg_account_screen_name)).setText("@" + session.accountUserScreenName);
        ((TextView) findViewById(R.id.user_name)).setText(NamesDisplayHelper.getName(TweetHelper.getDisplayedTweet(twitStatus).user));
        ((TextView) findViewById(R.id.ago)).setText(DateHelper.getAbsoluteAge(twitStatus.created_at));
        ((TextView) findViewById(R.id.twit_text_light)).setText(TweetHelper.getSpannableText(twitStatus));

        // Like the name above, the avatar comes from the user of TweetHelper.getDisplayedTweet,
        // while the time and text come from twitStatus itself.
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(TweetHelper.getDisplayedTweet(twitStatus).user), ((ImageView) findViewById(R.id.twit_image)));
    }
}
