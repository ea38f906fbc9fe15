/*
 * Holds one static EventReporter and forwards event names to it with null properties. Events
 * reported while no reporter is set are dropped.
 */
package com.handmark.utils;

import java.util.Map;

public class EventReporterContainer {
	private static EventReporter reporter = null;

	public static void setReporter(EventReporter eventReporter) {
		reporter = eventReporter;
	}

	public static void report(String event) {
		if (reporter != null) {
			reporter.report(event, null);
		}
	}

	public interface EventReporter {
		void report(String event,
				Map<String, String> properties);
	}

}
