/*
 * Pages through a user's Twitter lists by cursor, as CursorDataList does, but writes results to a
 * ListsListsStorage rather than to memory, and fetch reads them back from there. Each load asks
 * onLoadData for the page at nextCursor. The callback stores the items and sets the state: "0"
 * means no more pages and null means error. fetch turns the stored lists into rows and appends a
 * loading or error row to match the state.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.twitapi.CursorList;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitLists;

import java.util.ArrayList;

public abstract class ListsDataList extends DataList<TwitList> {
	private final ListsListsStorage storage;
	
	private String nextCursor = "-1";
	
	public ListsDataList(ListsListsStorage storage){
		this.storage = storage;
	}
	
	@Override
	public void loadNext() {
		if (getState() != DataListState.LOADING_IN_PROGRESS
				&& getState() != DataListState.NO_DATA_TO_LOADING) {
			updateState(DataListState.LOADING_IN_PROGRESS);
			
			final String loadedCursor = nextCursor;
			
			onLoadData(nextCursor, new OnReadyListener<TwitLists>() {
				@Override
				public void onReady(TwitLists result) {
					// Reference check, so a callback from before reload, or for a cursor already
					// handled, is dropped; reload assigns a fresh String for this reason.
					if(loadedCursor == nextCursor){
						afterLoadData(result);
					}
				}
			});
			
			notifyOnChangeListeners();
		}
	}
	
	private void afterLoadData(CursorList<TwitList> twitListsCursorList){
		if (twitListsCursorList != null) {
			nextCursor = twitListsCursorList.next_cursor;
			if ("0".equals(nextCursor)) {
				updateState(DataListState.NO_DATA_TO_LOADING);
			} else {
				updateState(DataListState.HAS_DATA_TO_LOADING);
			}
			
			storage.add(twitListsCursorList.items);
		} else {
			updateState(DataListState.ERROR_LOADING);
		}
		
		notifyOnChangeListeners();
	}
	
	@Override
	public void reload() {
		// Stored lists are cleared first, so fetch shows only the loading row until the first page
		// arrives.
		storage.clean();
		
		nextCursor = new String("-1");
		updateState(DataListState.HAS_DATA_TO_LOADING);
		loadNext();
	}
	
	@Override
	public void delete(TwitList item) {
		//not supported
	}
	
	@Override
	public ArrayList<DataListItem> fetch() {
		ArrayList<DataListItem> result = new ArrayList<>();
		
		ArrayList<TwitList> items = storage.get();
		for(TwitList item : items){
			result.add(new DataListItem.List(item));
		}
		
		// NO_DATA_TO_LOADING adds no trailing row.
		switch (getState()) {
			case HAS_DATA_TO_LOADING:
			case LOADING_IN_PROGRESS:
				result.add(new DataListItem.Loading(this));
				break;
				
			case ERROR_LOADING:
				result.add(new DataListItem.Error(this));
				break;
				
			default:
				break;
		}
		
		return result;
	}
	
	public abstract void onLoadData(String cursor, OnReadyListener<TwitLists> onReadyListener);
}
