/*
 * Handles taps on a tablet tweet list. Gap rows and failed gap rows both reload that gap, tweet
 * rows hand their tweet id to the adapter, Zip rows open ZipActivity and search footer rows load
 * the next page; remaining rows go to the base class for error retries.
 */
package com.handmark.tweetcaster.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.TweetsAdapter;
import com.handmark.tweetcaster.ZipActivity;
import com.handmark.tweetcaster.datalists.DataListItem;

public class TabletTweetsListViewItemClickListener extends BaseDataListItemsClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is cast directly to TweetsAdapter, so positions index its items with no
        // header adjustment.
        TweetsAdapter adapter = (TweetsAdapter) parent.getAdapter();
        DataListItem item = adapter.getItem(position);

        if (item instanceof DataListItem.Gap) {
            DataListItem.Gap gap = (DataListItem.Gap) item;
            gap.dataList.loadGap(gap.gapId);
        } else if (item instanceof DataListItem.GapError) {
            DataListItem.GapError gap = (DataListItem.GapError) item;
            gap.dataList.loadGap(gap.gapId);
        } else if (item instanceof DataListItem.Tweet) {
            adapter.onTweetClicked(((DataListItem.Tweet) item).tweet.id);
        } else if (item instanceof DataListItem.Zip) {
            view.getContext().startActivity(new Intent(view.getContext(), ZipActivity.class));
        } else if (item instanceof DataListItem.LoadMoreForSearch) {
            ((DataListItem.LoadMoreForSearch) item).dataList.loadNext();
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
}
