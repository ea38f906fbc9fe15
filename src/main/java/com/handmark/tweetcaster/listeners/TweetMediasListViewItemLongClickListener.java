/*
 * Long-pressing a tweet media row shows a popup menu whose one handled action opens the tweet the
 * media belongs to in the tweet details screen. Other row kinds get no menu.
 */
package com.handmark.tweetcaster.listeners;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetDetailsActivity;
import com.handmark.tweetcaster.TweetMediasAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;

public class TweetMediasListViewItemLongClickListener implements AdapterView.OnItemLongClickListener {

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        TweetMediasAdapter adapter = ((TweetMediasAdapter) parent.getAdapter());
        final DataListItem item = adapter.getItem(position);
        if (item instanceof DataListItem.TweetMedia) {
            PopupMenu pMenu = new PopupMenu(view.getContext(), view);
            pMenu.inflate(R.menu.tweet_media);
            pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {


                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_open_tweet: {
                            // The tweet id comes from the media's own tweet, read from the item
                            // captured when the menu was built.
                            view.getContext().startActivity(TweetDetailsActivity.getOpenTweetIntent(view.getContext(),
                                    ((DataListItem.TweetMedia) item).media.tweet.id));
                            break;
                        }
                    }
                    return true;
                }

            });
            pMenu.show();
        }
        // True is returned for every row, so the long press is consumed even when no menu is
        // shown.
        return true;
    }
}
