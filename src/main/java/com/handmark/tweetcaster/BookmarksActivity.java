package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.db.Bookmark;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;

/**
 * The current account's bookmarks (users, searches, trends places, lists). A tap opens the
 * bookmarked screen.
 */
public class BookmarksActivity extends SessionedActivity {

    private BookmarksAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());

        adapter = new BookmarksAdapter(this, BookmarksAdapter.PHONE);
        TextView emptyView = (TextView) findViewById(R.id.empty_list_view);
        emptyView.setText(R.string.no_bookmarks);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bookmark bookmark = adapter.getItem(position);
                switch (bookmark.type) {
                    case Bookmark.Type.USER:
                        // tagline holds "@screen_name"
                        startActivity(ProfileActivity.getOpenIntent(BookmarksActivity.this, bookmark.tagline.substring(1)));
                        break;
                    case Bookmark.Type.SEARCH:
                        startActivity(SearchResultActivity.getOpenSearchIntent(BookmarksActivity.this, bookmark.name));
                        break;
                    case Bookmark.Type.TRENDS_LOCATION:
                        // The phone trends screen shows the stored location; user_id holds the woeid.
                        AppPreferences.setTrendsLocation(bookmark.user_id, bookmark.name);
                        startActivity(new Intent(BookmarksActivity.this, TrendsActivity.class));
                        break;
                    case Bookmark.Type.LIST:
                        startActivity(ListsTimelineActivity.getOpenIntent(BookmarksActivity.this, bookmark.list_id));
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume(boolean accChanged) {
        super.onResume(accChanged);
        // Read again on every resume, so bookmarks added or removed on other screens show up.
        adapter.setData(Sessions.hasCurrent() ? Sessions.getCurrent().getBookmarks() : null);
    }
}
