/*
 * Loads users in two steps. onGetUsersIds fetches a page of user ids into a buffer, then
 * onLookupUsers resolves them at most 100 at a time. The cursor given by CursorDataList is not
 * used; the id cursor is kept here instead. A new page of ids is requested only when the buffer is
 * empty.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.twitapi.CursorList;
import com.handmark.twitapi.TwitObjectList;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public abstract class UsersByIdsDataList extends UsersCursorDataList {
	private final ArrayList<Long> usersIdsForLoad = new ArrayList<Long>();
	private String nextIdsCursor = null;
	
	@Override
	public void onLoadData(String cursor, final OnReadyListener<CursorList<TwitUser>> listener) {
		
		if(usersIdsForLoad.size() == 0){
			onGetUsersIds(nextIdsCursor, new OnReadyListener<TwitObjectList>() {
				@Override
				public void onReady(TwitObjectList result) {
					if(result != null){
						usersIdsForLoad.addAll(result.ids);
						nextIdsCursor = result.next_cursor;
						
						getNextUsers(listener);
					}else{
						// On failure the lookup listener is never called, so the error state is
						// set here directly.
						updateState(DataListState.ERROR_LOADING);
						notifyOnChangeListeners();
					}
				}
			});
		}else{
			getNextUsers(listener);
		}
	}
	
	private void getNextUsers(OnReadyListener<CursorList<TwitUser>> listener) {
		ArrayList<Long> next100Ids = new ArrayList<>();
		String next_cursor;
		
		// With 250 buffered ids, the calls take 100, then 100, then 50. Only the last call passes
		// the id cursor; the others pass "1". Exactly 100 ids go out in a single call.
		if(usersIdsForLoad.size() > 100){
			for(int i=0 ; i<100 ; i++){
				next100Ids.add(usersIdsForLoad.get(i));
			}
			
			// Removes indexes 99 down to 0, working from the end so the earlier indexes stay
			// valid.
			for(int i=next100Ids.size()-1 ; i>=0 ; i--){
				usersIdsForLoad.remove(i);
			}
			
			next_cursor = "1";
		}else{
			next100Ids.addAll(usersIdsForLoad);
			usersIdsForLoad.clear();
			next_cursor = nextIdsCursor;
		}
		
		onLookupUsers(next100Ids, next_cursor, listener);
	}
	
	@Override
	public void reload(){
		// Drops buffered ids and restarts the id cursor before the base reload starts a new load.
		usersIdsForLoad.clear();
		nextIdsCursor = null;
		
		super.reload();
	}

	public abstract void onGetUsersIds(String cursor, OnReadyListener<TwitObjectList> listener);
	public abstract void onLookupUsers(ArrayList<Long> next100Ids, String next_cursor, OnReadyListener<CursorList<TwitUser>> listener);

}
