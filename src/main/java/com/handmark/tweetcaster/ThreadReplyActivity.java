/*
 * Shows a tweet in context, with the chain of tweets it replies to above it and the replies to an
 * original tweet below it, all in one list. create starts two requests at once. The callback res
 * adds each fetched tweet at the top and then requests the tweet that one replies to.
 * search_callback appends only results replying to original_twit_id. The flags
 * conversation_loading and replies_loading record which request is still running, so the progress
 * bar is hidden only when the later of the two finishes. RepliesAdapater holds the combined list
 * and draws header rows itself, leaving every other row to an inner TimelineAdapter.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.DateParseHelper;
import com.handmark.utils.GoHomeHelper;
import com.handmark.utils.Helper;

import java.text.ParseException;
import java.util.ArrayList;

public class ThreadReplyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	
	final static int DM_COMMAND = 1;
	final static int URLS_COMMAND = 2;
	final static int DELETE_COMMAND = 3;
	final static int PROFILES_COMMAND = 4;
	
	private RepliesAdapater adapter;
	private ListView list;
	private String original_twit_id;
	private TimelineClickHelper clickHelper = new TimelineClickHelper(this);
	/**
	 * Makes sure only one conversation header is inserted, even though res runs once for every
	 * tweet in the chain.
	 */
	private boolean conversation_title_added = false;
	/**
	 * Both flags are true from create until their request ends, and each callback checks the other
	 * flag before hiding progress.
	 */
	private boolean conversation_loading = false;
	private boolean replies_loading = false;
	private View progress;
	
	 
	

	/**
	 * Every success inserts at position 0, so ancestors pile up above the start tweet. Starting at
	 * C, which replies to B, which replies to A, the list goes from [C] to [header, C] to [B,
	 * header, C] and ends as [A, B, header, C].
	 */
	final SessionBase.TwitSerivceCallbackResultData<TwitStatus> res = new SessionBase.TwitSerivceCallbackResultData<TwitStatus>() {
		public void ready(SessionBase.TwitSerivceResultData<TwitStatus> result) {
	    	if (isFinishing()) return;
	    	
	    	if (result.success){
	    		TweetData td = new TweetData();
	    		td.twit = result.data;
	    		try {
					// If parsing fails, created_at_long is left unchanged and the tweet is still
					// shown.
					result.data.created_at_long = DateParseHelper.parseTweetDate(result.data.created_at);
				} catch (ParseException e) {
					e.printStackTrace();
				}
	    		td.status = Helper.isMyTweet(result.data) ? ItemStatus.MY_TWEET : ItemStatus.NORMAL;
				adapter.add(0,td);
				
				String in_reply_to_status_id = null;
				// For a retweet, the chain follows the reply target of the retweeted status rather
				// than the wrapper's.
				if (result.data.retweeted_status != null) in_reply_to_status_id = result.data.retweeted_status.in_reply_to_status_id;
				else in_reply_to_status_id = result.data.in_reply_to_status_id;
				// A null or empty reply id ends the chain.
				if (in_reply_to_status_id != null && !in_reply_to_status_id.equals("")){
					if (!conversation_title_added){						
						TweetData tr = new TweetData();
						tr.zip_count = 1;	// conversation
						tr.status = ItemStatus.BREAK;
						adapter.add(0,tr);
						conversation_title_added = true;
					} 					
					// Passing res itself continues the walk until a tweet with no reply target is
					// reached or a request fails.
					Tweetcaster.kernel.getCurrentSession().getStatus(in_reply_to_status_id, ThreadReplyActivity.this, res); 		
				} 
				else {
					conversation_loading = false;
					if (!replies_loading) hideProgressDialog();
				}				
	    	} else {
	    		// A failure partway up the chain stops the walk but keeps the tweets already
	    		// added.
	    		conversation_loading = false;
				if (!replies_loading) hideProgressDialog();
	    	}
	    }
	};
	
	private SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitStatus>> search_callback = new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitStatus>>() {
		public void ready(SessionBase.TwitSerivceResultData<ArrayList<TwitStatus>> result) {
	    	if (isFinishing()) return;
	    	
	    	if (result.success){
	    		// Matches are counted first so the replies header is added only when at least one
	    		// reply will follow it.
	    		int replies_count = 0;
	    		for(TwitStatus ts:result.data){
       	    		if (original_twit_id.equals(ts.in_reply_to_status_id)) replies_count++;       	    		
	    		}
	    		if (replies_count > 0){
	    			TweetData tr = new TweetData();
	    			// A negative zip_count marks the replies header, and getView reads it to pick
	    			// the title and arrow.
	    			tr.zip_count = -1;	// replies
	    			tr.status = ItemStatus.BREAK;
	    			adapter.add(tr);
	    		}
	    		
	    		for(TwitStatus ts:result.data){
	    			TweetData td = new TweetData();
		    		td.twit = ts;
		    		try {
						ts.created_at_long = DateParseHelper.parseTweetDate(ts.created_at);
					} catch (ParseException e) {
						e.printStackTrace();
					}
		    		td.status = Helper.isMyTweet(ts) ? ItemStatus.MY_TWEET : ItemStatus.NORMAL;
	    			// Search results that are addressed to the user but do not reply to
	    			// original_twit_id are dropped.
	    			if (original_twit_id.equals(ts.in_reply_to_status_id)) adapter.add(td);
	    		}
	    	}
	    	// Runs after failures too, so the progress bar cannot stay up waiting for this
	    	// request.
	    	replies_loading = false;
			if (!conversation_loading) hideProgressDialog();
	    }
	};

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.thread_reply_layout);
		
		String twit_id = getIntent().getStringExtra("com.handmark.tweetcaster.status_id");
		String screen_name = getIntent().getStringExtra("com.handmark.tweetcaster.screen_name");
		original_twit_id = getIntent().getStringExtra("com.handmark.tweetcaster.or_status_id");
		
		list = (ListView)findViewById(R.id.search_timeline);
		list.setOnItemClickListener(this);		
		progress = findViewById(R.id.ProgressBar01);
		
		adapter = new RepliesAdapater(this);
		list.setAdapter(adapter);
		
		// Both flags are set before either request starts, so whichever callback finishes first
		// sees the other still pending.
		conversation_loading = true;
		replies_loading = true;
		Tweetcaster.kernel.getCurrentSession().getStatus(twit_id, this, res); 		
		// Asks for recent tweets addressed to screen_name. Because replies are appended while
		// ancestors are inserted at 0, the conversation stays above the replies whichever request
		// returns first.
		Tweetcaster.kernel.getCurrentSession().search(false, "to:" + screen_name, null, null, search_callback, 100, original_twit_id, null, "recent", this);
			
		
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The buttons do nothing when there is no kernel or session.
				if (Tweetcaster.kernel == null || Tweetcaster.kernel.getCurrentSession() == null)  return;
				
				Intent intent = new Intent(ThreadReplyActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Tweetcaster.kernel == null || Tweetcaster.kernel.getCurrentSession() == null)  return;
				
				Intent intent = new Intent(ThreadReplyActivity.this, NewTwitActivity.class);
				startActivity(intent);
			}
		});
		
		
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		new GoHomeHelper(ThreadReplyActivity.this).goHome();        		
        		// Finishing after goHome keeps this screen off the back stack.
        		finish();
        	}
        });
		
		if (is_premium){
			findViewById(R.id.ad).setVisibility(View.GONE);
		}		
		String title = getString(R.string.label_conversation);
		TextView tv = ((TextView)findViewById(R.id.title));
		tv.setText(title);
	}
	
	
	@Override
	protected void onDestroy() {
		// Releases the inner TimelineAdapter and detaches the list before the activity is torn
		// down.
		if (adapter != null) adapter.Destroy();
		if (list != null) list.setAdapter(null);
		super.onDestroy();
	}



	/**
     * Hides the progress dialog. Can be called from a non-UI thread.
     */
    private void hideProgressDialog() {
    	// Skipped once finishing. The view change itself is posted to the UI thread.
    	if (!isFinishing()){
    		runOnUiThread(new Runnable() {
				public void run() {
					progress.setVisibility(View.GONE);   					
				}
			});
    	}
    }



	


	/**
	 * Wraps a TimelineAdapter that has no data list and feeds it the thread list on every change.
	 * Counts, items, ids and view types are all forwarded, so positions in both adapters refer to
	 * the same rows.
	 */
	class RepliesAdapater extends BaseAdapter{
		private TimelineAdapter adapter;
		private ArrayList<TweetData> thread = new ArrayList<TweetData>();
		private Activity mContext;
		
		public RepliesAdapater(Activity context){
			this.mContext = context;			
			adapter = new TimelineAdapter(context,null);
			adapter.displayNewData(thread);
		}
		
		/**
		 * Each add pushes the list to the inner adapter again and then notifies both adapters.
		 */
		public void add(TweetData data){
			thread.add(data);
			adapter.displayNewData(thread);
			notifyDataSetChanged();
		}
		
		public void add(int pos, TweetData data){
			thread.add(pos, data);
			adapter.displayNewData(thread);
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemViewType(int position) {
		    return adapter.getItemViewType(position);
		}
		
		@Override
		public int getViewTypeCount() {			
			return adapter.getViewTypeCount();
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public TweetData getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try{
				TweetData td = getItem(position);
		    	// A header row gets a newly inflated title view instead of reusing convertView. A
		    	// negative zip_count shows the replies title with a down arrow; any other value
		    	// shows the conversation title with an up arrow.
		    	if (td != null && td.status == ItemStatus.BREAK){
		    		View title_view = mContext.getLayoutInflater().inflate(R.layout.twit_title, null);
		    		TextView title = (TextView)title_view.findViewById(R.id.tv_title);		    		
		    		title.setText(td.zip_count < 0 ?  mContext.getString(R.string.title_replies) + " \u2193" : mContext.getString(R.string.title_conversation) + " \u2191");
		    		return title_view;
		    	}  
			} catch (Exception ex) {
				ex.printStackTrace();
				Helper.reportError(ex, null);
			}
	    	
			return adapter.getView(position, convertView, parent);
		}
		
		@Override
		public void notifyDataSetChanged() {
			// The inner adapter is notified first, so it is current when this adapter's observers
			// read from it.
			adapter.notifyDataSetChanged();
			super.notifyDataSetChanged();
		}
		
		public void Destroy(){
			adapter.Destroy();
			// Drops the activity reference after releasing the inner adapter.
			mContext = null;
		}
		
	}



	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TweetData clickedItem = adapter.getItem(position);
		// Header rows ignore clicks; any other row opens the action menu for its tweet.
		if (clickedItem.status != ItemStatus.BREAK) clickHelper.displayMenu(clickedItem.twit);
	}
	
}
