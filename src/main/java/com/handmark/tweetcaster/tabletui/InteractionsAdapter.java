/*
 * Backs a tablet list of "about me" interaction rows, turning each SuperData<AboutMe> entry into
 * one of several row layouts chosen by its ItemStatus type. displayNewData replaces the rows, and
 * getView inflates and binds a row: tweets for mentions and replies, or summary rows for
 * followers, favorites, retweets and list additions. Loading rows ask their data list for more
 * when shown. The selected and thread-shown tweet ids are shared between setSelectedTweetId and
 * getView so that selecting a tweet opens or closes its inline thread. DisplayThreadHelper calls
 * back through threadNotifier to refresh the list.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.ListItemBackgroundsHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.AboutMe;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitStatusAndList;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DateHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class InteractionsAdapter extends BaseAdapter {

	/**
	 * Cleared by Destroy, after which the avatar click listener does nothing.
	 */
	private Activity activity;
	/**
	 * Set by setSelectedTweetId and reset to 0 by getView once the matching row has handled the
	 * selection; 0 means no pending selection.
	 */
	private long selectedTweetId = 0;
	/**
	 * Id of the tweet whose thread is open, or 0 when none is open; getView keeps it in step with
	 * selectedTweetId.
	 */
	private long threadShownTweetId = 0;

	/**
	 * Views are recycled per type, so a row is only handed a convertView inflated for the same
	 * ItemStatus; the value must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).type.getValue();
	}

	@Override
	public int getViewTypeCount() {
		return ItemStatus.size;
	}

	private final ListItemBackgroundsHelper backgroundsHelper;
	private final DisplayThreadHelper threadHelper;
	private final DisplayThumbnailsHelper thumbsShower;
	
	/**
	 * threadNotifier is a field initializer, and those run before the constructor body, so it is
	 * already set when passed to DisplayThreadHelper here.
	 */
	public InteractionsAdapter(Activity context) {
		activity = context;
		thumbsShower = new DisplayThumbnailsHelper(activity);
		threadHelper = new DisplayThreadHelper(activity, threadNotifier );
		backgroundsHelper = ListItemBackgroundsHelper.createInstance(activity);
	}
		
	/**
	 * Owned by the adapter: displayNewData copies entries in rather than keeping the caller's
	 * list.
	 */
	private ArrayList<SuperData<AboutMe>> items = new ArrayList<SuperData<AboutMe>>();

	/**
	 * Clearing before copying means the new data fully replaces the old rows, and an empty list
	 * leaves no rows.
	 */
	public void displayNewData(ArrayList<SuperData<AboutMe>> data){
		items.clear();
		items.addAll(data);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Builds a square 54dp layout with margins of 5dp left, 0 top, 2dp right and 5dp bottom,
	 * converted to pixels and truncated. For example, at a density of 2.0 this gives 108x108 px
	 * with margins 10, 0, 4, 10.
	 */
	static LinearLayout.LayoutParams getInlineLayoutParams(Activity mContext) {
		Resources resources = mContext.getResources();
		int inline_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	        		54, resources.getDisplayMetrics());
        LinearLayout.LayoutParams inline_lp = new LinearLayout.LayoutParams(inline_width, inline_width);	        
        int left_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        		5, resources.getDisplayMetrics());
        int right_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        		2, resources.getDisplayMetrics()); 
        inline_lp.setMargins(left_margin, 0, right_margin, left_margin);
        return inline_lp;
	}
		
	/**
	 * The clicked view's tag must hold a TwitUser; getView sets it on the avatar and on the
	 * retweeter image, and a popup for that user's screen name opens from the clicked view.
	 */
	private View.OnClickListener twit_imageClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			if(activity == null)
				return;
			TwitUser user = ((TwitUser)v.getTag());
			if(user != null){
				ProfilePopupWindow window = new ProfilePopupWindow(activity, v, user.screen_name);
				window.show();
			}
		}		
	};

	/**
	 * Set through setOnTweetActionsClickListener; clicks on the actions button are ignored while
	 * it is null.
	 */
	private TimelineAdapter.OnTweetActionsClickListener tweetActionsListener;
	/**
	 * Passes the TwitStatus stored in the actions button's tag by getView.
	 */
	private View.OnClickListener twit_actionsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(tweetActionsListener != null)
				tweetActionsListener.onClick(v, (TwitStatus) v.getTag());
		}
	};
	
	/**
	 * Leaving threadShownTweetId alone when it equals the new id makes getView close that open
	 * thread, so selecting a tweet twice toggles it. Selecting a different tweet clears the open
	 * one, so only one thread is shown at a time.
	 */
	public void setSelectedTweetId(long id){
		selectedTweetId = id;
		if(selectedTweetId != threadShownTweetId)
			threadShownTweetId = 0;
		this.notifyDataSetChanged();
	}

	/**
	 * Lets DisplayThreadHelper refresh the list, for example once a thread it is showing changes.
	 */
	private final DisplayThreadHelper.Notifier threadNotifier = new DisplayThreadHelper.Notifier() {
		@Override
		public void notifyChanges() {
			InteractionsAdapter.this.notifyDataSetChanged();
		}
	};	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SuperData<AboutMe> getItem(int position) {
		// Returns null instead of throwing for positions outside the list.
		return position < items.size() && position >= 0 ? items.get(position) : null;
	}

	/**
	 * Parses max_position as the row id. Rows without data get minus their position, for example
	 * -3 at position 3, so they stay distinct from each other; hasStableIds relies on these ids.
	 */
	@Override
	public long getItemId(int position) {		
		AboutMe item = null;
		if(position < items.size())
			item = items.get(position).data;
		return item != null ? Long.parseLong(item.max_position) : -position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuperData<AboutMe> superData = items.get(position);
		// A new view is inflated only when nothing can be recycled; the layout follows the row
		// type, and tweet-like rows also get a ViewHolder stored as the tag.
		if (convertView == null) {	
			int layout_id = R.layout.timelineitem_tweet_tablet;
			if(superData.type == ItemStatus.LOADING)
				layout_id = R.layout.timelineitem_loading;
			if(superData.type == ItemStatus.ERROR)
				layout_id = R.layout.timelineitem_error;
			if(superData.type == ItemStatus.BREAK)
				layout_id = R.layout.timelineitem_gap;
			if(superData.type == ItemStatus.LOAD_MORE)
				layout_id = R.layout.timelineitem_gap;
			if(superData.type == ItemStatus.ZIPPER)
				layout_id = R.layout.timelineitem_zip;
			convertView = activity.getLayoutInflater().inflate(layout_id, null);
			
			// Only these types get a ViewHolder; loading, error, gap and zip rows keep a null tag,
			// so holder checks below guard them.
			if(superData.type == ItemStatus.NORMAL || superData.type == ItemStatus.MY_TWEET || 
					superData.type == ItemStatus.FOLLOWED_YOU || superData.type == ItemStatus.FAVORITED_YOU ||
							superData.type == ItemStatus.RETWEETED_YOU || superData.type == ItemStatus.LIST_MEMBER_ADDED){
				ViewHolder holder = new ViewHolder();
				holder.root_twit_view = convertView.findViewById(R.id.root_twit_view);
				holder.twit_text = (TextView) convertView.findViewById(R.id.twit_text);
				holder.twit_text.setMovementMethod(LinkMovementMethod.getInstance());
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.user_login = (TextView) convertView.findViewById(R.id.user_login);
				holder.age = (TextView) convertView.findViewById(R.id.ago);
				holder.favorite_mark = (ImageView) convertView.findViewById(R.id.favorite_mark);
				holder.retwit_mark = (ImageView) convertView.findViewById(R.id.retwit_mark);
				holder.retwit_image = (ImageView) convertView.findViewById(R.id.retwit_image);
				holder.retwit_image.setOnClickListener(twit_imageClickListener);
				holder.retwit_text = (TextView) convertView.findViewById(R.id.retwit_text);
				holder.geo_mark = (ImageView) convertView.findViewById(R.id.geo_mark);
				holder.image = (ImageView) convertView.findViewById(R.id.twit_image);
				holder.image.setOnClickListener(twit_imageClickListener);
				holder.actions = (ImageView) convertView.findViewById(R.id.actions);
				holder.actions.setOnClickListener(twit_actionsClickListener);
				holder.thumbs_layout = (LinearLayout) convertView.findViewById(R.id.thumbs_layout);
				holder.large_thumbs_layout = (LinearLayout) convertView.findViewById(R.id.large_thumbs_layout);
				holder.sites_layout = (LinearLayout) convertView.findViewById(R.id.sites_layout);
				holder.thread_layout = (LinearLayout) convertView.findViewById(R.id.thread_layout);
				holder.conversation_mark = (ImageView) convertView.findViewById(R.id.conversation_mark);
				holder.tweetmarker_arrow = (ImageView) convertView.findViewById(R.id.tweetmarker_arrow);
				holder.retweet_count_layout = convertView.findViewById(R.id.retweet_count_layout);
				holder.retweet_count = (TextView) convertView.findViewById(R.id.retweeted_by);
				holder.merge_mark = (ImageView) convertView.findViewById(R.id.list_merge_mark);
				holder.code_user_view = convertView.findViewById(R.id.code_user_view);
				holder.popular_mark = (ImageView) convertView.findViewById(R.id.popular_mark);
				holder.avatars_container = convertView.findViewById(R.id.avatars_container);
								
				convertView.setTag(holder);
			}
		}
		
	    // Holder is null for row types without a ViewHolder.
	    ViewHolder holder = (ViewHolder) convertView.getTag();
	    try{
	    // Recycled views may carry the left gravity and visible actions button from earlier
	    // binding, so both are reset here; actions become visible again only after a tweet is
	    // bound.
	    if(holder != null && holder.thumbs_layout != null)
	    	holder.thumbs_layout.setGravity(Gravity.CENTER_HORIZONTAL);
	    if(holder != null && holder.actions != null)
	    	holder.actions.setVisibility(View.GONE);
	    if (superData.type == ItemStatus.NORMAL || superData.type == ItemStatus.MY_TWEET) {
	    	TwitStatus item = null;
	    	// A mention takes its tweet from target_objects and a reply from targets; any other
	    	// action leaves item null and the row is not bound.
	    	if(superData.data.action.equals("mention"))
	    		item = superData.data.target_objects.get(0);
	    	else if(superData.data.action.equals("reply"))
	    		item = superData.data.targets.get(0);
	    	if(item != null && holder != null && holder.twit_text != null){
		    	holder.twit_text.setTextSize(AppPreferences.getTabletFontSizeLarge());
		    	holder.user_name.setTextSize(AppPreferences.getTabletFontSizeMedium());
		    	holder.age.setTextSize(AppPreferences.getTabletFontSizeMedium());
		    	holder.retwit_text.setTextSize(AppPreferences.getTabletFontSizeSmall());
					    	
		        TwitUser user = item.user;
	            TwitUser retweet_user = null;
	            Boolean retweet = false;
	            String retweeter = "";
	            // For a retweet the row shows the original author, while the retweeting user's
	            // avatar goes into the small retweet image.
	            if (item.retweeted_status != null) {
	            	retweet = true;
	            	if(superData.type == ItemStatus.NORMAL)
	            		retweeter = NamesDisplayHelper.getRetweeterName(user);
	            	else
	            		activity.getText(R.string.label_retweet_me).toString();
	            	user = item.retweeted_status.user;
	            	retweet_user = item.user;
	            }
	            
	            SpannableString user_name = NamesDisplayHelper.getName(user);
				SpannableStringBuilder spannable = TweetHelper.getSpannableText(item);
				
				holder.twit_text.setText(spannable, TextView.BufferType.SPANNABLE);	
				
				if(superData.type == ItemStatus.MY_TWEET)
					holder.root_twit_view.setBackgroundDrawable(backgroundsHelper.getMyTweetDrawableTablet(holder.drawable_mytweet));
				else if(TweetHelper.isMention(item))
					holder.root_twit_view.setBackgroundDrawable(backgroundsHelper.getMentionDrawableTablet(holder.drawable_mention));				 
				else
					holder.root_twit_view.setBackgroundDrawable(backgroundsHelper.getNormalDrawableTablet(holder.drawable_normal));				
				
				holder.user_name.setText(user_name, TextView.BufferType.SPANNABLE);
				String ago_text = DateHelper.getAge(item.created_at);
				holder.age.setText(ago_text);
				// Joins the optional parts with single spaces, for example "by X via Y in reply to
				// @z"; the "by" part appears only on NORMAL rows with a retweeter name.
				String text = "";
				if(retweeter != null && retweeter.length() != 0 && superData.type == ItemStatus.NORMAL){
					text += "by " + retweeter;
				}
				String source_text = cropVia(item.source, item.id);
				if(source_text != null && !source_text.equals("")){
					if(!text.equals(""))
						text += " ";
					text += "via "+source_text;
				}
				if(item.in_reply_to_status_id != 0 && item.in_reply_to_screen_name != null){
					if(!text.equals(""))
						text += " ";
					text += "in reply to @"+item.in_reply_to_screen_name;
				}
				holder.retwit_text.setText(text);
				// The retweet mark is shown only for the user's own tweets that are retweets while
				// a session exists.
				if(retweet && Sessions.getCurrent() != null && superData.type == ItemStatus.MY_TWEET) 
					holder.retwit_mark.setVisibility(View.VISIBLE);
				else
					holder.retwit_mark.setVisibility(View.GONE);
				if(retweet && retweet_user != null && !AppPreferences.isHideAvatars()){
				    holder.retwit_image.setVisibility(View.VISIBLE);    		
					holder.retwit_image.setTag(retweet_user);		
		 			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(retweet_user), holder.retwit_image);
				} else
					holder.retwit_image.setVisibility(View.GONE);
				if(item.favorited)
					holder.favorite_mark.setVisibility(View.VISIBLE);
				else
					holder.favorite_mark.setVisibility(View.GONE);
				if(TweetHelper.isGeoTagged(item))
					holder.geo_mark.setVisibility(View.VISIBLE);
				else
					holder.geo_mark.setVisibility(View.GONE);
				if(holder.conversation_mark != null){
					if(item.in_reply_to_status_id != 0 && item.in_reply_to_screen_name != null)
						holder.conversation_mark.setVisibility(View.VISIBLE);
					else
						holder.conversation_mark.setVisibility(View.GONE);
				}
				// The user tag is set even when avatars are hidden, so a click on the avatar view
				// still finds its user.
				if(!AppPreferences.isHideAvatars())
					MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), holder.image);
				holder.image.setTag(user);
				holder.actions.setTag(item);
				
				// Media thumbnails come from the text and entities of the tweet returned by
				// getDisplayedTweet, then are laid out in the small and large thumbnail areas.
				ArrayList<MediaHelper.ContentMedia> medias = MediaHelper.extractMedias(item.getDisplayedTweet().text, item.getDisplayedTweet().entities);
				thumbsShower.displayThumbs(item, medias, holder.thumbs_layout,  holder.large_thumbs_layout);
				
				if(AppPreferences.isHideAvatars())
					holder.avatars_container.setVisibility(View.GONE);
				else
					holder.avatars_container.setVisibility(View.VISIBLE);
				
				// A selected tweet toggles its thread; a tweet whose thread is already open keeps it shown
				holder.thread_layout.setVisibility(View.GONE);
				// A pending selection for this tweet opens its thread, or closes it when it is
				// already open. The selection is then consumed, so later rebinds do not toggle
				// again, and the open thread is redrawn on every rebind until another selection
				// clears it.
				if(selectedTweetId != 0 && item.id == selectedTweetId){
					if(threadShownTweetId != 0 && item.id == threadShownTweetId){
						holder.thread_layout.setVisibility(View.GONE);
						threadShownTweetId = 0;
					}else{
						holder.thread_layout.setVisibility(View.VISIBLE);
						threadHelper.displayThread(holder.thread_layout, item);
						threadShownTweetId = selectedTweetId;
					}
					selectedTweetId = 0;
				}else if(threadShownTweetId != 0 && item.id == threadShownTweetId){
					holder.thread_layout.setVisibility(View.VISIBLE);
					threadHelper.displayThread(holder.thread_layout, item);
				}

				if(holder.actions != null)
					holder.actions.setVisibility(View.VISIBLE);
	    	}    		
	    }       
		
	    // Follower rows show the source users' avatars in the thumbnail area, aligned left, under
	    // a fixed title and icon.
	    if (superData.type == ItemStatus.FOLLOWED_YOU) {
	    	if(holder == null)
	    		return convertView;
	    	holder.user_name.setTextSize(AppPreferences.getTabletFontSizeMedium());
	    	thumbsShower.displayAvatars(superData.data.sources, holder.thumbs_layout);
	    	
	    	holder.user_name.setText("Recent followers");
	    	holder.twit_text.setVisibility(android.view.View.GONE);
	    	holder.retwit_text.setVisibility(android.view.View.GONE);
		    holder.image.setImageResource(R.drawable.interactions_followers);
	    	holder.image.setScaleType(ScaleType.CENTER);
	    	if(holder.thumbs_layout != null)
	    		holder.thumbs_layout.setGravity(Gravity.LEFT);
	    	if(holder.large_thumbs_layout != null)
	    		holder.large_thumbs_layout.setVisibility(View.GONE);		    	
	    } 
	    
	    if (superData.type == ItemStatus.FAVORITED_YOU) {
	    	if(holder == null)
	    		return convertView;
	    	holder.twit_text.setTextSize(AppPreferences.getTabletFontSizeLarge());
	    	holder.user_name.setTextSize(AppPreferences.getTabletFontSizeMedium());
	    	holder.age.setTextSize(AppPreferences.getTabletFontSizeMedium());
	    	thumbsShower.displayAvatars(superData.data.sources, holder.thumbs_layout);
	    	
	    	// Only the first target supplies the count, for example a favorite_count of 3 gives
	    	// "Favorited 3 times"; with no targets a generic title is shown.
	    	TwitStatus ts = superData.data.targets.size() > 0 ? superData.data.targets.get(0): null;

	    	if(ts != null && ts.favorite_count == 1)
	    		holder.user_name.setText("Favorited 1 time");
	    	else if(ts != null)
	    		holder.user_name.setText("Favorited "+ts.favorite_count+" times");
	    	else
	    		holder.user_name.setText("Favorited your tweet");
	    	// Every target's text is listed, one per line.
	    	holder.twit_text.setText(getRetweetsText2(superData.data.targets), TextView.BufferType.SPANNABLE);
	    	holder.retwit_text.setVisibility(android.view.View.GONE);
		    holder.image.setImageResource(R.drawable.interactions_favorited);
	    	holder.image.setScaleType(ScaleType.CENTER);
	    	if(holder.thumbs_layout != null)
	    		holder.thumbs_layout.setGravity(Gravity.LEFT);
	    	if(holder.large_thumbs_layout != null)
	    		holder.large_thumbs_layout.setVisibility(View.GONE);	
	    	
			// The age comes from the first target object; when there is none the age view keeps
			// whatever it showed before.
			if(holder.age != null &&  superData.data.target_objects != null && superData.data.target_objects.size() > 0){
				String ago_text = DateHelper.getAge(superData.data.target_objects.get(0).created_at);
				holder.age.setText(ago_text);
			}
	    } 
	    
	    if (superData.type == ItemStatus.RETWEETED_YOU) {
	    	if(holder == null)
	    		return convertView;
	    	holder.twit_text.setTextSize(AppPreferences.getTabletFontSizeLarge());
	    	holder.user_name.setTextSize(AppPreferences.getTabletFontSizeMedium());
	    	holder.age.setTextSize(AppPreferences.getTabletFontSizeMedium());
	    	thumbsShower.displayAvatars(superData.data.sources, holder.thumbs_layout);
	    	
	    	holder.user_name.setText("Retweeted your tweet");
	    	// Only target objects with non-empty text are listed.
	    	holder.twit_text.setText(getRetweetsText(superData.data.target_objects), TextView.BufferType.SPANNABLE);
	    	holder.retwit_text.setVisibility(android.view.View.GONE);
		    holder.image.setImageResource(R.drawable.interactions_retweeted);
	    	holder.image.setScaleType(ScaleType.CENTER);
	    	if(holder.thumbs_layout != null)
	    		holder.thumbs_layout.setGravity(Gravity.LEFT);
	    	if(holder.large_thumbs_layout != null)
	    		holder.large_thumbs_layout.setVisibility(View.GONE);

			if(holder.age != null &&  superData.data.target_objects != null && superData.data.target_objects.size() > 0){
				String ago_text = DateHelper.getAge(superData.data.target_objects.get(0).created_at);
				holder.age.setText(ago_text);
			}	    		    					
	    } 

	    if (superData.type == ItemStatus.LIST_MEMBER_ADDED) {
	    	if(holder == null)
	    		return convertView;
	    	holder.twit_text.setTextSize(AppPreferences.getTabletFontSizeLarge());
	    	holder.user_name.setTextSize(AppPreferences.getTabletFontSizeMedium());
	    	thumbsShower.displayAvatars(superData.data.sources, holder.thumbs_layout);
	    	
	    	holder.user_name.setText("Added you to list");
	    	// Each name is followed by ", " and the last two characters are then cut, so "a, b, "
	    	// becomes "a, b"; with no lists the text is empty.
	    	String lists_names = "";
	    	for(TwitStatusAndList list: superData.data.target_objects){
	    		lists_names += list.full_name+", ";
	    	}
	    	if(lists_names.length() > 0)
	    		lists_names = lists_names.substring(0, lists_names.length() - 2); 
	    	holder.twit_text.setText(lists_names);
	    	holder.retwit_text.setVisibility(android.view.View.GONE);
		    holder.image.setImageResource(R.drawable.navigation_lists_default);
	    	holder.image.setScaleType(ScaleType.CENTER);
	    }

		// Showing a loading row starts loading more entries, and each rebind of that row calls
		// loadMore again.
		if (superData.type == ItemStatus.LOADING) {
			superData.dataList.loadMore(activity, null, false);
		}
	    }catch(Exception ex){
	    	ex.printStackTrace();
			Helper.reportError(ex, superData.data != null ? ("about_me_min_position="+superData.data.min_position+" about_me_max_position="+superData.data.max_position) : "");

	    }
	    
	    return convertView;
	}

	/**
	 * Each target object is used as a TwitStatus; entries with null or empty text are dropped
	 * before the texts are joined.
	 */
	private Spannable getRetweetsText(ArrayList<TwitStatusAndList> target_objects){
		ArrayList<TwitStatus> targets = new ArrayList<TwitStatus>();
		for(TwitStatus ts : target_objects){
			if(ts.text != null && ts.text.length() > 0)
				targets.add(ts);
		}
		return getRetweetsText2(targets);
	}
	
	private Spannable getRetweetsText2(ArrayList<TwitStatus> targets){
		SpannableStringBuilder spannable = new SpannableStringBuilder();
    	for(TwitStatus item:targets){
    		// A newline is added only between entries, so there is no leading or trailing line
    		// break; an empty list gives an empty text.
    		if(spannable.length() > 0)
    			spannable.append("\n");
			SpannableStringBuilder item_spannable = TweetHelper.getSpannableText(item);
			spannable.append(item_spannable);
    	}
    	return spannable;		
	}
	
	/**
	 * If cropViaInternal throws, the assignment never happens, so the unchanged source text is
	 * returned and the error is reported with the tweet id.
	 */
	public static String cropVia(String source_text, long id){
		try{
		source_text = Helper.cropViaInternal(source_text);
		}catch(Exception ex){
			ex.printStackTrace();
			Helper.reportError(ex, "id="+id);
		}
		return source_text;
	}

	/**
	 * After this the avatar click listener stops opening popups.
	 */
	public void Destroy() {
		activity = null;
	}

	/**
	 * The thread helper gets the same listener, so action clicks inside an open thread reach it
	 * too.
	 */
	public void setOnTweetActionsClickListener(TimelineAdapter.OnTweetActionsClickListener listener) {
		tweetActionsListener = listener;
		threadHelper.setOnTweetActionsClickListener(listener);
	}
}
