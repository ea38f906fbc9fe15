package com.handmark.tweetcaster.twitapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TwitObject {
    public long id;

    /**
     * Twitter's date format, e.g. "Wed Aug 27 13:08:45 +0000 2008", to ms since the epoch. Text
     * that does not match gives 0.
     */
    protected static long parseTweetDate(String date) {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
