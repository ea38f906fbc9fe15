/*
 * Handles taps on error rows by retrying their data list: a LoadNextError row calls loadNext and a
 * RefreshError row calls refresh, while any other row is ignored. Subclasses check their own row
 * types first and fall back to this class.
 */
package com.handmark.tweetcaster.listeners;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.handmark.tweetcaster.datalists.DataListItem;

public class BaseDataListItemsClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter hvAdapter = (HeaderViewListAdapter) parent.getAdapter();
            // Header rows shift positions, so the header count is subtracted before indexing the
            // wrapped adapter; with 2 headers, position 5 maps to item 3.
            handleClick(hvAdapter.getWrappedAdapter(), position - hvAdapter.getHeadersCount());
        } else {
            handleClick(parent.getAdapter(), position);
        }
    }

    private void handleClick(Adapter adapter, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof DataListItem.LoadNextError) {
            ((DataListItem.LoadNextError) item).dataList.loadNext();
        } else if (item instanceof DataListItem.RefreshError) {
            ((DataListItem.RefreshError) item).dataList.refresh();
        }
    }
}
