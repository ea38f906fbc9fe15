package com.handmark.tweetcaster;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.handmark.tweetcaster.tabletui.SelectUserDialogFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class UserSelectorTablet {
    private Activity activity;

    public UserSelectorTablet(Activity activity) {
        this.activity = activity;
    }

    public void invoke() {
        // Uses the platform fragment manager, hence the Honeycomb target; the tag names the shown
        // dialog.
        SelectUserDialogFragment.newInstance(1).show(activity.getFragmentManager(), "selectUserDialog");
    }
}
