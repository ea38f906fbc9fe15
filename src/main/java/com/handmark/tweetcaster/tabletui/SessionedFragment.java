/*
 * Base for fragments that refresh when visible and tell subclasses whether the signed-in user id
 * changed since the last refresh. Every trigger goes through tryUpdateData, which runs only while
 * the fragment is resumed, not hidden, and not under a hidden root fragment.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;

import com.handmark.tweetcaster.sessions.Sessions;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class SessionedFragment extends Fragment {
    private long curSession = -1;
    private boolean isRootFragmentHidden = false;

    @Override
    public void onResume() {
        super.onResume();
        tryUpdateData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tryUpdateData();
    }

    /**
     * Lets a parent mark this fragment hidden; unhiding it retries a refresh at once.
     */
    public void setRootFragmentHidden(boolean hidden) {
        isRootFragmentHidden = hidden;
        tryUpdateData();
    }

    public abstract void onUpdateData(boolean sessionChanged);

    private void tryUpdateData() {
        if (isResumed() && !isHidden() && !isRootFragmentHidden) {
            long newSession = Sessions.hasCurrent() ? Sessions.getCurrent().getUserId() : -1;
            onUpdateData(newSession != curSession);
            curSession = newSession;
        }
    }

    public final void notifySessionOrDataChanged() {
        tryUpdateData();
    }
}
