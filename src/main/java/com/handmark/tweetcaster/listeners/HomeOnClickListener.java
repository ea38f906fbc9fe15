package com.handmark.tweetcaster.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.handmark.tweetcaster.ActivitiesHelper;

/**
 * Goes home: opens the main screen (phone timeline or tablet first screen) over the clicked view's
 * screen, finishing the activities above an existing main screen.
 */
public class HomeOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        context.startActivity(ActivitiesHelper.getOpenMainActivityIntent(context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
