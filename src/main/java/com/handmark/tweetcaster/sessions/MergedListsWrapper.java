/*
 * Keeps a set of list ids whose tweet timelines are combined into one stream, each backed by the
 * session's TweetsDataList for that list. The ids are saved as a JSON array in preferences under
 * "merged_lists_" plus the account user id. The constructor restores them, and each change writes
 * them back. Listeners added here are attached to every merged timeline, including timelines
 * merged later, and are detached on unmerge.
 */
package com.handmark.tweetcaster.sessions;

import android.support.v4.util.LongSparseArray;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.preference.AppPreferences;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class MergedListsWrapper {

	private final Session session;

	/**
	 * Keyed by list id; LongSparseArray keeps its keys in ascending order, so iteration and fetch
	 * follow list id order.
	 */
	private final LongSparseArray<TweetsDataList> mergedToTimeline = new LongSparseArray<TweetsDataList>();

	/**
	 * Kept so that timelines merged later get the same listeners.
	 */
	private final ArrayList<OnChangeListener> mergedToTimelineListeners = new ArrayList<OnChangeListener>();

	MergedListsWrapper(final Session session) {
		this.session = session;
		try {
			final JSONArray array = new JSONArray(AppPreferences.getString("merged_lists_" + session.accountUserId, "[]"));
			for (int i = 0; i < array.length(); ++i) {
				final long listId = array.getLong(i);
				mergedToTimeline.put(listId, session.getListTimelineDataList(listId));
			}
		} catch (final JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	public int getCount() {
		return mergedToTimeline.size();
	}

	public void refresh() {
		for (int i = 0; i < mergedToTimeline.size(); ++i) {
			mergedToTimeline.valueAt(i).refresh();
		}
	}

	public ArrayList<DataListItem> fetch() {
		final ArrayList<DataListItem> result = new ArrayList<DataListItem>();
		// Items are concatenated list by list in id order, with no sorting across lists; non-tweet
		// items are removed and each tweet is tagged with the id of the list it came from.
		for (int i = 0; i < mergedToTimeline.size(); ++i) {
			final long fromListId = mergedToTimeline.keyAt(i);
			final ArrayList<DataListItem> data = mergedToTimeline.valueAt(i).fetch();
			final ListIterator<DataListItem> it = data.listIterator();
			while (it.hasNext()) {
				final DataListItem item = it.next();
				if (item instanceof DataListItem.Tweet) {
					((DataListItem.Tweet) item).fromMergedListId = fromListId;
				} else {
					it.remove();
				}
			}
			result.addAll(data);
		}
		return result;
	}

	public void removeOnChangeListener(final OnChangeListener listener) {
		mergedToTimelineListeners.remove(listener);
		for (int i = 0; i < mergedToTimeline.size(); ++i) {
			mergedToTimeline.valueAt(i).removeOnChangeListener(listener);
		}
	}

	public void addOnChangeListener(final OnChangeListener listener) {
		mergedToTimelineListeners.add(listener);
		for (int i = 0; i < mergedToTimeline.size(); ++i) {
			mergedToTimeline.valueAt(i).addOnChangeListener(listener);
		}
	}

	public boolean contains(final long listId) {
		return mergedToTimeline.indexOfKey(listId) >= 0;
	}

	public ArrayList<Long> getListsIds() {
		final ArrayList<Long> result = new ArrayList<Long>();
		for (int i = 0; i < mergedToTimeline.size(); ++i) {
			result.add(mergedToTimeline.keyAt(i));
		}
		return result;
	}

	public void merge(final long listId) {
		if (!contains(listId)) {
			final TweetsDataList dataList = session.getListTimelineDataList(listId);
			// Listeners are attached before the refresh so they see its state changes; the set is
			// saved before the request starts.
			for (final OnChangeListener listener : mergedToTimelineListeners) {
				dataList.addOnChangeListener(listener);
			}
			mergedToTimeline.put(listId, dataList);
			saveMergedToTimeline();
			dataList.refresh();
		}
	}

	public void unmerge(final long listId) {
		if (contains(listId)) {
			final TweetsDataList dataList = mergedToTimeline.get(listId);
			if (dataList != null) {
				for (final OnChangeListener listener : mergedToTimelineListeners) {
					dataList.removeOnChangeListener(listener);
				}
				mergedToTimeline.remove(listId);
				saveMergedToTimeline();
			}
		}
	}

	/**
	 * Leaves exactly the given ids merged: merged ids not given are unmerged and the others are
	 * merged. For example, with {5} merged, sync([5, 7]) leaves {5, 7}.
	 */
	public void sync(final ArrayList<Long> listsIds) {
		// getListsIds returns a new list, so unmerge can remove entries from the array during this
		// loop.
		for (long listId : getListsIds()) {
			if (!listsIds.contains(listId)) {
				unmerge(listId);
			}
		}
		for (long listId : listsIds) {
			merge(listId);
		}
		// merge and unmerge save only when they change something; this call saves the current set
		// again in every case.
		saveMergedToTimeline();
	}

	private void saveMergedToTimeline() {
		final JSONArray array = new JSONArray();
		for (int i = 0; i < mergedToTimeline.size(); ++i) {
			array.put(mergedToTimeline.keyAt(i));
		}
		AppPreferences.putString("merged_lists_" + session.accountUserId, array.toString());
	}
}
