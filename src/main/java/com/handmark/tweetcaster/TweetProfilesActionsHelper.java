/*
 * Opens a user profile from a list of profile names. With exactly one name it opens that profile
 * at once; otherwise it shows a centered popup listing every name and opens the one the user
 * picks.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

public class TweetProfilesActionsHelper {
    public static void onProfilesClicked(final Activity activity, View anchor, ArrayList<String> profiles) {
        // An empty list takes the popup branch and shows a menu with no items.
        if ( profiles.size() == 1) {
            openProfile(activity, profiles.get(0));
        } else {
            CenteredPopupMenu pMenu = new CenteredPopupMenu(activity, anchor);
            for (String text : profiles) {
                pMenu.getMenu().add(text);
            }
            pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    openProfile(activity, item.getTitle().toString());
                    return true;
                }
            });
            pMenu.show();
        }
    }

    private static void openProfile(Activity activity, String title) {
        // Strips one leading "@", so "@alice" opens the profile "alice".
        if (title.startsWith("@")) {
            title = title.substring(1);
        }
        activity.startActivity(ProfileActivity.getOpenIntent(activity, title));
    }
}
