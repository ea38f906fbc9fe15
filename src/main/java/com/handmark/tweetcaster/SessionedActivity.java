/*
 * Gives its subclasses a signed-in account. On each resume it compares the current account id with
 * the last one seen, reports the change through onResume(boolean), and opens the tablet or phone
 * dashboard for result if no account exists. A result other than RESULT_OK finishes the activity.
 * onResume is final, so subclasses hook in through onResume(boolean).
 */
package com.handmark.tweetcaster;

import android.content.Intent;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;

public abstract class SessionedActivity extends BaseActivity
{
    private static final int REQUEST_ACCOUNT = 1234;

    /**
     * -1 means no account, so the first resume with an account reports a change.
     */
    private long accId = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ACCOUNT)
        {
            if (resultCode != RESULT_OK)
            {
                finish();
            }
        }
    }
    
    @Override
    protected final void onResume()
    {
        super.onResume();
        
        long newAccId = -1;
        if (Sessions.hasCurrent())
        {
        	newAccId = Sessions.getCurrent().accountUserId;
        }
        
        // Called before accId is updated so the hook sees the change: first resume with account 42
        // gives 42 != -1, true; with no account both are -1, false.
        onResume(newAccId != accId);
        accId = newAccId; 

        if (accId == -1)
        {
            Class<?> cls = AppPreferences.isTabletUI()
                    ? com.handmark.tweetcaster.tabletui.DashboardActivity.class
                    : DashboardActivity.class;

            startActivityForResult(new Intent(this, cls), REQUEST_ACCOUNT);

        }
    }

    protected void onResume(boolean accChanged)
    {
    }
    
    /**
     * Lets a subclass set the remembered id, so the next resume reports no change when the current
     * account matches it.
     */
    protected void setAccIdManual(long newAccId)
    {
    	accId = newAccId;
    }

}
