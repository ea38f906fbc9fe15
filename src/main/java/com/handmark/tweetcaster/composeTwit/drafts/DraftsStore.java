/*
 * Keeps an in-memory list of drafts that mirrors the database, newest first, and notifies
 * listeners when it changes. Each add or delete writes through DraftsDataHelper and then reloads
 * the whole list, so positions always follow fetchDrafts order. The database is opened in the
 * constructor, and close should be called when the store is no longer used.
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import android.content.Context;

import java.util.ArrayList;

public class DraftsStore {
	
	public interface OnEmptyListener {
		public void onEmpty();
	}
	
	public interface OnChangedListener {
		public void onChange();
	}
	
	private final DraftsDataHelper dataHelper;
	
	private final ArrayList<Draft> drafts;
	
	/**
	 * Both listeners start as no-op objects so they can be called without null checks.
	 */
	private OnEmptyListener emptyListener = new OnEmptyListener() {
		
		@Override
		public void onEmpty() {
		}
	};
	
	private OnChangedListener changedListener = new OnChangedListener() {
		
		@Override
		public void onChange() {
		}
	};
	
	public DraftsStore(Context context) {
		dataHelper = new DraftsDataHelper(context);
		dataHelper.open();
		drafts = dataHelper.fetchDrafts();
	}
	
	public void close() {
		dataHelper.close();
	}
	
	public int count() {
		return drafts.size();
	}
	
	public Draft get(int position) {
		return drafts.get(position);
	}
	
	public Draft add(Draft draft, Context context) {
		long id = dataHelper.createDraft(draft, context);
		drafts.clear();
		drafts.addAll(dataHelper.fetchDrafts());
		changedListener.onChange();
		// Returns a fresh copy read back by id, which carries the stored attachment uris; the
		// result is null if the insert failed.
		return dataHelper.fetchDraft(id);
	}
	
	public Draft replace(Draft newDraft, Draft oldDraft, Context context) {
		// The old row, its files and its schedule are removed before the new draft is inserted
		// with a new row id.
		delete(oldDraft, context);
		return add(newDraft, context);
	}
	
	public void delete(Draft draft, Context context) {
		dataHelper.deleteDraft(draft, context);
		drafts.clear();
		drafts.addAll(dataHelper.fetchDrafts());
		// The empty listener fires before the change listener.
		if (drafts.isEmpty()) {
			emptyListener.onEmpty();
		}
		changedListener.onChange();
	}
	
	public void delete(int position, Context context) {
		// Positions outside the list are ignored, such as a stale row tag.
		if (position >= 0 && position < drafts.size()) {
			Draft draft = drafts.get(position);
			if (draft != null) {
				delete(draft, context);
			}
		}
	}
	
	/**
	 * Compares by id only, not by content or reference.
	 */
	public boolean contains(Draft checkedDraft) {
		for (Draft draft : drafts) {
			if (draft.getId() == checkedDraft.getId()) {
				return true;
			}
		}
		return false;
	}
	
	public void setOnEmptyListener(OnEmptyListener emptyListener) {
		this.emptyListener = emptyListener;
	}

	public void setOnChangedListener(OnChangedListener changedListener) {
		this.changedListener = changedListener;
	}
}
