/*
 * Finds the @mention or #hashtag being typed before the cursor and reports matching suggestions to
 * an OnStringsListener. setParams lowercases the text and records the trigger position, the mode
 * and the partial word after the trigger. sendStrings then reports either an empty list or entries
 * merged from a database query and an in-memory cache, with duplicates removed and a size cap
 * applied.
 */
package com.handmark.tweetcaster.composeTwit;

import com.handmark.tweetcaster.Tweetcaster;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AutoComplitter {

    private final ArrayList<String[]> users;
    private OnStringsListener stringsListener;
    private String lowerText;
    private int startPosition;
    private Mode mode;
    private String ender;
    private int cursorPosition;

    public AutoComplitter() {
        stringsListener = new OnStringsListener() {
            @Override
            public void onStrings(List<String> strings) {
            }
        };
        lowerText = "";
        startPosition = -1;
        mode = Mode.USERS;
        ender = "";
        cursorPosition = 0;
        // Screen names are loaded once here and reused as the user cache for every later lookup.
        users = Tweetcaster.kernel.db.getScreenNameList();
    }

    public void setText(String text, int cursorPosition) {
        setParams(text, cursorPosition);
        if (mode == Mode.USERS) {
            // User mode needs at least one character after @, while hashtag mode lists suggestions
            // even right after #.
            sendStrings(true);
        } else if (mode == Mode.HASHTEGS) {
            sendStrings(false);
        }
    }

    private void setParams(String text, int cursorPosition) {
        if (cursorPosition == -1) {
            this.cursorPosition = text.length();
        } else {
            this.cursorPosition = cursorPosition;
        }
        lowerText = text.toLowerCase();
        String before_cursor = lowerText.substring(0, this.cursorPosition);
        int atPosition = before_cursor.lastIndexOf('@');
        int hashPosition = before_cursor.lastIndexOf('#');
        // The later trigger wins. For "hi @bob #x" with the cursor at the end, @ is at 3 and # at
        // 8, so mode is HASHTEGS and ender is "x". With neither trigger, both positions are -1, so
        // mode falls to HASHTEGS with startPosition -1, which sendStrings reports as an empty
        // list.
        if (atPosition > hashPosition) {
            startPosition = atPosition;
            mode = Mode.USERS;
        } else {
            startPosition = hashPosition;
            mode = Mode.HASHTEGS;
        }
        ender = before_cursor.substring(startPosition + 1);
    }

    /**
     * Skips the empty-ender check in both modes, so a bare @ or # lists all database results plus
     * the whole cache.
     */
    public void forceAutocomplite(String text, int cursorPosition) {
        setParams(text, cursorPosition);
        sendStrings(false);
    }

    private void sendStrings(boolean checkForEmpty) {
        // An ender that contains a space means the cursor has moved past the word, so nothing is
        // suggested.
        if ((textNotContainsAtOrHash()) || ((checkForEmpty) && (enderIsEmpty())) || (enderContainsSpace())) {
            stringsListener.onStrings(new ArrayList<String>());
        } else {
            stringsListener.onStrings(getStrings());
        }
    }

    private boolean textNotContainsAtOrHash() {
        return startPosition == -1;
    }

    private boolean enderIsEmpty() {
        return ender.length() == 0;
    }

    private boolean enderContainsSpace() {
        return ender.contains(" ");
    }

    private List<String> getStrings() {
        List<String> strings;
        ArrayList<String[]> fromDb;
        switch (mode) {
            case USERS:
                fromDb = Tweetcaster.kernel.db.fetchMentions(ender);
                strings = getStrings(fromDb, users);
                break;
            case HASHTEGS:
                // Current hashtags are wrapped as one-element arrays so they match the cache
                // format used for screen names.
                ArrayList<String[]> hashtags = new ArrayList<String[]>();
                for (String cur_hashtag : Tweetcaster.kernel.current_hashtags) {
                    String[] hashtag = new String[]{cur_hashtag};
                    hashtags.add(hashtag);
                }
                fromDb = Tweetcaster.kernel.db.fetchHashtags(ender);
                strings = getStrings(fromDb, hashtags);
                break;
            default:
                strings = new ArrayList<String>();
                break;
        }
        return strings;
    }

    private List<String> getStrings(ArrayList<String[]> fromDB, ArrayList<String[]> cache) {
        ArrayList<String> result = new ArrayList<String>();
        // Arrays compare by identity, so the set keeps equal rows from both sources. The
        // result.contains check below removes duplicates, and database rows stay ahead of cache
        // rows.
        LinkedHashSet<String[]> set = new LinkedHashSet<String[]>();
        set.addAll(fromDB);
        if (enderIsEmpty()) {
            set.addAll(cache);
        } else {
            for (String[] s : cache) {
                // A cache row matches when its first entry, or its second entry in a two-element
                // row, contains the lowercase ender.
                if (s != null && (s[0].toLowerCase().contains(ender) || (s.length == 2 && s[1].toLowerCase().contains(ender))))
                    set.add(s);
            }
        }
        // Unique first entries, stopping once more than 30 are collected
        for (String[] s : set) {
            if(result.contains(s[0])) continue;
            result.add(s[0]);
            // The size check runs after adding, so up to 31 names are returned.
            if (result.size() > 30) break;
        }
        return result;
    }

    /**
     * Together with getCursorPosition, this bounds the matched token, from the trigger character
     * to the cursor. It is -1 when no trigger was found.
     */
    public int getStartPosition() {
        return startPosition;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setOnStringsListener(OnStringsListener stringsListener) {
        this.stringsListener = stringsListener;
    }

    public interface OnStringsListener {
        public void onStrings(List<String> strings);
    }

    private enum Mode {
        USERS, HASHTEGS
    }
}
