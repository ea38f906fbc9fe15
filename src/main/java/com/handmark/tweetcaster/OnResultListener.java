/*
 * Callback reporting an action name, its success, and any extra values.
 */
package com.handmark.tweetcaster;

public interface OnResultListener {
	void onResult(String action, boolean result, Object...params);
}
