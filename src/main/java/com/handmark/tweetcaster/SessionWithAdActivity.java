/*
 * Tracks the current session's account across resumes and tells subclasses through
 * onResume(boolean) whether it changed. accId is updated only after that callback, so it compares
 * old against new. With no account, the dashboard is opened for a result, and this activity
 * finishes unless that result is RESULT_OK. setAccIdManual lets a subclass preset the id so the
 * next resume reports no change.
 */
package com.handmark.tweetcaster;

import android.content.Intent;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;

public abstract class SessionWithAdActivity extends BaseWithAdActivity {

    private long accId = -1;
    
	@Override
	protected final void onResume() {
		super.onResume();
		long currAccId = Sessions.hasCurrent() ? Sessions.getCurrent().accountUserId : -1;
		boolean changed = currAccId != accId;
		onResume(changed);
		this.accId = currAccId;
		
		if(currAccId == -1) {
		    Intent intent = new Intent(this, 
		            AppPreferences.isTabletUI() ? 
		                    com.handmark.tweetcaster.tabletui.DashboardActivity.class 
		                    : DashboardActivity.class);
            startActivityForResult(intent, 1234);
		}
	}

	protected void onResume(boolean accChanged) {};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == 1234) {
	        if(resultCode != RESULT_OK) {
	            finish();
	        }
	    }
	}
	
    protected void setAccIdManual(long accId) {
	    this.accId = accId;
	}
}
