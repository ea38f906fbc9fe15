/*
 * Base for dialog fragments that refresh whenever they become visible and tell subclasses whether
 * the signed-in user id changed since the last refresh. onResume, onHiddenChanged and
 * notifySessionOrDataChanged all lead to updateData. updateData stores the current id, or -1
 * without a session, for the next comparison.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.os.Build;

import com.handmark.tweetcaster.sessions.Sessions;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class SessionedDialogFragment extends DialogFragment {
    private long curSession = -1;

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            updateData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateData();
        }
    }

    public abstract void onUpdateData(boolean sessionChanged);

    private void updateData() {
        long newSession = Sessions.hasCurrent() ? Sessions.getCurrent().getUserId() : -1;
        onUpdateData(newSession != curSession);
        curSession = newSession;
    }

    public final void notifySessionOrDataChanged() {
        if (isResumed() && !isHidden()) {
            updateData();
        }
    }
}
