/*
 * Runs app initialization on a background thread, then either finishes with RESULT_OK or, when a
 * session is required but none exists, opens Accounts and passes its OK result back. The
 * session_required extra, true by default, decides whether the session check happens.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.flurry.android.FlurryAgent;

public class StartActivity extends Activity {

	boolean session_required = true;
	private final int REQUEST_ACCOUNTS = 1;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the no-title window feature are set before setContentView, which Android
        // requires for them to apply.
        setTheme(R.style.TwitcasterDark);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_activity);
        session_required = getIntent().getBooleanExtra("com.handmark.tweetcaster.session_required",true);
        initThread.start();
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
    }
	
	
	
	
	private Thread initThread = new Thread() {
		public void run() {
			Tweetcaster.init();
	    	if (session_required==false) {
		    	setResult(RESULT_OK);
		    	finish();
	    	} else {
		    	// Stops if the activity is already closing, so Accounts is not launched for it.
		    	if (isFinishing())
		    		return;
		    	if (Tweetcaster.kernel.getCurrentSession()!=null) {
		    		setResult(RESULT_OK);
		    		finish();
		    	} else {
		            Intent intent = new Intent();
		            intent.setClass(StartActivity.this, Accounts.class);
		            startActivityForResult(intent,REQUEST_ACCOUNTS);    
		    	}
	    	}	  
		}
	};
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode,
	            Intent data) {
	        if (requestCode==REQUEST_ACCOUNTS) {
	        	if (resultCode==RESULT_OK) {
	        		setResult(RESULT_OK);
	        	}
	     		// Finishes whatever Accounts returned; without RESULT_OK, the caller receives the
	     		// default cancelled result.
	     		finish();
	        }
	  }
	  

	  @Override
	  protected void onStart() {
		   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		   super.onStart(); 
	    }
	    			   
	   @Override
	    protected void onStop() {
	    		 FlurryAgent.onEndSession(this);
	    		 super.onStop();
	    }

}
