package com.handmark.tweetcaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.tweetcaster.db.Bookmark;

import java.util.ArrayList;

/**
 * Bookmarks as two-line rows: the name, then the tagline, or a fixed label for searches and trends
 * places (as SearchesAdapter shows them). Every row style uses the same row layout.
 */
public class BookmarksAdapter extends BaseAdapter {

    public static final int PHONE = 10;
    public static final int TABLET = 20;

    private final LayoutInflater inflater;
    private ArrayList<Bookmark> data = new ArrayList<Bookmark>();

    public BookmarksAdapter(Context context, int viewType) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * null shows an empty list.
     */
    public void setData(ArrayList<Bookmark> bookmarks) {
        data = bookmarks != null ? bookmarks : new ArrayList<Bookmark>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Bookmark getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tablet_home_pin_list_item, parent, false);
        }
        Bookmark bookmark = getItem(position);
        ((TextView) convertView.findViewById(R.id.text1)).setText(bookmark.name);
        TextView text2 = (TextView) convertView.findViewById(R.id.text2);
        if (bookmark.type == Bookmark.Type.SEARCH) {
            text2.setText(R.string.label_search);
        } else if (bookmark.type == Bookmark.Type.TRENDS_LOCATION) {
            text2.setText(R.string.item_trends);
        } else {
            text2.setText(bookmark.tagline);
        }
        return convertView;
    }
}
