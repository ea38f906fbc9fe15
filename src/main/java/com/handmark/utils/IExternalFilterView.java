/*
 * Contract for a filter component: listeners get the label list and selected index, and filters
 * are selectable by index.
 */
package com.handmark.utils;

import java.util.ArrayList;

public interface IExternalFilterView {
	
	public interface OnFilterReadyListener {
		void onFilterReady(ArrayList<String> labels, int selectedIndex);
	}
	
	public void setOrRunListener(OnFilterReadyListener listener);
	
	public void selectFilter(int filterIndex);

	boolean isEnabled();
	
}
