/*
 * Presents two data lists as one, with all of the first list's rows before any of the second's.
 * Load-next calls and load-next state follow the first list until it reports NO_DATA_TO_LOADING,
 * then switch to the second. Refresh and reload go to both, and listeners are registered on both.
 * The merged list's own state fields are unused, since the getters are overridden.
 */
package com.handmark.tweetcaster.datalists;

import java.util.ArrayList;

public class MergedDataList extends DataList {
    private final DataList firstDataList;
    private final DataList secondDataList;

    public MergedDataList(DataList firstList, DataList secondList) {
        this.firstDataList = firstList;
        this.secondDataList = secondList;

        refreshState = loadNextState = NO_DATA_TO_LOADING;
    }

    @Override
    public int getLoadNextState() {
        return firstDataList.getLoadNextState() != NO_DATA_TO_LOADING ?
                firstDataList.getLoadNextState() : secondDataList.getLoadNextState();
    }

    @Override
    public int getRefreshState() {
        // Shows the first list's refresh state unless it is idle at HAS_DATA_TO_LOADING, in which
        // case the second list's state is shown.
        return firstDataList.getRefreshState() != HAS_DATA_TO_LOADING ?
                firstDataList.getRefreshState() : secondDataList.getRefreshState();
    }

    @Override
    public void reload() {
        firstDataList.reload();
        secondDataList.reload();
    }

    @Override
    public void refresh() {
        firstDataList.refresh();
        secondDataList.refresh();
    }

    @Override
    public void loadNext() {
        // Пока первый список не догружен до конца, догружается он
        final DataList dataList = firstDataList.getLoadNextState() == NO_DATA_TO_LOADING ?
                secondDataList : firstDataList;
        dataList.loadNext();
    }

    @Override
    public void onFetchData(ArrayList<DataListItem> data) {
        firstDataList.onFetchData(data);
        // The second list's rows are appended only once the first is fully loaded, so they always
        // follow the first list's last page.
        if (firstDataList.getLoadNextState() == NO_DATA_TO_LOADING) {
            secondDataList.onFetchData(data);
        }
    }

    @Override
    public synchronized void addOnChangeListener(OnChangeListener listener) {
        firstDataList.addOnChangeListener(listener);
        secondDataList.addOnChangeListener(listener);
    }

    @Override
    public synchronized void removeOnChangeListener(OnChangeListener listener) {
        firstDataList.removeOnChangeListener(listener);
        secondDataList.removeOnChangeListener(listener);
    }
}
