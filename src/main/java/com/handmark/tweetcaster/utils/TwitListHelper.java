/*
 * Checks and setters for a Twitter list's name, description, privacy mode and owner.
 */
package com.handmark.tweetcaster.utils;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.twitapi.TwitList;

public class TwitListHelper {
    /**
     * Returns the string resource of the first failed rule, or -1 if all pass; e.g. a 30-character
     * name gives the name-length message even when the description is also too long.
     */
    public static int checkFields(TwitList list) {
        int res = -1;
        if (list.name.length() == 0) {
            res = R.string.title_list_name_empty;
        } else if (list.name.length() > 25) {
            res = R.string.title_list_name_more_25;
        } else if (list.description.length() > 100) {
            res = R.string.title_description_100;
        }
        return res;
    }

    public static void setMode(TwitList list, boolean isPrivate) {
        list.mode = isPrivate ? "private" : "public";
    }

    public static boolean isPrivate(TwitList list) {
        return list.mode != null && list.mode.equals("private");
    }

    public static boolean isMy(TwitList list) {
        return list != null && UserHelper.isMe(list.user);
    }
}
