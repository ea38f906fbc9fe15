package com.handmark.tweetcaster.listeners;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.ListActionsHelper;
import com.handmark.tweetcaster.ListsTimelineActivity;
import com.handmark.tweetcaster.datalists.DataListItem;

/**
 * Phone lists: a tap opens the list's timeline, a long press the list actions menu. Other rows go
 * to the base class, which retries failed loads.
 */
public class ListsListViewItemClickListener extends BaseDataListItemsClickListener
        implements AdapterView.OnItemLongClickListener {

    private final FragmentActivity activity;

    public ListsListViewItemClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof DataListItem.List) {
            activity.startActivity(ListsTimelineActivity.getOpenIntent(activity, ((DataListItem.List) item).list.id));
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof DataListItem.List) {
            ListActionsHelper.showMenu(activity, view, true, ((DataListItem.List) item).list);
            return true;
        }
        return false;
    }
}
