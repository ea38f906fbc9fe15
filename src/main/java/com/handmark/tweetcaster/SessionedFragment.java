/*
 * Base fragment that calls onUpdateData whenever it is resumed, not hidden and carrying a true
 * user-visible hint, passing whether the account id changed since the last call. Each lifecycle or
 * visibility change, plus external callers, funnels into notifySessionOrDataChanged, which applies
 * that gate.
 */
package com.handmark.tweetcaster;

import android.support.v4.app.Fragment;

import com.handmark.tweetcaster.sessions.Sessions;

public abstract class SessionedFragment extends Fragment {
	private long curSession = -1;

	@Override
	public void onResume() {
		super.onResume();
		
		notifySessionOrDataChanged();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);	
		
		notifySessionOrDataChanged();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		notifySessionOrDataChanged();
	}

	public final void notifySessionOrDataChanged() {
		if (isResumed() && !isHidden() && getUserVisibleHint()) {
			long newSession = Sessions.hasCurrent() ? Sessions.getCurrent().accountUserId : -1;

			// Unlike the dialog variant, curSession is updated before the callback, so the
			// subclass already sees the new id.
			boolean sessionChanged = newSession != curSession;

			curSession = newSession;

			onUpdateData(sessionChanged);
		}
	}

	public abstract void onUpdateData(boolean sessionChanged);
}
