package rx.internal.operators;

import java.util.ArrayList;

import rx.functions.Func0;
import rx.observables.ConnectableObservable;

/**
 * A connectable observable which shares an underlying source and replays all events to all
 * subscribers.
 */
public final class OperatorReplay<T> extends ConnectableObservable<T> {
    /** Lazily create an unbounded buffer for a new subscriber. */
    static final Func0 DEFAULT_UNBOUNDED_FACTORY = new Func0() {
        // Each call returns a fresh buffer, so no two callers share one.
        @Override
        public Object call() {
            return new UnboundedReplayBuffer(16);
        }
    };

    interface ReplayBuffer<T> {

    }

    static final class UnboundedReplayBuffer<T> extends ArrayList<Object> implements ReplayBuffer<T> {

        final NotificationLite<T> nl = NotificationLite.instance();
        /**
         * capacityHint only sets the initial ArrayList capacity; the list grows without limit.
         */
        public UnboundedReplayBuffer(int capacityHint) {
            super(capacityHint);
            
        }

    }
}
