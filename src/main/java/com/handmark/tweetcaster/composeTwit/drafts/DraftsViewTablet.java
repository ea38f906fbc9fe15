/*
 * Makes the drafts list use DraftAdapterTablet, built from this view's context and the given
 * drafts store.
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import android.content.Context;
import android.widget.ListView;

public class DraftsViewTablet extends DraftsView {
	public DraftsViewTablet(Context context, ListView list) {
		super(context, list);
	}

	@Override
	protected DraftAdapter createAdapter(DraftsStore draftsStore) {
		return new DraftAdapterTablet(getContext(), draftsStore);
	}
}
