/*
 * Loads items in pages addressed by a string cursor from the server and keeps them in memory.
 * loadNext marks the list as loading and asks the subclass, through onLoadData, for the page at
 * the current cursor. The callback appends the items and moves to the returned cursor; a "0"
 * cursor ends paging and a null result sets the error state. Listeners are notified when loading
 * starts and again when it ends.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.twitapi.CursorList;

import java.util.ArrayList;

abstract class CursorDataList<T> extends DataList<T> {
	private String nextCursor = "-1";
	private final ArrayList<T> dataItems = new ArrayList<>();
	
	protected ArrayList<T> getDataItems() { return dataItems; }
	
	@Override
	public void loadNext() {
		// Skips the request while one is already pending, and after the last page has been seen.
		if (getState() != DataListState.LOADING_IN_PROGRESS && getState() != DataListState.NO_DATA_TO_LOADING) {
			updateState(DataListState.LOADING_IN_PROGRESS);
			
			final String loadedCursor = nextCursor;
			
			onLoadData(nextCursor, new OnReadyListener<CursorList<T>>() {
				@Override
				public void onReady(CursorList<T> result) {
					// This compares references, so the callback is applied only if nextCursor is
					// still the same String object that was requested. Reload and each completed
					// load replace that object, so a late answer to an older request is ignored.
					if(loadedCursor == nextCursor){
						afterLoadData(result);
					}
				}
			});
			
			notifyOnChangeListeners();
		}
	}
	
	private void afterLoadData(CursorList<T> result){
		if (result != null) {
			nextCursor = result.next_cursor;
			if ("0".equals(nextCursor)) {
				updateState(DataListState.NO_DATA_TO_LOADING);
			} else {
				updateState(DataListState.HAS_DATA_TO_LOADING);
			}
				
			dataItems.addAll(result.items);
		} else {
			updateState(DataListState.ERROR_LOADING);
		}
		notifyOnChangeListeners();
	}
	
	@Override
	public void reload() {
		dataItems.clear();
		// A new String object rather than the "-1" literal, so it differs by reference from the
		// earlier cursor and stale callbacks fail the check in loadNext.
		nextCursor = new String("-1");
		updateState(DataListState.HAS_DATA_TO_LOADING);
		loadNext();
	}
	
	@Override
	public void delete(T item) {
		dataItems.remove(item);
		notifyOnChangeListeners();
	}


	public abstract void onLoadData(String cursor, OnReadyListener<CursorList<T>> onReadyListener);
}
