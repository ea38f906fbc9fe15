/*
 * Uses the full tablet user row with its own layout and skips the last-tweet step, keeping the
 * counts, follow button and short-row fields from its parents.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;

public class TabletUserWTFDataListItemFiller extends TabletUserFullDataListItemFiller {
	public TabletUserWTFDataListItemFiller(FragmentActivity activity, View.OnClickListener fallowClickListener) {
		super(activity, fallowClickListener);
	}

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_wtf_item;
    }

    @Override
    protected void onBindLastTweet(ViewHolder viewHolder, DataListItem.User data) {
    }
}
