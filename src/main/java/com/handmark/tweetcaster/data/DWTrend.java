/*
 * Immutable trend-list entry pairing a DataType with a long date and the trend text; toString
 * returns only the text, so the entry displays as that text.
 */
package com.handmark.tweetcaster.data;

public class DWTrend {
	
	private final DataType type;
	private final long date;
	private final String trend;
	
	public DWTrend(DataType type, long date, String trend) {
		this.type = type;
		this.date = date;
		this.trend = trend;
	}
	
	public DataType getType() {
		return type;
	}
	
	public long getDate() {
		return date;
	}
	
	public String getTrend() {
		return trend;
	}
	
	@Override
	public String toString() {
		return trend;
	}
	
	public enum DataType {
		TREND, LOCATION_INFO, TOP_TWEETS, LOADING
	}
}
