/*
 * Represents one signed-in account: it holds the OAuth token pair, one TwitService built from
 * them, data lists that always exist for the account's own timelines, lists and messages, and an
 * LRU cache of lists built on demand for other users, lists, searches and trends. Most operations
 * wrap a request in a Task whose onWork calls the service, stores the result through
 * DatabaseHelper under accountUserId and updates the matching in-memory list. The listener then
 * gets the value or TwitException. Several actions change local state before the request, and some
 * undo that change in a catch when the request throws.
 */
package com.handmark.tweetcaster.sessions;

import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.Bookmark;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.stats.FriendsStats;
import com.handmark.tweetcaster.stats.TimelineStats;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.tweetcaster.stats.UserTweetsStats;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.tweetcaster.twitapi.Base64;
import com.handmark.tweetcaster.twitapi.CursorList;
import com.handmark.tweetcaster.twitapi.GeoPlace;
import com.handmark.tweetcaster.twitapi.GeoSearchResult;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitObjectList;
import com.handmark.tweetcaster.twitapi.TwitRelationshipResponse;
import com.handmark.tweetcaster.twitapi.TwitSavedSearch;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.twitapi.TwitUserList;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;

public final class Session {

    /**
     * Rebuilds a session from a stored account without making any request; the account's user
     * object must be non-null, since its id and screen name are read directly.
     */
    public static Session createFromAccount(Sessions.Account account) {
        return new Session(account.oauthToken, account.oauthSecret, account.user.id, account.user.screen_name);
    }

    /**
     * Runs synchronously and throws TwitException when the token pair is rejected. Verifying first
     * yields the user id and screen name the session needs, and the user is cached under its own
     * id, which then becomes accountUserId.
     */
    public static Session createAfterLogin(String oauthToken, String oauthSecret) throws TwitException {
        TwitService apiWrapper = new TwitService(oauthToken, oauthSecret);
        TwitUser user = apiWrapper.verifyCredentials();
        DatabaseHelper.putUser(user.id, user);
        return new Session(oauthToken, oauthSecret, user.id, user.screen_name);
    }

    /**
     * The constructor builds apiWrapper from exactly these two values; they stay public so other
     * code can read the pair.
     */
    public final String oauthToken;
    public final String oauthSecret;
    private final TwitService apiWrapper;
    /**
     * Holds on-demand data lists keyed by a prefix plus an id, mask or location. It is created
     * with a maximum of 10, and LruCache counts each entry as 1 unless sizeOf is overridden. So
     * the eleventh distinct key evicts the least recently used list, which is then built fresh on
     * its next request.
     */
    private final LruCache<String, DataList> dataListsCache;

    /**
     * Assignment order matters: accountUserId and apiWrapper must be set before the data lists
     * below, which read this.accountUserId and this.apiWrapper; built earlier, the lists would see
     * 0 and null.
     */
    private Session(String oauthToken, String oauthSecret, long accountUserId, String accountUserScreenName) {
        dataListsCache = new LruCache<>(10);
        this.oauthToken = oauthToken;
        this.oauthSecret = oauthSecret;
        this.accountUserId = accountUserId;
        this.accountUserScreenName = accountUserScreenName;
        this.apiWrapper = new TwitService(this.oauthToken, this.oauthSecret);

        // friends and followers use codes 20 and 10, the same codes getUserFriendsDataList and
        // getUserFollowersDataList use, here with the account's own id as the target.
        this.friends = new UsersDataList(20, this.accountUserId, this.apiWrapper, this.accountUserId, null, null);
        this.followers = new UsersDataList(10, this.accountUserId, this.apiWrapper, this.accountUserId, null, null);
        // The codes 1, 2 and 0 match getUserOwnershipsListsDataList,
        // getUserMemberhipsListsDataList and getUserSubscriptionsListsDataList, here aimed at the
        // account itself.
        this.ownershipsLists = new ListsDataList(this.apiWrapper, this.accountUserId, 1, this.accountUserId);
        this.membershipsLists = new ListsDataList(this.apiWrapper, this.accountUserId, 2, this.accountUserId);
        this.subscriptionsLists = new ListsDataList(this.apiWrapper, this.accountUserId, 0, this.accountUserId);
        // Code 4 is also what getUserTimelineDataList passes, though that method adds a user id
        // and this one gives none.
        this.timeline = new TweetsDataList(this.accountUserId, this.apiWrapper, 1);
        this.mentions = new TweetsDataList(this.accountUserId, this.apiWrapper, 2);
        this.mytweets = new TweetsDataList(this.accountUserId, this.apiWrapper, 4);
        this.favorites = new TweetsDataList(this.accountUserId, this.apiWrapper, 3);
        this.messages = new MessagesDataList(this.accountUserId, this.apiWrapper);
        this.savedSearches = new SavedSearchesDataList(this.apiWrapper);
        // Receives this while the constructor is still running, so at this point it can see only
        // the fields assigned above, and friendsIdsString is still null.
        this.mergedListsWrapper = new MergedListsWrapper(this);
        // Restores the friend-id string that updateInitialData saved. Both the preference key (the
        // account id as text) and the value are Base64 encoded, so decoding reverses what was
        // applied there. Any failure in reading or decoding leaves friendsIdsString null instead
        // of failing construction.
        try {
            friendsIdsString = AppPreferences.getString(Base64.encodeString(String.valueOf(this.accountUserId)), null);
            if (friendsIdsString != null)
                friendsIdsString = Base64.decodeString(friendsIdsString);
        } catch (Exception e) {
            e.printStackTrace();
            friendsIdsString = null;
        }
    }

    /**
     * Signs a request with this session's OAuth pair so callers can send authorized requests
     * outside TwitService; parameters may be null, as getVerifyCredentialsSignature passes.
     */
    public String getAuthorizationHeader(String method, String url, ArrayList<String> parameters) {
        return apiWrapper.getAuthorizationHeader(method, url, parameters);
    }

    /**
     * Signs a GET to the given URL with no extra parameters.
     */
    public String getVerifyCredentialsSignature(String url) {
        return getAuthorizationHeader("GET", url, null);
    }

    /**
     * Millisecond timestamps of the last block and hidden-retweet refresh; starting at 0 makes the
     * first updateInitialData call fetch both.
     */
    private long blocksIdsLatestUpdateTime = 0;
    private long hideRetweetsLatestUpdateTime = 0;
    /**
     * Public and mutable: updateInitialData refills them, and setBlockUser and setWantRetweetsUser
     * also edit them directly, so they reflect local changes as those methods make them.
     */
    public final ArrayList<Long> blocksIds = new ArrayList<>();
    public final ArrayList<Long> hideRetweetsIds = new ArrayList<>();
    /**
     * Comma-joined ids of up to 500 followed accounts, e.g. "12,34,56"; null until the constructor
     * restores it or updateInitialData fetches it.
     */
    public String friendsIdsString = null;

