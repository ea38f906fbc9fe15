/*
 * Phone rows for drafts: inflates draft_item and shows the creation age in getAge's short form,
 * such as "5m".
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import android.content.Context;

import com.handmark.tweetcaster.R;

public class DraftAdapterPhone extends DraftAdapter {

	public DraftAdapterPhone(Context context, DraftsStore draftsStore) {
		super(context, draftsStore);
	}

	protected int getLayoutId() {
		return R.layout.draft_item;
	}

	@Override
	protected String formatAgeTimeString(long createdTime) {
		return getAge(createdTime);
	}

}
