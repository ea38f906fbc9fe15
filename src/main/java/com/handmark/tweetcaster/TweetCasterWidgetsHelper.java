/*
 * Keeps home-screen widgets of two widget providers in step with account changes. Both public
 * entry points run the same steps for each provider class. getAppWidgetIdsForAccount picks that
 * provider's widget ids by the account stored in WidgetPreferences. Those widgets get a new stored
 * account, and an ACTION_APPWIDGET_UPDATE broadcast with their ids goes to the provider. Account 0
 * marks a widget with no account: deleting an account resets its widgets to 0, and forcing binds
 * widgets still at 0.
 */
package com.handmark.tweetcaster;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.preference.WidgetPreferences;

import java.util.ArrayList;

public class TweetCasterWidgetsHelper {

    /**
     * @return Array of current widget IDs or empty array if failed
     */
    public static int[] getAppWidgetIds(Context context, Class<?> cls) {
        // Starts empty so that a failure below still returns a zero-length array rather than null.
        int[] ids = new int[0];

        // Any Throwable from the widget manager is printed, reported to Crashlytics and then
        // swallowed.
        try {
            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, cls));
        } catch (Throwable e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return ids;
    }

    public static void forceEmptyAppWidgetsToAccount(Context context, long accountId) {
        forceEmptyAppWidgetsToAccount(context, accountId, TweetCasterWidget.class);
        forceEmptyAppWidgetsToAccount(context, accountId, TweetCasterLargeWidgetScrollable.class);
    }

    public static void updateWidgetsAfterDeleteAccount(Context context, long deletedAccountId) {
        updateWidgetsAfterDeleteAccount(context, deletedAccountId, TweetCasterWidget.class);
        updateWidgetsAfterDeleteAccount(context, deletedAccountId, TweetCasterLargeWidgetScrollable.class);
    }

    /**
     * Binds widgets of cls whose stored account is 0 to accountId; the update broadcast is sent
     * even when none match, with an empty id array.
     */
    private static void forceEmptyAppWidgetsToAccount(Context context, long accountId, Class<?> cls) {
        int[] ids = getAppWidgetIdsForAccount(context, 0L, cls);

        for (int id : ids) {
            WidgetPreferences.setAccount(id, accountId);
        }

        context.sendBroadcast(new Intent(context, cls)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    /**
     * Counterpart of the method above: widgets bound to deletedAccountId are reset to 0, so a
     * later forceEmptyAppWidgetsToAccount can rebind them.
     */
    private static void updateWidgetsAfterDeleteAccount(Context context, long deletedAccountId, Class<?> cls) {
        int[] ids = getAppWidgetIdsForAccount(context, deletedAccountId, cls);

        for (int id : ids) {
            WidgetPreferences.setAccount(id, 0L);
        }

        context.sendBroadcast(new Intent(context, cls)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    /**
     * Builds an int[] because EXTRA_APPWIDGET_IDS carries one. For example, widget ids 4, 7, 9
     * with stored accounts 0, 12, 0 and accountId 0 give {4, 9}, in the order the manager reported
     * them.
     */
    private static int[] getAppWidgetIdsForAccount(Context context, long accountId, Class<?> cls) {
        ArrayList<Integer> affectedAppWidgetIds = new ArrayList<>();

        for (int id : getAppWidgetIds(context, cls)) {
            if (WidgetPreferences.getAccount(id) == accountId) {
                affectedAppWidgetIds.add(id);
            }
        }

        int[] affectedAppWidgetIdsArr = new int[affectedAppWidgetIds.size()];
        for (int i = 0; i < affectedAppWidgetIdsArr.length; i++) {
            affectedAppWidgetIdsArr[i] = affectedAppWidgetIds.get(i);
        }

        return affectedAppWidgetIdsArr;
    }
}
