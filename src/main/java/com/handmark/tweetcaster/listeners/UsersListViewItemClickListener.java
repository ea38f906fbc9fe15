/*
 * Opens the profile of a tapped user row by screen name and passes every other row, such as load
 * or refresh errors, to the base class for retry.
 */
package com.handmark.tweetcaster.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.ProfileActivity;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;

public class UsersListViewItemClickListener extends BaseDataListItemsClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is cast directly to UsersAdapter, so no header offset is applied to the
        // position.
        UsersAdapter adapter = (UsersAdapter) parent.getAdapter();
        DataListItem item = adapter.getItem(position);

        if (item instanceof DataListItem.User) {
            view.getContext().startActivity(ProfileActivity.getOpenIntent(view.getContext(),
                    ((DataListItem.User) item).user.screen_name));
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
}
