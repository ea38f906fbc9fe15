/*
 * Handles taps on rows of a ListsAdapter-backed view. A list row opens ListsTimelineActivity for
 * that one list. An error row calls loadNext on the data list it carries. Other row kinds are
 * ignored.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.datalists.DataListItem;

public class ListsListViewItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the AdapterView's adapter to be a ListsAdapter.
        ListsAdapter adapter = (ListsAdapter) parent.getAdapter();
        DataListItem item = adapter.getItem(position);
        if (item instanceof DataListItem.List) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), ListsTimelineActivity.class);
                // Even a single list is sent as a one-element array under the list_ids extra.
                intent.putExtra("com.handmark.tweetcaster.list_ids", new long[] {((DataListItem.List) item).getList().id});
                view.getContext().startActivity(intent);
        } else if (item instanceof DataListItem.Error) {
            ((DataListItem.Error)item).getDataList().loadNext();
        }
    }
}
