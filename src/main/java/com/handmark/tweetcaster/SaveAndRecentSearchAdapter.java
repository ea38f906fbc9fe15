/*
 * Builds one flat list for a search screen, with recent searches read from preferences followed by
 * saved searches supplied by the caller. Each group gets a header row only when it is not empty.
 * constructData rebuilds the flat list from both sources, and the public update methods call it
 * before notifyDataSetChanged. Headers are disabled. A saved row shows the search name, and
 * getSearchQuery looks up its query by name.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.twitapi.TwitSavedSearch;
import com.handmark.utils.Helper;
import com.handmark.utils.Preferences;

import java.util.ArrayList;

public class SaveAndRecentSearchAdapter extends BaseAdapter {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_RECENT = 1;
    public static final int TYPE_SAVED = 2;
    public static final int TYPE_COUNT = 3;

    /**
     * An immutable row with its view type and display text.
     */
    public class DataItem {

        private final int type;
        private final String text;

        public DataItem(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public int getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }

    private final Activity context;

    /**
     * The flattened rows that the list displays, rebuilt by constructData from the two source
     * lists below.
     */
    private final ArrayList<DataItem> data = new ArrayList<DataItem>();
    private final ArrayList<String> recentSearches = new ArrayList<String>();
    private final ArrayList<TwitSavedSearch> savedSearches = new ArrayList<TwitSavedSearch>();

    public SaveAndRecentSearchAdapter(Activity context) {
        this.context = context;
        this.loadRecentSearches();
        this.constructData();
    }

    public void setSavedSearches(ArrayList<TwitSavedSearch> inputSavedSearches) {
        this.savedSearches.clear();
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list are not seen.
        this.savedSearches.addAll(inputSavedSearches);
        this.constructData();
        this.notifyDataSetChanged();
    }

    /**
     * The data rebuild and the redraw are posted to the UI thread. There is no rebuild or redraw
     * once the activity is finishing.
     */
    public void reloadRecents() {
        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SaveAndRecentSearchAdapter.this.loadRecentSearches();
                    SaveAndRecentSearchAdapter.this.constructData();
                    SaveAndRecentSearchAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Headers yield "". Recent rows yield their text, and saved rows yield the query found for
     * their name.
     */
    public String getSearchQuery(int position) {
        String result = "";

        switch(this.getItemViewType(position)) {
            case TYPE_RECENT:
                result = this.getItem(position).getText();
                break;
            case TYPE_SAVED:
                result = this.findQueryInSavedSearches(this.getItem(position).getText());
                break;
        }

        return result;
    }

    /**
     * The first saved search whose name matches wins, and "" comes back when none matches.
     */
    private String findQueryInSavedSearches(String name) {
        String query = "";
        for (TwitSavedSearch search : this.savedSearches) {
            if (search.name.equals(name)) {
                query = search.query;
                break;
            }
        }

        return query;
    }

    private void loadRecentSearches() {
        this.recentSearches.clear();
        // The stored list holds ids, and each id is resolved to its search text through
        // Preferences.getRecent.
        ArrayList<String> recentIds = Helper.getArrayList(Preferences.getRecentList(this.context));
        for (String recentId : recentIds) {
            this.recentSearches.add(Preferences.getRecent(this.context, recentId));
        }
    }

    /**
     * For example, 2 recent searches and 1 saved search give 5 rows: header, recent, recent,
     * header, saved.
     */
    private void constructData() {
        ArrayList<DataItem> newData = new ArrayList<DataItem>();

        if (this.recentSearches.size() > 0) {
            newData.add(new DataItem(TYPE_HEADER, this.context.getString(R.string.recent_searches)));
        }

        for (String recent : this.recentSearches) {
            newData.add(new DataItem(TYPE_RECENT, recent));
        }

        if (this.savedSearches.size() > 0) {
            newData.add(new DataItem(TYPE_HEADER, this.context.getString(R.string.saved_searches)));
        }

        for (TwitSavedSearch saved : this.savedSearches) {
            newData.add(new DataItem(TYPE_SAVED, saved.name));
        }

        // The new rows are built in a separate list and only then copied into data.
        this.data.clear();
        this.data.addAll(newData);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return (getItemViewType(position) != TYPE_HEADER);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // The view types 0 to 2 returned by getItemViewType must stay below this count.
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public DataItem getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when no recycled view is passed. The list hands back views of the
        // same type, so header and item layouts do not mix.
        if (convertView == null) {
            convertView = this.inflateViewByType(this.getItemViewType(position));
        }

        // Both layouts must contain a TextView with the id text.
        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(this.getItem(position).getText());

        return convertView;
    }

    private View inflateViewByType(int type) {
        View view;
        switch (type) {
            case TYPE_HEADER:
                view = context.getLayoutInflater().inflate(R.layout.saved_search_header, null);
                break;
            default:// TYPE_RECENT and TYPE_SAVED
                view = context.getLayoutInflater().inflate(R.layout.saved_search_item, null);
        }
        return view;
    }
}
