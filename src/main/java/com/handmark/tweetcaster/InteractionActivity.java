/*
 * Shows the signed-in account's interactions in a list. create1 builds the screen, creates an
 * InteractionsDataList for the current session, registers dataListCallback and shows the data it
 * already holds. Each change the list reports reloads the adapter on the UI thread. The header
 * buttons go home, to a new tweet or to search. onDestroy unregisters the callback and drops the
 * adapter, so late refreshes are skipped.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.InteractionsDataList;

public class InteractionActivity extends BaseActivity {
	
	private InteractionsDataList dataList;
	private ListView list;
	private InteractionsAdapter timelineAdapter;
	private TextView header;
	
	/**
	 * onChange may arrive off the UI thread, so the refresh is posted to it; the adapter check
	 * makes runnables queued before onDestroy do nothing.
	 */
	private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {

        @Override
        public void onChange(final boolean isAfterStreaming) {
            if (! isFinishing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (timelineAdapter != null) {
                            displayNewData();
                        }
                    }
                });
            }
        }
    };
    
    /**
     * Order matters: the adapter must exist before the first displayNewData, and the listener is
     * registered before that fetch.
     */
    protected void create1(Bundle savedInstanceState) {
        
        FlurryAgent.onEvent("ACCOUNT_ACTIVITY");

        setContentView(R.layout.interactions);

        
        list = (ListView)findViewById(R.id.list);
        header = (TextView)findViewById(R.id.list_text);
        header.setText(R.string.interactions);
        
        findViewById(R.id.search).setOnClickListener(searchClickListener);
        findViewById(R.id.create).setOnClickListener(createClickListener);
        findViewById(R.id.home).setOnClickListener(homeClickListener);
        
        dataList = new InteractionsDataList(Tweetcaster.kernel.getCurrentSession());
        dataList.addEventsListener(dataListCallback);
        timelineAdapter = new InteractionsAdapter(this);
        
        list.setAdapter(timelineAdapter);
        
        list.setOnItemClickListener(new InteractionsClickHandler(this, null, false));
        
        displayNewData();

    }
    
    /**
     * Hands the data list's current fetchTweets result to the adapter.
     */
    private void displayNewData() {
    	timelineAdapter.displayNewData(dataList.fetchTweets());
    }
    
    /**
     * Goes to the timeline when a session exists, otherwise to the account screen, and finishes
     * this activity in both cases.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {                    
            if (Tweetcaster.kernel != null && Tweetcaster.kernel.getCurrentSession() != null) {
                Intent i = new Intent(InteractionActivity.this, TimelineActivity.class);
                startActivity(i);   
            }
            else {
                Intent i = new Intent(InteractionActivity.this, Accounts.class);
                startActivity(i);
            }
            
            finish();

        }
    };
 
    /**
     * Does nothing when there is no kernel or no current session.
     */
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                    
            if (Tweetcaster.kernel != null && Tweetcaster.kernel.getCurrentSession() != null) {
                Intent i = new Intent(InteractionActivity.this, NewTwitActivity.class);
                
                startActivity(i);   
            }
        }
    };
    
    /**
     * Opens search only with a current session; otherwise the click does nothing.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                    
            if (Tweetcaster.kernel != null && Tweetcaster.kernel.getCurrentSession() != null) {
                Intent i = new Intent(InteractionActivity.this, SearchActivity.class);
                
                startActivity(i);   
            }
        }
    };
	
	@Override
	protected void onDestroy() {
		// Unregistering first stops new callbacks; nulling the adapter makes any already posted
		// refresh skip displayNewData.
		dataList.removeEventsListener(dataListCallback);
		timelineAdapter = null;
		list.setAdapter(null);
		list = null;
		super.onDestroy();
	}
}
