/*
 * Tablet rows for drafts: inflates tablet_draft_item and wraps the getAge value in a sentence,
 * such as "Draft 2h ago".
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import android.content.Context;

import com.handmark.tweetcaster.R;

public class DraftAdapterTablet extends DraftAdapter {

	public DraftAdapterTablet(Context context, DraftsStore draftsStore) {
		super(context, draftsStore);
	}

	protected int getLayoutId() {
		return R.layout.tablet_draft_item;
	}
	
	@Override
	protected String formatAgeTimeString(long createdTime) {
		return "Draft " + getAge(createdTime) + " ago";
	}

}
