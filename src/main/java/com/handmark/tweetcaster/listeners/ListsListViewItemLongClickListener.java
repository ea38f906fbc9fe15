/*
 * Long-pressing a row in a lists view opens the list options dialog for that row's list, but only
 * when the adapter item is a list entry. The class registers itself as that dialog's list-changed
 * callback and stays abstract, so subclasses supply the callback's method.
 */
package com.handmark.tweetcaster.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.ListsAdapter;
import com.handmark.tweetcaster.TwitListOptionsDialogBuilder;
import com.handmark.tweetcaster.datalists.DataListItem;

public abstract class ListsListViewItemLongClickListener implements AdapterView.OnItemLongClickListener, TwitListOptionsDialogBuilder.OnListChangedListener {

    private final Activity activity;

    public ListsListViewItemLongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListsAdapter adapter = ((ListsAdapter) parent.getAdapter());
        final DataListItem item = adapter.getItem(position);
        if (item instanceof DataListItem.List) {
            new TwitListOptionsDialogBuilder(activity, ((DataListItem.List) item).getList())
                    .setOnListChangedListener(this).show();
        }
        // Returns true for every row, so the long press is consumed even when no dialog was
        // opened.
        return true;
    }
}
