/*
 * Base dialog fragment that reports each data refresh to subclasses through onUpdateData, flagging
 * whether the current account id differs from the one seen on the previous refresh. Refreshes
 * happen on resume or unhide, but only while visible, and -1 stands for having no current session.
 */
package com.handmark.tweetcaster;

import com.handmark.tweetcaster.sessions.Sessions;

public abstract class SessionedDialogFragment extends NoTitleDialogFragment {
	private long curSession = -1;

	private void updateData() {
		long newSession = Sessions.hasCurrent() ? Sessions.getCurrent().accountUserId : -1;

		// The subclass runs before curSession is reassigned, so inside onUpdateData the field
		// still holds the previous account id.
		onUpdateData(newSession != curSession);

		curSession = newSession;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isHidden())
			updateData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden)
			updateData();
	}

	public final void notifySessionOrDataChanged() {
		if (isResumed() && !isHidden()) {
			updateData();
		}
	}

	public abstract void onUpdateData(boolean sessionChanged);
}
