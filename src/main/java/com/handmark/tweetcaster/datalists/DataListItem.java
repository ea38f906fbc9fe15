/*
 * Row models for the app's lists: an abstract base with one small holder subclass per kind of row,
 * plus helpers that count and order tweet rows. Status rows fall into two families, Loading and
 * Error, which the list adapter recognizes by class. Error subclasses copy the exception from
 * their data list when built, so a later change of the list's state does not reach an existing
 * row. Tweet rows precompute their attribution text, and sortAndRemoveDublicatesInTweetsList
 * orders a mixed timeline by key and drops repeated tweets.
 */
package com.handmark.tweetcaster.datalists;

import android.support.annotation.NonNull;

import com.handmark.tweetcaster.CustomAdItem;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.sessions.TweetsDataList;
import com.handmark.tweetcaster.sessions.TwitMessagesThread;
import com.handmark.tweetcaster.twitapi.GeoPlace;
import com.handmark.tweetcaster.twitapi.TrendsAvailable;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitSavedSearch;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitSuggestion;
import com.handmark.tweetcaster.twitapi.TwitTrend;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.NamesDisplayHelper;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public abstract class DataListItem {
    /**
     * Any subclass is drawn by the adapter as a non-clickable loading row with a fixed id.
     */
    public abstract static class Loading extends DataListItem {
    }

    public static class RefreshLoading extends Loading {
    }

    /**
     * Keeps its list because the adapter calls dataList.loadNext whenever this row is drawn; a
     * non-null description is appended to the loading label.
     */
    public static class LoadNextLoading extends Loading {
        public final DataList dataList;
        public final String description;

        public LoadNextLoading(DataList dataList) {
            this(dataList, null);
        }

        public LoadNextLoading(DataList dataList, String description) {
            this.dataList = dataList;
            this.description = description;
        }
    }

    /**
     * Its key in the tweet ordering is gapId, so it sorts among tweets by that value.
     */
    public static class Gap extends DataListItem {
        public final long gapId;
        public final TweetsDataList dataList;

        public Gap(TweetsDataList dataList, long gapId) {
            this.dataList = dataList;
            this.gapId = gapId;
        }
    }

    /**
     * Holds only the gap id, which places it in the tweet ordering; the adapter draws it as a
     * loading row.
     */
    public static class GapLoading extends Loading {
        public final long gapId;

        public GapLoading(long gapId) {
            this.gapId = gapId;
        }
    }

    /**
     * Subclasses are drawn as error rows; error may be null, and then no detail text is shown.
     */
    public abstract static class Error extends DataListItem {
        public final TwitException error;

        protected Error(TwitException error) {
            this.error = error;
        }
    }

    /**
     * The error is read from the list once, at construction.
     */
    public static class LoadNextError extends Error {
        public final DataList dataList;

        public LoadNextError(DataList dataList) {
            super(dataList.getLoadNextError());
            this.dataList = dataList;
        }
    }

    public static class RefreshError extends Error {
        public final DataList dataList;

        public RefreshError(DataList dataList) {
            super(dataList.getRefreshError());
            this.dataList = dataList;
        }
    }

    /**
     * The error comes from the list's record for this gap id.
     */
    public static class GapError extends Error {
        public final TweetsDataList dataList;
        public final long gapId;

        public GapError(TweetsDataList dataList, long gapId) {
            super(dataList.getGapError(gapId));
            this.dataList = dataList;
            this.gapId = gapId;
        }
    }

    /**
     * Extends DataListItem directly, not Loading, so the shared adapter treats it as a data row
     * and leaves it to the subclass.
     */
    public static class LoadNextLoadingForSearch extends DataListItem {
        public final DataList dataList;
        public final int startIndex;
        public final int endIndex;

        public LoadNextLoadingForSearch(DataList dataList, int startIndex, int endIndex) {
            this.dataList = dataList;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }

    public static class SimpleError extends Error {
        public SimpleError(TwitException error) {
            super(error);
        }
    }

    public static class LoadMoreForSearch extends DataListItem {
        public final DataList dataList;

        public LoadMoreForSearch(DataList dataList) {
            this.dataList = dataList;
        }
    }

    /**
     * Added by DataList.fetch when no other row was produced; the adapter shows it as a
     * non-clickable text row.
     */
    public static class Empty extends DataListItem {
    }

    /**
     * An in-feed ad row, placed among the data rows by InfeedAdHandler.
     */
    public static class AdItem extends DataListItem {
        public final CustomAdItem customAdItem;

        public AdItem(CustomAdItem customAdItem) {
            this.customAdItem = customAdItem;
        }
    }

    public static class MessagesThread extends DataListItem {
        public final TwitMessagesThread messagesThread;

        public MessagesThread(TwitMessagesThread messagesThread) {
            this.messagesThread = messagesThread;
        }
    }

    public static class Tweet extends DataListItem {
        public final TwitStatus tweet;
        public final boolean isMy;
        public final boolean isMention;
        public final String via; // Если это ретвит, то пишется "by ИМЯ_РЕТВИТНУВШЕГО"

        /**
         * Zero by default; it is a mutable field, set from outside after construction.
         */
        public long fromMergedListId = 0;

        public Tweet(TwitStatus tweet) {
            this.tweet = tweet;

            isMy = TweetHelper.isMyTweet(tweet);
            isMention = TweetHelper.isMention(tweet);

            // Parts are joined with single spaces; e.g. another user's retweet sent from source X
            // in reply to bob gives "by <retweeter> via X in reply to @bob", while an own tweet
            // with no source and no reply gives an empty string.
            StringBuilder viaBuilder = new StringBuilder();

            // Ретвит, чей не мой, но ретвит
            if (!isMy && tweet.retweeted_status != null) {
                // The retweeter name is taken from tweet.user, the account that posted this
                // retweet status.
                viaBuilder.append("by ").append(NamesDisplayHelper.getRetweeterName(tweet.user));
            }

            // По какой программе отправлен твит
            final String source = TweetHelper.getSource(tweet);
            if (source != null && source.length() > 0) {
                if (viaBuilder.length() > 0) {
                    viaBuilder.append(" ");
                }
                viaBuilder.append("via ").append(source);
            }

            // Ответ на сообщение
            if (tweet.in_reply_to_status_id != 0 && tweet.in_reply_to_screen_name != null) {
                if (viaBuilder.length() > 0) {
                    viaBuilder.append(" ");
                }
                viaBuilder.append("in reply to @").append(tweet.in_reply_to_screen_name);
            }

            via = viaBuilder.toString();
        }
    }

    public static class SavedSearch extends DataListItem {
        public final TwitSavedSearch search;

        public SavedSearch(TwitSavedSearch search) {
            this.search = search;
        }
    }

    public static class RecentSearch extends DataListItem {
        public final String search;

        public RecentSearch(String search) {
            this.search = search;
        }
    }

    public static class Title extends DataListItem {
        public final String title;

        public Title(String title) {
            this.title = title;
        }
    }

    public static class Bookmark extends DataListItem {
        public final com.handmark.tweetcaster.db.Bookmark bookmark;

        public Bookmark(com.handmark.tweetcaster.db.Bookmark bookmark) {
            this.bookmark = bookmark;
        }
    }

    public static class Suggestion extends DataListItem {
        public final TwitSuggestion suggestion;

        public Suggestion(TwitSuggestion suggestion) {
            this.suggestion = suggestion;
        }
    }

    public static class Place extends DataListItem {
        public final GeoPlace place;

        public Place(GeoPlace place) {
            this.place = place;
        }
    }

    /**
     * Places sort by name in natural String order, which is case-sensitive.
     */
    public static class TrendsPlace extends DataListItem implements Comparable<TrendsPlace> {
        public final TrendsAvailable trendsAvailable;
        /**
         * Mutable and false at first, so it can be set after the row is built.
         */
        public boolean hasChildrens = false;

        public TrendsPlace(TrendsAvailable trendsAvailable) {
            this.trendsAvailable = trendsAvailable;
        }

        @Override
        public int compareTo(@NonNull TrendsPlace another) {
            return trendsAvailable.name.compareTo(another.trendsAvailable.name);
        }
    }

    public static class Trend extends DataListItem {
        public final TwitTrend trend;

        public Trend(TwitTrend trend) {
            this.trend = trend;
        }
    }

    public static class List extends DataListItem {
        public final TwitList list;

        public List(TwitList list) {
            this.list = list;
        }
    }

    public static class TweetDetailsTitle extends DataListItem {
        public final int stringId;

        public TweetDetailsTitle(int stringId) {
            this.stringId = stringId;
        }
    }

    public static class TweetDetailsMenu extends DataListItem {
        public final boolean isMy;

        public TweetDetailsMenu(boolean isMy) {
            this.isMy = isMy;
        }
    }

    public static class TweetDetailsGeo extends DataListItem {
        public final String placeName;

        public TweetDetailsGeo(String placeName) {
            this.placeName = placeName;
        }
    }

    public static class TweetMedia extends DataListItem {
        public final MediaHelper.ContentMedia media;

        public TweetMedia(MediaHelper.ContentMedia media) {
            this.media = media;
        }
    }

    public static class User extends DataListItem {
        public final TwitUser user;
        public final String count;

        public User(TwitUser user) {
            this(user, null);
        }

        public User(TwitUser user, String count) {
            this.user = user;
            this.count = count;
        }

        /**
         * Orders users by followers-to-friends ratio, highest first; e.g. 1000 followers and 100
         * friends (10.0) come before 50 followers and 100 friends (0.5).
         */
        public static final Comparator<DataListItem> additionalComporator = new Comparator<DataListItem>() {
            private Float getDataListItemRatio(DataListItem item) {
                // Non-User items and users with no friends rank as 0, which also keeps a zero
                // divisor out of the float division.
                if (item instanceof User && ((User) item).user.friends_count > 0) {
                    return ((float) ((User) item).user.followers_count) / ((User) item).user.friends_count;
                } else {
                    return 0f;
                }
            }

            @Override
            public int compare(DataListItem lhs, DataListItem rhs) {
                final Float LeftRatio = getDataListItemRatio(lhs);
                final Float RightRatio = getDataListItemRatio(rhs);

                // Reversed on purpose: the larger ratio returns -1, so it sorts first.
                return LeftRatio > RightRatio ? -1 : LeftRatio < RightRatio ? 1 : 0;
            }
        };
    }

    // Свёрнутая группа имён
    public static class Zip extends DataListItem {
        // Полное количество компрессированных элементов
        public int count = 0;

        // Имена через запятую, но не более определённого количества
        public StringBuilder names = new StringBuilder();

        public Zip(String name) {
            this.add(name);
        }

        public void add(String name) {
            count++;

            // Имена сверх 20 только считаются
            if (count > 20) {
                return;
            }

            if (count > 1) {
                names.append(", ");
            }
            names.append("@").append(name);
        }
    }

    public static class NearbyStatus extends DataListItem {
        public final int stringId;

        public NearbyStatus(int stringId) {
            this.stringId = stringId;
        }
    }

    public static class TweetDetailsWhoRetweeted extends DataListItem {
        public final int count;
        public final java.util.List<TwitUser> users;

        public TweetDetailsWhoRetweeted(int count, java.util.List<TwitUser> users) {
            this.count = count;
            this.users = users;
        }
    }

    public static class TweetDetailsFavAndRtsCount extends DataListItem {
        public final int favoritesCount;
        public final int retweetsCount;

        public TweetDetailsFavAndRtsCount(int favoritesCount, int retweetsCount) {
            this.favoritesCount = favoritesCount;
            this.retweetsCount = retweetsCount;
        }
    }

    public static class InteractionFollowers extends DataListItem {
        /**
         * Capacity 5 matches the cap applied in the constructor.
         */
        public final ArrayList<TwitUser> users = new ArrayList<TwitUser>(5);

        /**
         * addAll copies the elements, so later changes to the argument list don't alter this row.
         */
        public InteractionFollowers(ArrayList<TwitUser> users) {
            // Выбираются только первые 5 пользователей!
            this.users.addAll(users.size() >= 5 ? users.subList(0, 5) : users);
        }
    }

    public static class InteractionStarredTweet extends DataListItem {
        public final TwitStatus tweet;

        public InteractionStarredTweet(TwitStatus tweet) {
            this.tweet = tweet;
        }
    }

    public static class InteractionRetweetedTweet extends DataListItem {
        public final TwitStatus tweet;
        public final ArrayList<TwitUser> users;

        public InteractionRetweetedTweet(TwitStatus tweet, ArrayList<TwitUser> users) {
            this.tweet = tweet;
            this.users = users;
        }
    }

    /**
     * Counts only Tweet rows; status, gap and other rows are ignored, so a list with no tweets
     * gives 0.
     */
    public static int getTweetsCountInList(java.util.List<DataListItem> items) {
        int result = 0;

        for (DataListItem item : items) {
            if (item instanceof Tweet) {
                result++;
            }
        }

        return result;
    }

    /**
     * Keys each row for the timeline order: refresh status rows get Long.MAX_VALUE, tweets their
     * id, gap rows their gapId, and all other rows 0.
     */
    private static final Comparator<DataListItem> tweetsComporator = new Comparator<DataListItem>() {
        private long getRatio(DataListItem item) {
            // RefreshLoading и RefreshError всегда наверху
            return item instanceof DataListItem.RefreshLoading || item instanceof DataListItem.RefreshError
                    ? Long.MAX_VALUE
                    : item instanceof DataListItem.Tweet
                    ? ((DataListItem.Tweet) item).tweet.id
                    : item instanceof DataListItem.Gap
                    ? ((DataListItem.Gap) item).gapId
                    : item instanceof DataListItem.GapLoading
                    ? ((DataListItem.GapLoading) item).gapId
                    : item instanceof DataListItem.GapError
                    ? ((DataListItem.GapError) item).gapId
                    : 0;
        }

        @Override
        public int compare(DataListItem lhs, DataListItem rhs) {
            return Helper.compareLong(getRatio(lhs), getRatio(rhs));
        }
    };

    public static void sortAndRemoveDublicatesInTweetsList(java.util.List<DataListItem> items) {
        // Reversed, so larger keys come first: refresh rows on top, then tweets and gaps by
        // descending id, then other rows; the sort is stable, so rows sharing a key keep their
        // relative order.
        Collections.sort(items, Collections.reverseOrder(tweetsComporator));

        TwitStatus latestTweet = null;

        // After sorting, equal tweet ids sit together, and non-Tweet rows between them don't reset
        // latestTweet, so later copies are removed and the first kept; e.g. ids 9, 9, 7 become 9,
        // 7.
        ListIterator<DataListItem> iter = items.listIterator();
        while (iter.hasNext()) {
            final DataListItem item = iter.next();
            if (item instanceof Tweet) {
                final TwitStatus tweet = ((Tweet) item).tweet;

                if (latestTweet != null && tweet.id == latestTweet.id) {
                    iter.remove();
                } else {
                    latestTweet = tweet;
                }
            }
        }
    }
}
