/*
 * Base class for cursor-paged user lists. onLoadData runs doApiRequest for the given cursor on a
 * background Task and hands the resulting CursorList page to the listener, and onFetchData turns
 * every loaded user into a user item. The nested subclasses differ only in which TwitService call
 * they make: suggested users for a slug, a list's subscribers or members, blocked users, and a
 * user's friends or followers.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.datalists.CursorDataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.CursorList;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;

abstract class UsersCursorDataList extends CursorDataList<TwitUser> {
    /**
     * Protected so each subclass can make its own service call in doApiRequest.
     */
    protected final TwitService apiWrapper;

    UsersCursorDataList(final TwitService apiWrapper) {
        this.apiWrapper = apiWrapper;
    }

    @Override
    public void onLoadData(final String cursor, final OnReadyListener<CursorList<TwitUser>> listener) {
        new Task<CursorList<TwitUser>>(listener) {
            @Override
            public CursorList<TwitUser> onWork() throws TwitException {
                // The cursor is forwarded unchanged, so the subclass decides only which endpoint
                // it pages through.
                return doApiRequest(cursor);
            }
        }.execute();
    }

    @Override
    public void onFetchData(final ArrayList<DataListItem> data) {
        // Every loaded user becomes one user row, in the order the base class keeps them.
        for (TwitUser user : getDataItems()) {
            data.add(new DataListItem.User(user));
        }
    }

    /**
     * Called from onWork inside the Task, so it runs wherever Task runs its work, and a
     * TwitException it throws leaves onWork.
     */
    abstract CursorList<TwitUser> doApiRequest(String cursor) throws TwitException;

    static class Suggested extends UsersCursorDataList {
        private final String slug;

        Suggested(TwitService apiWrapper, String slug) {
            super(apiWrapper);

            this.slug = slug;
        }

        @Override
        CursorList<TwitUser> doApiRequest(String cursor) throws TwitException {
            // Suggested users are requested by the slug given at construction.
            return apiWrapper.suggestedUsers(slug, cursor);
        }
    }

    static class ListSubscribers extends UsersCursorDataList {
        private final TwitList list;

        ListSubscribers(TwitService apiWrapper, TwitList list) {
            super(apiWrapper);

            this.list = list;
        }

        @Override
        CursorList<TwitUser> doApiRequest(String cursor) throws TwitException {
            // The list is addressed by its owner's screen name and slug rather than by id, so
            // list.user must be set.
            return apiWrapper.getListSubscribers(list.user.screen_name, list.slug, cursor);
        }
    }

    static class ListMembers extends UsersCursorDataList {
        private final TwitList list;

        ListMembers(TwitService apiWrapper, TwitList list) {
            super(apiWrapper);

            this.list = list;
        }

        @Override
        CursorList<TwitUser> doApiRequest(String cursor) throws TwitException {
            // As with subscribers, this needs list.user and list.slug to be filled in.
            return apiWrapper.getListMembers(list.user.screen_name, list.slug, cursor);
        }
    }

    static class Blocked extends UsersCursorDataList {
        Blocked(TwitService apiWrapper) {
            super(apiWrapper);
        }

        @Override
        CursorList<TwitUser> doApiRequest(String cursor) throws TwitException {
            // This call needs no id, so it pages through the blocked users of the service's own
            // account.
            return apiWrapper.blockedUsers(cursor);
        }
    }

    static class UserFriends extends UsersCursorDataList {
        private final long userId;

        UserFriends(TwitService apiWrapper, long userId) {
            super(apiWrapper);

            this.userId = userId;
        }

        @Override
        CursorList<TwitUser> doApiRequest(String cursor) throws TwitException {
            // Passes null as the second argument, so the lookup goes by userId alone.
            return apiWrapper.getFriends(userId, null, cursor);
        }
    }

    static class UserFollowers extends UsersCursorDataList {
        private final long userId;

        UserFollowers(TwitService apiWrapper, long userId) {
            super(apiWrapper);

            this.userId = userId;
        }

        @Override
        CursorList<TwitUser> doApiRequest(String cursor) throws TwitException {
            // Passes null as the second argument, so the lookup goes by userId alone.
            return apiWrapper.getFollowers(userId, null, cursor);
        }
    }
}
