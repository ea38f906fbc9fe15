/*
 * Loads items by page number, starting at page 1, and keeps them in memory. loadNext asks
 * onLoadData for nextPage. The callback advances the page and appends the items, then sets the
 * state, or sets the error state on a null result. Listeners are told when loading starts and when
 * it ends.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.tweetcaster.sessions.OnReadyListener;

import java.util.ArrayList;

abstract class PageDataList<T> extends DataList<T> {
	public static final int ITEMS_PER_PAGE = 20;
	
	private int nextPage = 1;
	private final ArrayList<T> dataItems = new ArrayList<>();
	/**
	 * When true, the list ends after the first successful page.
	 */
	private final boolean isLoadNextNotSupport;
	
	PageDataList(boolean isLoadNextNotSupport){
		this.isLoadNextNotSupport = isLoadNextNotSupport;
	}
	
	protected ArrayList<T> getDataItems() { return dataItems; }
	
	@Override
	public void loadNext() {
		if (getState() != DataListState.LOADING_IN_PROGRESS && getState() != DataListState.NO_DATA_TO_LOADING) {
			updateState(DataListState.LOADING_IN_PROGRESS);
			
			final int loadedPage = nextPage;
					
			onLoadData(nextPage, new OnReadyListener<ArrayList<T>>() {
				@Override
				public void onReady(ArrayList<T> result) {
					// The result is applied only if nextPage still equals the page that was
					// requested.
					if(loadedPage == nextPage){
						afterLoadData(result);
					}
				}
			});
			
			notifyOnChangeListeners();
		}
	}
	
	private void afterLoadData(ArrayList<T> itemsList){
		if (itemsList != null) {
			nextPage++;
			// A page with at most half of ITEMS_PER_PAGE items, so 10, counts as the last one.
			// With 15 items paging stays open; with 10 or fewer it closes.
			if(isLoadNextNotSupport || itemsList.size() <= ITEMS_PER_PAGE / 2){
				updateState(DataListState.NO_DATA_TO_LOADING);
			}else{
				updateState(DataListState.HAS_DATA_TO_LOADING);
			}
				
			dataItems.addAll(itemsList);
		} else {
			updateState(DataListState.ERROR_LOADING);
		}
		notifyOnChangeListeners();
	}
	
	@Override
	public void reload() {
		dataItems.clear();
		nextPage = 1;
		updateState(DataListState.HAS_DATA_TO_LOADING);
		loadNext();
	}
	
	@Override
	public void delete(T item) {
		dataItems.remove(item);
		notifyOnChangeListeners();
	}


	public abstract void onLoadData(Integer page, OnReadyListener<ArrayList<T>> onReadyListener);
}
