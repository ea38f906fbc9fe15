/*
 * Pages one user's Twitter lists from the session into ITweetStorage, and exposes the stored lists
 * with a trailing status row for display. listsType decides which of three session requests is
 * made and also keys the stored rows. reload clears storage and the cursor, then calls
 * fireLoadNextData. fireLoadNextData requests the page at next_cursor, and its async callback
 * stores the page, advances the cursor and sets status. Readers go through fetchData or
 * getAllTwitLists, which read storage by user_id, listsType and the current session user's id.
 * status keeps requests from overlapping, because only AVAILABLE or ERROR start a new one.
 */
package com.handmark.tweetcaster.db;

import android.app.Activity;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.data.SessionPrivate;
import com.handmark.twitapi.TwitList;

import java.util.ArrayList;

public class ListsDataList extends BaseDataList {
    /**
     * Each factory fixes the list type. userId keys storage and filters owned lists, and
     * screen_name is what the session requests are sent with.
     */
    public static class Factory {
        public static ListsDataList getUserLists(final long userId, String screen_name, final ITweetStorage dataHelper, final SessionPrivate session) {
            return new ListsDataList(MY_LISTS, userId, screen_name, dataHelper, session);
        }

        public static ListsDataList getUserListSubscriptions(final long userId, String screen_name, final ITweetStorage dataHelper, final SessionPrivate session) {
            return new ListsDataList(SUBSCRIPTIONS_LISTS, userId, screen_name, dataHelper, session);
        }

        public static ListsDataList getUserListMemberships(final long userId, String screen_name, final ITweetStorage dataHelper, final SessionPrivate session) {
            return new ListsDataList(MEMBERSHIPS_LISTS, userId, screen_name, dataHelper, session);
        }
    }

    /**
     * Type codes passed to storage as well as compared here, so changing a value changes which
     * stored rows are read and deleted.
     */
    private static final long SUBSCRIPTIONS_LISTS = 0;

    private static final long MY_LISTS = 1;

    private static final long MEMBERSHIPS_LISTS = 2;

    private final long listsType;

    private ITweetStorage dataHelper;

    private final long user_id;

    private final String screen_name;

    SessionPrivate session;

    public enum Status {
        NO_DATA, AVAILABLE, ERROR, LOADING
    }

    /**
     * "-1" asks for the first page; a returned cursor of "0" marks the last page.
     */
    private String next_cursor = "-1";

    /**
     * Starting as AVAILABLE lets the first fireLoadNextData call issue a request without a prior
     * reload.
     */
    private Status status = Status.AVAILABLE;


    protected ListsDataList(long listsType, long userId, String screen_name, ITweetStorage dataHelper,
            SessionPrivate session) {
        this.listsType = listsType;
        this.user_id = userId;
        this.screen_name = screen_name;
        this.dataHelper = dataHelper;
        this.session = session;
    }

    public interface ListsDataListCallback {
        void updateComplete();
    }

    /**
     * While a request is in flight nothing is cleared or restarted: the caller's callback is told
     * complete at once, and the pending request later reports through the callback it was started
     * with.
     */
    public void reload(Activity activity, final ListsDataListCallback callback) {
        if (status == Status.LOADING) {
            if (callback != null) callback.updateComplete();
            return;
        }
        // Stored rows are deleted and the cursor reset before fetching, so the first page does not
        // merge with stale entries.
        dataHelper.deleteLists(user_id, listsType);
        next_cursor = "-1";
        status = Status.AVAILABLE;
        fireLoadNextData(activity, callback);
        fireOnChange();
    }

