/*
 * Holds a value weakly, while a shared static list keeps its timestamped entry strongly reachable.
 * The value can be collected only once clean() has dropped that entry. Each get() refreshes the
 * timestamp, so recently read values survive longer. When the list exceeds 150 entries, clean
 * removes every entry older than the midpoint between the oldest timestamp and now.
 */
package com.handmark.tweetcaster.data;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.ListIterator;

public class SoftReference<T> {
	private static final int MAX_OBJECTS = 150;
	static LinkedList<TimeData> instances = new LinkedList<TimeData>();

	private static class TimeData {
		Object data;
		long time;

		public TimeData(Object data) {
			this.data = data;
			this.time = System.currentTimeMillis();
		}
	}

	private WeakReference<TimeData> data;

	public SoftReference(T data) {
		TimeData td = new TimeData(data);
		this.data = new WeakReference<TimeData>(td);
		instances.add(td);
		// Cleaning starts when the 151st entry is added. It may remove fewer entries than needed
		// to get back under the limit.
		if (instances.size() > MAX_OBJECTS) {
			clean();
		}
	}

	@SuppressWarnings("unchecked")
	public T get() {
		// Null once the entry has been cleaned and collected. Until the garbage collector runs, a
		// cleaned entry can still be returned.
		TimeData td = data.get();
		Object res;
		if (td == null)
			res = null;
		else {
			td.time = System.currentTimeMillis();
			res = td.data;
		}
		return (T) res;
	}

	/**
	 * This only clears this holder's weak link; the entry stays in the static list until clean
	 * removes it.
	 */
	public void clear() {
		data.clear();
	}

	private void clean() {
		long T_start = System.currentTimeMillis();
		// find min
		long min = 0;
		for (TimeData td : instances) {
			// A min of 0 stands for "not yet set", so the first entry seeds it and the loop keeps
			// the smallest time.
			if (min != 0 && td.time >= min)
				continue;
			min = td.time;
		}
		// find deleting time
		long avr = (System.currentTimeMillis() + min) / 2;
		// delete unused
		ListIterator<TimeData> it = instances.listIterator();
		while (it.hasNext()) {
			TimeData td = it.next();
			if (td.time < avr)
				it.remove();
		}
		System.out.println("!!!SoftReference after clean new_size="
				+ instances.size() + " duration="
				+ (System.currentTimeMillis() - T_start));
	}
}
