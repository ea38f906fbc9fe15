/*
 * Shows the number of drafts on a CounterView and keeps it current by registering as the store's
 * change listener. Until a store is set, the counter shows 0.
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import com.handmark.tweetcaster.composeTwit.CounterView;

public class DraftsView {

	private DraftsStore draftsStore;
	
	private final CounterView counterView;
	
	public DraftsView(CounterView counterView)
	{
		this.counterView = counterView;
	}
	
	public void setDraftsStore(DraftsStore draftsStore)
	{
		this.draftsStore = draftsStore;
		// Replaces any change listener set on the store earlier.
		this.draftsStore.setOnChangedListener(drafrStoreChangedListener);
		updateDraftCounter();
	}
	
	private DraftsStore.OnChangedListener drafrStoreChangedListener =
		new DraftsStore.OnChangedListener() {
			
			@Override
			public void onChange() {
				notifyDataSetChanged();
			}
		};
	
	protected void updateDraftCounter() {
		if (draftsStore == null) {
			counterView.setCount(0);
		} else {
			counterView.setCount(draftsStore.count());
		}
	}
	
	protected void notifyDataSetChanged() {
		updateDraftCounter();
	}
}
