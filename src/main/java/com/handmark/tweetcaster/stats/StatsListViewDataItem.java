/*
 * Describes one row of a stats list: its view type plus only the fields that type needs. The
 * private constructor leaves the factory methods as the only way to build a row. Each factory sets
 * the fields its type does not use to null, and sets the section id to -1 unless the row links to
 * a section.
 */
package com.handmark.tweetcaster.stats;

import java.util.ArrayList;

public class StatsListViewDataItem {
    /**
     * View types, one per factory method, that tell the list how to draw the row.
     */
    public static final int
            HEADER = 100,
            USERS = 200,
            TREND = 300,
            TIME = 400,
            OPEN_FULL = 500,
            NO_DATA = 600;

    /**
     * Section ids stored in sectionIdFullView for users rows and open-full rows. They are numbered
     * apart from the view types.
     */
    public static final int
            TOP_TWEETERS = 10,
            DAYS = 30,
            MENTIONS = 40,
            TOP_TRENDS = 20,
            MESSAGES = 50,
            FAVORITES = 60,
            RETWEETED = 70,
            OLDEST = 80,
            VERIFIED = 90,
            MOST_FOLLOWED = 91,
            INACTIVE = 92,
            SIMULAR = 93,
            MOST_RETWEETED = 94,
            MOST_FAVORITED = 95,
            TOP_MENTIONS = 96,
            TIMES = 97;

    public final int type;
    public final String text;
    /**
     * counter holds an already formatted number as text, e.g. "3", and is set only for trend and
     * time rows.
     */
    public final String counter;
    public final ArrayList<UserCount> users;
    public final ArrayList<NameCount> fullData;
    public final int sectionIdFullView;

    public static StatsListViewDataItem createHeaderItem(String text) {
        return new StatsListViewDataItem(HEADER, text, null, null, null, -1);
    }

    public static StatsListViewDataItem createUsersItem(ArrayList<UserCount> users, int sectionIdFullView) {
        return new StatsListViewDataItem(USERS, null, null, users, null, sectionIdFullView);
    }

    public static StatsListViewDataItem createTrendItem(String text, String counter) {
        return new StatsListViewDataItem(TREND, text, counter, null, null, -1);
    }

    public static StatsListViewDataItem createTimeItem(String text, String counter) {
        return new StatsListViewDataItem(TIME, text, counter, null, null, -1);
    }

    /**
     * fullData is the complete list behind a section that shows only its first rows, as
     * TimelineStats does with trends.
     */
    public static StatsListViewDataItem createOpenFullItem(ArrayList<NameCount> fullData, int sectionIdFullView) {
        return new StatsListViewDataItem(OPEN_FULL, null, null, null, fullData, sectionIdFullView);
    }

    public static StatsListViewDataItem createNoDataItem() {
        return new StatsListViewDataItem(NO_DATA, null, null, null, null, -1);
    }

    private StatsListViewDataItem(int type, String text, String counter, ArrayList<UserCount> users, ArrayList<NameCount> fullData, int sectionIdFullView) {
        this.type = type;
        this.text = text;
        this.counter = counter;
        this.users = users;
        this.fullData = fullData;
        this.sectionIdFullView = sectionIdFullView;
    }
}
