/*
 * Base for paged data sources that track one state for refreshing and one for loading the next
 * page, and turn that state plus subclass data into rows through fetch. fetch puts a refresh
 * loading or error row first, then the rows from onFetchData, then a load-next row only if no
 * refresh is running or failed, and finally an Empty row if nothing was added and one was asked
 * for. reload, refresh and loadNext do nothing here; subclasses implement them and update the
 * state fields that fetch reads.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.tweetcaster.twitapi.TwitException;

import java.util.ArrayList;

public abstract class DataList extends DataListObserver {
    // Состояния процесса загрузки
    public static final int HAS_DATA_TO_LOADING = 10;
    public static final int LOADING_IN_PROGRESS = 20;
    public static final int ERROR_LOADING = 30;
    public static final int NO_DATA_TO_LOADING = 40;

    // Текущее состояние подгружения данных
    protected int loadNextState = HAS_DATA_TO_LOADING;
    protected TwitException loadNextError = null;

    // Текущее состояние обновления данных
    protected int refreshState = HAS_DATA_TO_LOADING;
    protected TwitException refreshError = null;

    /**
     * Starts at minus the current time, so until a refresh is recorded
     * getTimeIntervalFromLatestRefresh returns about twice the current epoch milliseconds, larger
     * than any real interval.
     */
    protected long latestRefreshTime = -System.currentTimeMillis();

    // Обновление данных
    public void reload() {
    }

    public void refresh() {
    }

    public void loadNext() {
    }

    // Собирает элементы списка для отображения
    public ArrayList<DataListItem> fetch() {
        return fetch(true);
    }

    public ArrayList<DataListItem> fetchWithoutEmptyItem() {
        return fetch(false);
    }

    protected ArrayList<DataListItem> fetch(boolean isAddEmptyItem) {
        ArrayList<DataListItem> result = new ArrayList<DataListItem>();

        // Read through the getter so subclasses that derive state, such as MergedDataList, are
        // honored.
        final int refreshState = getRefreshState();
        switch (refreshState) {
            case LOADING_IN_PROGRESS: {
                result.add(new DataListItem.RefreshLoading());
                break;
            }
            case ERROR_LOADING: {
                result.add(new DataListItem.RefreshError(this));
                break;
            }
        }

        onFetchData(result);

        // A refresh status row and a load-next row are never shown together.
        if (refreshState != LOADING_IN_PROGRESS && refreshState != ERROR_LOADING) {
            onFetchLoadNextItem(result);
        }

        // E.g. with no data and both states NO_DATA_TO_LOADING, fetch gives one Empty row while
        // fetchWithoutEmptyItem gives an empty list.
        if (isAddEmptyItem && result.size() == 0) {
            result.add(new DataListItem.Empty());
        }

        return result;
    }

    protected void onFetchData(ArrayList<DataListItem> data) {
    }

    protected void onFetchLoadNextItem(ArrayList<DataListItem> data) {
        // Both pending and running states show a loading row, which the adapter turns into a
        // loadNext call when drawn; NO_DATA_TO_LOADING adds nothing.
        switch (getLoadNextState()) {
            case HAS_DATA_TO_LOADING:
            case LOADING_IN_PROGRESS: {
                data.add(new DataListItem.LoadNextLoading(this));
                break;
            }
            case ERROR_LOADING: {
                data.add(new DataListItem.LoadNextError(this));
                break;
            }
        }
    }

    public int getLoadNextState() {
        return loadNextState;
    }

    public TwitException getLoadNextError() {
        return loadNextError;
    }

    public int getRefreshState() {
        return refreshState;
    }

    public TwitException getRefreshError() {
        return refreshError;
    }

    // Вернуть время в мс с последнего рефреша
    public long getTimeIntervalFromLatestRefresh() {
        return System.currentTimeMillis() - latestRefreshTime;
    }
}
