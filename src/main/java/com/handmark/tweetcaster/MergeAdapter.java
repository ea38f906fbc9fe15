/*
 * Presents several adapters as one list by placing their items end to end. Each lookup walks the
 * adapters in order and subtracts the counts of earlier ones to find which adapter owns a position
 * and its local index. View types are offset the same way, so each child keeps its own range of
 * types.
 */
package com.handmark.tweetcaster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MergeAdapter extends BaseAdapter {

    private BaseAdapter[] adapters;

    public MergeAdapter(BaseAdapter... adapters) {
        this.adapters = adapters;
    }

    @Override
    public int getCount() {
        int result = 0;
        for (BaseAdapter adapter : adapters) {
            result += adapter.getCount();
        }
        return result;
    }

    /**
     * Take adapters with 3 items and 2 types, then 5 items and 1 type: position 4 maps to index 1
     * of the second adapter and gets type 2 plus that adapter's own type. Offsetting keeps types
     * distinct, so a recycled convertView is only handed back to the adapter that made it.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        int previousAdaptersItemsCount = 0;
        int previousAdaptersViewTypeCount = 0;
        for (BaseAdapter adapter : adapters) {
            if (position < previousAdaptersItemsCount + adapter.getCount()) {
                result = previousAdaptersViewTypeCount + adapter.getItemViewType(position - previousAdaptersItemsCount);
                break;
            }
            previousAdaptersItemsCount += adapter.getCount();
            previousAdaptersViewTypeCount += adapter.getViewTypeCount();
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        int result = 0;
        for (BaseAdapter adapter : adapters) {
            result += adapter.getViewTypeCount();
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        // A position past the total count matches no adapter and returns null; getItemId and
        // getView fall back to 0 and null the same way.
        Object result = null;
        int previousAdaptersItemsCount = 0;
        for (BaseAdapter adapter : adapters) {
            if (position < previousAdaptersItemsCount + adapter.getCount()) {
                result = adapter.getItem(position - previousAdaptersItemsCount);
                break;
            }
            previousAdaptersItemsCount += adapter.getCount();
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        long result = 0;
        int previousAdaptersItemsCount = 0;
        for (BaseAdapter adapter : adapters) {
            if (position < previousAdaptersItemsCount + adapter.getCount()) {
                result = adapter.getItemId(position - previousAdaptersItemsCount);
                break;
            }
            previousAdaptersItemsCount += adapter.getCount();
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        int previousAdaptersItemsCount = 0;
        for (BaseAdapter adapter : adapters) {
            if (position < previousAdaptersItemsCount + adapter.getCount()) {
                result = adapter.getView(position - previousAdaptersItemsCount, convertView, parent);
                break;
            }
            previousAdaptersItemsCount += adapter.getCount();
        }
        return result;
    }
}
