/*
 * Adapts a list of timeline entries for the tablet layout, so each row is a tweet, a loading or
 * "load more" row, an error, a gap or a zipped group. Callers fill it through setData, and each
 * call redraws the list. getView picks a layout by each entry's status and fills tweet rows
 * through a ViewHolder, with fillHolder and helper classes adding text, marks, thumbnails, link
 * previews and color codes. Selection, thread display, the marked tweet and the display flags are
 * all adapter state that getView reads, and some of it resets while rows are being drawn.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.ListItemBackgroundsHelper;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.TimelineType;
import com.handmark.tweetcaster.dev.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.ColorCodeHelper;
import com.handmark.utils.DateHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class TimelineAdapter extends BaseAdapter {
	/**
	 * The flag given here decides whether setData also notifies while the list is briefly empty.
	 * The two age colors are resolved once, here, so that showTweetMarker can switch between them
	 * on every bind without reading resources again.
	 */
	public TimelineAdapter(Activity context, boolean hack) {
		hackForPosition = hack;
		activity = context;
		thumbnailsHelper = new DisplayThumbnailsHelper(activity);
		threadHelper = new DisplayThreadHelper(activity, threadNotifier);
		backgroundsHelper = ListItemBackgroundsHelper.createInstance(context);

		// Reads the resource id at index 4 of the tablet styled attributes, defaulting to 0. The
		// TypedArray is recycled right after, so it must not be read later.
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.tablet);
		ageTextColorNormal = context.getResources().getColor(typedArray.getResourceId(4, 0));
		ageTextColorTweetMarker = context.getResources().getColor(com.handmark.tweetcaster.R.color.solid_white);
		typedArray.recycle();
	}
	
	public TimelineAdapter(Activity context) {this(context, false);}
	
	public interface OnTweetActionsClickListener {
		void onClick(View v, TwitStatus twit);
	};
	
	private final boolean hackForPosition;
	private OnTweetActionsClickListener tweetActionsListener;
	
	/**
	 * Backing list that getCount, getItem and getView index into. setData replaces its contents in
	 * place.
	 */
	private final ArrayList<TweetData> tweets = new ArrayList<TweetData>();
	/**
	 * Id of the row whose thread should be toggled on its next bind, where 0 means none. getView
	 * sets it back to 0 once that row has been drawn.
	 */
	private long selectedTweetId = 0;
	/**
	 * Id of the tweet whose conversation thread is currently expanded, where 0 means none.
	 */
	private long threadShownTweetId = 0;

	/**
	 * Id of the tweet drawn with the bookmark marker on its age text, where 0 marks nothing unless
	 * a tweet's id is 0.
	 */
	private long marked_tweet = 0;
	private final int ageTextColorNormal;
	private final int ageTextColorTweetMarker;

	private boolean isShowSitePreview = false;
	public boolean isSearch = false;
	public boolean show_retweet_count = false;
	private boolean isShowMergeMark = false;

	private final Activity activity;
	private final DisplayThumbnailsHelper thumbnailsHelper;
	private final DisplayThreadHelper threadHelper;
	private final ListItemBackgroundsHelper backgroundsHelper;
	
	/**
	 * Lets the thread helper force a redraw, for example once it has thread content to show for an
	 * expanded row.
	 */
	private final DisplayThreadHelper.Notifier threadNotifier = new DisplayThreadHelper.Notifier() {
		@Override
		public void notifyChanges() {
			notifyDataSetChanged();
		}
	};
	private View.OnClickListener twit_imageClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// The view's tag is a screen name, set in fillHolder on both the avatar and the
			// retweeter image.
			ProfilePopupWindow w = new ProfilePopupWindow(activity, v, 
					(String)v.getTag());
			w.show();
		}
	};

	private View.OnClickListener twit_actionsClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
			if(tweetActionsListener != null) {
				// The actions view's tag is the TwitStatus that fillHolder stored on it.
				tweetActionsListener.onClick(view, (TwitStatus) view.getTag());
			}
		}
	};
	
	@Override
	public int getItemViewType(int position) {
		// Each ItemStatus gets its own view type, so the list only hands getView recycled views
		// that were inflated for the same status. Its value must stay below getViewTypeCount.
		ItemStatus status = tweets.get(position).status;
		return status.getValue();
	}

	@Override
	public int getViewTypeCount() {
		return ItemStatus.size;
	}
	
	/**
	 * Selecting a different tweet drops the expanded thread. Selecting the tweet whose thread is
	 * already shown keeps threadShownTweetId, so the next bind of that row hides the thread again.
	 * This makes repeated selection of one id work as a toggle.
	 */
	public void setSelectedTweetId(long id) {
		selectedTweetId = id;
		if (selectedTweetId != threadShownTweetId)
			threadShownTweetId = 0;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return tweets.size();
	}

	@Override
	public TweetData getItem(int index) {
		if (index >= 0 && index < tweets.size())
			return tweets.get(index);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// A row without a tweet gets the negated position as its id, e.g. -3 at position 3. The
		// row at position 0 gets id 0.
		TwitStatus twit = position < tweets.size() ? tweets.get(position).twit :
			null;
			return (twit != null) ? twit.id : -position;
	}

	@Override
	public boolean hasStableIds () {
		// Ids are stable because tweet rows use the tweet id, not the position.
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TwitStatus twit = tweets.get(position).twit;
		ItemStatus type = tweets.get(position).status;
		try {
			// The layout is chosen only when inflating. The view-type split keeps a recycled view
			// matching its status. NORMAL, MY_TWEET and any status not tested here keep the tweet
			// layout.
			if(convertView == null) {
				int layout_id = com.handmark.tweetcaster.R.layout.timelineitem_tweet_tablet;
				if (type == ItemStatus.LOADING)
					if (isSearch)
						layout_id = com.handmark.tweetcaster.R.layout.timelineitem_loading_search;
					else
						layout_id = com.handmark.tweetcaster.R.layout.timelineitem_loading;
				if (type == ItemStatus.LOAD_MORE)
					if (isSearch) 
						layout_id = com.handmark.tweetcaster.R.layout.timelineitem_continue_search;
					else
						layout_id = com.handmark.tweetcaster.R.layout.timelineitem_loading;
				
				if (type == ItemStatus.ERROR)
					layout_id = com.handmark.tweetcaster.R.layout.timelineitem_error;
				
				if (type == ItemStatus.BREAK)
					layout_id = com.handmark.tweetcaster.R.layout.timelineitem_gap;
				
				if (type == ItemStatus.ZIPPER)
					layout_id = com.handmark.tweetcaster.R.layout.timelineitem_zip;

				convertView = activity.getLayoutInflater().inflate(layout_id, null);
				// Only tweet rows get a ViewHolder. Rows of any other status leave their tag
				// unset, and the later code fetches their views directly.
				if ((type == ItemStatus.NORMAL) ||
					(type == ItemStatus.MY_TWEET)) {
					ViewHolder h = new ViewHolder();
					
					h.root_twit_view = convertView.findViewById(com.handmark.tweetcaster.R.id.root_twit_view);
					h.twit_text = ((TextView) convertView.findViewById(com.handmark.tweetcaster.R.id.twit_text));
					// Makes link spans in the tweet text clickable.
					h.twit_text.setMovementMethod(LinkMovementMethod.getInstance());
					
					h.user_name = ((TextView) convertView.findViewById(com.handmark.tweetcaster.R.id.user_name));
					h.user_login = (TextView) convertView.findViewById(com.handmark.tweetcaster.R.id.user_login);
					h.age = (TextView) convertView.findViewById(com.handmark.tweetcaster.R.id.ago);

					h.favorite_mark = (ImageView) convertView.findViewById(com.handmark.tweetcaster.R.id.favorite_mark);
					h.retweeted_mark = (ImageView) convertView.findViewById(com.handmark.tweetcaster.R.id.retwit_mark);
					
					h.retwit_mark = (ImageView) convertView.findViewById(com.handmark.tweetcaster.R.id.retwit_mark_gray);
					
					h.retwit_image = (ImageView) convertView.findViewById(com.handmark.tweetcaster.R.id.retwit_image);
					h.retwit_image.setOnClickListener(twit_imageClickListener);
					h.retwit_text = (TextView) convertView.findViewById(com.handmark.tweetcaster.R.id.retwit_text);
					
					h.geo_mark = (ImageView) convertView.findViewById(com.handmark.tweetcaster.R.id.geo_mark);

					h.image = (ImageView) convertView.findViewById(com.handmark.tweetcaster.R.id.twit_image);
					h.image.setOnClickListener(twit_imageClickListener);
					
					h.actions = (ImageView) convertView.findViewById(com.handmark.tweetcaster.R.id.actions);
					h.actions.setOnClickListener(twit_actionsClickListener);
					
					h.thumbs_layout = (LinearLayout)convertView.findViewById(com.handmark.tweetcaster.R.id.thumbs_layout);
					h.large_thumbs_layout = (LinearLayout)convertView.findViewById(com.handmark.tweetcaster.R.id.large_thumbs_layout);
					h.sites_layout = (LinearLayout)convertView.findViewById(com.handmark.tweetcaster.R.id.sites_layout);
					h.thread_layout = (LinearLayout)convertView.findViewById(com.handmark.tweetcaster.R.id.thread_layout);
					h.conversation_mark = (ImageView)convertView.findViewById(com.handmark.tweetcaster.R.id.conversation_mark);
					
					h.tweetmarker_arrow = (ImageView)convertView.findViewById(com.handmark.tweetcaster.R.id.tweetmarker_arrow);
					h.retweet_count_layout = convertView.findViewById(com.handmark.tweetcaster.R.id.retweet_count_layout);
					h.retweet_count = (TextView)convertView.findViewById(com.handmark.tweetcaster.R.id.retweeted_by);
					h.merge_mark = (ImageView)convertView.findViewById(com.handmark.tweetcaster.R.id.list_merge_mark);
					h.code_user_view = convertView.findViewById(com.handmark.tweetcaster.R.id.code_user_view);
					h.popular_mark = (ImageView) convertView.findViewById(com.handmark.tweetcaster.R.id.popular_mark);
					h.avatars_container = convertView.findViewById(com.handmark.tweetcaster.R.id.avatars_container);
					convertView.setTag(h);
				}
			}
		
			if(convertView != null) {
				ViewHolder h = (ViewHolder)convertView.getTag();
				
				if ((type == ItemStatus.NORMAL) ||
					(type == ItemStatus.MY_TWEET)){
					// A null holder or text view skips all tweet binding for this row.
					if (h != null && h.twit_text != null)
					{
						String text_message = fillHolder(activity, h, twit);
						applyBackground(h, twit, type);
						
						// fillHolder returns the displayed tweet's text, and media and site links
						// are extracted from that text together with its entities.
						if (text_message != null)
						{
							TwitStatus.TwitEntities entities = twit.getDisplayedTweet().entities;
							ArrayList<MediaHelper.ContentMedia> medias = MediaHelper.extractMedias(text_message, entities);
							thumbnailsHelper.displayThumbs(twit, medias, h.thumbs_layout, h.large_thumbs_layout);
							ArrayList<MediaHelper.ContentSite> links = MediaHelper.extractSites(text_message, entities);
							thumbnailsHelper.displaySites(links, h.sites_layout, isShowSitePreview);
						}
						// The thread is hidden first, since a recycled view may still show another
						// row's thread.
						h.thread_layout.setVisibility(View.GONE);
						// If the selected row is the one already expanded, it collapses; otherwise
						// it expands and becomes threadShownTweetId. Example: after
						// setSelectedTweetId(42) the row for 42 opens its thread and both ids
						// become 42 then 0. Selecting 42 again keeps threadShownTweetId at 42, so
						// this bind closes it and resets it to 0. The selection is then consumed.
						if(selectedTweetId != 0 && twit.id == selectedTweetId)
						{
							if(threadShownTweetId != 0 && twit.id == threadShownTweetId)
							{
								h.thread_layout.setVisibility(View.GONE);
								threadShownTweetId = 0;
							}
							else
							{
								h.thread_layout.setVisibility(View.VISIBLE);
								threadHelper.displayThread(h.thread_layout, twit);
								threadShownTweetId = selectedTweetId;
							}
							selectedTweetId = 0;
						}
						else if(threadShownTweetId != 0 && twit.id == threadShownTweetId)
						{
							h.thread_layout.setVisibility(View.VISIBLE);
							threadHelper.displayThread(h.thread_layout, twit);
						}
						long list_id = 0;
						boolean has_list_color = false;
						// A list color is looked up only when merge marks are on and this entry
						// comes from a list timeline. The user color check below takes priority
						// over it.
						if(isShowMergeMark && h.merge_mark != null)
						{
							if(tweets.get(position).dataList.getType() == TimelineType.LIST_TIMELINE)
							{
								h.merge_mark.setVisibility(View.VISIBLE);
								list_id = ((DataList)tweets.get(position).dataList).list_id;
								if(ColorCodeHelper.getListColor(list_id) != null)
									has_list_color = true;
								else
									has_list_color = false;
							}
							else
								h.merge_mark.setVisibility(View.GONE);
						}
						showTweetMarker(h, twit.id == marked_tweet);
						if(show_retweet_count)
						{
							if(h.retweet_count_layout != null)
							{
								h.retweet_count_layout.setVisibility(View.VISIBLE);
								// Example: a count of 1 gives "by 1 person" and a count of 3 gives
								// "by 3 people".
								h.retweet_count.setText("by "+twit.retweet_count + " "+((twit.retweet_count == 1)?"person":"people"));
							}
						}
						if(h.code_user_view != null)
						{
							if(ColorCodeHelper.getUserColor(twit.user.id) != null)
							{
								h.code_user_view.setVisibility(View.VISIBLE);
								h.code_user_view.setBackgroundColor(ColorCodeHelper.getUserColor(twit.user.id));
							}
							else if(list_id != 0 && has_list_color)
							{
								h.code_user_view.setVisibility(View.VISIBLE);
								h.code_user_view.setBackgroundColor(ColorCodeHelper.getListColor(list_id));
							}
							else
							{
								h.code_user_view.setVisibility(View.INVISIBLE);
								h.code_user_view.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					}
				}
				
				// On a non-search timeline, drawing the "load more" row starts loading at once. On
				// a search timeline it only shows a prompt text, which depends on whether the list
				// holds anything besides this row.
				if(type == ItemStatus.LOAD_MORE)
				{
					if(isSearch) {
						TextView text = (TextView) convertView.findViewById(com.handmark.tweetcaster.R.id.text0);
						if(tweets.size() > 1)
	
							text.setText(com.handmark.tweetcaster.R.string.continue_search);
						else
							text.setText(com.handmark.tweetcaster.R.string.no_results_to_display_click_to_continue_search);
					} else {
						tweets.get(position).dataList.loadMore (activity, null, false);
					}
				}
				

				if (type == ItemStatus.LOADING)
					if (isSearch) {
						// Binding a search loading row starts the load and shows the range being
						// fetched. Example: 20 loaded items with a loading count of 20 gives start
						// 21 and end 40.
						tweets.get(position).dataList.loadMore (activity, null, false);
						TextView text = (TextView) convertView.findViewById(com.handmark.tweetcaster.R.id.text1);

						int start = tweets.get(position).dataList.getCount() + 1;
						int end = tweets.get(position).dataList.getCount() + tweets.get(position).dataList.getLoadingCount();

						String string = String.format(activity.getString(com.handmark.tweetcaster.R.string.through_tweets), start, end);
						text.setText(string);
					}
				
				if (type == ItemStatus.ZIPPER) {
					TextView names_view = (TextView) convertView.findViewById(com.handmark.tweetcaster.R.id.zip_names);
					// Whether the zipped users' names are shown is an app preference that is read
					// on every bind.
					if (AppPreferences.isShowNamesInZipItItems()) {
						String names = getZippedUsers(tweets.get(position));
						names_view.setText(names);
						names_view.setVisibility(View.VISIBLE);
					} else {
						names_view.setVisibility(View.GONE);
					}
					
					int count = tweets.get(position).zip_count;
					TextView count_view = (TextView) convertView.findViewById(com.handmark.tweetcaster.R.id.zip_count);
					count_view.setText(Integer.toString(count));
				}
			}
		} catch (Exception e) {
			// Any failure while binding is logged and reported with the tweet id when there is
			// one. The view is still returned, and it is null if inflating failed.
			e.printStackTrace();
			Helper.reportError(e, (twit != null) ? "tweet_id=" + twit.id : "");
		}
		
		return convertView;
	}

	/**
	 * Fills a tweet holder from a status and returns the displayed tweet's text for media and link
	 * extraction. It is static and uses only its arguments and app preferences. For a retweet, the
	 * name, login and main avatar show the original author. The retweeter's avatar and name go in
	 * the retweet line, while the tweet id, timestamp, source, reply and favorite state are read
	 * from the outer status.
	 */
	public static String fillHolder(Activity mContext, ViewHolder h, TwitStatus item)
	{
		h.twit_text.setTextSize(AppPreferences.getTabletFontSizeLarge());
		h.user_name.setTextSize(AppPreferences.getTabletFontSizeMedium());
		h.user_login.setTextSize(AppPreferences.getTabletFontSizeMedium());
		h.age.setTextSize(AppPreferences.getTabletFontSizeMedium());
		h.retwit_text.setTextSize(AppPreferences.getTabletFontSizeSmall());

		TwitUser user = item.user;
		TwitUser retwit_user = null;
		boolean isRetwit = false;
		String loginName = "@" + user.screen_name;
		String retwit_name_info = null;
		if (item.retweeted_status != null)
		{
			isRetwit = true;
			user = item.retweeted_status.user;
			retwit_user = item.user;
			retwit_name_info = item.user.name;
			loginName = "@" + user.screen_name;
		}
		
		SpannableStringBuilder spannable = TweetHelper.getSpannableText(item);
        
        h.twit_text.setText(spannable, TextView.BufferType.SPANNABLE);
		
		h.user_name.setText(user.name);
		h.user_name.setVisibility(View.VISIBLE);
		
		h.user_login.setText(loginName);
		String age = DateHelper.getAge(item.created_at);
		h.age.setText(age);

		// Example: a via text "X" on a reply to bob becomes "X in reply to @bob". The retweet line
		// then reads "via X in reply to @bob".
		String via_info = com.handmark.tweetcaster.TimelineAdapter.cropVia(item.source, item.id);
		
		if (item.in_reply_to_status_id != 0 &&
				item.in_reply_to_screen_name != null)
				{
					if(!via_info.equals(""))
						via_info += " ";
					
					via_info += "in reply to @"+item.in_reply_to_screen_name;
				}
		
		String retwit_via_info = "";
		if (!via_info.equals(""))
		{
			retwit_via_info = "via "+via_info;
		}
		
		if (isRetwit)
		{
			h.retwit_mark.setVisibility(View.VISIBLE);
			
			if (retwit_user != null && !AppPreferences.isHideAvatars()) {
				h.retwit_image.setVisibility(View.VISIBLE);
				String imgUrl = UserHelper.getDensitiesAvatarUrl(retwit_user);
				h.retwit_image.setTag(retwit_user.screen_name);

				MediaDisplayer.displayUserImage(imgUrl, h.retwit_image);
			}
			else
			{
				h.retwit_image.setVisibility(View.GONE);
			}
			
			if (retwit_name_info != null)
			{
				h.retwit_text.setText(mContext.getString(com.handmark.tweetcaster.R.string.retweeted_by)+" "+retwit_name_info+ " "+retwit_via_info);
			}
			else
			{
				h.retwit_text.setText(retwit_via_info);
			}
		}
		else
		{
			h.retwit_mark.setVisibility(View.GONE);
			h.retwit_image.setVisibility(View.GONE);
			h.retwit_text.setText(retwit_via_info);
		}
		
		
		// The retweeted mark shows if either the outer status or its original is marked as
		// retweeted.
		boolean original_tweet_retweeted = item.retweeted ||
			(item.retweeted_status != null && item.retweeted_status.retweeted);
		
		if(h.favorite_mark != null)
		{
			if(item.favorited)
				h.favorite_mark.setVisibility(View.VISIBLE);
			else
				h.favorite_mark.setVisibility(View.GONE);
		}
		if(h.retweeted_mark != null)
		{
			if(original_tweet_retweeted)
				h.retweeted_mark.setVisibility(View.VISIBLE);
			else
				h.retweeted_mark.setVisibility(View.GONE);
		}
		
		if (TweetHelper.isGeoTagged(item))
		{
			h.geo_mark.setVisibility(View.VISIBLE);
		}
		else
		{
			h.geo_mark.setVisibility(View.GONE);
		}
		
		if(h.popular_mark != null)
		{
			// result_type is compared only when metadata is present.
			if(item.metadata != null && item.metadata.result_type.equals("popular"))
			{
				h.popular_mark.setVisibility(View.VISIBLE);
			}
			else
			{
				h.popular_mark.setVisibility(View.GONE);
			}
		}


		if (!AppPreferences.isHideAvatars()) {
			String imgUrl = UserHelper.getDensitiesAvatarUrl(user);
			MediaDisplayer.displayUserImage(imgUrl, h.image);
		}
		// The screen name is tagged even when avatars are hidden, so a click on the image still
		// opens the right profile.
		h.image.setTag(user.screen_name);

		h.actions.setTag(item);
		long repliedId = 0;
		if(h.conversation_mark != null)
		{
			// For a retweet, the conversation mark depends on whether the original tweet was a
			// reply.
			if(item.retweeted_status != null)
				repliedId = item.retweeted_status.in_reply_to_status_id;
			else
				repliedId = item.in_reply_to_status_id;
			if(repliedId != 0)
				h.conversation_mark.setVisibility(View.VISIBLE);
			else
				h.conversation_mark.setVisibility(View.GONE);
		}
		if (AppPreferences.isHideAvatars())
			h.avatars_container.setVisibility(View.GONE);
		else
			h.avatars_container.setVisibility(View.VISIBLE);
		
		return item.getDisplayedTweet().text;
	}

	/**
	 * Passes the holder's drawable fields to the backgrounds helper. Mentions get their own
	 * background among NORMAL rows, and other statuses keep their current background.
	 */
	private void applyBackground(ViewHolder h, TwitStatus twit, ItemStatus type) {
		if (type == ItemStatus.NORMAL)
			if (TweetHelper.isMention(twit))
				Helper.setBackgroundDrawable(h.root_twit_view, backgroundsHelper.getMentionDrawableTablet(h.drawable_mention));
			else
				Helper.setBackgroundDrawable(h.root_twit_view, backgroundsHelper.getNormalDrawableTablet(h.drawable_normal));
		else if (type == ItemStatus.MY_TWEET)
			Helper.setBackgroundDrawable(h.root_twit_view, backgroundsHelper.getMyTweetDrawableTablet(h.drawable_mytweet));
	}

	/**
	 * Linear search that returns the first row whose tweet has the given id, or -1. indexOf then
	 * scans the list again to find that index.
	 */
	public int getPosition(long id) {
		for(TweetData tData:tweets)
		{
			if(tData.twit != null && tData.twit.id == id)
				return tweets.indexOf(tData);
		}
		return -1;
	}
	
	// Falls back to looking the id up among retweeted originals
	public int getPositionEx(long id)
	{
		// A direct id match always wins over a match on a retweeted original. If neither matches,
		// it returns -1.
		int pos = getPosition(id);
		if(pos==-1)
		{
			for(TweetData tData:tweets)
			{
				if(tData.twit != null && tData.twit.retweeted_status != null && tData.twit.retweeted_status.id == id)
					return tweets.indexOf(tData);
			}
		}
		return pos;
	}

	/**
	 * The marked tweet gets the bookmark background and the marker text color on its age view.
	 * Every other row has these cleared, so recycled views do not keep the marker.
	 */
	private void showTweetMarker(ViewHolder h, boolean show) {
		if (show)
			h.age.setBackgroundResource(com.handmark.tweetcaster.R.drawable.tc_icon_bookmark2);
		else
			h.age.setBackgroundResource(0);
		if(h.tweetmarker_arrow != null)
			h.tweetmarker_arrow.setVisibility(show ? View.VISIBLE : View.GONE);
		h.age.setTextColor(show ? ageTextColorTweetMarker : ageTextColorNormal);
	}


	public void showSitePreview(boolean isShow) {
		isShowSitePreview = isShow;
		notifyDataSetChanged();
	}

	public void markTweet(long twit_id) {
		marked_tweet = twit_id;
		notifyDataSetChanged();
	}


	public void showMergeMark(boolean isShow) {
		isShowMergeMark = isShow;
		notifyDataSetChanged();
	}

	/**
	 * The caller's list is not kept. Its elements are copied into the adapter's own list.
	 */
	public void setData(ArrayList<TweetData> newData) {
		tweets.clear();
		// Optionally notify with an empty list before refilling
		if (hackForPosition)
			notifyDataSetChanged();
		tweets.addAll(newData);
		notifyDataSetChanged();
	}
	
	public void setData(ArrayList<TweetData> newData, boolean isShowSites) {
		// The preview flag is set before setData so the redraw that setData triggers already uses
		// it.
		isShowSitePreview = isShowSites;
		setData(newData);
	}


	public void setOnTweetActionsClickListener(OnTweetActionsClickListener listener) {
		this.tweetActionsListener = listener;
		// The listener is shared with the thread helper, so action clicks inside an expanded
		// thread reach the same listener.
		threadHelper.setOnTweetActionsClickListener(listener);
	}


	private String getZippedUsers(TweetData tweetData) {
		String result = "";
		if (tweetData.zipped_user_names != null) {
			for (String name : tweetData.zipped_user_names) {
				if (result.length() != 0)
					result += ", ";
				result += "@" + name;
			}
		}
		return result;
	}
}
