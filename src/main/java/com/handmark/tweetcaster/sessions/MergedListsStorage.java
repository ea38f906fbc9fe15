/*
 * Tracks which list timelines a session has merged into its timeline, and persists their ids as a
 * JSON array in app preferences under a per-user key. The constructor rebuilds one list-timeline
 * DataList per stored id. merge and unmerge add or drop an entry, save the id array, and update
 * the merge indicator or lists info on the calling activity. Listeners registered here are also
 * kept in their own list, so each list merged later gets them and each unmerged list loses them.
 * refresh, reload and fetchTweets fan out over all merged lists.
 */
package com.handmark.tweetcaster.sessions;

import android.app.Activity;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.tabletui.FirstActivity;
import com.handmark.utils.Helper;
import com.handmark.utils.ViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MergedListsStorage {
	private final Session session;

	/**
	 * Each entry's owner_id is what contains, unmerge and sync compare with list ids and what save
	 * writes, so it acts as the merged list's id here.
	 */
	private final ArrayList<DataList> dataLists = new ArrayList<DataList>();
	/**
	 * Remembered so that merge can attach every current listener to a list created later.
	 */
	private final ArrayList<BaseDataList.EventsListener> listeners = new ArrayList<BaseDataList.EventsListener>();

	public MergedListsStorage(Session session) {
		this.session = session;

		try {
			// A missing preference defaults to "[]", so a new user starts with no merged lists; a
			// parse error is reported and keeps whatever lists were added before it.
			final JSONArray arr = new JSONArray(AppPreferences.getString("merged_lists_" + this.session.getUserId(), "[]"));
			for (int i = 0; i < arr.length(); i++) {
				dataLists.add(DataList.Factory.getListTimeline(arr.getLong(i), DbTweetStorage.getInstance(), this.session));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Helper.reportError(e, null);
		}
	}

	private void save() {
		final JSONArray array = new JSONArray();
		for (DataList dataList : dataLists) {
			array.put(dataList.owner_id);
		}
		// The key must match the one the constructor reads, or merged lists are lost on the next
		// load.
		AppPreferences.putString("merged_lists_" + session.getUserId(), array.toString());
	}

	/**
	 * Get count of merged lists
	 */
	public int size() {
		return dataLists.size();
	}

	/**
	 * Refresh all merged lists without data cleanup
	 */
	public void refresh(Activity waitIndicator) {
		for (DataList list : dataLists) {
			list.refresh(waitIndicator, null);
		}
	}

	/**
	 * Load fresh data to all merged lists data items
	 */
	public void reload(Activity waitIndicator) {
		for (DataList list : dataLists) {
			list.reload(waitIndicator, null);
		}
	}

	/**
	 * Returns copy of all tweets in all merged lists
	 */
	public ArrayList<TweetData> fetchTweets() {
		ArrayList<TweetData> result = new ArrayList<TweetData>();

		for (DataList dataList : dataLists) {
				// Tweets are concatenated in list order; no sorting or duplicate removal happens
				// here.
				result.addAll(dataList.fetchTweets());
		}

		return result;
	}

	public void removeEventsListener(BaseDataList.EventsListener listener) {
		listeners.remove(listener);

		for (DataList dataList : dataLists) {
			dataList.removeEventsListener(listener);
		}
	}

	public void addEventsListener(BaseDataList.EventsListener listener) {
		listeners.add(listener);

		for (DataList dataList : dataLists) {
			dataList.addEventsListener(listener);
		}
	}

	/**
	 * Return true if list with specifics Id is merged or false otherwise
	 */
	public boolean contains(long listId) {
		for (DataList dataList : dataLists) {
			if (dataList.owner_id == listId) return true;
		}

		return false;
	}

	/**
	 * Get list of all merged lists ids
	 */
	public ArrayList<Long> getListsIds() {
		ArrayList<Long> result = new ArrayList<Long>();
		for (DataList dataList : dataLists) {
			result.add(dataList.owner_id);
		}
		return result;
	}

	/**
	 * Mark list as merged, if it not marked
	 */
	public void merge(long listId, Activity activity) {
		// An id that is already merged is ignored, so calling merge twice has no further effect.
		if (!contains(listId)) {
			final DataList dataList = DataList.Factory.getListTimeline(listId, DbTweetStorage.getInstance(), session);
			// Listeners are attached before the list is stored and refreshed, so they are in place
			// when its first load starts.
			for (BaseDataList.EventsListener l : listeners) {
				dataList.addEventsListener(l);
			}
			dataLists.add(dataList);
			save();

			if (activity != null && activity instanceof TimelineActivity) {
				// Visibility is computed from the current session's merged count after the add.
				ViewHelper.setVisibleOrGone(activity.findViewById(R.id.merge_indicator),
                        Sessions.hasCurrent() && Sessions.getCurrent().getMergedLists().size() > 0);
			}
			else if (activity != null && activity instanceof FirstActivity) {
				((FirstActivity) activity).updateListsInTimelineInfo();
			}

			if (activity != null) {
				// The toast is shown only when a caller passes an activity; sync passes null and
				// stays silent.
				Toast.makeText(activity.getApplicationContext(), R.string.now_available_in_your_timeline, Toast.LENGTH_SHORT).show();
			}

			// The list is refreshed only after it is saved and wired up, with the activity as wait
			// indicator.
			dataList.refresh(activity, null);
		}
	}

	/**
	 * Remove list from merged list
	 */
	public void unmerge(long listId, Activity activity) {
		if (contains(listId)) {
			DataList dataList = null;
			// merge never adds a duplicate id, so this search finds at most one match.
			for (DataList dl : dataLists) {
				if (dl.owner_id == listId) {
					dataList = dl;
				}
			}

			if (dataList != null) {
				// Listeners are detached first, so the removed list no longer reports to them.
				for (BaseDataList.EventsListener l : listeners) {
					dataList.removeEventsListener(l);
				}
				dataLists.remove(dataList);
				save();
				if (activity != null && activity instanceof TimelineActivity) {
					ViewHelper.setVisibleOrGone(activity.findViewById(R.id.merge_indicator),
                            Sessions.hasCurrent() && Sessions.getCurrent().getMergedLists().size() > 0);
				}
				else if (activity != null && activity instanceof FirstActivity) {
					((FirstActivity) activity).updateListsInTimelineInfo();
				}
			}
		}
	}

	/**
	 * Sync merged lists with lists are passed as parameter. Remove items from merged list
	 * is not exist in list that passing as parameter, and add items that exist in list that
	 * passing as parameter but not exist in merged list
	 */
	public void sync(ArrayList<Long> listsIds) {
		// Example: stored [1, 2] and a passed list of [2, 3] put 1 in the removals and strike 2
		// from the passed list, which leaves [3] to merge; the caller's list is modified in place.
		final ArrayList<Long> listsIdsForRemove = new ArrayList<Long>();
		for (DataList dataList : dataLists) {
			if (!listsIds.contains(dataList.owner_id)) {
				listsIdsForRemove.add(dataList.owner_id);
			} else {
				listsIds.remove(dataList.owner_id);
			}
		}

		// A null activity skips all indicator updates and toasts.
		for (long listId : listsIdsForRemove) {
			unmerge(listId, null);
		}

		for (long listId : listsIds) {
			merge(listId, null);
		}

		// merge and unmerge have already saved after each change; this final save also runs when
		// nothing changed.
		save();
	}
}
