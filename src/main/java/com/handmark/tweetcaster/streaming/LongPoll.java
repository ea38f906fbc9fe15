/*
 * Starts and stops one background PollThread for the signed-in account through static,
 * synchronized state. The account's session is captured when the thread starts. onAccountChanged
 * restarts the thread when that session no longer matches the current account. The thread itself
 * calls back into sessionIsCurrent and stop.
 */
package com.handmark.tweetcaster.streaming;

import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;

public class LongPoll {
    static final int STATE_STOPPED = 100;
    static final int STATE_STARTED = 200;
    private static Session session;
    private static int state = STATE_STOPPED;
    private static PollThread pollThread;

    private LongPoll() {

    }

    static synchronized boolean sessionIsCurrent() {
        return session != null && Sessions.isCurrent(session.accountUserId);
    }

    public static synchronized boolean isStarted() {
        return state == STATE_STARTED;
    }

    public static synchronized void stop() {
        Thread caller = Thread.currentThread();
        // Only the current poll thread, or a thread that is not a poll thread, may stop polling.
        // An older poll thread still winding down after a restart cannot stop its replacement.
        if (caller instanceof PollThread && caller != pollThread) {
            return;
        }
        if (state == STATE_STARTED) {
            if (pollThread != null && pollThread.getState() != Thread.State.TERMINATED) {
                pollThread.interruptStop();
            }

            state = STATE_STOPPED;
        }
    }

    public static synchronized void start() {
        if (state == STATE_STOPPED && Sessions.hasCurrent()) {
            session = Sessions.getCurrent();
            pollThread = new PollThread();
            pollThread.start();
            state = STATE_STARTED;
        }
    }

    public static synchronized void doStartOrStop(boolean value) {
        if (value) {
            start();
        } else {
            stop();
        }
    }

    public static synchronized void onAccountChanged() {
        // Restarts only when polling is running and the captured session belongs to another
        // account.
        if (state == STATE_STARTED && pollThread != null && Sessions.hasCurrent() && !sessionIsCurrent()) {
            stop();
            start();
        }
    }
}
