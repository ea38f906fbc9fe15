/*
 * Opens the tablet profile screen for a tapped user row, passing the user's screen name as an
 * extra; any other row kind is handed to BaseDataListItemsClickListener's onItemClick.
 */
package com.handmark.tweetcaster.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.tabletui.ProfileActivity;

public class TabletUsersListViewItemClickListener extends BaseDataListItemsClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UsersAdapter adapter = ((UsersAdapter) parent.getAdapter());
        final DataListItem item = adapter.getItem(position);
        if (item instanceof DataListItem.User) {
            Intent intent = new Intent();
            // The profile activity is started from the clicked view's context, so the listener
            // holds no Activity reference.
            intent.setClass(view.getContext(), ProfileActivity.class);
            intent.putExtra("com.handmark.tweetcaster.screen_name", ((DataListItem.User) item).user.screen_name);
            view.getContext().startActivity(intent);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
}
