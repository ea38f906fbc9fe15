/*
 * Shows one user's tweets in a pull-to-refresh list. The constructor uses the session's own
 * mytweets when the user is the signed-in account, and otherwise builds a user timeline stored
 * through DbTweetStorage. Data changes arrive on dataListCallback and are redrawn on the UI
 * thread. When a refresh ends, callback updates lastUpdated and closes the pull-to-refresh. The
 * first onActivated starts the initial load, and onDestroy unregisters the listener and releases
 * the adapter.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class TimelineProfile extends BasePage implements IPageActivated {

	private PullToRefresh mListView;
	private DataList dataList;
	
    private TimelineAdapter timelineAdapter;

    
    private boolean hideReplies = false;
    private boolean hideRetweets = false;
    
    
	private long user_id;
	private TextView footer_left_text;
    private TextView footer_right_text;
    
	private BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener(){
		
		// The isAfterStreaming value is not used. The redraw is posted to the UI thread and
		// skipped once the activity is gone or finishing.
		public void onChange(final boolean isAfterStreaming) {
			if (getActivity() == null || getActivity().isFinishing()) return;
			
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					displayNewData();				
				} 
			});	
		}
    };

	/**
	 * Called when a refresh started by update or onActivated ends. It stamps the update time and
	 * ends the pull-to-refresh animation.
	 */
	public BaseDataList.DataListCallback callback = new BaseDataList.DataListCallback() {
		public void updateComplete(int tweet_count) {
			if (getActivity() == null || getActivity().isFinishing()) return;

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					lastUpdated.update();
					onUpdateFinish();
				}
			});
		}
	};
    

	public TimelineProfile(Activity activity, long u_id) {
		super(activity, R.layout.timeline_profile, null, null);
		
		user_id = u_id;
		
		mListView = (PullToRefresh)getView().findViewById(R.id.timeline);
        mListView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
   			public void onRefresh() {
   				update();			
   			}});
		
		// Stays 0 without a session. Otherwise it is the signed-in user's id parsed from its
		// string form.
		long account_id = 0L;
		SessionBase session = Tweetcaster.kernel.getCurrentSession();
		if (Tweetcaster.kernel.getCurrentSession() != null) account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
		
		// Viewing your own profile reuses the session's mytweets list instead of building a
		// separate timeline.
		if (account_id == user_id) dataList = Tweetcaster.kernel.getCurrentSession().mytweets; 
		else {
			dataList = DataList.Factory.getUserTimeline(account_id, user_id, new DbTweetStorage(Tweetcaster.kernel.db), session);			
		}
		dataList.addEventsListener(dataListCallback);
		
		timelineAdapter = new TimelineAdapter(getActivity(), dataList);
		mListView.setAdapter(timelineAdapter);
		mListView.setOnItemClickListener(new TimelineClickHandler(getActivity(), dataList, true));
		
		((TextView)getView().findViewById(R.id.empty_text)).setText(R.string.no_tweets_available);
		mListView.setEmptyView(getView().findViewById(R.id.empty));
	}
	
	
	public void onUserUpdate(TwitUser user){
		boolean isMe = Tweetcaster.kernel.getCurrentSession() != null && user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id);
		boolean protected_ = user.protected_ != null && user.protected_.equals("true");;
		boolean following = user.following != null && user.following.equals("true");
		
		TextView tv = (TextView)getView().findViewById(R.id.empty_text);
		// The timeline of a protected account is hidden unless it is your own or you follow it.
		// Removing the adapter lets the empty view show the protected message.
		if (!isMe && protected_ && !following){
			tv.setText(R.string.no_data_user_protected);
			mListView.setAdapter(null);
		}
		else if (mListView.getListViewAdapter() == null){
			tv.setText(R.string.no_tweets_available);
			mListView.setAdapter(timelineAdapter);
		}
	}
	
	public void update() {
		// Without a data list, neither the base update nor the refresh runs.
		if (dataList == null) return;
		
		super.update();
		dataList.refresh(getActivity(), callback);		
	}
	
	public void onUpdateFinish(){
		mListView.onRefreshComplete();		
		// The null user means only the left footer text, the last-updated time, is refreshed.
		setFooterText(footer_left_text, footer_right_text, null);
	}
	
	public void jumpToTop()
	{
		if (mListView != null)
			mListView.setSelection(0);
	}
	
	public void onDestroy()	{
		if (dataList != null) dataList.removeEventsListener(dataListCallback);
		if (timelineAdapter != null) timelineAdapter.Destroy();	
		mListView.setAdapter(null);
		
	}
    
    public void displayNewData(boolean isAfterStreaming){
		// Filters run in sequence. With both hide flags set, the tweets go through three passes:
		// the page's content filter, then no-replies, then no-retweets.
		ArrayList<TweetData> filtered_data = FilterHelper.filter(dataList.fetchTweets(), getActivity(), getContentFilter(), getFilterString(), false);
		
		if (hideReplies) filtered_data = FilterHelper.filter(filtered_data, getActivity(), FilterHelper.ContentFilter.NO_REPLIES, null, false);
		if (hideRetweets) filtered_data = FilterHelper.filter(filtered_data, getActivity(), FilterHelper.ContentFilter.NO_RETWEETS, null, false);
		
		timelineAdapter.displayNewData(filtered_data);
		// Large thumbnails are used only under the media content filter.
		timelineAdapter.displayBigThumbnails = (getContentFilter() == FilterHelper.ContentFilter.MEDIA); 
		timelineAdapter.notifyDataSetChanged();			
	}
    
    public void setFooterText(TextView footerLeft, TextView footerRight, TwitUser user){
    	// The footer views are kept so that onUpdateFinish can refresh them later.
    	this.footer_left_text = footerLeft;
    	this.footer_right_text = footerRight;

        // Text is written only while this page is visible. The tweet count also needs a user.
        if (getView().getVisibility() == View.VISIBLE) {
            if (footer_left_text != null) {
                footer_left_text.setText(getStringLastUpdated());
            }
            if (footer_right_text != null && user != null) {
                footer_right_text.setText(Helper.getNum(user.statuses_count) + " " + getActivity().getString(R.string.label_tweets));
            }
		}
    }
    

    public void setHideReplies(boolean hide) {
    	// Each hide setter redraws right away with the new filter.
    	hideReplies = hide;
    	displayNewData();
	}
    
    public boolean getHideReplies() {
    	return hideReplies; 
	}
    
    public void onPhotoGallerySelected() {
    	// The gallery activity reads this static field after it starts, so it must be set before
    	// startActivity.
    	ImageGalleryActivity.staticDataList = dataList;
    	Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
    	getActivity().startActivity(intent);
	}

	public void setHideRetweets(boolean hide) {
		hideRetweets = hide;
    	displayNewData();
	}


	public boolean getHideRetweets() {
		return hideRetweets;
	}

	
    /**
     * Makes sure only the first activation loads data; later activations leave the list as it is.
     */
    boolean first_show = true;    
    public void onActivated(){
    	if (first_show) {
    		dataList.refresh(getActivity(), callback);
    		first_show = false;
    	}
    }


}
