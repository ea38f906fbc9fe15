/*
 * Presents two ListsDataList instances as one sequence: the first is shown and paged until it
 * reports NO_DATA, after which the second's rows and status follow. Status, paging and data reads
 * pick the active list, while reload and listener registration go to both. The base constructor
 * receives no storage or session, and every override here works only through the two wrapped
 * lists.
 */
package com.handmark.tweetcaster.db;

import android.app.Activity;

import com.handmark.twitapi.TwitList;

import java.util.ArrayList;

public class MergedListsDataList extends ListsDataList {

    private final ListsDataList firstCursorDataList;

    private final ListsDataList secondCursorDataList;

    public MergedListsDataList(ListsDataList firstList, ListsDataList secondList) {
        super(0, -1, null, null, null);
        firstCursorDataList = firstList;
        secondCursorDataList = secondList;
    }

    /**
     * Reports the first list's status until it reaches NO_DATA, then the second's; for example,
     * first NO_DATA and second ERROR gives ERROR.
     */
    @Override
    public Status getStatus() {
        return firstCursorDataList.getStatus() != Status.NO_DATA ? firstCursorDataList.getStatus() : secondCursorDataList
                .getStatus();
    }

    @Override
    public void fireLoadNextData(Activity context, ListsDataListCallback callback) {
        if (firstCursorDataList.getStatus() != Status.NO_DATA){
            firstCursorDataList.fireLoadNextData(context, callback);
        }else {
            secondCursorDataList.fireLoadNextData(context, callback);
        }
    }

    /**
     * Both lists reload, so the callback may be called twice, once for each list.
     */
    @Override
    public void reload(Activity context, ListsDataListCallback callback) {
        firstCursorDataList.reload(context, callback);
        secondCursorDataList.reload(context, callback);
    }

    @Override
    public ArrayList<TwitList> getAllTwitLists() {
        ArrayList<TwitList> result = firstCursorDataList.getAllTwitLists();
        if (firstCursorDataList.getStatus() == Status.NO_DATA) {
            result.addAll(secondCursorDataList.getAllTwitLists());
        }
        return result;
    }

    @Override
    public ArrayList<ListData> fetchData() {
        ArrayList<ListData> result = new ArrayList<ListData>();
        result.addAll(firstCursorDataList.fetchData());
        if (firstCursorDataList.getStatus() == Status.NO_DATA) {
            result.addAll(secondCursorDataList.fetchData());
        }
        return result;
    }
    
    @Override
    public synchronized void addEventsListener(EventsListener l) {
        firstCursorDataList.addEventsListener(l);
        secondCursorDataList.addEventsListener(l);
    }

    @Override
    public synchronized void removeEventsListener(EventsListener l) {
        firstCursorDataList.removeEventsListener(l);
        secondCursorDataList.removeEventsListener(l);
    }
}
