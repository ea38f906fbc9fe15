/*
 * Opens UsersActivity with request code 1 so the user can pick someone from the current account's
 * following list, with tabs hidden. The result arrives in the calling activity's onActivityResult.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;

import com.handmark.twitapi.TwitUser;

class UserSelectorPhone {
    private Activity activity;

    public UserSelectorPhone(Activity activity) {
        this.activity = activity;
    }

    public void invoke() {
        TwitUser current_account = Tweetcaster.kernel.getCurrentSession().user;
        Intent intent = new Intent();
        intent.setClass(activity, UsersActivity.class);
        intent.putExtra("com.handmark.tweetcaster.hide_tabs", true);
        intent.putExtra("com.handmark.tweetcaster.is_following", true);
        intent.putExtra("com.handmark.tweetcaster.is_select_user", true);
        intent.putExtra("com.handmark.tweetcaster.user_id", current_account.id);
        activity.startActivityForResult(intent, 1);
    }
}
