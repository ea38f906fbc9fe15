/*
 * Saves and restores a ListView's scroll position as the adapter ids of the first and last visible
 * tweet rows plus their pixel offsets from the list top. Positions go to the database keyed by
 * account and identifier when the account id is positive and an identifier is set, otherwise to an
 * in-memory field, and restorePosition reads from the same place. Because restoring searches the
 * current adapter for the saved id, the position holds even after rows are inserted above it.
 */
package com.handmark.tweetcaster.utils;

import android.view.View;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;

public class SaveAndRestorePositionHelper {
	private final String identifier;
	private final long accountId;
	/**
	 * Starts with zero ids, so restoring from memory does nothing until a save has happened.
	 */
	private PositionsData memorySave = new PositionsData();
		
	public SaveAndRestorePositionHelper(long accountId, String identifier){
		this.identifier = identifier;
		this.accountId = accountId; 
	}
	
	public SaveAndRestorePositionHelper(long accountId) {
		this(accountId, null);
	}
	
	public long getAccountId() {
		return this.accountId;
	}
	
	/**
	 * Non-tweet rows have no useful id, so a neighbour is used: with 10 items, a non-tweet at 0
	 * becomes 1, at 9 becomes 8 (since 10 < 9 fails), and in a one-item list it stays 0.
	 */
	private int getCorrectPosition(ListView v, int pos) {
		final int cur;
		if (!(v.getAdapter().getItem(pos) instanceof DataListItem.Tweet)) {
			cur = pos + ((pos + 1 < v.getAdapter().getCount() - 1) ? 1 : (pos > 0) ? -1 : 0);
		} else {
			cur = pos;
		}
		return cur;
	}

	/**
	 * getChildAt indexes only the visible children, so the adapter position is shifted by the
	 * first visible position; a row outside the visible range gives null and an offset of 0.
	 */
	private int getChildOffset(ListView v, int position) {
		int posTop = v.getFirstVisiblePosition();
		int resultOffset = 0;
		View tweetView = v.getChildAt(position - posTop);
		if (tweetView != null) {
			resultOffset = tweetView.getTop();
		}
		
		return resultOffset;
	}

	private void savePositions(PositionsData data) {
		if (accountId > 0 && identifier != null) {
			DatabaseHelper.savePositions(accountId, identifier, data);
		} else {
			memorySave = data;
		}
	}
	
	public void savePosition(ListView v) {
		if (v != null && v.getAdapter() != null && v.getAdapter().getCount() > 0 ) {
			int posTop = v.getFirstVisiblePosition(); 
			int posDown = v.getLastVisiblePosition();
			int curCount = v.getAdapter().getCount();
			// Needs at least two items and both visible positions inside the adapter; otherwise
			// the previous save is kept.
			if (curCount > 1 && posTop >= 0 && posDown >= 0 && posTop < curCount && posDown < curCount) {
				PositionsData data = new PositionsData();
				int topCorrectPosition = getCorrectPosition(v, posTop);
				int bottomCorrectPosition = getCorrectPosition(v, posDown);
				data.topTweetId = v.getAdapter().getItemId(topCorrectPosition);
				data.bottomTweetId = v.getAdapter().getItemId(bottomCorrectPosition);
				data.topTweetOffset = getChildOffset(v, topCorrectPosition);
				data.bottomTweetOffset = getChildOffset(v, bottomCorrectPosition);
				savePositions(data);
			}
		}		
	}
	
	/**
	 * The forced tweet is saved before restoring, so later restores also return to it; its zero
	 * bottom id makes any fromBottom restore fall back to the top.
	 */
	public void forceToTweet(ListView v, long tweetId) {
		PositionsData data = new PositionsData();
		data.topTweetId = tweetId;
		data.topTweetOffset = 0;
		data.bottomTweetId = 0;
		data.bottomTweetOffset = 0;
		savePositions(data);
		restorePosition(v, false);
	}
	
	public void restorePosition(ListView v, final boolean fromBottom) {
		if(v != null && v.getAdapter() != null) {
			PositionsData data;
			if (accountId > 0 && identifier != null) {
				data = DatabaseHelper.getPositions(accountId, identifier); 
			} else {
				data = memorySave;
			}
			
			// Without a saved bottom id the top entry is used even when fromBottom is requested.
			boolean restoreBottom = fromBottom && data.bottomTweetId != 0;
			long tweetIdForRestore = restoreBottom ? data.bottomTweetId : data.topTweetId;
			int offsetForRestore = restoreBottom ? data.bottomTweetOffset : data.topTweetOffset; 
			if(tweetIdForRestore != 0) {
				// Linear scan over adapter ids; when the saved id is absent the list is left where
				// it is.
				for (int i = 0; i < v.getAdapter().getCount(); i++) {
					if (v.getAdapter().getItemId(i) == tweetIdForRestore) {
						v.setSelectionFromTop(i, offsetForRestore);
						// post runs the runnable later on the UI thread, re-applying the same
						// selection after pending layout.
						v.post(new RestorePositionRunnable(v, i, offsetForRestore));
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Applies the selection again once the list has been laid out.
	 */
	private static final class RestorePositionRunnable implements Runnable {
		private final ListView listView;
		private final int position;
		private final int offset;
		
		private RestorePositionRunnable(final ListView listView, final int position, final int offset) {
			this.listView = listView;
			this.position = position;
			this.offset = offset;
		}

		@Override
		public void run() {
			listView.setSelectionFromTop(position, offset);
		}
	}
}
