/*
 * Android list adapter that turns a list of TweetData rows into views for a timeline that mixes
 * tweets with placeholder, gap, zip, header and tweet-detail rows. displayNewData replaces the
 * whole backing list and notifies the list view. getItemViewType maps each row's ItemStatus to a
 * view type, so a recycled view always has the layout its type needs. getView inflates a layout
 * only when no recycled view is given, caches tweet-row children in a ViewHolder, and then binds
 * data on every call. Drawing a LOAD_MORE row with auto_load_more set, or a LOADING row in search
 * mode, calls loadMore on the row's dataList, so scrolling to those rows starts loading.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.TimelineType;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.ColorCodeHelper;
import com.handmark.utils.DateHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;
import com.handmark.utils.ViewHelper;

import java.util.ArrayList;

public class TimelineAdapter extends BaseAdapter {
	/**
	 * Backing rows, indexed by list position; only displayNewData changes them, always by
	 * replacing the whole content.
	 */
	private final ArrayList<TweetData> tweets = new ArrayList<TweetData>();
	/**
	 * Shared by every details button and count view; the DETAILS_MENU buttons get it only when
	 * their row is inflated, so set it before such rows are first drawn.
	 */
	private View.OnClickListener detailsButtonClickListener;
	public void setDetailsMenuButtonClickListener(View.OnClickListener listener) {
		detailsButtonClickListener = listener;		
	}
	private final int tweetLayoutId;
	private final Activity activity;
	private final DisplayThumbsHelper thumbsShower;
	private final ListItemBackgroundsHelper backgroundsHelper;
	
	/**
	 * When true, rows from a list timeline show the merge badge, and that list's colour can be
	 * used for the colour-code strip.
	 */
	public boolean 	displayMergeBadge = false;
	public boolean  displayBigThumbnails = false;
	/**
	 * Id of the tweet whose age label gets the bookmark look; compared with each tweet's id in
	 * getView, and 0 by default.
	 */
	protected long marked_tweet = 0;
	private final int ageTextColorNormal;
	private final int ageTextColorTweetMarker;
	/**
	 * When true, tweet layouts that have a retweet-count area show "by N person/people".
	 */
	boolean show_retweet_count = false;
	
	public TimelineAdapter(Activity context) {
		activity = context;
		thumbsShower = new DisplayThumbsHelper(activity);
		backgroundsHelper = ListItemBackgroundsHelper.createInstance(activity);
		
		// Index 0 of this themed attribute array holds the layout used for tweet rows; if the
		// theme doesn't set it, the id falls back to 0.
		TypedArray tarray = context.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.com_handmark_tweetcaster_tweets);
		tweetLayoutId = tarray.getResourceId(0 , 0);
		tarray.recycle();
		
		// Index 1 gives the normal age-text colour; the marker colour is fixed white so it reads
		// on the bookmark background.
		TypedArray tarrayColors = context.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.TweetcasterColors);
		ageTextColorNormal = activity.getResources().getColor(tarrayColors.getResourceId(1, 0));
		ageTextColorTweetMarker = activity.getResources().getColor(R.color.solid_white);
		tarrayColors.recycle();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions outside the list report the ERROR type rather than throwing.
		return ((position >= 0) && (position < tweets.size())) ? tweets.get(position).status.getValue():ItemStatus.ERROR.getValue();
	}
	
	@Override
	public int getViewTypeCount() {
		// Android needs every value from getItemViewType to lie in 0 to count-1, so each
		// ItemStatus value must stay below ItemStatus.size.
		return ItemStatus.size;
	}

	@Override
    public int getCount() {
        return tweets.size();
    }

	@Override
    public TweetData getItem(int position) {
        // Returns null instead of throwing for positions outside the list.
        return position < tweets.size() && position >= 0 ? tweets.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
    	// Rows with a tweet use its status id; other rows use the negated position, so a gap row
    	// at position 5 gets id -5 and one at position 0 gets 0.
    	TwitStatus item = null;
    	if( position < tweets.size() )
    		item = tweets.get(position).twit;
    	
    	return item != null ? item.id : -position;
    }
    
    @Override
    public boolean hasStableIds() {
    	return true;
    }
    
    /**
     * When true, non-search LOAD_MORE rows use the loading layout and start loading as soon as
     * they are bound; when false they show a gap with "Load more" text.
     */
    public boolean auto_load_more = true;
    public boolean isSearch = false;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// No range check here: the list view only asks for positions below getCount.
    	TweetData tweetData = tweets.get(position);
		TwitStatus item = tweetData.twit;
		
    	ItemStatus type = tweetData.status;
    	
        ViewHolder h;
        
        // The layout is chosen only when inflating, and isSearch and auto_load_more are read only
        // then, so a recycled view keeps the layout chosen when it was created.
        if ( convertView == null ) {
        	// The theme's tweet layout is the default and stays for NORMAL, MY_TWEET and any type
        	// not matched below.
        	int layout_id = tweetLayoutId;
        	if ( type == ItemStatus.LOADING ) {
        		if( isSearch )
        			layout_id = R.layout.timelineitem_loading_search;
        		else
        			layout_id = R.layout.timelineitem_loading;
        	}
        	if ( type == ItemStatus.ERROR )
        		layout_id = R.layout.timelineitem_error;
        	if ( type == ItemStatus.BREAK )
        		layout_id = R.layout.timelineitem_gap;
        	if ( type == ItemStatus.LOAD_MORE ) {
        		if( isSearch )
        			layout_id = R.layout.timelineitem_continue_search;
        		else if ( auto_load_more )
        			layout_id = R.layout.timelineitem_loading;
        		else
        			layout_id = R.layout.timelineitem_gap;
        	}
        	if ( type == ItemStatus.ZIPPER )
        		layout_id = R.layout.timelineitem_zip;
        	if ( type == ItemStatus.HEADER )
        		layout_id = R.layout.twit_title;
        	if ( type == ItemStatus.DETAILS_MENU )
        		layout_id = R.layout.tweet_details_menu;
        	if ( type == ItemStatus.GEO )
        		layout_id = R.layout.tweet_details_geo;
        	if ( type == ItemStatus.WHO_RETWEETED )
        		layout_id = R.layout.tweet_details_who_retweeted;
        	if ( type == ItemStatus.FAV_AND_RTS_COUNT )
        		layout_id = R.layout.tweet_details_fav_and_rts_count;
	            
            convertView = activity.getLayoutInflater().inflate(layout_id, null);
            
            // Only tweet rows get a ViewHolder; the other row types look up children by id on each
            // bind, and their tag stays null.
            if ( type == ItemStatus.NORMAL || type == ItemStatus.MY_TWEET) {
	            h = new ViewHolder(); 
             	h.root_twit_view = convertView.findViewById(R.id.root_twit_view); 
            	h.twit_text = (TextView)convertView.findViewById(R.id.twit_text);
	            h.user_name = (TextView)convertView.findViewById(R.id.user_name);
	            h.age = (TextView)convertView.findViewById(R.id.ago);
	            h.via = (TextView)convertView.findViewById(R.id.via);
	            h.favorite_mark = (ImageView)convertView.findViewById(R.id.favorite_mark);
	            h.retwit_mark = (ImageView)convertView.findViewById(R.id.retwit_mark);
	            h.geo_mark = (ImageView)convertView.findViewById(R.id.geo_mark);
	            h.merge_mark = (ImageView)convertView.findViewById(R.id.list_merge_mark);
	            h.retwit_image = (ImageView)convertView.findViewById(R.id.retwit_image);
	            h.image = (ImageView)convertView.findViewById(R.id.twit_image);
	            // The avatar click handler reads the TwitUser that the bind step stores in this
	            // view's tag.
	            h.image.setOnClickListener(twit_imageClickListener);
	            h.avatars_container = convertView.findViewById(R.id.avatars_container);
	            h.thumbs_layout = (LinearLayout)convertView.findViewById(R.id.thumbs_layout);
	            h.big_thumbs_layout = (LinearLayout)convertView.findViewById(R.id.big_thumbs_layout);
	            h.retwit_mark_gray = convertView.findViewById(R.id.retwit_mark_gray);
	            h.bubble_twit = (LinearLayout)convertView.findViewById(R.id.bubble_twit);
	            h.conversation_mark = (ImageView)convertView.findViewById(R.id.conversation_mark);
	            h.tweetmarker_arrow = (ImageView)convertView.findViewById(R.id.tweetmarker_arrow);
	            h.retweet_count_layout = convertView.findViewById(R.id.retweet_count_layout);
	            h.retweet_count = (TextView)convertView.findViewById(R.id.retweeted_by);
	            h.code_user_view = convertView.findViewById(R.id.code_user_view);
	            h.popular_mark = (ImageView)convertView.findViewById(R.id.popular_mark);
	            
	            // Bubble layouts keep the three backgrounds in the holder so each bind can switch
	            // between them without fetching them again; the first background depends on the
	            // row type.
	            if( h.bubble_twit != null ) {
	            	h.drawable_normal = backgroundsHelper.getNormalDrawableBubble();
	            	h.drawable_mytweet = backgroundsHelper.getMyTweetDrawableBubble();
	            	h.drawable_mention = backgroundsHelper.getMentionDrawableBubble();
	            	if( type == ItemStatus.MY_TWEET )
	            		Helper.setBackgroundDrawable(h.bubble_twit, h.drawable_mytweet);
	            	else
            			Helper.setBackgroundDrawable(h.bubble_twit, h.drawable_normal);
	            }
	            
	            convertView.setTag(h);
            }
            
            // Details buttons get the shared listener once, here at inflation, not on each bind.
            if( type == ItemStatus.DETAILS_MENU ) {
            	convertView.findViewById(R.id.details_menu_reply).setOnClickListener(detailsButtonClickListener);
            	convertView.findViewById(R.id.details_menu_retweet).setOnClickListener(detailsButtonClickListener);
            	convertView.findViewById(R.id.details_menu_favorite).setOnClickListener(detailsButtonClickListener);
            	convertView.findViewById(R.id.details_menu_zip).setOnClickListener(detailsButtonClickListener);
            	convertView.findViewById(R.id.details_menu_more).setOnClickListener(detailsButtonClickListener);
            }
            if( type == ItemStatus.FAV_AND_RTS_COUNT ) {
            	convertView.findViewById(R.id.details_retweets_count).setOnClickListener(detailsButtonClickListener);
            	convertView.findViewById(R.id.details_favorites_count).setOnClickListener(detailsButtonClickListener);
            }
        }
            
        // Null for every row type except NORMAL and MY_TWEET.
        h = (ViewHolder)convertView.getTag();
        
        // Any exception while binding is printed and reported, and the partly bound view is still
        // returned, so getView itself does not throw from here.
        try {
	        if ( type == ItemStatus.NORMAL || type == ItemStatus.MY_TWEET ) {
	            // Guards against a tweet layout that lacks the text view.
	            if( h == null || h.twit_text == null )
		    		return convertView;
		    	
		    	TwitUser user = item.user;
		    	TwitUser retweet_user = null;
		    	
		    	Boolean retweet = false;
		    	String retweeter = "";
		    	// For a retweet, the shown author becomes the original tweet's author, and the
		    	// outer status's user becomes the retweeter; on MY_TWEET rows the retweeter label
		    	// is a fixed string resource.
		    	if ( item.retweeted_status != null ) {
		    		retweet = true;
		    		
					if(  type == ItemStatus.NORMAL )
						retweeter = NamesDisplayHelper.getRetweeterName(user);
		    		else
		    			retweeter = activity.getText(R.string.label_retweet_me).toString();
						
		            user = item.retweeted_status.user;
		            retweet_user = item.user;
		            
		        }
		        
		        SpannableString user_name = NamesDisplayHelper.getName(user);
		        
		        // Base sizes of 15 for text and 12 for labels are scaled by the user's font
		        // multiplier, so a multiplier of 1.2 gives 18 and 14.4.
		        h.twit_text.setTextSize(15.0F * AppPreferences.getFontSizeMultiplier());
		        
		        SpannableStringBuilder spannable = TweetHelper.getSpannableText(item);
		        
		        h.twit_text.setText(spannable, TextView.BufferType.SPANNABLE);
		        
		        // Recycled NORMAL bubbles are reset to the mention or normal bubble on each bind;
		        // MY_TWEET bubbles keep the background set at inflation.
		        if( h.bubble_twit != null ) {
		        	if( type == ItemStatus.NORMAL ) {
				        if( TweetHelper.isMention(item) )
				        	Helper.setBackgroundDrawable(h.bubble_twit, h.drawable_mention);
				        else
					    	Helper.setBackgroundDrawable(h.bubble_twit, h.drawable_normal);
		        	}
		        } else {
		        	if( type == ItemStatus.MY_TWEET )
		    			Helper.setBackgroundDrawable(h.root_twit_view, backgroundsHelper.getMyTweetDrawable(h.drawable_mytweet));
		        	else if( TweetHelper.isMention(item) )
		    			Helper.setBackgroundDrawable(h.root_twit_view, backgroundsHelper.getMentionDrawable(h.drawable_mention));
		    		else
		    			Helper.setBackgroundDrawable(h.root_twit_view, backgroundsHelper.getNormalDrawable(h.drawable_normal));
		        }
		    	
		    	h.user_name.setTextSize(12.0F * AppPreferences.getFontSizeMultiplier());
		    	
		    	h.user_name.setText(user_name, TextView.BufferType.SPANNABLE);
		        
		    	String ago_text = DateHelper.getAge(item.created_at);
		    	h.age.setTextSize(12.0F * AppPreferences.getFontSizeMultiplier());
		        h.age.setText(ago_text);
		    	
		    	// Builds the line under the tweet from optional parts joined by single spaces:
		    	// with retweeter "Ann", source "web" and a reply to "bob", it reads "by Ann via
		    	// web in reply to @bob"; empty parts are skipped.
		    	String text = "";
		    	if ( (retweeter != null) && (retweeter.length() != 0) && ( type == ItemStatus.NORMAL ) )
		    		text += "by "+retweeter;
		    	
		    	// cropVia never throws; if cropping fails it returns the raw source.
		    	String source_text = cropVia(item.source, item.id);
		    	if ( (source_text != null) && (!source_text.equals("")) ) {
		    		if ( !text.equals("") )
		    			text += " ";
		    		text += "via "+source_text;
		    	}
		    	
		    	if ( (item.in_reply_to_status_id != 0) && 
		    			(item.in_reply_to_screen_name != null) ) {
		    		if ( !text.equals("") )
		    			text += " ";
		    		text += "in reply to @"+item.in_reply_to_screen_name;
		    	}
		    	
		    	
		    	if( h.via != null ) {
			    	h.via.setText(text);
			    	h.via.setTextSize(12.0F * AppPreferences.getFontSizeMultiplier());
		    	}
		    	
			    // The gray retweet mark shows only on NORMAL rows whose retweeter name is
			    // non-empty.
			    if ( h.retwit_mark_gray != null ) {
			    	if ( type == ItemStatus.NORMAL ) {
			    		if ( ((retweeter == null) || (retweeter.length() == 0)) )
			    			h.retwit_mark_gray.setVisibility(View.GONE);
			    		else
			    			h.retwit_mark_gray.setVisibility(View.VISIBLE);
			    	}
			    	else
			    		h.retwit_mark_gray.setVisibility(View.GONE);
			    }
			
		    	
			    // The small retweeter avatar shows only for retweets while avatars are enabled;
			    // its tag holds the retweeting user.
			    if ( retweet && (retweet_user != null) && !AppPreferences.isHideAvatars() ) {
			    	h.retwit_image.setVisibility(View.VISIBLE);
			    	h.retwit_image.setTag(retweet_user);
			    	MediaDisplayer.displayUserImage(retweet_user.profile_image_url, h.retwit_image);
			    }
			    else
			    	h.retwit_image.setVisibility(View.GONE);
			    
			    // The retweeted mark counts both the outer status and the wrapped original, but it
			    // is never shown on the user's own tweets.
			    boolean show_favorite = item.favorited;
			    boolean show_retweeted = item.retweeted || 
			    	((item.retweeted_status != null) && item.retweeted_status.retweeted);
			    if ( type == ItemStatus.MY_TWEET )
			    	show_retweeted = false;
			    
		    	if( show_favorite )
		    		h.favorite_mark.setVisibility(View.VISIBLE);
		    	else
		    		h.favorite_mark.setVisibility(View.GONE);
		    	
		    	if( show_retweeted )
		    		h.retwit_mark.setVisibility(View.VISIBLE);
		    	else
		    		h.retwit_mark.setVisibility(View.GONE);
		    	
		    	if( TweetHelper.isGeoTagged(item) )
		    		h.geo_mark.setVisibility(View.VISIBLE);
		    	else
		    		h.geo_mark.setVisibility(View.GONE);
		    	
		    	if( h.popular_mark != null ) {
		    		// Search results carry metadata; only a result_type of "popular" shows the
		    		// mark.
		    		if( item.metadata != null && item.metadata.result_type.equals("popular") )
		    			h.popular_mark.setVisibility(View.VISIBLE);
		    		else
		    			h.popular_mark.setVisibility(View.GONE);
		    	}
		    	
		    	if( h.conversation_mark != null )
		    		ViewHelper.setVisibility(h.conversation_mark, item.getDisplayedTweet().in_reply_to_status_id != 0);
		    	
		    	// The avatar loads only when avatars are enabled, but the tag is always set so the
		    	// click handler can find the user.
		    	if ( !AppPreferences.isHideAvatars() )
		    		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), h.image);
		    	h.image.setTag(user);
		    	
		    	thumbsShower.displayThumbs(h.thumbs_layout, h.big_thumbs_layout, parent, item, displayBigThumbnails);
		    	
		    	// For list-timeline rows, records the list id and whether that list has a colour,
		    	// for use by the colour strip below; when displayMergeBadge is false the badge
		    	// visibility is left as it is.
		    	long list_id = 0;
		    	boolean has_list_color = false;
		    	if( displayMergeBadge && h.merge_mark != null) {
		    		if( tweetData.dataList.getType() == TimelineType.LIST_TIMELINE ) {
		    			h.merge_mark.setVisibility(View.VISIBLE);
		    			
		    			list_id = ((DataList)tweetData.dataList).list_id;
		    			if( ColorCodeHelper.getListColor(list_id) != null )
		    				has_list_color = true;
		    			else
		    				has_list_color = false;
		    		} else
		    			h.merge_mark.setVisibility(View.GONE);
		    	}
		    	
		    	if( AppPreferences.isHideAvatars() )
		    		h.avatars_container.setVisibility(View.GONE);
		    	else
		    		h.avatars_container.setVisibility(View.VISIBLE);
		    	
		    	// Compared by id, so the marker follows the tweet wherever it lands after new data
		    	// arrives.
		    	boolean marked = item.id == marked_tweet;
		    	
		    	showTweetMarker(h, marked);
		    	
		    	// Pluralises by count: 1 gives "by 1 person", 3 gives "by 3 people".
		    	if ( show_retweet_count && h.retweet_count_layout != null ) {
		    		h.retweet_count_layout.setVisibility(View.VISIBLE);
		    		h.retweet_count.setText( "by " + item.retweet_count + " " + (item.retweet_count == 1 ? "person" : "people") );
		    	}
		    	
		    	// The strip prefers the colour of the outer status's user, then the list colour,
		    	// and otherwise stays invisible with a transparent colour so a recycled view
		    	// doesn't keep an old colour.
		    	if( h.code_user_view != null ) {
		    		if ( ColorCodeHelper.getUserColor(item.user.id) != null ) {
		    			h.code_user_view.setVisibility(View.VISIBLE);
		    			h.code_user_view.setBackgroundColor(ColorCodeHelper.getUserColor(item.user.id));
	    			} else
		    			if ( (list_id != 0) && has_list_color ) {
		    				h.code_user_view.setVisibility(View.VISIBLE);
		        			h.code_user_view.setBackgroundColor(ColorCodeHelper.getListColor(list_id));
		    			} else {
		    				h.code_user_view.setVisibility(View.INVISIBLE);
		    				h.code_user_view.setBackgroundColor(0);
		    			}
		    	}
	        }
        
	        // In search mode the text changes to a "no results" message when the list holds at
	        // most one row; in auto mode every bind of this row calls loadMore.
	        if ( type == ItemStatus.LOAD_MORE ) {
	        	if( isSearch ) {
	        		TextView text = (TextView)convertView.findViewById(R.id.text0);
	        		if( tweets.size() > 1 )
		        		text.setText(R.string.continue_search);
		        	else
		        		text.setText(R.string.no_results_to_display_click_to_continue_search);
	        	} else if ( auto_load_more )
		        	tweetData.dataList.loadMore(activity, null, false);
		        else {
	        		String text = "Load more";
	        		if( tweetData.dataList.getName() != null )
	        			text += " "+tweetData.dataList.getName();
		        	((TextView)convertView.findViewById(R.id.text1)).setText(text);
		        }
	        }
	        
	        // Search loading rows start the load and show the range being fetched: with 20 loaded
	        // and 20 loading, the label gets 21 and 40.
	        if ( type == ItemStatus.LOADING ) {
	        	if( isSearch ) {
	        		tweetData.dataList.loadMore(activity, null, false);
	        		
	        		TextView text = (TextView) convertView.findViewById(R.id.text1);
	        		int startIndex = tweetData.dataList.getCount() + 1;
	        		int endIndex = tweetData.dataList.getCount() + tweetData.dataList.getLoadingCount();
	        		String string = String.format(activity.getString(R.string.through_tweets), startIndex, endIndex);
	        		text.setText(string);
	        	}
	        }
	        
	        if ( type == ItemStatus.ZIPPER ) {
	        	TextView names_view = (TextView)convertView.findViewById(R.id.zip_names);
	        	// Names are shown only if the preference allows, as a comma-separated list of
	        	// @names.
	        	if ( AppPreferences.isShowNamesInZipItItems() ) {
	        		String names = getZippedUsers(tweetData);
	        		names_view.setText(names);
	        		names_view.setVisibility(View.VISIBLE);
	        	}
	        	else
	        		names_view.setVisibility(View.GONE);
	        	
	        	// zip_count holds the number of tweets folded into this zipper row.
	        	int count = tweetData.zip_count;
		        ((TextView)convertView.findViewById(R.id.zip_count)).setText(Integer.toString(count));
	        }
	        
	        if ( type == ItemStatus.HEADER ) {
	        	TextView title = (TextView)convertView.findViewById(R.id.tv_title);
	        	title.setText(tweetData.headerText);
	        }
	        
	        if( type == ItemStatus.DETAILS_MENU ) {
            	// Own tweets can't be retweeted from here, so the button and its spacer are hidden
            	// together.
            	if( TweetHelper.isMyTweet(item) ) {
            		convertView.findViewById(R.id.details_menu_retweet).setVisibility(View.GONE);
            		convertView.findViewById(R.id.details_menu_retweet_spacer).setVisibility(View.GONE);
            	} else {
            		convertView.findViewById(R.id.details_menu_retweet).setVisibility(View.VISIBLE);
            		convertView.findViewById(R.id.details_menu_retweet_spacer).setVisibility(View.VISIBLE);
            	}
            }
	        
	        if( type == ItemStatus.GEO ) {
	        	TextView textView = (TextView)convertView.findViewById(R.id.details_location);
	        	// Shows the place name when the tweet has one, or a generic location label
	        	// otherwise.
	        	if( TweetHelper.isGeoPlaced(item) )
	        		textView.setText(TweetHelper.getGeoPlaceName(item));
	        	else
	        		textView.setText(R.string.label_geo);
	        }
	        
	        if ( type == ItemStatus.WHO_RETWEETED ) {
	        	TextView textView = (TextView)convertView.findViewById(R.id.details_retweets_count);
	        	// zip_count holds the retweet count here; it both picks the plural form and is
	        	// shown formatted, and the row lists the retweeting users' avatars.
	        	textView.setText(activity.getResources().getQuantityString(R.plurals.number_of_retweets, tweetData.zip_count, Helper.getFormattedNumber(tweetData.zip_count)));
	        	thumbsShower.displayAvatars((LinearLayout)convertView.findViewById(R.id.avatars_container), tweetData.users, true);
	        }
	        
	        // for this item zip_count carries the retweet count and original_position the favorite count
	        if ( type == ItemStatus.FAV_AND_RTS_COUNT ) {
	        	TextView rtsView = (TextView)convertView.findViewById(R.id.details_retweets_count);
	        	rtsView.setText(activity.getResources().getQuantityString(R.plurals.number_of_retweets, tweetData.zip_count, Helper.getFormattedNumber(tweetData.zip_count)));
	        	
	        	TextView favView = (TextView)convertView.findViewById(R.id.details_favorites_count);
	        	favView.setText(activity.getResources().getQuantityString(R.plurals.number_of_favorites, tweetData.original_position, Helper.getFormattedNumber(tweetData.original_position)));
	        	// Unlike the details menu, these listeners are set again on every bind, so a
	        	// listener set later still takes effect here.
	        	rtsView.setOnClickListener(detailsButtonClickListener);
	        	favView.setOnClickListener(detailsButtonClickListener);
	        	// With zero retweets the retweet count and its separator are hidden, leaving only
	        	// the favourites count.
	        	ViewHelper.setVisibility(rtsView, tweetData.zip_count > 0);
	        	ViewHelper.setVisibility(convertView.findViewById(R.id.center_separator), tweetData.zip_count > 0);
	        }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	// Adds the tweet id to the report when the row has a tweet.
        	Helper.reportError(ex, item != null ? "tweet_id="+item.id : "");
        }
        
        return convertView;
    }
	
	/**
	 * Sets the bookmark background and white text when shown and resets both otherwise, because
	 * recycled views may still carry the marker.
	 */
	private void showTweetMarker(ViewHolder h, boolean show) {
		if( show ) {
			h.age.setBackgroundResource(R.drawable.tc_icon_bookmark2);
			h.age.setTextColor(ageTextColorTweetMarker);
		} else {
			h.age.setBackgroundResource(0);
			h.age.setTextColor(ageTextColorNormal);
		}
		
		if( h.tweetmarker_arrow != null )
			h.tweetmarker_arrow.setVisibility( show ? View.VISIBLE : View.GONE );
	}
	
	private String getZippedUsers(TweetData tweetData) {
		String names = "";
		if ( tweetData.zipped_user_names != null ) {
			for(String name:tweetData.zipped_user_names) {
				if (names.length() != 0 )
					names += ", ";
				names += "@"+name;
			}
		}
		return names;
	}
	
	/**
	 * Static, so other classes can crop a source label; on failure it reports with the tweet id
	 * and returns the text unchanged.
	 */
	public static String cropVia(String source_text, long id) {
		try {
			return Helper.cropViaInternal(source_text);
		} catch (Exception ex) {
			ex.printStackTrace();
			
			Helper.reportError(ex, "id="+id);
		}
		return source_text;
	}
	
	/**
	 * Copies the rows into the adapter's own list, so later changes to newTweets don't show until
	 * it is passed in again.
	 */
	public void displayNewData(ArrayList<TweetData> newTweets) {
		tweets.clear();
		tweets.addAll(newTweets);
		notifyDataSetChanged();
	}
	
	/**
	 * Linear search for the first row whose own status id matches; -1 when none does, including
	 * for rows without a tweet.
	 */
	public int getPosition(long id) {
		for(int i=0; i<tweets.size(); i++)
			if( tweets.get(i).twit != null && tweets.get(i).twit.id == id )
				return i;
		return -1;
	}
	
	/**
	 * Falls back to the first retweet whose wrapped original has that id, so an original tweet can
	 * be found through its retweet.
	 */
	public int getPositionEx(long id) {
		int pos = getPosition(id);
		if ( pos == -1 ) {
			for(int i=0; i<tweets.size(); i++)
				if( tweets.get(i).twit != null && tweets.get(i).twit.retweeted_status != null && 
						tweets.get(i).twit.retweeted_status.id == id ) {
					pos = i;
					break;
				}
		}
		return pos;
	}
	
	/**
	 * Opens the profile of the TwitUser in the clicked view's tag, passing its screen name as an
	 * extra.
	 */
	private final View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TwitUser user = (TwitUser)v.getTag();
			Intent intent = new Intent();
			intent.setClass(activity, ProfileActivity.class);
			intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
			activity.startActivity(intent);
		}
	};
}