    /**
     * Each of the first two refreshes runs at most once per 86,400,000 ms, measured from the last
     * attempt; the friend-id refresh at the end runs on every call.
     */
    public void updateInitialData() {
        if (System.currentTimeMillis() - blocksIdsLatestUpdateTime > 86400000L) { // 24 h
            new Task<ArrayList<Long>>(new OnReadyListener<ArrayList<Long>>() {
                @Override
                public void onReady(ArrayList<Long> task, TwitException error) {
                    // A failed request leaves the previous ids in place, yet the timestamp below
                    // still advances, so a failure also waits a full 24 hours before the next try.
                    if (task != null) {
                        // clear followed by addAll keeps the same list object, which other code
                        // holds through the public final field.
                        blocksIds.clear();
                        blocksIds.addAll(task);
                    }
                    blocksIdsLatestUpdateTime = System.currentTimeMillis();
                }
            }) {
                @Override
                public ArrayList<Long> onWork() throws TwitException {
                    return apiWrapper.getBlocks();
                }
            }.execute();
        }

        if (System.currentTimeMillis() - hideRetweetsLatestUpdateTime > 86400000L) { // 24 h
            new Task<ArrayList<Long>>(new OnReadyListener<ArrayList<Long>>() {
                @Override
                public void onReady(ArrayList<Long> task, TwitException error) {
                    if (task != null) {
                        hideRetweetsIds.clear();
                        hideRetweetsIds.addAll(task);
                    }
                    hideRetweetsLatestUpdateTime = System.currentTimeMillis();
                }
            }) {
                @Override
                public ArrayList<Long> onWork() throws TwitException {
                    return apiWrapper.getHideRetweets();
                }
            }.execute();
        }

        // Not throttled: every call requests the friend ids again and, on success, replaces
        // friendsIdsString and saves it in the encoded form the constructor reads back.
        new Task<String>(new OnReadyListener<String>() {
            @Override
            public void onReady(String task, TwitException error) {
                if (task != null) {
                    friendsIdsString = task;
                    AppPreferences.putString(
                            Base64.encodeString(String.valueOf(accountUserId)),
                            Base64.encodeString(friendsIdsString));
                }
            }
        }) {
            @Override
            public String onWork() throws TwitException {
                // A null response or null ids gives null, which onReady ignores, so the previous
                // string is kept.
                TwitObjectList res = apiWrapper.getFriendsIds(0, null, null);
                if (res != null && res.ids != null) {
                    // Only the first 500 ids are kept; with 1,200 ids, subList(0, 500) joins ids 0
                    // to 499 and drops the other 700.
                    List<Long> list = res.ids.size() > 500 ? res.ids.subList(0, 500) : res.ids;
                    return TextUtils.join(",", list);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Guards against overlapping refreshes. It is set before the Task starts and cleared in the
     * finally inside onWork, so it clears even when a refresh throws.
     */
    private boolean backgoundUpdateInProgress = false;

    /**
     * A call made while an update is still running does nothing: neither the refresh nor
     * mergedListsWrapper.refresh() runs, and readyListener is never called.
     */
    public void backgroundUpdate(OnReadyListener<BackgroundUpdateResult> readyListener, boolean ignoreMessages) {
        if (!backgoundUpdateInProgress) {
            backgoundUpdateInProgress = true;
            new Task<BackgroundUpdateResult>(readyListener) {
                @Override
                public BackgroundUpdateResult onWork() throws TwitException {
                    try {
                        BackgroundUpdateResult result = new BackgroundUpdateResult();
                        // The three refreshes run one after another in this order; the first
                        // argument to messages.refresh is the negation of ignoreMessages.
                        result.hasTweets = timeline.refresh(true);
                        result.hasMentions = mentions.refresh(true);
                        result.hasMessages = messages.refresh(!ignoreMessages, true);
                        return result;
                    } finally {
                        backgoundUpdateInProgress = false;
                    }
                }
            }.execute();
            // Called on the calling side right after execute, not inside onWork, so it runs
            // whatever the Task's refreshes return.
            mergedListsWrapper.refresh();
        }
    }

    /**
     * Each flag holds the return value of the matching refresh in backgroundUpdate.
     */
    public static class BackgroundUpdateResult {
        public boolean hasTweets = false;
        public boolean hasMentions = false;
        public boolean hasMessages = false;
    }

    /**
     * accountUserId scopes most DatabaseHelper calls in this class, which keeps cached users,
     * tweets, lists, searches and bookmarks separate per account.
     */
    public final long accountUserId;
    public final String accountUserScreenName;

    /**
     * Built once per session and never evicted, unlike the lists in dataListsCache; other methods
     * update them directly after requests.
     */
    public final UsersDataList friends;
    public final UsersDataList followers;
    public final ListsDataList ownershipsLists;
    public final ListsDataList membershipsLists;
    public final ListsDataList subscriptionsLists;
    public final TweetsDataList timeline;
    public final TweetsDataList mentions;
    public final TweetsDataList mytweets;
    public final TweetsDataList favorites;
    public final MessagesDataList messages;
    public final SavedSearchesDataList savedSearches;
    public final MergedListsWrapper mergedListsWrapper;

    /**
     * Each cached getter follows the same steps: look up a fixed key, then build and store a new
     * list when the key is missing, was evicted or holds a list of another class, since instanceof
     * is false both for null and for a mismatched class. Repeated calls with the same key return
     * the same object until the cache evicts it.
     */
    public UsersDataList getBlockedUsersDataList() {
        DataList dataList = dataListsCache.get("blocked_users");
        if (dataList == null || !(dataList instanceof UsersDataList)) {
            // Blocked users use code 30 with target 0, so no user id takes part and the one fixed
            // key serves the whole account.
            dataList = new UsersDataList(30, accountUserId, apiWrapper, 0, null, null);
            dataListsCache.put("blocked_users", dataList);
        }
        return (UsersDataList) dataList;
    }

    /**
     * The raw search mask is part of the key, so "bob" and "Bob" get separate cached lists.
     */
    public UsersSearchDataList getUsersSearchDataList(String searchMask) {
        DataList dataList = dataListsCache.get("users_search_" + searchMask);
        if (dataList == null || !(dataList instanceof UsersSearchDataList)) {
            dataList = new UsersSearchDataList(accountUserId, apiWrapper, searchMask);
            dataListsCache.put("users_search_" + searchMask, dataList);
        }
        return (UsersSearchDataList) dataList;
    }

    /**
     * Members and subscribers (below) of the same list use codes 40 and 50 under separate keys;
     * only the members key is reloaded by reloadCachedListMembersDataList.
     */
    public UsersDataList getListMembersDataList(TwitList list) {
        DataList dataList = dataListsCache.get("list_members_" + list.id);
        if (dataList == null || !(dataList instanceof UsersDataList)) {
            dataList = new UsersDataList(40, accountUserId, apiWrapper, 0, list, null);
            dataListsCache.put("list_members_" + list.id, dataList);
        }
        return (UsersDataList) dataList;
    }

    public UsersDataList getListSubscribersDataList(TwitList list) {
        DataList dataList = dataListsCache.get("list_subscr_" + list.id);
        if (dataList == null || !(dataList instanceof UsersDataList)) {
            dataList = new UsersDataList(50, accountUserId, apiWrapper, 0, list, null);
            dataListsCache.put("list_subscr_" + list.id, dataList);
        }
        return (UsersDataList) dataList;
    }

    /**
     * The mask goes in as the last constructor argument with code 60 and also forms the key.
     */
    public UsersDataList getSuggestedUsersDataList(String searchMask) {
        DataList dataList = dataListsCache.get("sugg_" + searchMask);
        if (dataList == null || !(dataList instanceof UsersDataList)) {
            dataList = new UsersDataList(60, accountUserId, apiWrapper, 0, null, searchMask);
            dataListsCache.put("sugg_" + searchMask, dataList);
        }
        return (UsersDataList) dataList;
    }

    public PendingRequestsDataList getPendingRequestsUsersDataList() {
        DataList dataList = dataListsCache.get("pending_rq");
        if (dataList == null || !(dataList instanceof PendingRequestsDataList)) {
            dataList = new PendingRequestsDataList(accountUserId, apiWrapper);
            dataListsCache.put("pending_rq", dataList);
        }
        return (PendingRequestsDataList) dataList;
    }

    /**
     * Keys include the target user id, so followers of two users are two entries competing for the
     * 10 cache slots.
     */
    public UsersDataList getUserFollowersDataList(long userId) {
        DataList dataList = dataListsCache.get("followers_" + userId);
        if (dataList == null || !(dataList instanceof UsersDataList)) {
            dataList = new UsersDataList(10, accountUserId, apiWrapper, userId, null, null);
            dataListsCache.put("followers_" + userId, dataList);
        }
        return (UsersDataList) dataList;
    }

    public UsersDataList getUserFriendsDataList(long userId) {
        DataList dataList = dataListsCache.get("friends_" + userId);
        if (dataList == null || !(dataList instanceof UsersDataList)) {
            dataList = new UsersDataList(20, accountUserId, apiWrapper, userId, null, null);
            dataListsCache.put("friends_" + userId, dataList);
        }
        return (UsersDataList) dataList;
    }

    public ListsDataList getUserOwnershipsListsDataList(long userId) {
        DataList dataList = dataListsCache.get("lists_own_" + userId);
        if (dataList == null || !(dataList instanceof ListsDataList)) {
            dataList = new ListsDataList(apiWrapper, accountUserId, 1, userId);
            dataListsCache.put("lists_own_" + userId, dataList);
        }
        return (ListsDataList) dataList;
    }

    public ListsDataList getUserMemberhipsListsDataList(long userId) {
        DataList dataList = dataListsCache.get("lists_memb_" + userId);
        if (dataList == null || !(dataList instanceof ListsDataList)) {
            dataList = new ListsDataList(apiWrapper, accountUserId, 2, userId);
            dataListsCache.put("lists_memb_" + userId, dataList);
        }
        return (ListsDataList) dataList;
    }

    /**
     * Code 3 shares the user id with the code 2 memberships list but has its own key, so both can
     * be cached at once.
     */
    public ListsDataList getUserMemberhipsOwnListsDataList(long userId) {
        DataList dataList = dataListsCache.get("lists_membowned_" + userId);
        if (dataList == null || !(dataList instanceof ListsDataList)) {
            dataList = new ListsDataList(apiWrapper, accountUserId, 3, userId);
            dataListsCache.put("lists_membowned_" + userId, dataList);
        }
        return (ListsDataList) dataList;
    }

    public ListsDataList getUserSubscriptionsListsDataList(long userId) {
        DataList dataList = dataListsCache.get("lists_subscr_" + userId);
        if (dataList == null || !(dataList instanceof ListsDataList)) {
            dataList = new ListsDataList(apiWrapper, accountUserId, 0, userId);
            dataListsCache.put("lists_subscr_" + userId, dataList);
        }
        return (ListsDataList) dataList;
    }

    /**
     * The trends location preference is read on every call and is part of the key, so after it
     * changes a new list is built, while the list for the old location stays until evicted.
     */
    public TrendsDataList getTrendsDataList() {
        long woeId = AppPreferences.getTrendsLocationId();
        DataList dataList = dataListsCache.get("trends_" + woeId);
        if (dataList == null || !(dataList instanceof TrendsDataList)) {
            dataList = new TrendsDataList(apiWrapper, woeId);
            dataListsCache.put("trends_" + woeId, dataList);
        }
        return (TrendsDataList) dataList;
    }

    public TrendsAvailableDataList getTrendsAvailableDataList() {
        DataList dataList = dataListsCache.get("trends_available");
        if (dataList == null || !(dataList instanceof TrendsAvailableDataList)) {
            dataList = new TrendsAvailableDataList(apiWrapper);
            dataListsCache.put("trends_available", dataList);
        }
        return (TrendsAvailableDataList) dataList;
    }

    public SuggestionsDataList getSuggestionsDataList() {
        DataList dataList = dataListsCache.get("suggestions");
        if (dataList == null || !(dataList instanceof SuggestionsDataList)) {
            dataList = new SuggestionsDataList(apiWrapper);
            dataListsCache.put("suggestions", dataList);
        }
        return (SuggestionsDataList) dataList;
    }

    /**
     * Never cached: each call builds a new list, so earlier results for the same keyword are not
     * reused.
     */
    public PlacesSearchDataList getPlacesSearchDataList(String keyword) {
        DataList dataList = new PlacesSearchDataList(apiWrapper, keyword);
        return (PlacesSearchDataList) dataList;
    }

    public TopTweetsDataList getTopTweetsDataList() {
        DataList dataList = dataListsCache.get("toptweets");
        if (dataList == null || !(dataList instanceof TopTweetsDataList)) {
            dataList = new TopTweetsDataList(accountUserId, apiWrapper);
            dataListsCache.put("toptweets", dataList);
        }
        return (TopTweetsDataList) dataList;
    }

    /**
     * Not cached. The code passed (100 here, and 200, 400 and 300 in the next three methods) is
     * the only difference between these account-level searches, all of which pass the account's
     * own screen name.
     */
    public SearchInTweetsDataList getSearchInTimelineDataList(String keyword) {
        return new SearchInTweetsDataList(accountUserId, apiWrapper, keyword, 100, accountUserScreenName);
    }

    public SearchInTweetsDataList getSearchInMentionsDataList(String keyword) {
        return new SearchInTweetsDataList(accountUserId, apiWrapper, keyword, 200, accountUserScreenName);
    }

    public SearchInTweetsDataList getSearchInMyFavoritesDataList(String keyword) {
        return new SearchInTweetsDataList(accountUserId, apiWrapper, keyword, 400, accountUserScreenName);
    }

    public SearchInTweetsDataList getSearchInMyTweetsDataList(String keyword) {
        return new SearchInTweetsDataList(accountUserId, apiWrapper, keyword, 300, accountUserScreenName);
    }

    /**
     * Same codes 400 and 300 as the account-level variants; only the screen name argument differs.
     */
    public SearchInTweetsDataList getSearchInUserFavoritesDataList(String screenName, String keyword) {
        return new SearchInTweetsDataList(accountUserId, apiWrapper, keyword, 400, screenName);
    }

    public SearchInTweetsDataList getSearchInUserTweetsDataList(String screenName, String keyword) {
        return new SearchInTweetsDataList(accountUserId, apiWrapper, keyword, 300, screenName);
    }

    /**
     * Search lists are never cached. The two nulls take the place of the longitude and latitude
     * that getLocationedSearchTweetsDataList fills in, and the last flag is true only in
     * getNearbySearchTweetsDataList.
     */
    public SearchTweetsDataList getSearchTweetsDataList(String keyword, String locale, boolean popular) {
        return new SearchTweetsDataList(accountUserId, apiWrapper, keyword,
                null, null,
                locale, popular, false);
    }

    public SearchTweetsDataList getUserMentionsDataList(String screenName) {
        return new SearchTweetsDataList(accountUserId, apiWrapper, "@" + screenName + " -filter:retweets",
                null, null,
                null, false, false);
    }

    /**
     * Longitude is passed before latitude, in the two slots that the other factories fill with
     * null.
     */
    public SearchTweetsDataList getLocationedSearchTweetsDataList(String keyword, String locale, double longitude, double latitude) {
        return new SearchTweetsDataList(accountUserId, apiWrapper, keyword,
                longitude, latitude,
                locale, false, false);
    }

    public SearchTweetsDataList getNearbySearchTweetsDataList(String keyword, String locale) {
        return new SearchTweetsDataList(accountUserId, apiWrapper, keyword,
                null, null,
                locale, false, true);
    }

    /**
     * Code 5 with a list id; user timelines and favorites below use 4 and 7 with a user id, and
     * retweets of me uses 8 with none.
     */
    public TweetsDataList getListTimelineDataList(long listId) {
        DataList dataList = dataListsCache.get("list_timeline_" + listId);
        if (dataList == null || !(dataList instanceof TweetsDataList)) {
            dataList = new TweetsDataList(accountUserId, apiWrapper, 5, listId);
            dataListsCache.put("list_timeline_" + listId, dataList);
        }
        return (TweetsDataList) dataList;
    }

    public TweetsDataList getUserTimelineDataList(long userId) {
        DataList dataList = dataListsCache.get("user_timeline_" + userId);
        if (dataList == null || !(dataList instanceof TweetsDataList)) {
            dataList = new TweetsDataList(accountUserId, apiWrapper, 4, userId);
            dataListsCache.put("user_timeline_" + userId, dataList);
        }
        return (TweetsDataList) dataList;
    }

    public TweetsDataList getUserFavoritesDataList(long userId) {
        DataList dataList = dataListsCache.get("user_favorites_" + userId);
        if (dataList == null || !(dataList instanceof TweetsDataList)) {
            dataList = new TweetsDataList(accountUserId, apiWrapper, 7, userId);
            dataListsCache.put("user_favorites_" + userId, dataList);
        }
        return (TweetsDataList) dataList;
    }

    public TweetsDataList getRetweetsOfMeDataList() {
        DataList dataList = dataListsCache.get("retweets_of_me");
        if (dataList == null || !(dataList instanceof TweetsDataList)) {
            dataList = new TweetsDataList(accountUserId, apiWrapper, 8);
            dataListsCache.put("retweets_of_me", dataList);
        }
        return (TweetsDataList) dataList;
    }

    /**
     * Coordinates go to geoSearch as strings; a response with no result yields null, not an empty
     * list.
     */
    public final void getNearbyPlaces(final String lat, final String lon, OnReadyListener<ArrayList<GeoPlace>> readyListener) {
        new Task<ArrayList<GeoPlace>>(readyListener) {
            @Override
            public ArrayList<GeoPlace> onWork() throws TwitException {
                GeoSearchResult res = apiWrapper.geoSearch(null, lat, lon, null);
                if (res != null && res.result != null)
                    return res.result.places;
                else
                    return null;
            }
        }.execute();
    }

    /**
     * Reads from the local database only, with no request.
     */
    public TwitList getListFromCache(long listId) {
        return DatabaseHelper.fetchList(accountUserId, listId);
    }

    /**
     * The id-based and slug-based overloads both funnel into the private getList, which gets 0 or
     * nulls for the identifiers not given.
     */
    public void getList(long listId, OnReadyListener<TwitList> readyListener) {
        getList(listId, null, null, readyListener);
    }

    public void getList(String slug, String owner_screen_name, OnReadyListener<TwitList> readyListener) {
        getList(0, slug, owner_screen_name, readyListener);
    }

    /**
     * The fetched list is stored before it is returned, so a later getListFromCache finds it.
     */
    private void getList(final long listId, final String slug, final String owner_screen_name, OnReadyListener<TwitList> readyListener) {
        new Task<TwitList>(readyListener) {
            @Override
            public TwitList onWork() throws TwitException {
                TwitList list = apiWrapper.getList(listId, slug, 0, owner_screen_name);
                DatabaseHelper.putList(list, accountUserId);
                return list;
            }
        }.execute();
    }

    /**
     * The created list is appended to ownershipsLists inside onWork, before the listener receives
     * it.
     */
    public void createList(final TwitList list, OnReadyListener<TwitList> readyListener) {
        new Task<TwitList>(readyListener) {
            @Override
            public TwitList onWork() throws TwitException {
                TwitList resultList = apiWrapper.createList(list.name, list.mode, list.description);
                ownershipsLists.add(resultList);
                return resultList;
            }
        }.execute();
    }

    /**
     * Mutates the caller's list: its id is set to the created list's id, so when a member add
     * throws, calling again with the same object reuses that list. The whole usersIds set is then
     * added again from the start.
     */
    public void createListWithMembers(final TwitList list, final ArrayList<Long> usersIds,
                                      final OnProgressListener progressListener, OnReadyListener<TwitList> readyListener) {
        new Task<TwitList>(readyListener) {
            @Override
            public TwitList onWork() throws TwitException {
                // A list that an earlier call created, before one of its member adds failed, has
                // its id set and is not created again.
                TwitList resultList = list.id != 0 ? list : apiWrapper.createList(list.name, list.mode, list.description);
                // Checked before the next line writes list.id, so a newly created list is added to
                // ownershipsLists once and a resumed call adds nothing.
                if (list.id == 0) ownershipsLists.add(resultList);
                list.id = resultList.id;
                // Waits 500 ms before the first member add on every call, including resumed ones
                // that created nothing.
                SystemClock.sleep(500);
                int usersLength = usersIds.size();
                for (int i = 0; i < usersLength; i++) {
                    // Progress is reported before each add as (i, total), so three users give 0/3,
                    // 1/3 and 2/3, with no report for completion here.
                    notifyProgress(progressListener, i, usersLength);
                    // Each add returns the updated list, which replaces resultList and is stored,
                    // so the returned list reflects the last add; an empty usersIds returns the
                    // created list as it came back from createList.
                    resultList = apiWrapper.listMemberCreate(resultList.id, usersIds.get(i));
                    DatabaseHelper.putList(resultList, accountUserId);
                }
                return resultList;
            }
        }.execute();
    }

    public void updateList(final TwitList list, OnReadyListener<TwitList> readyListener) {
        new Task<TwitList>(readyListener) {
            @Override
            public TwitList onWork() throws TwitException {
                TwitList resultList = apiWrapper.updateList(list.id, list.name, list.mode, list.description);
                DatabaseHelper.putList(resultList, accountUserId);
                return resultList;
            }
        }.execute();
    }

    /**
     * The list returned by the delete request, not a local copy, is what gets removed from
     * ownershipsLists.
     */
    public void deleteList(final long id, OnReadyListener<TwitList> readyListener) {
        new Task<TwitList>(readyListener) {
            @Override
            public TwitList onWork() throws TwitException {
                TwitList list = apiWrapper.deleteList(id);
                ownershipsLists.delete(list);
                return list;
            }
        }.execute();
    }

    public void subscribeToList(final long listId, OnReadyListener<TwitList> readyListener) {
        new Task<TwitList>(readyListener) {
            @Override
            public TwitList onWork() throws TwitException {
                // following is set to true before the add because the response object itself is
                // what subscriptionsLists receives.
                TwitList list = apiWrapper.listSubscriberCreate(listId);
                list.following = true;
                subscriptionsLists.add(list);
                return list;
            }
        }.execute();
    }

    /**
     * Subscribes one by one. If a request throws, the earlier lists stay in subscriptionsLists and
     * the listener receives the error instead of the partial result.
     */
    public void subscribeToLists(final ArrayList<Long> listsIds,
                                 final OnProgressListener progressListener, OnReadyListener<ArrayList<TwitList>> readyListener) {
        new Task<ArrayList<TwitList>>(readyListener) {
            @Override
            public ArrayList<TwitList> onWork() throws TwitException {
                ArrayList<TwitList> result = new ArrayList<>(listsIds.size());
                TwitList list;
                int listsLength = listsIds.size();
                for (int i = 0; i < listsLength; i++) {
                    notifyProgress(progressListener, i, listsLength);
                    list = apiWrapper.listSubscriberCreate(listsIds.get(i));
                    list.following = true;
                    subscriptionsLists.add(list);
                    result.add(list);
                }
                return result;
            }
        }.execute();
    }

    /**
     * Mirrors subscribeToList: following is set to false before the list is removed from
     * subscriptionsLists.
     */
    public void unsubscribeFromList(final long listId, OnReadyListener<TwitList> readyListener) {
        new Task<TwitList>(readyListener) {
            @Override
            public TwitList onWork() throws TwitException {
                TwitList list = apiWrapper.listSubscriberDestroy(listId);
                list.following = false;
                subscriptionsLists.delete(list);
                return list;
            }
        }.execute();
    }

    /**
     * Returns the list as it stood after the last add, or null when usersIds is empty. The cached
     * members list is reloaded once after all adds, and not at all if an add throws.
     */
    public void addUsersToList(final long listId, final ArrayList<Long> usersIds,
                               final OnProgressListener progressListener, OnReadyListener<TwitList> readyListener) {
        new Task<TwitList>(readyListener) {
            @Override
            public TwitList onWork() throws TwitException {
                TwitList result = null;
                int usersLength = usersIds.size();
                for (int i = 0; i < usersLength; i++) {
                    notifyProgress(progressListener, i, usersLength);
                    result = apiWrapper.listMemberCreate(listId, usersIds.get(i));
                    DatabaseHelper.putList(result, accountUserId);
                }
                reloadCachedListMembersDataList(listId);
                return result;
            }
        }.execute();
    }

    public void deleteUserFromList(final long listId, final long userId, OnReadyListener<TwitList> readyListener) {
        new Task<TwitList>(readyListener) {
            @Override
            public TwitList onWork() throws TwitException {
                TwitList result = apiWrapper.listMemberDestroy(listId, userId);
                DatabaseHelper.putList(result, accountUserId);
                reloadCachedListMembersDataList(listId);
                return result;
            }
        }.execute();
    }

    /**
     * Adds run before deletes, and each change reloads the cached members list of its list at
     * once. If a request throws, the changes already made stay applied and the rest are skipped.
     */
    public void changeUserMemberships(final long userId,
                                      final ArrayList<Long> forAdd,
                                      final ArrayList<Long> forDelete, OnReadyListener<Void> readyListener) {
        new Task<Void>(readyListener) {
            @Override
            public Void onWork() throws TwitException {
                TwitList result;
                for (long listId : forAdd) {
                    result = apiWrapper.listMemberCreate(listId, userId);
                    DatabaseHelper.putList(result, accountUserId);
                    reloadCachedListMembersDataList(listId);
                }
                for (long listId : forDelete) {
                    result = apiWrapper.listMemberDestroy(listId, userId);
                    DatabaseHelper.putList(result, accountUserId);
                    reloadCachedListMembersDataList(listId);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Only reloads a members list that is currently cached; it never creates one and does not
     * touch subscriber lists.
     */
    private void reloadCachedListMembersDataList(long listId) {
        DataList dataList = dataListsCache.get("list_members_" + listId);
        if (dataList != null)
            dataList.reload();
    }


    /**
     * These cache readers and writers are pass-throughs to DatabaseHelper scoped by accountUserId;
     * none of them makes a request.
     */
    public TwitUser getUserFromCache(long userId) {
        return DatabaseHelper.fetchUser(accountUserId, userId);
    }

    public TwitUser getUserFromCache(String screenName) {
        return DatabaseHelper.fetchUser(accountUserId, screenName);
    }

    public boolean isFollowingUser(long userId) {
        return DatabaseHelper.isFollowingUser(accountUserId, userId);
    }

    public void updateFollowings(ArrayList<Long> followings) {
        DatabaseHelper.updateFollowings(accountUserId, followings);
    }

    /**
     * fill is passed through unchanged to DatabaseHelper.
     */
    public List<TwitUser> getUsersFromCacheByScreenNames(ArrayList<String> screenNames, boolean fill) {
        return DatabaseHelper.fetchUsersByScreenNames(accountUserId, screenNames, fill);
    }

    public ArrayList<TwitUser> getUsersFromCacheByIds(ArrayList<Long> ids, boolean fill) {
        return DatabaseHelper.fetchUsersByIds(accountUserId, ids, fill);
    }

    public void getUser(long userId, OnReadyListener<TwitUser> readyListener) {
        getUser(userId, null, readyListener);
    }

    public void getUser(String screenName, OnReadyListener<TwitUser> readyListener) {
        getUser(0, screenName, readyListener);
    }

    /**
     * One of userId or screenName identifies the user; the public overloads pass 0 or null for the
     * other.
     */
    private void getUser(final long userId, final String screenName, OnReadyListener<TwitUser> readyListener) {
        new Task<TwitUser>(readyListener) {
            @Override
            public TwitUser onWork() throws TwitException {
                TwitUser user = apiWrapper.userShow(userId, screenName);
                DatabaseHelper.putUser(accountUserId, user);
                return user;
            }
        }.execute();
    }

    /**
     * Asks for the relationship between the account and userId; a null response yields null.
     */
    public void getRelationshipUser(final long userId, OnReadyListener<TwitRelationshipResponse.TwitRelationship> readyListener) {
        new Task<TwitRelationshipResponse.TwitRelationship>(readyListener) {
            @Override
            public TwitRelationshipResponse.TwitRelationship onWork() throws TwitException {
                TwitRelationshipResponse res = apiWrapper.showFriendship(accountUserId, userId);
                return res != null ? res.relationship : null;
            }
        }.execute();
    }

    /**
     * After the report the user is stored as not followed, and their tweets are dropped from the
     * in-memory timeline and mentions lists; other lists keep them.
     */
    public void reportSpamUser(final long userId, OnReadyListener<TwitUser> readyListener) {
        new Task<TwitUser>(readyListener) {
            @Override
            public TwitUser onWork() throws TwitException {
                TwitUser user = apiWrapper.reportSpam(userId, null);
                user.following = false;
                DatabaseHelper.putUser(accountUserId, user);
                timeline.removeUserTweets(userId);
                mentions.removeUserTweets(userId);
                return user;
            }
        }.execute();
    }

    /**
     * A true value makes onWork return null without any request, so the listener's result is null.
     */
    public void setMuteUser(final long userId, final boolean value, OnReadyListener<TwitUser> readyListener) {
        new Task<TwitUser>(readyListener) {
            @Override
            public TwitUser onWork() throws TwitException {
                // only unmuting is sent to the server
                if (value) {
                    return null;
                } else {
                    return apiWrapper.mutesUsersDestroy(userId, null);
                }
            }
        }.execute();
    }

    /**
     * Local block state changes only after the request returns, so a thrown exception leaves
     * blocksIds, timeline and mentions untouched.
     */
    public void setBlockUser(final long userId, final boolean value, OnReadyListener<TwitUser> readyListener) {
        new Task<TwitUser>(readyListener) {
            @Override
            public TwitUser onWork() throws TwitException {
                TwitUser user;
                if (value) {
                    user = apiWrapper.createBlock(userId, null);
                } else {
                    user = apiWrapper.destroyBlock(userId, null);
                }
                DatabaseHelper.putUser(accountUserId, user);
                if (value) {
                    blocksIds.add(userId);
                    timeline.removeUserTweets(userId);
                    mentions.removeUserTweets(userId);
                } else {
                    // userId is a long, so it is boxed to Long and remove(Object) deletes by
                    // value; the index form remove(int) cannot be chosen for a long.
                    blocksIds.remove(userId);
                }
                return user;
            }
        }.execute();
    }

    /**
     * Updates hideRetweetsIds at once, then sends the request with no listener, so a failed
     * request is not reported and the local change stays.
     */
    public final void setWantRetweetsUser(final long userId, final boolean value) {
        if (value) {
            // Boxed to Long, so this removes by value as in setBlockUser.
            hideRetweetsIds.remove(userId);
        } else {
            hideRetweetsIds.add(userId);
        }
        new Task<TwitRelationshipResponse>(null) {
            @Override
            public TwitRelationshipResponse onWork() throws TwitException {
                return apiWrapper.updateWantRetweets(userId, value);
            }
        }.execute();
    }

    /**
     * The account's own cached friends_count moves by one before the request and independently of
     * it. The followed user is stored with following set to value only after the request returns.
     */
    public void setFollowingUser(final long userId, final boolean value, OnReadyListener<TwitUser> readyListener) {
        TwitUser user = DatabaseHelper.fetchUser(accountUserId, accountUserId);
        if (user != null) {
            user.friends_count += value ? 1 : -1;
            DatabaseHelper.putUser(accountUserId, user);
        }

        new Task<TwitUser>(readyListener) {
            @Override
            public TwitUser onWork() throws TwitException {
                TwitUser user;
                if (value) {
                    user = apiWrapper.createFriendship(userId, null, null);
                } else {
                    user = apiWrapper.destroyFriendship(userId, null);
                }
                user.following = value;
                DatabaseHelper.putUser(accountUserId, user);
                return user;
            }
        }.execute();
    }

    /**
     * A null avatar or banner skips that upload; the text fields always go to updateProfile.
     */
    public void updateProfile(final File avatar,
                              final File banner,
                              final String newName,
                              final String newLink,
                              final String newLocation,
                              final String newBio,
                              OnReadyListener<TwitUser> readyListener) {
        new Task<TwitUser>(readyListener) {
            @Override
            public TwitUser onWork() throws TwitException {
                if (avatar != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(avatar);
                        apiWrapper.updateProfileImage(inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Helper.closeStream(inputStream);
                    }
                }
                if (banner != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(banner);
                        apiWrapper.updateProfileBannerImage(inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Helper.closeStream(inputStream);
                    }
                }

                TwitUser user = apiWrapper.updateProfile(
                        newName,
                        newLink,
                        newLocation,
                        newBio);
                if (user != null)
                    DatabaseHelper.putUser(accountUserId, user);
                return user;
            }
        }.execute();
    }


    /**
     * Message lookups take no account id, unlike the tweet and user lookups in this class.
     */
    public List<TwitMessage> getMessagesFromCache(List<Long> idsList) {
        return DatabaseHelper.fetchMessages(idsList);
    }


    /**
     * The sent message is added to the in-memory messages list only after the request succeeds.
     */
    public void newMessage(final String text, final long userId,
                           OnReadyListener<TwitMessage> readyListener) {
        new Task<TwitMessage>(readyListener) {
            @Override
            public TwitMessage onWork() throws TwitException {
                TwitMessage message = apiWrapper.newMessage(userId, null, text);
                messages.add(message);
                return message;
            }
        }.execute();
    }

    /**
     * The message leaves the list at once; the catch below puts it back when the request throws,
     * and the error still reaches the listener.
     */
    public void removeMessage(final TwitMessage message, OnReadyListener<TwitMessage> readyListener) {
        messages.delete(message);

        new Task<TwitMessage>(readyListener) {
            @Override
            public TwitMessage onWork() throws TwitException {
                try {
                    return apiWrapper.removeMessage(message.id);
                } catch (TwitException e) {
                    messages.add(message); // roll back
                    throw e;
                }
            }
        }.execute();
    }

    /**
     * All messages leave the in-memory list first. Inside onWork each one is removed from
     * messagesToDelete only after its request succeeds, so on failure only the undeleted ones are
     * re-added. On success the caller's list ends up empty.
     */
    public void removeMessages(final ArrayList<TwitMessage> messagesToDelete, OnReadyListener<Void> readyListener) {
        for (TwitMessage message : messagesToDelete)
            messages.delete(message);

        new Task<Void>(readyListener) {
            @Override
            public Void onWork() throws TwitException {
                try {
                    Iterator<TwitMessage> iterator = messagesToDelete.iterator();
                    while (iterator.hasNext()) {
                        apiWrapper.removeMessage(iterator.next().id);
                        // Removing through the iterator is what narrows the rollback: with four
                        // messages where the third request fails, the first two are already gone
                        // from messagesToDelete and only the last two are restored.
                        iterator.remove();
                    }
                } catch (TwitException e) {
                    for (TwitMessage message : messagesToDelete)
                        messages.add(message); // roll back
                    throw e;
                }
                return null;
            }
        }.execute();
    }


    public TwitStatus getTweetFromCache(long id) {
        return DatabaseHelper.fetchTweet(accountUserId, id);
    }

    public List<TwitStatus> getTweetsFromCache(List<Long> idsList) {
        return DatabaseHelper.fetchTweets(accountUserId, idsList);
    }

    /**
     * Runs synchronously on the caller's thread and may throw; the stream is closed in finally
     * whether or not the upload succeeds, and the media id string is returned.
     */
    public String uploadImage(final String path, ArrayList<Long> usersTags) throws TwitException, IOException {
        String mediaIdsString = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            mediaIdsString = apiWrapper.imageUpload(inputStream, usersTags).media_id_string;
        } finally {
            Helper.closeStream(inputStream);
        }
        return mediaIdsString;
    }

    /**
     * The whole file length is passed as the size argument with the open stream; a path that
     * cannot be opened fails at FileInputStream with an IOException.
     */
    public String uploadVideo(final String path, ArrayList<Long> usersTags) throws TwitException, IOException {
        String mediaIdsString = null;
        FileInputStream inputStream = null;
        try {
            File videoFile = new File(path);
            long chunkSize = videoFile.length();
            inputStream = new FileInputStream(videoFile);
            mediaIdsString = apiWrapper.videoUpload(inputStream, chunkSize, usersTags).media_id_string;
        } finally {
            Helper.closeStream(inputStream);
        }
        return mediaIdsString;
    }

    /**
     * Synchronous and throws on failure. When LongPoll reports it is started, the new tweet is
     * only stored in the database; otherwise the home timeline is refreshed. The account's own
     * tweets list is refreshed in both cases.
     */
    public void newStatus(NewStatusData data) throws TwitException {
        TwitStatus status = apiWrapper.statusUpdate(data.text,
                data.replyToStatus,
                data.placeId,
                data.lat,
                data.lon,
                data.mediaIds,
                data.attachmentUrl);
        if (LongPoll.isStarted()) {
            DatabaseHelper.putTweet(accountUserId, status);
        } else {
            timeline.refresh();
        }
        mytweets.refresh();
    }

    /**
     * Local removal happens before the request, with no rollback and no listener, so a failed
     * delete goes unreported. For a retweet, the retweeted flag of the tweet it points to is
     * cleared.
     */
    public void removeStatus(final TwitStatus tweet) {
        timeline.removeTweet(tweet.id);
        mytweets.removeTweet(tweet.id);
        if (tweet.retweeted_status != null) {
            DatabaseHelper.setTweetRetweeted(accountUserId, tweet.retweeted_status.id, false);
        }

        new Task<Void>(null) {
            @Override
            public Void onWork() throws TwitException {
                apiWrapper.statusDestroy(tweet.id);
                return null;
            }
        }.execute();
    }

    /**
     * The fetched tweet is stored before it is returned, so getTweetFromCache can find it
     * afterwards.
     */
    public void getStatus(final long id, OnReadyListener<TwitStatus> readyListener) {
        new Task<TwitStatus>(readyListener) {
            @Override
            public TwitStatus onWork() throws TwitException {
                TwitStatus status = apiWrapper.statusShow(id);
                DatabaseHelper.putTweet(accountUserId, status);
                return status;
            }
        }.execute();
    }

    /**
     * The retweeted flag is set before the request and, unlike in setFavoriteTweet, is not reset
     * when the request throws.
     */
    public void retweet(final long tweetId, OnReadyListener<TwitStatus> readyListener) {
        DatabaseHelper.setTweetRetweeted(accountUserId, tweetId, true);

        new Task<TwitStatus>(readyListener) {
            @Override
            public TwitStatus onWork() throws TwitException {
                return apiWrapper.statusRetweet(tweetId);
            }
        }.execute();
    }

    /**
     * The favorite flag is written first and set back to !favorite in the catch when the request
     * throws.
     */
    public void setFavoriteTweet(final long tweetId, final boolean favorite, OnReadyListener<TwitStatus> readyListener) {
        DatabaseHelper.setTweetFavorited(accountUserId, tweetId, favorite);

        new Task<TwitStatus>(readyListener) {
            @Override
            public TwitStatus onWork() throws TwitException {
                try {
                    return favorite ? apiWrapper.setFavorite(tweetId) : apiWrapper.destroyFavorite(tweetId);
                } catch (TwitException e) {
                    DatabaseHelper.setTweetFavorited(accountUserId, tweetId, !favorite);
                    throw e;
                }
            }
        }.execute();
    }

    /**
     * Fetches up to 100 retweets and returns their authors in the same order, storing them for
     * later cache lookups.
     */
    public void getWhoRetweetedUsers(final long tweetId, OnReadyListener<ArrayList<TwitUser>> readyListener) {
        new Task<ArrayList<TwitUser>>(readyListener) {
            @Override
            public ArrayList<TwitUser> onWork() throws TwitException {
                ArrayList<TwitStatus> tweets = apiWrapper.getRetweets(tweetId, 100);
                ArrayList<TwitUser> users = new ArrayList<>();
                for (TwitStatus tweet : tweets)
                    users.add(tweet.user);
                DatabaseHelper.putUsers(accountUserId, users);
                return users;
            }
        }.execute();
    }

    /**
     * Walks up a reply chain with one request per hop, inserting each parent at index 0 so the
     * result runs oldest first and leaves out the starting tweet. For C replying to B replying to
     * A, it fetches B ([B]), then A ([A, B]), and stops because A replies to nothing. A tweet that
     * is not a reply gives an empty list.
     */
    public void getConversations(TwitStatus t, OnReadyListener<ArrayList<TwitStatus>> readyListener) {
        final TwitStatus tweet = t;
        new Task<ArrayList<TwitStatus>>(readyListener) {
            @Override
            public ArrayList<TwitStatus> onWork() throws TwitException {
                ArrayList<TwitStatus> result = new ArrayList<>();
                TwitStatus currentStatus = tweet;
                // getDisplayedTweet is applied at each step, so the chain follows the tweet it
                // returns, not the object passed in.
                while (TweetHelper.getDisplayedTweet(currentStatus).in_reply_to_status_id > 0) {
                    long replyId = TweetHelper.getDisplayedTweet(currentStatus).in_reply_to_status_id;
                    TwitStatus status = apiWrapper.statusShow(replyId);
                    DatabaseHelper.putTweet(accountUserId, status);
                    result.add(0, status);
                    currentStatus = status;
                }
                return result;
            }
        }.execute();
    }

    /**
     * Replies come from a single search for tweets sent to the author, with 100 and "recent" as
     * arguments; only results whose in_reply_to_status_id equals the displayed tweet's id are kept
     * and stored.
     */
    public void getReplies(TwitStatus t, OnReadyListener<ArrayList<TwitStatus>> readyListener) {
        final TwitStatus tweet = t;
        new Task<ArrayList<TwitStatus>>(readyListener) {
            @Override
            public ArrayList<TwitStatus> onWork() throws TwitException {
                ArrayList<TwitStatus> result = new ArrayList<>();
                ArrayList<TwitStatus> statuses = apiWrapper.search(
                        "to:" + TweetHelper.getDisplayedTweet(tweet).user.screen_name,
                        null, null, 100, TweetHelper.getDisplayedTweet(tweet).id, 0, "recent");
                for (TwitStatus s : statuses) {
                    if (s.in_reply_to_status_id == TweetHelper.getDisplayedTweet(tweet).id) {
                        DatabaseHelper.putTweet(accountUserId, s);
                        result.add(s);
                    }
                }
                return result;
            }
        }.execute();
    }

    /**
     * Goes through savedSearches.findSavedSearch, so it reflects only the saved searches already
     * loaded into that list.
     */
    public boolean isSearchInSaved(String term) {
        return savedSearches.findSavedSearch(term) != null;
    }

    public void addSearchToSaved(final String term, OnReadyListener<TwitSavedSearch> readyListener) {
        new Task<TwitSavedSearch>(readyListener) {
            @Override
            public TwitSavedSearch onWork() throws TwitException {
                TwitSavedSearch savedSearch = apiWrapper.createSavedSearch(term);
                savedSearches.add(savedSearch);
                return savedSearch;
            }
        }.execute();
    }

    /**
     * When the term is not in savedSearches, no request is made and the listener is called at once
     * on the calling side with a null result and null error.
     */
    public void removeSearchFromSaved(String term, OnReadyListener<TwitSavedSearch> readyListener) {
        final TwitSavedSearch savedSearch = savedSearches.findSavedSearch(term);
        if (savedSearch != null) {
            new Task<TwitSavedSearch>(readyListener) {
                @Override
                public TwitSavedSearch onWork() throws TwitException {
                    TwitSavedSearch result = apiWrapper.destroySavedSearch(savedSearch.id);
                    savedSearches.delete(savedSearch);
                    return result;
                }
            }.execute();
        } else {
            if (readyListener != null)
                readyListener.onReady(null, null);
        }
    }


    public ArrayList<String> getRecentSearches() {
        return DatabaseHelper.getRecentSearches(accountUserId);
    }

    public void addSearchToRecents(final String keyword, String mention) {
        if (keyword != null && keyword.length() > 0) {
            String term = mention != null ? "@" + mention + ":" + keyword : keyword;
            DatabaseHelper.createRecentSearch(accountUserId, term);
        }
    }

    public void deleteSearchFromRecents(String term) {
        DatabaseHelper.deleteSearchFromRecents(accountUserId, term);
    }

    public void clearRecentSearches() {
        DatabaseHelper.clearRecentSearches(accountUserId);
    }

    /**
     * Loads the whole recent-search list just to test whether it is empty.
     */
    public boolean isHasRecentSearches() {
        return getRecentSearches().size() > 0;
    }

    public ArrayList<Bookmark> getBookmarks() {
        return DatabaseHelper.fetchBookmarks(accountUserId);
    }

    /**
     * User bookmarks store the name, avatar URL and bio as they are at this call, with the screen
     * name as tagline.
     */
    public void addUserToBookmarks(TwitUser user) {
        Bookmark bookmark = new Bookmark();
        bookmark.type = Bookmark.Type.USER;
        bookmark.name = user.name;
        bookmark.icon = user.profile_image_url;
        bookmark.description = user.description;
        bookmark.tagline = "@" + user.screen_name;
        bookmark.user_id = user.id;
        DatabaseHelper.createBookmark(bookmark, accountUserId);
    }

    public void addSearchToBookmarks(String term) {
        Bookmark bookmark = new Bookmark();
        bookmark.type = Bookmark.Type.SEARCH;
        bookmark.name = term;
        DatabaseHelper.createBookmark(bookmark, accountUserId);
    }

    /**
     * list.user must be non-null, since the owner's avatar and name are read for the icon and the
     * "List by" tagline.
     */
    public void addListToBookmarks(TwitList list) {
        Bookmark bookmark = new Bookmark();
        bookmark.type = Bookmark.Type.LIST;
        bookmark.name = list.name;
        bookmark.icon = list.user.profile_image_url;
        bookmark.description = list.description;
        bookmark.tagline = "List by " + list.user.name;
        bookmark.list_id = list.id;
        DatabaseHelper.createBookmark(bookmark, accountUserId);
    }

    /**
     * A place bookmark stores its id in user_id, the same field user bookmarks use; the type tells
     * the two apart.
     */
    public void addPlaceToBookmarks(long id, String name) {
        Bookmark bookmark = new Bookmark();
        bookmark.type = Bookmark.Type.TRENDS_LOCATION;
        bookmark.name = name;
        bookmark.user_id = id;
        DatabaseHelper.createBookmark(bookmark, accountUserId);
    }

    /**
     * Deletes by bookmark id and is the only bookmark call here not scoped by accountUserId.
     */
    public void removeBookmark(long id) {
        DatabaseHelper.deleteBookmark(id);
    }

    public void removeUserFromBookmarks(long userId) {
        DatabaseHelper.removeUserFromBookmarks(userId, accountUserId);
    }

    public void removeSearchFromBookmarks(String term) {
        DatabaseHelper.removeSearchFromBookmarks(term, accountUserId);
    }

    public void removeListFromBookmarks(long listId) {
        DatabaseHelper.removeListFromBookmarks(listId, accountUserId);
    }

    public void removePlaceFromBookmarks(long placeId) {
        DatabaseHelper.removePlaceFromBookmarks(placeId, accountUserId);
    }

    public boolean containsUserInBookmarks(long userId) {
        return DatabaseHelper.containsUserInBookmarks(userId, accountUserId);
    }

    public boolean containsSearchInBookmarks(String term) {
        return DatabaseHelper.containsSearchInBookmarks(term, accountUserId);
    }

    public boolean containsListInBookmarks(long listId) {
        return DatabaseHelper.containsListInBookmarks(listId, accountUserId);
    }

    public boolean containsPlaceInBookmarks(long placeId) {
        return DatabaseHelper.containsPlaceInBookmarks(placeId, accountUserId);
    }

    /**
     * Suggests users mentioned in another user's last 50 tweets. The 100-name limit is checked
     * only after each tweet's mentions are added, so 98 names plus a tweet with 4 mentions gives
     * 102, and duplicates are not removed before the lookup. Users the account already follows are
     * filtered out, and null is returned when no names were found.
     */
    public void getSimularUsers(final long user_id, OnReadyListener<ArrayList<TwitUser>> readyListener) {
        new Task<ArrayList<TwitUser>>(readyListener) {
            @Override
            public ArrayList<TwitUser> onWork() throws TwitException {
                ArrayList<TwitStatus> timeline = apiWrapper.getUserTimeline(user_id, null, 0, 0, 50);
                ArrayList<String> screenNames = new ArrayList<>();

                if (timeline != null) {
                    for (TwitStatus tweet : timeline) {
                        ArrayList<String> mentionAll = TweetHelper.getMentionsWithoutMe(tweet);
                        if (mentionAll != null)
                            screenNames.addAll(mentionAll);
                        if (screenNames.size() >= 100)
                            break;
                    }
                }
                ArrayList<TwitUser> suggestedUsers = null;
                if (screenNames.size() > 0)
                    suggestedUsers = apiWrapper.usersLookup(null, screenNames);

                if (suggestedUsers != null) {
                    ListIterator<TwitUser> iterator = suggestedUsers.listIterator();
                    while (iterator.hasNext()) {
                        // following comes from the lookup response, so the filter uses the
                        // server's view of whom the account follows.
                        if (iterator.next().following == true)
                            iterator.remove();
                    }
                    DatabaseHelper.putUsers(accountUserId, suggestedUsers);
                }
                return suggestedUsers;
            }
        }.execute();
    }

    /**
     * Same steps as getSimularUsers, but the names come from the in-memory items of
     * Sessions.getCurrent().timeline, skipping non-tweet items and tweets marked isMy, so no
     * timeline request is made.
     */
    public void getRecommendedUsers(OnReadyListener<ArrayList<TwitUser>> readyListener) {
        new Task<ArrayList<TwitUser>>(readyListener) {
            @Override
            public ArrayList<TwitUser> onWork() throws TwitException {
                ArrayList<TwitUser> suggestedUsers = null;
                ArrayList<DataListItem> timeline = Sessions.getCurrent().timeline.fetch();
                ArrayList<String> screenNames = new ArrayList<>();
                if (timeline != null) {
                    for (DataListItem item : timeline) {
                        if ((item instanceof DataListItem.Tweet) && !((DataListItem.Tweet) item).isMy) {
                            ArrayList<String> mentionAll = TweetHelper.getMentionsWithoutMe(((DataListItem.Tweet) item).tweet);
                            if (mentionAll != null)
                                screenNames.addAll(mentionAll);
                            if (screenNames.size() >= 100)
                                break;
                        }
                    }
                }
                if (screenNames.size() > 0)
                    suggestedUsers = apiWrapper.usersLookup(null, screenNames);
                if (suggestedUsers != null) {
                    ListIterator<TwitUser> iterator = suggestedUsers.listIterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().following == true)
                            iterator.remove();
                    }
                    DatabaseHelper.putUsers(accountUserId, suggestedUsers);
                }
                return suggestedUsers;
            }
        }.execute();
    }

    /**
     * Builds one mixed feed from requests made in sequence: followers as a single block, mentions,
     * the account's own tweets that have favorites, and retweeted tweets with their retweeters,
     * using 20, 50, 10 and 5 as the count arguments. The retweeter step costs one extra request
     * per tweet, and any request that throws aborts the whole feed.
     */
    public void getInteractions(OnReadyListener<ArrayList<DataListItem>> readyListener) {
        new Task<ArrayList<DataListItem>>(readyListener) {
            @Override
            public ArrayList<DataListItem> onWork() throws TwitException {
                ArrayList<DataListItem> items = new ArrayList<>();

                TwitUserList usersList = apiWrapper.getFollowers(accountUserId, null, null);
                // A null followers page skips the followers block rather than adding an empty one.
                ArrayList<TwitUser> followers = usersList != null ? usersList.items : null;
                if (followers != null) {
                    DatabaseHelper.putUsers(accountUserId, followers);
                    items.add(new DataListItem.InteractionFollowers(followers));
                }

                ArrayList<TwitStatus> tweets = apiWrapper.getMentions(0, 0, 20);
                if (tweets != null) {
                    DatabaseHelper.putTweets(accountUserId, tweets);
                    for (TwitStatus tweet : tweets) {
                        items.add(new DataListItem.Tweet(tweet));
                    }
                }

                tweets = apiWrapper.getUserTimeline(accountUserId, null, 0, 0, 50);
                if (tweets != null) {
                    ListIterator<TwitStatus> iterator = tweets.listIterator();
                    while (iterator.hasNext()) {
                        // Own tweets with favorite_count 0 are dropped, so only starred tweets
                        // become items.
                        if (iterator.next().favorite_count == 0)
                            iterator.remove();
                    }
                    DatabaseHelper.putTweets(accountUserId, tweets);
                    for (TwitStatus tweet : tweets) {
                        items.add(new DataListItem.InteractionStarredTweet(tweet));
                    }
                }

                tweets = apiWrapper.getRetweetsOfMe(0, 0, 10);
                if (tweets != null) {
                    DatabaseHelper.putTweets(accountUserId, tweets);
                    for (TwitStatus tweet : tweets) {
                        ArrayList<TwitStatus> retweets = apiWrapper.getRetweets(tweet.id, 5);
                        // Tweets for which no retweets come back are left out of the feed
                        // entirely.
                        if (retweets != null && retweets.size() > 0) {
                            ArrayList<TwitUser> users = new ArrayList<>(retweets.size());
                            for (TwitStatus retweet : retweets)
                                users.add(retweet.user);
                            items.add(new DataListItem.InteractionRetweetedTweet(tweet, users));
                        }
                    }
                }

                // Sorted newest first by reversing an ascending comparator. The followers block
                // gets Long.MAX_VALUE so it always leads, while any other item type gets 0 and
                // sinks to the end; Collections.sort is stable, so equal times keep insertion
                // order.
                Collections.sort(items, Collections.reverseOrder(new Comparator<DataListItem>() {
                    @Override
                    public int compare(DataListItem l, DataListItem r) {
                        return Helper.compareLong(getCreatedAt(l), getCreatedAt(r));
                    }

                    private long getCreatedAt(DataListItem item) {
                        if (item instanceof DataListItem.InteractionFollowers)
                            return Long.MAX_VALUE;
                        if (item instanceof DataListItem.Tweet)
                            return ((DataListItem.Tweet) item).tweet.created_at;
                        if (item instanceof DataListItem.InteractionStarredTweet)
                            return ((DataListItem.InteractionStarredTweet) item).tweet.created_at;
                        if (item instanceof DataListItem.InteractionRetweetedTweet)
                            return ((DataListItem.InteractionRetweetedTweet) item).tweet.created_at;
                        return 0;
                    }
                }));

                return items;
            }
        }.execute();
    }

    /**
     * Loads one page of the account's friends per call, using the cursor kept in stats; a
     * next_cursor of "0" marks the last page and clears canLoadMore, and a null response leaves
     * stats unchanged.
     */
    public void updateFriendsStats(final FriendsStats stats, OnReadyListener<Void> readyListener) {
        new Task<Void>(readyListener) {
            @Override
            public Void onWork() throws TwitException {
                CursorList<TwitUser> users =
                        apiWrapper.getFriends(accountUserId, null, stats.nextCursor);
                if (users != null) {
                    stats.nextCursor = users.next_cursor;
                    stats.canLoadMore = !"0".equals(users.next_cursor);
                    stats.appendNewUsers(users.items);
                    DatabaseHelper.putUsers(accountUserId, users.items);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Pages backward through the home timeline: the bound passed is one below the oldest tweet
     * seen, e.g. oldest 1000 requests up to 999 so that tweet is not repeated, and 0 when nothing
     * is loaded yet. The last tweet of each page becomes the new oldest, and a null or empty page
     * clears canLoadMore.
     */
    public void updateTimelineStats(final TimelineStats stats, OnReadyListener<Void> readyListener) {
        new Task<Void>(readyListener) {
            @Override
            public Void onWork() throws TwitException {
                ArrayList<TwitStatus> tweets =
                        apiWrapper.getHomeTimeline(0, stats.oldestTweetId > 0 ? stats.oldestTweetId - 1 : 0, AppPreferences.getCountToLoad());
                stats.canLoadMore = tweets != null && tweets.size() > 0;
                if (stats.canLoadMore) {
                    stats.oldestTweetId = tweets.get(tweets.size() - 1).id;
                    stats.appendNewTweets(tweets);
                    DatabaseHelper.putTweets(accountUserId, tweets);
                    // Mention entries whose user id is 0 are known only by screen name; they are
                    // looked up in one request and replaced with full users matched by lowercasing
                    // both sides, so "Bob" in a tweet matches the user "bob". This covers every
                    // unresolved mention in stats, not just those from this page.
                    ArrayList<String> screenNamesToGet = new ArrayList<>();
                    for (UserCount userCount : stats.mentions)
                        if (userCount.user.id == 0)
                            screenNamesToGet.add(userCount.user.screen_name);
                    if (screenNamesToGet.size() > 0) {
                        ArrayList<TwitUser> newUsers = apiWrapper.usersLookup(null, screenNamesToGet);
                        DatabaseHelper.putUsers(accountUserId, newUsers);
                        TreeMap<String, TwitUser> newUsersMap = new TreeMap<>();
                        for (TwitUser u : newUsers)
                            newUsersMap.put(u.screen_name.toLowerCase(), u);
                        for (UserCount userCount : stats.mentions) {
                            TwitUser newUser = newUsersMap.get(userCount.user.screen_name.toLowerCase());
                            if (newUser != null)
                                userCount.user = newUser;
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Tweets and favorites page independently with the same one-below-oldest rule; each part stops
     * making requests once its own flag turns false, so later calls may load only the other.
     */
    public void updateUserTweetsStats(final UserTweetsStats stats, OnReadyListener<Void> readyListener) {
        new Task<Void>(readyListener) {
            @Override
            public Void onWork() throws TwitException {
                // tweets
                if (stats.tweetsCanLoadMore) {
                    ArrayList<TwitStatus> tweets =
                            apiWrapper.getUserTimeline(stats.userId, null, 0, stats.oldestTweetId > 0 ? stats.oldestTweetId - 1 : 0, AppPreferences.getCountToLoad());
                    stats.tweetsCanLoadMore = tweets != null && tweets.size() > 0;
                    if (stats.tweetsCanLoadMore) {
                        stats.oldestTweetId = tweets.get(tweets.size() - 1).id;
                        stats.appendNewTweets(tweets);
                        DatabaseHelper.putTweets(accountUserId, tweets);

                        ArrayList<String> screenNamesToGet = new ArrayList<>();
                        // Same mention resolution as in updateTimelineStats, run after each tweets
                        // page.
                        for (UserCount userCount : stats.mentions)
                            if (userCount.user.id == 0)
                                screenNamesToGet.add(userCount.user.screen_name);
                        if (screenNamesToGet.size() > 0) {
                            ArrayList<TwitUser> newUsers = apiWrapper.usersLookup(null, screenNamesToGet);
                            DatabaseHelper.putUsers(accountUserId, newUsers);
                            TreeMap<String, TwitUser> newUsersMap = new TreeMap<>();
                            for (TwitUser u : newUsers)
                                newUsersMap.put(u.screen_name.toLowerCase(), u);
                            for (UserCount userCount : stats.mentions) {
                                TwitUser newUser = newUsersMap.get(userCount.user.screen_name.toLowerCase());
                                if (newUser != null)
                                    userCount.user = newUser;
                            }
                        }
                    }
                }
                // favorites
                if (stats.favoritesCanLoadMore) {
                    // Favorites get no mention resolution; each page is only appended to stats and
                    // stored.
                    ArrayList<TwitStatus> favorites =
                            apiWrapper.getFavorites(stats.userId, null, 0, stats.oldestFavoriteId > 0 ? stats.oldestFavoriteId - 1 : 0, AppPreferences.getCountToLoad());
                    stats.favoritesCanLoadMore = favorites != null && favorites.size() > 0;
                    if (stats.favoritesCanLoadMore) {
                        stats.oldestFavoriteId = favorites.get(favorites.size() - 1).id;
                        stats.appendNewFavorites(favorites);
                        DatabaseHelper.putTweets(accountUserId, favorites);
                    }
                }
                return null;
            }
        }.execute();
    }
}
