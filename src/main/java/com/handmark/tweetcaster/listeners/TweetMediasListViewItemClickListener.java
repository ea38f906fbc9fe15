/*
 * Opens tweet media on tap and shows a popup on long press for media rows. The provider is asked
 * for the item list each time a media item is opened, so the list passed along is the one current
 * at click time.
 */
package com.handmark.tweetcaster.listeners;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.CenteredPopupMenu;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetDetailsActivity;
import com.handmark.tweetcaster.datalists.DataListItem;

import java.util.ArrayList;

public class TweetMediasListViewItemClickListener implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private final Activity activity;
    private final DataListItemsProvider dataListItemsProvider;

    public TweetMediasListViewItemClickListener(Activity activity, DataListItemsProvider dataListItemsProvider) {
        this.activity = activity;
        this.dataListItemsProvider = dataListItemsProvider;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataListItem item = (DataListItem) parent.getAdapter().getItem(position);
        // Rows that are not TweetMedia are ignored on tap.
        if (item instanceof DataListItem.TweetMedia) {
            ((DataListItem.TweetMedia) item).media.openMedia(activity, dataListItemsProvider.getDataListItems());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // Declared final so the anonymous menu listener below can still read it after this method
        // returns.
        final DataListItem item = (DataListItem) parent.getAdapter().getItem(position);
        if (item instanceof DataListItem.TweetMedia) {
            CenteredPopupMenu pMenu = new CenteredPopupMenu(view.getContext(), view);
            pMenu.inflate(R.menu.tweet_media);
            pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Only the open-tweet entry acts; it opens the details screen of the tweet the
                    // media belongs to.
                    if (menuItem.getItemId() == R.id.menu_open_tweet) {
                        view.getContext().startActivity(TweetDetailsActivity.getOpenTweetIntent(view.getContext(),
                                ((DataListItem.TweetMedia) item).media.tweet.id));
                    }
                    return true;
                }
            });
            pMenu.show();
        }
        // Returns true even for non-media rows, so every long press is reported as handled.
        return true;
    }

    /**
     * Lets the listener get the current items on demand without keeping its own list.
     */
    public interface DataListItemsProvider {
        ArrayList<DataListItem> getDataListItems();
    }
}
