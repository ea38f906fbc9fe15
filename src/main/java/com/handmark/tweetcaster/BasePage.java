/*
 * Base for a screen page. It holds the hosting activity, a view inflated from a layout, a
 * last-updated tracker and the current content filter, and offers empty hooks for subclasses to
 * override. Changing the filter or the hide-retweets flag calls displayNewData(false) at once, so
 * the page redraws with the new settings.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;

public abstract class BasePage {
	
	private Activity activity;
	private View view;
	private LastUpdated lastUpdated;
	
	public BasePage(Activity activity, int viewLayoutId) {
		this.activity = activity;
		// Inflated without a parent, so whoever shows the page must attach the view.
		this.view = View.inflate(activity, viewLayoutId, null);
		this.lastUpdated = new LastUpdated();
	}
	
	protected final Activity getActivity() {
		return activity;
	}

	protected final View getView() {
		return view;
	}
	
	protected final LastUpdated getLastUpdated() {
		return this.lastUpdated;
	}
	
	protected final void setLastUpdated(LastUpdated value) {
		this.lastUpdated = value;
	}
	

	protected abstract void onDestroy();
	
	public final void destroy() {
		// onDestroy runs while the activity is still set; afterwards getActivity returns null,
		// which callers can test to detect a destroyed page.
		onDestroy();
		this.activity = null;
	}

	public void displayData(){};

	public void update(){};

	public void displayNewData(boolean showNotification){};

	public final void displayNewData(){
		displayNewData(false);
	};

	public void updateFooterByTimer(){};

	protected String getStringLastUpdated() {
		String updated = "";
		if (lastUpdated.getValue() == 0) {
			updated = "";
		} else {
			// Integer division truncates at each step. 150 minutes gives hours 2 and days 0, so
			// the text is "Updated 2h ago"; 59 seconds gives minutes 0 and "Updated < 1 minute
			// ago". A stored value of 0 means never updated and yields an empty string.
			long lastUpdatedMin = (System.currentTimeMillis() - lastUpdated.getValue()) / 1000 / 60;
			long lastUpdatedHour = lastUpdatedMin / 60;
			long lastUpdatedDays = lastUpdatedHour / 24;
			if (lastUpdatedDays == 0) {
				if (lastUpdatedHour == 0) {
					if (lastUpdatedMin == 0) {
						updated = "Updated < 1 minute ago";
					} else {
						updated = "Updated " + lastUpdatedMin + "m ago";
					}
				} else {
					updated = "Updated " + lastUpdatedHour + "h ago";
				}
			} else {
				updated = "Updated " + lastUpdatedDays + "d ago";
			}
		}
		return updated;
	}

	public void jumpToTop(){};

	public boolean isFilterNotSupported(){
		return false;
	}

	/**
	 * Filter state read by subclasses when they rebuild their data; the defaults show all content
	 * with retweets included.
	 */
	private String filterString = "";
	private FilterHelper.ContentFilter contentFilter = FilterHelper.ContentFilter.ALL;
	private boolean hideRetweets = false;
	
	public void setFilter(FilterHelper.ContentFilter contentFilter, String filterString) {
		this.contentFilter = contentFilter;
		this.filterString = filterString;
		displayNewData();
	}

	public void setHideRetweets(boolean hideRetweets) {
		this.hideRetweets = hideRetweets;
		displayNewData();
	}

	protected FilterHelper.ContentFilter getContentFilter() {
		return this.contentFilter;
	}
	
	protected String getFilterString() {
		return this.filterString;
	}
	
	protected boolean getHideRetweets() {
		return this.hideRetweets;
	}
	

	/**
	 * The default clears both footer texts; subclasses override it to show their own.
	 */
	public void setFooterText(TextView footerLeft, TextView footerRight, TwitUser currentUser){
		footerLeft.setText("");
		footerRight.setText("");
	};


}
