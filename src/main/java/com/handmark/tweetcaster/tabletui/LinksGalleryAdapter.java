/*
 * Turns the tweets of a DataList into gallery pages, one page per URL found in a tweet's text.
 * Each entry of links is a pair: the URL, and the tweet's index in tweets as a string. Every
 * lookup parses that index back to reach the tweet and its status. Loaded tweets show a thumbnail
 * from the thumbshots service above the tweet, filled by TimelineAdapter.fillHolder. Other pages
 * show a progress bar and ask the DataList to reload. displayNewData swaps in new tweets and
 * rebuilds the pages.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.RegexHelper;

import java.util.ArrayList;

public class LinksGalleryAdapter extends BaseAdapter {
	
	private Activity mContext;
	/**
	 * Each element is {url, tweet index as string}; the url is null for a page whose tweet has no
	 * TwitStatus.
	 */
	private ArrayList<String[]> links = new 	ArrayList<String[]>();  
	private ArrayList<TweetData> tweets;
	private RelativeLayout.LayoutParams lpCenter;
	private DataList dataList;

	public LinksGalleryAdapter(Activity context, DataList dataList_) {
		mContext = context;
        tweets = dataList_.fetchTweets();
        dataList = dataList_;
        loadImages(tweets);
        
        lpCenter = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lpCenter.addRule(RelativeLayout.CENTER_IN_PARENT);

	}
		
	private void loadImages(ArrayList<TweetData> t) {
		links.clear();
		for (int i = 0; i < t.size(); i++) {
			TweetData td = t.get(i);
			// Example: tweets [A normal with 2 URLs, B with another status, C loading with no
			// twit] give links [{u1,"0"},{u2,"0"},{null,"2"}]. A loaded tweet without URLs adds no
			// page.
			if(td.status==ItemStatus.NORMAL || td.status==ItemStatus.MY_TWEET || td.status==ItemStatus.LOADING || td.status==ItemStatus.LOAD_MORE){
				TwitStatus ts = td.twit;
				if(ts==null)
					links.add(new String[]{null, i+""});
				else{
					String text = ts.text;
					ArrayList<String> urls = RegexHelper.extractUrl(text);
					for(String s : urls){
						links.add(new String[]{s, i+""});
					}
				}
			}
		}
	}
	
	private ItemStatus getTweetStatus(int position){
		String[] data = links.get(position);
		return tweets.get(Integer.valueOf(data[1])).status;
	}
	@Override
	public int getItemViewType(int position) {
		// The status value is the view type, so every ItemStatus value must be below the 7
		// returned by getViewTypeCount.
		return getTweetStatus(position).getValue();
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public int getCount() {
		return links.size();
	}

	@Override
	public String[] getItem(int position) {
		return links.get(position);
	}

	@Override
	public long getItemId(int position) {
		String[] data = links.get(position);
		
		TwitStatus item = null;
		if(position<links.size())
			item = tweets.get(Integer.valueOf(data[1])).twit;
		// The page's tweet id parsed as a long; with no TwitStatus, minus the position is used
		// instead, e.g. -2 for page 2.
		return item != null ? Long.parseLong(item.id) : -position;
	}

	@Override
	public boolean isEnabled(int position) {
		ItemStatus status = getTweetStatus(position);
		// Only pages of loaded tweets can be selected; loading and load-more pages cannot.
		return status == ItemStatus.NORMAL || status == ItemStatus.MY_TWEET;
	}
	
	public TweetData getTweet(int position){
		String[] data = links.get(position);
		return tweets.get(Integer.valueOf(data[1]));

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String[] data = links.get(position);
		ItemStatus type = getTweetStatus(position);
		TweetData tweet = tweets.get(Integer.valueOf(data[1]));
		TwitStatus item = tweet.twit;
		int originalPos = tweet.original_position;
		ViewHolder h = null;
		// Views are recycled only within one view type, so a recycled NORMAL or MY_TWEET view
		// carries its ViewHolder tag. Other types never set one, so h stays null for them.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tablet_imagegallery_item, null);
			switch (type) {
			case NORMAL:
			case MY_TWEET:
				h = new ViewHolder();
				h.preview = new ImageView(mContext);
				((ImageView) h.preview).setScaleType(ImageView.ScaleType.FIT_CENTER);
				((RelativeLayout) convertView.findViewById(R.id.content)).addView(
		                h.preview, lpCenter);
				
				convertView.findViewById(R.id.twit).setBackgroundDrawable(null);
				
				h.root_twit_view = (LinearLayout) convertView.findViewById(R.id.root_twit_view);
				h.twit_text = (TextView) convertView.findViewById(R.id.twit_text);
				h.twit_text.setMovementMethod(LinkMovementMethod.getInstance());
				h.user_name =  (TextView) convertView.findViewById(R.id.user_name);
				h.user_login =  (TextView) convertView.findViewById(R.id.user_login);
				h.age =  (TextView) convertView.findViewById(R.id.ago);
				h.via =  (TextView) convertView.findViewById(R.id.via);
				h.favorite_mark = (ImageView) convertView.findViewById(R.id.favorite_mark);
				h.retwit_mark = (ImageView) convertView.findViewById(R.id.retwit_mark);
				h.retwit_image = (ImageView) convertView.findViewById(R.id.retwit_image);
				h.retwit_text =  (TextView) convertView.findViewById(R.id.retwit_text);
				h.geo_mark = (ImageView) convertView.findViewById(R.id.geo_mark);
				h.image =  (ImageView) convertView.findViewById(R.id.twit_image);
				h.image.setOnClickListener(twit_imageClickListener);
				h.actions =  (ImageView) convertView.findViewById(R.id.actions);
				h.actions.setOnClickListener(twit_actionsClickListener);
				
				convertView.setTag(h);
				break;
			default:
				((RelativeLayout) convertView.findViewById(R.id.content)).addView(
		                new ProgressBar(mContext), lpCenter);
				// The reload is sent only when such a view is first inflated, not when a recycled
				// one is rebound.
				reload(originalPos, mContext);
				break;
			}
		}else{
			h = (ViewHolder) convertView.getTag();
		}
		
		switch (type) {
		case NORMAL:
		case MY_TWEET:
			if(h!=null){
	            // The raw link is appended to the thumbshots query to fetch a preview of that
	            // page.
	            Tweetcaster.displayUserImage(
	            		"http://open.thumbshots.org/image.aspx?url="+data[0],
	            		mContext, (ImageView)h.preview, true);
		
				TimelineAdapter.fillHolder(mContext, h, item);
			}
			
			break;
		default:
		}
		return convertView;
	}
	
	/**
	 * Reloads the whole data list for the activity, passing null as the second argument;
	 * original_position is not read.
	 */
	public void reload(int original_position, Activity activity){
		dataList.reload(activity, null);
	}
	
	public void displayNewData(final ArrayList<TweetData> tweets) {
		// tweets must be replaced before loadImages runs, because the rebuilt links store indices
		// into this new list.
		this.tweets = tweets;
		loadImages(tweets);
        notifyDataSetChanged();
	}

	View.OnClickListener twit_actionsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Expects the tapped view's tag to be the tweet's TwitStatus, and hands the popup this
			// adapter and the data list.
			TimelineTwitActionsPopupMenu menu = new TimelineTwitActionsPopupMenu(mContext, v, true, dataList, LinksGalleryAdapter.this, (TwitStatus) v.getTag() );
			menu.show();
    	}
    };
    View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
      	  	// Opens a profile popup anchored at the tapped image, passing the view's String tag.
      	  	ProfilePopupWindow p = new ProfilePopupWindow(mContext, v, (String)v.getTag());
      	  	p.show();
      	  	
    	}
    };
	
	/**
	 * After this call, getView and the click handlers have no context to inflate or show popups
	 * with.
	 */
	public void Destroy() {
		mContext = null;
	}
	
}
