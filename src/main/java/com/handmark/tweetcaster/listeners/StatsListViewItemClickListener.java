/*
 * Opens a details or search screen when a stats row is tapped, choosing by the row's type. The
 * isMe flag given at construction is passed unchanged to every details screen this class opens.
 */
package com.handmark.tweetcaster.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.MyStatsDetailsActivity;
import com.handmark.tweetcaster.SearchResultActivity;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.tweetcaster.stats.UserCount;

public class StatsListViewItemClickListener implements AdapterView.OnItemClickListener {
    private final boolean isMe;

    public StatsListViewItemClickListener(boolean isMe) {
        this.isMe = isMe;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast requires every adapter item to be a StatsListViewDataItem, and the position is
        // used as is, with no header offset.
        StatsListViewDataItem item = (StatsListViewDataItem) adapterView.getAdapter().getItem(position);
        switch (item.type) {
            case StatsListViewDataItem.USERS:
                // USERS rows pass their users converted by UserCount.wrapToNamesCount, while
                // OPEN_FULL rows pass their prepared fullData directly; rows of any other type do
                // nothing.
                view.getContext().startActivity(MyStatsDetailsActivity.getOpenIntent(view.getContext(),
                        item.sectionIdFullView, UserCount.wrapToNamesCount(item.users), isMe));
                break;

            case StatsListViewDataItem.TREND:
                view.getContext().startActivity(SearchResultActivity.getOpenSearchIntent(view.getContext(), item.text));
                break;

            case StatsListViewDataItem.OPEN_FULL:
                view.getContext().startActivity(MyStatsDetailsActivity.getOpenIntent(view.getContext(),
                        item.sectionIdFullView, item.fullData, isMe));
                break;
        }
    }
}
