/*
 * Long-press handler for ListsAdapter rows. A list row opens the TwitListOptionsDialogBuilder
 * dialog for that list and passes this object as its OnListChangedListener. Subclasses therefore
 * supply onListChanged, typically to refetch their page.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.datalists.DataListItem;

public abstract  class ListsListViewItemLongClickListener implements AdapterView.OnItemLongClickListener, TwitListOptionsDialogBuilder.OnListChangedListener {
    private final Activity activity;

    public ListsListViewItemLongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListsAdapter adapter = (ListsAdapter) parent.getAdapter();
        DataListItem item = adapter.getItem(position);
        if (item instanceof DataListItem.List) {
            new TwitListOptionsDialogBuilder(activity, ((DataListItem.List) item).getList())
                    .setOnListChangedListener(this).show();
        }
        // Returns true for every position, including non-list rows, so the long press always
        // counts as consumed.
        return true;
    }
}
