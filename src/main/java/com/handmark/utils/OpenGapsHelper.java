/*
 * Keeps the rows a user is looking at in place when a gap in the list is loaded, but only while
 * the open-gaps preference is "bottom" (the default is "top"). Callers must go in order:
 * onGapClicked records the gap, onBeforeGapOpened takes a snapshot of the last visible row, and
 * onAfterGapOpened scrolls back to that row once the new items have been inserted.
 */
package com.handmark.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.handmark.tweetcaster.R;

public class OpenGapsHelper {
    private final Context context;
    private final ListView list;
    private boolean onClicked = false;
    private int gapPosition = -1;
    private boolean isNeedRestorePosition = false;
    /**
     * Counted back from the end of the list because rows inserted at or above it leave this
     * distance unchanged, e.g. count 50 and last visible 40 give 10, and after 20 rows are
     * inserted the restore selects 70 - 10 = 60.
     */
    private int lastVisiblePositionInvert = -1;
    private int topLastVisiblePosition = -1;

    public OpenGapsHelper(Context context, ListView list) {
        this.context = context;
        this.list = list;
    }

    public void onGapClicked(int gapPosition) {
        if (isEnabledInPreferences()) {
            onClicked = true;
            this.gapPosition = gapPosition;
        }
    }

    public void onBeforeGapOpened() {
        if (isEnabledInPreferences() && onClicked) {
            // A gap below the screen pushes no visible row down, so there is nothing to restore.
            if (gapPosition > list.getLastVisiblePosition()) {
                isNeedRestorePosition = false;
            } else {
                isNeedRestorePosition = true;
                lastVisiblePositionInvert = list.getCount() - list.getLastVisiblePosition();
                // getChildAt indexes only on-screen views, so the adapter position is made
                // relative to the first visible position.
                topLastVisiblePosition = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition()).getTop();
            }
        }
    }

    public void onAfterGapOpened() {
        if (isEnabledInPreferences() && onClicked && isNeedRestorePosition) {
            // Clears the click so a later load with no click does not scroll the list.
            onClicked = false;
            // Skips the restore if the list has shrunk and the target position would be negative.
            if (lastVisiblePositionInvert >= 0 && list.getCount() - lastVisiblePositionInvert >= 0)
                list.setSelectionFromTop(list.getCount() - lastVisiblePositionInvert, topLastVisiblePosition);
        }
    }

    private boolean isEnabledInPreferences() {
        String propertyName = context.getString(R.string.key_open_gaps);
        return (PreferenceManager.getDefaultSharedPreferences(context)).getString(propertyName, "top").equals("bottom");
    }
}
