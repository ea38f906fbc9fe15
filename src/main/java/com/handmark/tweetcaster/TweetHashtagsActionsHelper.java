/*
 * Opens search results for a tweet's hashtags: a single hashtag is searched directly, and several
 * are offered in a popup menu centered on the clicked view.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

public class TweetHashtagsActionsHelper {

    public static void onHashtagsClicked(final Activity activity, View view, ArrayList<String> hashtags) {
        if (hashtags.size() == 1) {
            activity.startActivity(ActivitiesHelper.getOpenSearchResultsIntent(activity, hashtags.get(0)));
        } else {
            // Each item's title is the hashtag, and the listener searches for that title, so no
            // ids are needed. An empty list also takes this branch and shows a menu with no items.
            CenteredPopupMenu pMenu = new CenteredPopupMenu(activity, view);
            for (String hashtag : hashtags) {
                pMenu.getMenu().add(hashtag);
            }
            pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    activity.startActivity(ActivitiesHelper.getOpenSearchResultsIntent(activity, menuItem.getTitle().toString()));
                    return true;
                }
            });
            pMenu.show();
        }
    }
}
