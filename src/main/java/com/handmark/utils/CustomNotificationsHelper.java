/*
 * Tracks the set of user ids chosen for custom notifications. The set is loaded from a
 * semicolon-joined preference string when the class is first used and rewritten on every add or
 * remove. processUserOnActivity toggles a user: removal is immediate and shows a toast. Adding
 * first needs both auto-update and background notifications on for the current account; if either
 * is off, a confirm dialog switches both on and then retries the add.
 */
package com.handmark.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;

import java.util.HashSet;

public class CustomNotificationsHelper {

    /**
     * Changes made to this set directly, outside addUser and removeUser, are not saved until the
     * next add or remove.
     */
    public static HashSet<Long> users = new HashSet<Long>();
    private static String key_custom_notifications = "key_custom_notifications";

    static {
        readUsersFromSettings();
    }

    /**
     * An empty preference splits into one empty piece, which the length check skips. An unparsable
     * id stops the read at that point and is reported; ids read before it are kept.
     */
    private static void readUsersFromSettings() {
        try {
            String[] value = AppPreferences.getString(key_custom_notifications, "").split(";");
            for (String v : value) {
                if (v.length() > 0) {
                    users.add(Long.parseLong(v));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Helper.reportError(e, "CustomNotificationsHelper readUsersFromSettings");
        }
    }

    private static void saveUsersToSettings() {
        // The set is unordered, so the saved id order can differ from one save to the next.
        AppPreferences.putString(key_custom_notifications, TextUtils.join(";", users));
    }

    public static void addUser(long userId) {
        users.add(userId);
        saveUsersToSettings();
    }

    public static void removeUser(long userId) {
        users.remove(userId);
        saveUsersToSettings();
    }

    public static boolean hasUser(long user_id) {
        return users.contains(user_id);
    }

    public static void processUserOnActivity(Activity activity, long userId) {
        if (hasUser(userId)) {
            processRemoveUserOnActivity(activity, userId);
        } else {
            processAddUserOnActivity(activity, userId);
        }
    }

    private static void processRemoveUserOnActivity(Activity activity, long userId) {
        CustomNotificationsHelper.removeUser(userId);
        Toast.makeText(activity, R.string.toast_disabled_custom_notifications, Toast.LENGTH_SHORT).show();
    }

    private static void processAddUserOnActivity(final Activity activity, final long userId) {
        // Auto-update is a global preference, while background notifications live in a per-account
        // preference file named after the current session's user id; both default to on when
        // unset.
        boolean autoUpdateEnabled = AppPreferences.getBoolean(R.string.key_autoupdate, true);
        SharedPreferences nPrefs = activity.getSharedPreferences("notifications_" + Sessions.getCurrent().getUser().id, 0);
        boolean notificationsEnabled = nPrefs.getBoolean(activity.getString(R.string.key_background_notifications), true);

        if (autoUpdateEnabled && notificationsEnabled) {
            CustomNotificationsHelper.addUser(userId);
            Toast.makeText(activity, R.string.toast_enabled_custom_notifications, Toast.LENGTH_SHORT).show();
        } else {
            showConfirmEnableDialog(activity, userId);
        }
    }

    private static void showConfirmEnableDialog(final Activity activity, final long userId) {

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.title_notifications_settings)
                .setMessage(R.string.promt_enable_autorefresh_and_notifications_for_custom_notifications)

                .setPositiveButtonLabel(R.string.label_ok)
                .setNegativeButtonLabel(R.string.label_cancel)

                .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    // Both settings are enabled before the retry, so the retry passes the check
                    // and adds the user; confirming is the only path from the dialog that adds.
                    public void onConfirm() {
                        AppPreferences.putBoolean(R.string.key_autoupdate, true);
                        SharedPreferences nPrefs = activity.getSharedPreferences("notifications_" + Sessions.getCurrent().getUser().id, 0);
                        nPrefs.edit().putBoolean(activity.getString(R.string.key_background_notifications), true).apply();

                        processAddUserOnActivity(activity, userId);
                    }
                });
        builder.show();
    }
}
