/*
 * Keeps the set of user ids chosen for custom notifications in a static HashSet. The set is loaded
 * once from AppPreferences and saved as a ";"-joined string after each add or remove. The check
 * method adds the user at once when auto-update and the current account's notifications are both
 * on. Otherwise it shows a confirm dialog tagged CONFIRM_AUTOUPDATE_AND_NOTIFICATIONS_ENABLED. The
 * add-with-toast method switches both settings on before adding the user.
 */
package com.handmark.tweetcaster.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.NotifyPrefsHelper;
import com.handmark.tweetcaster.sessions.Sessions;

import java.util.Collection;
import java.util.HashSet;

public class CustomNotificationsHelper {

    public static final String CONFIRM_AUTOUPDATE_AND_NOTIFICATIONS_ENABLED = "confirm_autoupdate_and_notifications_enabled";
    private static HashSet<Long> users = new HashSet<>();
    private static String key_custom_notifications = "key_custom_notifications";
    static {
        try {
            // Empty pieces, including the one from a missing preference, are skipped. A parse
            // failure stops the loop but keeps the ids added before it.
            final String[] values = AppPreferences.getString(key_custom_notifications, "").split(";");
            for (String v : values) {
                if (v.length() > 0) users.add(Long.parseLong(v));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private static void saveUsersToSettings() {
        // HashSet order is unspecified, so the saved order may differ from insertion order;
        // loading does not depend on it.
        AppPreferences.putString(key_custom_notifications, TextUtils.join(";", users));
    }

    public static void addUser(long user) {
        users.add(user);
        saveUsersToSettings();
    }

    public static void removeUser(long user) {
        users.remove(user);
        saveUsersToSettings();
    }

    public static boolean hasUser(long user) {
        return users.contains(user);
    }

    public static int sizeUsers() {
        return users.size();
    }

    public static Collection<Long> getUsers() {
        // Returns the live set, so callers see later changes. Any change a caller makes directly
        // is saved only at the next add or remove.
        return users;
    }

    public static void removeUserWithToast(@NonNull Context context, long user) {
        if (hasUser(user)) {
            CustomNotificationsHelper.removeUser(user);
            Toast.makeText(context.getApplicationContext(),
                    R.string.toast_disabled_custom_notifications, Toast.LENGTH_SHORT).show();
        }
    }

    public static void addUserWithToastAfterEnableAutoupdateAndNitificationsConfirmed(@NonNull Context context, long user) {
        // Both settings are switched on even when the user is already in the set, in which case no
        // toast shows.
        AppPreferences.putBoolean(R.string.key_autoupdate, true);
        new NotifyPrefsHelper(Sessions.getCurrent().accountUserId).setEnabled(true);
        if (!CustomNotificationsHelper.hasUser(user)) {
            CustomNotificationsHelper.addUser(user);
            Toast.makeText(context.getApplicationContext(),
                    R.string.toast_enabled_custom_notifications, Toast.LENGTH_SHORT).show();

        }
    }

    public static void checkAutoupdateAndNotificationsEnabledBeforeAddUser(@NonNull FragmentActivity activity, long user){
        if (!CustomNotificationsHelper.hasUser(user)) {
            // Auto-update counts as on when it was never set.
            if (AppPreferences.getBoolean(R.string.key_autoupdate, true)
                    && new NotifyPrefsHelper(Sessions.getCurrent().accountUserId).enabled()) {
                CustomNotificationsHelper.addUserWithToastAfterEnableAutoupdateAndNitificationsConfirmed(activity, user);
            } else {
                ConfirmDialogFragment.show(
                        activity,
                        CONFIRM_AUTOUPDATE_AND_NOTIFICATIONS_ENABLED,
                        R.string.title_notifications_settings,
                        R.string.promt_enable_autorefresh_and_notifications_for_custom_notifications);
            }
        }
    }



}
