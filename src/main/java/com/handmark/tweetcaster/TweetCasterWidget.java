/*
 * Draws the compose widget for each widget id from the account and theme saved under that id, and
 * clears those saved settings when widgets are removed. A widget whose saved account matches no
 * session gets a placeholder whose button opens the configuration screen in from-widget mode.
 * Otherwise it gets a themed compose bar whose taps open quick compose or the main screen for that
 * account.
 */
package com.handmark.tweetcaster;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.handmark.tweetcaster.preference.WidgetPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;

public class TweetCasterWidget extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            // Settings are keyed by widget id, so each deleted id's entry is removed.
            WidgetPreferences.delete(appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            // The session is looked up from the account saved for this id; when none matches, the
            // add-account layout is shown.
            Session session = Sessions.getSession(WidgetPreferences.getAccount(appWidgetId));
            RemoteViews views;
            if (session == null) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_init_add_account);

                // The request code is the widget id, so each widget keeps its own PendingIntent
                // carrying its own id extra.
                views.setOnClickPendingIntent(R.id.wg_start_tc_btn, PendingIntent.getActivity(context, appWidgetId, TweetCasterWidgetConfigActivity.getOpenFromWidgetIntent(context, appWidgetId), 0));
            } else {
                // theme 1 = dark
                views = new RemoteViews(context.getPackageName(), WidgetPreferences.getTheme(appWidgetId) == 1 ? R.layout.widget_compose_dark : R.layout.widget_compose_light);

                views.setTextViewText(R.id.wg_account_screen_name, "@" + session.accountUserScreenName);

                // FLAG_UPDATE_CURRENT refreshes the extras when the account changes; the compose
                // and main intents target different activities, so sharing the request code does
                // not merge them.
                PendingIntent openComposeIntent = PendingIntent.getActivity(context, appWidgetId, ComposeQuickActivity.getOpenIntent(context, session.accountUserId), PendingIntent.FLAG_UPDATE_CURRENT);

                views.setOnClickPendingIntent(R.id.wg_button_new_tweet, openComposeIntent);
                views.setOnClickPendingIntent(R.id.wg_textfield_new_tweet, openComposeIntent);

                PendingIntent openAppIntent = PendingIntent.getActivity(context, appWidgetId, ActivitiesHelper.getOpenMainActivityIntent(context, session.accountUserId), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.wg_tc_icon, openAppIntent);
                views.setOnClickPendingIntent(R.id.wg_account_screen_name, openAppIntent);

                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            }

            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
        }
    }
}
