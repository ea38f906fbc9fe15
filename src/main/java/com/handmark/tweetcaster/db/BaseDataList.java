/*
 * Keeps a duplicate-free list of change listeners and notifies each of them with a flag saying
 * whether the change came after streaming. It also declares the callback that reports an update's
 * result count and data. Registering, removing and notifying all lock the instance.
 */
package com.handmark.tweetcaster.db;

import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;

public class BaseDataList {
	public static abstract class EventsListener {
		abstract public void onChange (boolean isAfterStreaming);
	};
	
	public static interface DataListCallback {
		public void updateComplete (int success, ArrayList<TwitStatus> result_data, ArrayList<TwitMessage> result_data2);
	};
	
	private final ArrayList<EventsListener> listeners = new ArrayList<EventsListener>();

	public synchronized void addEventsListener (EventsListener l) {
		if (!listeners.contains (l)) listeners.add (l);
	};

	public synchronized void removeEventsListener (EventsListener l) {
		listeners.remove (l);
	};

	public final synchronized void fireOnChange (boolean isAfterStreaming) {
		if (listeners.isEmpty ()) return;
		// Iterating over an array copy means a listener that adds or removes listeners from
		// onChange does not disturb the loop.
		EventsListener[] listenersArray = new EventsListener[listeners.size ()];
		listeners.toArray (listenersArray);
		for (EventsListener l : listenersArray) {
			l.onChange (isAfterStreaming);
		}
	};
	public final synchronized void fireOnChange () {
		fireOnChange (false);
	};

}