    public void fireLoadNextData(final Activity activity, final ListsDataListCallback callback) {
        if (status == Status.AVAILABLE || status == Status.ERROR) {
            status = Status.LOADING;
            // Runs when the session request finishes; it is the only place status leaves LOADING.
            SessionBase.TwitSerivceCallbackResultData2<ArrayList<TwitList>, String> callback2 = new SessionBase.TwitSerivceCallbackResultData2<ArrayList<TwitList>, String>() {
                @Override
                public void ready(SessionBase.TwitSerivceResultData2<ArrayList<TwitList>, String> result) {
                    if (result.success) {
                        next_cursor = result.data2;
                        if (ListsDataList.this.listsType == MY_LISTS) {
                            // For owned lists, only lists whose owner id string equals user_id are
                            // kept; with user_id 42, a list owned by "42" stays and one owned by
                            // "7" is dropped.
                            result.data1 = extractMyLists(result.data1);
                        }

                        // Rows are also keyed by the signed-in user's id, the same key
                        // getAllTwitLists reads with.
                        dataHelper.createOrUpdateLists(result.data1, user_id, listsType,
                                Long.parseLong(session.user.id));
                        // A cursor of "0" sets NO_DATA, which blocks further loads; any other
                        // cursor returns to AVAILABLE so the next page can be requested.
                        status = "0".equals(next_cursor) ? Status.NO_DATA : Status.AVAILABLE;
                    } else {
                        // next_cursor is left unchanged on failure, so a later call retries the
                        // same page.
                        status = Status.ERROR;
                    }
                    fireOnChange();
                    if (callback != null) callback.updateComplete();
                }
            };

            if (listsType == MY_LISTS) {
                session.getUserLists(screen_name, next_cursor, activity, callback2);
            } else if (listsType == SUBSCRIPTIONS_LISTS) {
                session.getUserListSubscriptions(screen_name, next_cursor, activity, callback2);
            } else if (listsType == MEMBERSHIPS_LISTS) {
                session.getUserListMemberships(screen_name, next_cursor, activity, callback2);
            }

            // Notifies listeners of the LOADING state right away, so a loading footer can show
            // before the response arrives.
            fireOnChange();
        }
    }

    public Status getStatus() {
        return status;
    }

    public ArrayList<TwitList> getAllTwitLists() {
        return dataHelper.fetchListsList(user_id, listsType, Long.parseLong(session.user.id));
    }

    /**
     * Builds one NORMAL row per stored list, then at most one footer row: LOADING while loading or
     * while more pages remain, ERROR after a failure, and none at NO_DATA. For example, 3 stored
     * lists with status AVAILABLE give 4 rows.
     */
    public ArrayList<ListData> fetchData() {
        ArrayList<ListData> result = new ArrayList<ListData>();
        ArrayList<TwitList> lists = getAllTwitLists();

        for (TwitList list : lists) {
            ListData listData = new ListData();
            listData.dataType = ItemStatus.NORMAL;
            listData.list = list;
            listData.dataList = this;
            result.add(listData);
        }

        if (status == Status.LOADING || status == Status.AVAILABLE) {
            ListData listData = new ListData();
            listData.dataType = ItemStatus.LOADING;
            listData.list = null;
            listData.dataList = this;
            result.add(listData);

        } else if (status == Status.ERROR) {
            ListData listData = new ListData();
            listData.dataType = ItemStatus.ERROR;
            listData.list = null;
            listData.dataList = this;
            result.add(listData);
        }
        return result;
    }

    private ArrayList<TwitList> extractMyLists(ArrayList<TwitList> result) {
        // Order of the response is preserved; the capacity is the unfiltered size.
        ArrayList<TwitList> lists = new ArrayList<TwitList>(result.size());
        String user_id_str = Long.toString(user_id);
        for (TwitList list : result) {
            if (list.user.id.equals(user_id_str)) {
                lists.add(list);
            }
        }
        return lists;
    }

    /**
     * Row wrapper for adapters: list is null for footer rows, and dataList points back to the
     * owning list so a row can trigger loads on it.
     */
    public class ListData {
        public ListsDataList dataList;

        public ItemStatus dataType;

        public TwitList list;
    }
}
