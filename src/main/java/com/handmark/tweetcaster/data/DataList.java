/*
 * Base for paged lists: it holds the loaded items, a next-page status and change listeners, while
 * subclasses supply the loading. fireLoadNextData marks the list as loading and calls
 * onFireLoadNextData. The subclass then reports back through updateData, which appends items and
 * sets the new status, or through updateError, which records the failure. These two, along with
 * invalidate and delete, notify every listener. fetchData turns the contents into display rows,
 * ending with a loading or error marker when one applies.
 */
package com.handmark.tweetcaster.data;

import android.app.Activity;

import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataListActions;
import com.handmark.tweetcaster.db.TimelineType;
import com.handmark.twitapi.TwitException;

import java.util.ArrayList;

public abstract class DataList<T> implements DataListActions {

	public static final int STATUS_NO_NEXT_DATA = 0;
	public static final int STATUS_NEXT_DATA_AVAILABLE = 1;
	public static final int STATUS_NEXT_DATA_LOADING = 2;
	public static final int STATUS_NEXT_DATA_LOADING_ERROR = 3;

	public static abstract class EventsListener {
		public abstract void onChange();
	}

	private final ArrayList<EventsListener> listeners = new ArrayList<EventsListener>();
	private final ArrayList<T> data = new ArrayList<T>();
	/**
	 * Starts as available, so the first fireLoadNextData call triggers a load.
	 */
	private int status = STATUS_NEXT_DATA_AVAILABLE;

	protected Exception lastException;

	public final synchronized void addEventsListener(EventsListener l) {
		listeners.add(l);
	}

	public final synchronized void removeEventsListener(EventsListener l) {
		listeners.remove(l);
	}

	final synchronized void fireOnChange() {
		if (!listeners.isEmpty()) {
			// Listeners are copied first, so one that removes itself inside onChange doesn't
			// disturb the loop.
			EventsListener[] el = new EventsListener[listeners.size()];
			listeners.toArray(el);
			for (int i = 0; i < el.length; i++) {
				final EventsListener l = el[i];
				l.onChange();
			}
		}
	}

	public Exception getError() {
		return lastException;
	}

	protected abstract void onInvalidate();

	public void invalidate() {
		data.clear();
		// The subclass resets its own paging state after the items are cleared and before
		// listeners see the empty list.
		onInvalidate();
		status = STATUS_NEXT_DATA_AVAILABLE;
		fireOnChange();
	}

	public int size() {
		return data.size();
	}

	public final T get(int position) {
		// A position past the end gives null instead of throwing; a negative position still
		// throws.
		return (position >= data.size()) ? null : data.get(position);
	}

	public final ArrayList<T> getAll() {
		return new ArrayList<T>(data);
	}

	public void delete(int position) {
		data.remove(position);
		fireOnChange();
	}

	public int getNextDataStatus() {
		return status;
	}

	public void fireLoadNextData(Activity activity) {
		if (status == STATUS_NEXT_DATA_AVAILABLE
				|| status == STATUS_NEXT_DATA_LOADING_ERROR) {
			// Setting LOADING before the call makes repeated calls do nothing until updateData or
			// updateError changes the status; NO_NEXT_DATA blocks them as well.
			status = STATUS_NEXT_DATA_LOADING;

			onFireLoadNextData(activity);
		}
	}

	protected void updateData(ArrayList<T> data, int status) {
		this.data.addAll(data);
		this.status = status;
		this.lastException = null;
		fireOnChange();
	}

	protected void updateError(TwitException exception) {
		status = STATUS_NEXT_DATA_LOADING_ERROR;
		this.lastException = exception;
		fireOnChange();
	}

	protected abstract void onFireLoadNextData(Activity activity);
	
	public ArrayList<SuperData<T>> fetchData() {
		ArrayList<SuperData<T>> result = new ArrayList<SuperData<T>>();
		
		for (int i=0; i<data.size(); i++) {
			T t = data.get(i);
			SuperData<T> td = new SuperData<T>();
			td.dataList = this;
			td.data = t;
			td.type = ItemStatus.NORMAL;
			result.add(td);
		}
		
		// For example, three items with status AVAILABLE give four rows, the last being a LOADING
		// marker, while NO_NEXT_DATA gives the three items alone.
		if (status == STATUS_NEXT_DATA_AVAILABLE
					|| status == STATUS_NEXT_DATA_LOADING) {
			SuperData<T> td = new SuperData<T>();
			td.dataList = this;
			td.type = ItemStatus.LOADING;
			result.add(td);
		}
		
		if (status == STATUS_NEXT_DATA_LOADING_ERROR) {
			SuperData<T> td = new SuperData<T>();
			td.dataList = this;
			td.type = ItemStatus.ERROR;
			result.add(td);
		}
		
		return result;
	}

	@Override
	public void loadGap(long gap_id, Activity activity,
			BaseDataList.DataListCallback callback) {

	}

	@Override
	public void reload(Activity activity, BaseDataList.DataListCallback callback) {
		invalidate();
	}

	@Override
	public void refresh(Activity activity, BaseDataList.DataListCallback callback) {
	}

	@Override
	public void loadMore(Activity activity, BaseDataList.DataListCallback callback, boolean immediately) {
		fireLoadNextData(activity);
	}

	@Override
	public TimelineType getType() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int getLoadingCount() {
		return 0;
	}
	
}
