/*
 * Keeps the set of Twitter lists whose tweets are merged into the timeline of the session's user,
 * with one list-timeline DataList per list id. The ids are saved as a JSON array in preferences
 * under "merged_lists_" plus the user id. They are read back on construction and written after
 * each merge or unmerge. Events listeners registered here are attached to every current list and
 * to lists merged later, and are detached on unmerge. refresh, reload and fetchTweets pass the
 * call to each list; fetchTweets joins the tweets in list order.
 */
package com.handmark.tweetcaster.datalists;

import android.app.Activity;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.tabletui.FirstActivity;
import com.handmark.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MergedListsStorage {
	private final Session session;
	private final ArrayList<com.handmark.tweetcaster.db.DataList> dataLists = new ArrayList<>();
	/**
	 * Kept so that lists merged after a listener registers get the same listeners.
	 */
	private final ArrayList<BaseDataList.EventsListener> listeners = new ArrayList<>();

	public MergedListsStorage(Session session) {
		this.session = session;
		restore();
	}
	
	public void save(){
		JSONArray array = new JSONArray();
		
		for(com.handmark.tweetcaster.db.DataList dataList : dataLists){
			array.put(dataList.list_id);
		}
		
		AppPreferences.putString("merged_lists_"+session.getUser().id, array.toString());
	}
	
	private void restore(){
		try {
			// The "[]" default gives an empty set on first use. On bad JSON the error is reported,
			// and any lists added before the failure stay.
			JSONArray arr = new JSONArray(AppPreferences.getString("merged_lists_"+session.getUser().id, "[]"));
			
			dataLists.clear();
			for(int i=0 ; i<arr.length() ; i++){
				dataLists.add(com.handmark.tweetcaster.db.DataList.Factory.getListTimeline(session.getUser().id, arr.getLong(i), DbTweetStorage.getInstance(), session));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Helper.reportError(e1, null);
		}
	}
	
	public int size(){
		return dataLists.size();
	}
	
	public void refresh(Activity activity){
		for(com.handmark.tweetcaster.db.DataList dataList : dataLists){
			dataList.refresh(activity, null);
		}
	}
	
	public void reload(Activity activity){
		for(com.handmark.tweetcaster.db.DataList dataList : dataLists){
			dataList.reload(activity, null);
		}
	}
	
	public ArrayList<TweetData> fetchTweets(){
		ArrayList<TweetData> result = new ArrayList<>();
		
		for(com.handmark.tweetcaster.db.DataList dataList : dataLists){
			result.addAll(dataList.fetchTweets());
		}
		return result;
	}

	public void removeEventsListener(BaseDataList.EventsListener listener) {
		listeners.remove(listener);
		for(com.handmark.tweetcaster.db.DataList dataList : dataLists){
			dataList.removeEventsListener(listener);
		}
	}

	public void addEventsListener(BaseDataList.EventsListener listener) {
		listeners.add(listener);
		for(com.handmark.tweetcaster.db.DataList dataList : dataLists){
			dataList.addEventsListener(listener);
		}
	}

	/**
	 * Linear search by list id; merge relies on it to avoid adding the same list twice.
	 */
	public boolean contains(long listId) {
		for(com.handmark.tweetcaster.db.DataList dataList : dataLists){
			if(dataList.list_id == listId){
				return true;
			}
		}
		return false;
	}

	public ArrayList<Long> getListsIds() {
		ArrayList<Long> result = new ArrayList<>();
		
		for(com.handmark.tweetcaster.db.DataList dataList : dataLists){
			result.add(dataList.list_id);
		}
		
		return result;
	}

	public void merge(long listId, Activity activity) {
		merge(listId, activity, true);
	}
	
	/**
	 * Does nothing if the id is already merged. Otherwise it builds the list timeline, attaches
	 * the stored listeners and saves the ids. It then updates the indicator of a TimelineActivity
	 * or FirstActivity and shows a toast when asked to and an activity is given. Last, it
	 * refreshes the new list. A null activity skips the indicator update and the toast.
	 */
	private void merge(long listId, Activity activity, boolean showToast) {
		if(!contains(listId)){
			com.handmark.tweetcaster.db.DataList dataList = com.handmark.tweetcaster.db.DataList.Factory.getListTimeline(session.getUser().id, listId, DbTweetStorage.getInstance(), session);
			for(BaseDataList.EventsListener listener : listeners){
				dataList.addEventsListener(listener);
			}
			
			dataLists.add(dataList);
			save();
			
			if (activity != null && activity instanceof TimelineActivity) {
				((TimelineActivity)activity).displayMergedListsIndicator();
			}else if (activity != null && activity instanceof FirstActivity) {
				((FirstActivity)activity).updateListsInTImelineInfo();
			}
			
			if (activity != null && showToast) {
				Toast.makeText(activity.getApplicationContext(), R.string.now_available_in_your_timeline, Toast.LENGTH_SHORT).show();
			}
			
			dataList.refresh(activity, null);
		}
	}
	
	public void unmerge(long listId, Activity activity) {
		if(contains(listId)){
			com.handmark.tweetcaster.db.DataList dataList = null;
			// Keeps the last match; the contains check above ensures there is at least one.
			for(com.handmark.tweetcaster.db.DataList dl : dataLists){
				if(dl.list_id == listId){
					dataList = dl;
				}
			}
			
			if(dataList != null){
				// Listeners are detached before the list is dropped, so it stops reporting to
				// them.
				for(BaseDataList.EventsListener listener : listeners){
					dataList.removeEventsListener(listener);
				}
				
				dataLists.remove(dataList);
				save();
				
				if (activity != null && activity instanceof TimelineActivity) {
					((TimelineActivity)activity).displayMergedListsIndicator();
				}else if (activity != null && activity instanceof FirstActivity) {
					((FirstActivity)activity).updateListsInTImelineInfo();
				}
			}
		}
	}
	
	/**
	 * Makes the merged set equal to listsIds. For example, with {1,2} merged and listsIds [2,3],
	 * it unmerges 1 and merges 3. The argument is changed in place: ids already merged are removed
	 * from it, leaving only the new ones.
	 */
	public void sync(ArrayList<Long> listsIds) {
		ArrayList<Long> listsIdsForRemove = new ArrayList<>();

		for(com.handmark.tweetcaster.db.DataList dataList : dataLists){
			if(!listsIds.contains(dataList.list_id)){
				listsIdsForRemove.add(dataList.list_id);
			}else{
				// Long.valueOf selects remove(Object); remove(int) would treat the id as an index.
				listsIds.remove(Long.valueOf(dataList.list_id));
			}
		}
		
		for(long listId : listsIdsForRemove){
			unmerge(listId, null);
		}
		
		for(long listId : listsIds){
			// With a null activity, no toast is shown and no activity is updated.
			merge(listId, null);
		}
		
		save();
	}
}
