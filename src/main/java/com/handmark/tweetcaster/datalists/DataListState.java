/*
 * Loading states of a data list; fetch uses them to choose the trailing row.
 */
package com.handmark.tweetcaster.datalists;

public enum DataListState {
	HAS_DATA_TO_LOADING,
	LOADING_IN_PROGRESS,
	ERROR_LOADING,
	NO_DATA_TO_LOADING
}
