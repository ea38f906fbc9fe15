/*
 * Base class for building adapter rows. onAdapterGetView inflates a new row only when the adapter
 * passes no recycled view, and it binds the item's data on every call. Subclasses must therefore
 * have inflateView store whatever onBindDataToView later reads from the row.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ListItemFiller<T> {
    private final FragmentActivity activity;

    public ListItemFiller(FragmentActivity activity) {
        this.activity = activity;
    }

    public View onAdapterGetView(View convertView, ViewGroup parent, T data) {
        if (convertView == null) {
            convertView = inflateView(parent, data);
        }
        onBindDataToView(convertView, data);

        return convertView;
    }

    protected abstract View inflateView(ViewGroup parent, T data);

    protected abstract void onBindDataToView(View convertView, T data);

    protected final FragmentActivity getActivity() {
        return activity;
    }

    protected final LayoutInflater getInflater() {
        return activity.getLayoutInflater();
    }
}
