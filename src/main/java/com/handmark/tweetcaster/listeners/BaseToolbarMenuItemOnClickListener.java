/*
 * Handles toolbar menu clicks for the given activity. Share launches a chooser for a plain-text
 * send intent and logs a Flurry event, while create and search open their screens only when a
 * current session exists.
 */
package com.handmark.tweetcaster.listeners;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Sessions;

public class BaseToolbarMenuItemOnClickListener implements Toolbar.OnMenuItemClickListener {
    private final Activity activity;

    public BaseToolbarMenuItemOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every case ends by returning true, so the click is reported as consumed even for ids not
        // listed here.
        switch (menuItem.getItemId()) {
            case R.id.menu_share:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.share_tweetcaster_subject));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.share_tweetcaster_text));

                // Wrapping the send intent in a chooser makes the user pick the target app; the
                // subject and text come from string resources.
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_tweetcaster)));
                FlurryAgent.onEvent("SHARE_APP");
                break;
            case R.id.menu_create:
                // Without a current session the tap does nothing and no screen opens.
                if (Sessions.hasCurrent()) {
                    activity.startActivity(ActivitiesHelper.getOpenComposeIntent(activity));
                }
                break;
            case R.id.menu_search:
                if (Sessions.hasCurrent()) {
                    activity.startActivity(ActivitiesHelper.getOpenSearchIntent(activity));
                }
                break;
        }
        return true;
    }
}
