package com.handmark.tweetcaster;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.handmark.tweetcaster.tabletui.SelectUserDialogFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class UserSelectorTablet {
    private Activity activity;

    public UserSelectorTablet(Activity activity) {
        this.activity = activity;
    }

    public void invoke() {
        // The activity must be a FragmentActivity; the tag comes back with the result.
        SelectUserDialogFragment.show((FragmentActivity) activity, "selectUserDialog", SelectUserDialogFragment.FOLLOWING);
    }
}
