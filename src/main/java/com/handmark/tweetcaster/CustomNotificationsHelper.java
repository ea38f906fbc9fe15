/*
 * Keeps the ids of users who have custom notifications in a static map, used as a set with each
 * key equal to its value, and mirrors it to the default shared preferences as one ';'-terminated
 * string. readUsersFromSettings merges the stored ids into the map. addUser and removeUser change
 * the map and immediately rewrite the whole string. Errors during reading or saving are printed
 * and reported rather than thrown.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.handmark.utils.Helper;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationsHelper {
    
    /**
     * Shared static state, read directly by the activity to build its list.
     */
    public static HashMap<String, String> users = new HashMap<String, String>();
    private static String key_custom_notifications = "key_custom_notifications";

    public static void readUsersFromSettings(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Example: "12;34;" splits into "12" and "34". An empty stored value yields one empty
            // string, which the length check skips.
            String[] value = prefs.getString(key_custom_notifications, "").split(";");

            for (String v: value) {
                // Adds ids without clearing the map first, so ids already present stay.
                if (v.length() > 0) users.put(v, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Helper.reportError(e, "CustomNotificationsHelper readUsersFromSettings");
        }
    }

    public static void saveUsersToSettings(Context context) {
        try {
            String values = "";
            for (Map.Entry<String, String> pair : users.entrySet()) {
                // Example: ids 12 and 34 give "12;34;" in map order. An empty map stores "".
                values += pair.getKey() + ";";
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes synchronously before returning.
            prefs.edit().putString(key_custom_notifications, values).commit();
        } catch (Exception e) {
            e.printStackTrace();
            Helper.reportError(e, "CustomNotificationsHelper saveUsersToSettings");
        }
    }

    public static void addUser(Context context, String user_id) {
        users.put(user_id, user_id);
        saveUsersToSettings(context);
    }

    public static void removeUser(Context context, String user_id) {
        users.remove(user_id);
        saveUsersToSettings(context);
    }

    public static boolean hasUser(String user_id) {
        return users.containsKey(user_id);
    }
}
