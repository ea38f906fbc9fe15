/*
 * Holds statuses in memory in arrival order, with a parallel id set so each id is stored once; the
 * oldest id is the last element's, or 0 when empty.
 */
package com.handmark.tweetcaster.db;

import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;
import java.util.HashSet;

public class TwitStatusesStoreMemory {

	private final HashSet<Long> twitStatusesIds = new HashSet<Long>();

	private final ArrayList<TwitStatus> twitStatuses = new ArrayList<TwitStatus>();

	/**
	 * Returns the backing list itself, so callers see later additions.
	 */
	public ArrayList<TwitStatus> getTwitStatuses() {
		return twitStatuses;
	}

	/**
	 * A status whose id is already held is skipped, even if its content differs.
	 */
	public void putTwitStatuses(ArrayList<TwitStatus> twitStatuses) {
		for (TwitStatus twitStatus : twitStatuses) {
			if (!twitStatusesIds.contains(twitStatus.id)) {
				twitStatusesIds.add(twitStatus.id);
				this.twitStatuses.add(twitStatus);
			}
		}
	}
	public long getOldestTwitStatusId() {
		return twitStatuses.size() == 0 ? 0
				: twitStatuses.get(twitStatuses.size() - 1).id;
	}

}
