/*
 * Shows one tweet at a time from an account's timeline on a home-screen widget. The large layout
 * adds account, compose, refresh, previous, next and play controls, and the small layout shows
 * only the tweet. The current position for each widget lives in the static twitnumbers map, which
 * every instance shares. onReceive turns button and alarm broadcasts into position changes and
 * then calls buildUpdate, which loads and filters the timeline, clamps the position and pushes
 * RemoteViews. Play mode runs a repeating 5-second alarm that sends "next_play", and the nested
 * service fetches missing avatars and rebuilds the widget afterwards.
 */
package com.handmark.tweetcaster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import com.handmark.media.ImageCache;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.DateHelper;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.SpannableHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class TweetCasterLargeWidget extends AppWidgetProvider {
	
	// Currently displayed tweet position, keyed by widget id
	private static SparseIntArray twitnumbers = new SparseIntArray();

    /**
     * Passed to buildUpdate from onUpdate and onReceive to choose the small or the large layout;
     * the subclass constructor sets it to true.
     */
    protected boolean small = false;
	
	/**
	 * For each removed widget, stops its play alarm and deletes its stored preferences; its
	 * twitnumbers entry is left in place.
	 */
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context,appWidgetIds);
		for (int id : appWidgetIds) 
		{
			alarmCancel(context, id);
			WidgetPreferences widgetPrefs = new WidgetPreferences(id);
			widgetPrefs.delete();
		}
	}
	
	
	/**
	 * Rebuilds every listed widget and re-arms the alarm for those whose stored play flag is set,
	 * so play mode continues after a system update.
	 */
	public void  onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		for (int id : appWidgetIds) 
		{
			buildUpdate( context,  id, false,small);
			WidgetPreferences widgetPrefs = new WidgetPreferences(id);
			boolean is_plaing = widgetPrefs.getPlaying();
			if (is_plaing)
			{
				schedule(context,  id);
			}
		}
	}

	
	/**
	 * Arms a repeating alarm that broadcasts "next_play" to this provider for one widget, first at
	 * the current time and then every 5000 ms.
	 */
	private static void schedule(Context context, int widget_id) 
	{
	    Intent intent_c = new Intent(context, TweetCasterLargeWidget.class);  
	    intent_c.setAction("next_play");
	    intent_c.putExtra("com.handmark.tweetcaster.id_widget",widget_id);
	    // PendingIntent matching ignores extras, so the widget id as request code gives each
	    // widget its own alarm and lets alarmCancel rebuild a matching intent without the extra.
	    PendingIntent pending = PendingIntent.getBroadcast(context, widget_id, intent_c, 0);
	    
	    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    // Cancelling first replaces any alarm already set for this widget, so repeated play
	    // toggles or onUpdate calls never stack alarms.
	    alarm.cancel(pending);
	    long INTERVAL_sm = 5000L;
	    // RTC does not wake a sleeping device, so ticks are only delivered while it is awake.
	    alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
	        INTERVAL_sm, pending);	
	}
	
	/**
	 * Returns an empty array instead of null on any failure, so callers can loop without a check;
	 * it only finds widgets of this exact provider class.
	 */
	static int[] getWidgetIds(Context c)
	{
		int[] appWidgetIds = null;
		try
		{
			ComponentName thisWidget = new ComponentName(c, TweetCasterLargeWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(c);
			appWidgetIds = manager.getAppWidgetIds(thisWidget);
		}
		catch (Throwable th)
		{
			th.printStackTrace();
			Helper.reportError(th, null);
			appWidgetIds = new int[0];
		}
		
		return appWidgetIds;
	}
	

		
	/**
	 * Action, target class and request code match schedule, which is all PendingIntent equality
	 * compares, so the cancel hits the alarm set there.
	 */
	private static void alarmCancel(Context c, int widget_id) 
	{
		Intent intent_c = new Intent(c, TweetCasterLargeWidget.class);  
	    intent_c.setAction("next_play");
	    PendingIntent pending = PendingIntent.getBroadcast(c, widget_id, intent_c, 0);
	    AlarmManager alarm = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
	    alarm.cancel(pending);
	}

	/**
	 * Chooses one of three screens: account setup when no session maps to the widget, a no-tweets
	 * screen when the filtered timeline is empty, otherwise the tweet at the stored position.
	 * reset only matters when that position has run past the end: true wraps to the first tweet,
	 * false stays on the last.
	 */
	public static void buildUpdate(Context context, int id, boolean reset, boolean is_small)
	{
		RemoteViews updateViews = null;

		Session session = TweetCasterWidget.getAccountByWidgetId(id);
		if (session == null)
		{
			updateViews = makeNoAccountScreen(context,  id, is_small);
		}
		else 
		{
            ArrayList<TweetData> tweets = getTweetsForDisplay(session.getUser().id);
            if (tweets.size() == 0)
            {
                updateViews = makeNoTweetsScreen(context,  id, session.getUser().id);
            }
            else
            {
                TweetForDisplay tweetForDisplay = createTweetForDisplay(id, tweets, reset);
                if (is_small)
                {
                    updateViews =  makeSmallTweetScreen(context,  id, tweetForDisplay, session.getUser().id);
                }
                else
                {
                    updateViews = makeFullTweetScreen(context,  id, tweetForDisplay, session.getUser().id, session.getUser().screen_name, tweets.size());
                }
            }
		}
	
		displayWidget(context, updateViews, id);
	}
	
	
	/**
	 * Reads the account's timeline from the database store, applies the content filter, then keeps
	 * only real tweets.
	 */
	private static ArrayList<TweetData> getTweetsForDisplay(long accountId)
	{
		DataList tmp = DataList.Factory.getTimeline(accountId, DbTweetStorage.getInstance(), null);
		ArrayList<TweetData> tweets = tmp.fetchTweets();
		FilterHelper.doFilter(tweets, FilterHelper.ContentFilter.ALL);
		tweets = removeFakeTweets(tweets);
		return tweets;
	}
	
	
	/**
	 * Builds a new list keeping only NORMAL and MY_TWEET items in their original order; items with
	 * any other status are dropped and never shown.
	 */
	private static ArrayList<TweetData> removeFakeTweets(ArrayList<TweetData> tweets)
	{
		ArrayList<TweetData> real_tweets = new ArrayList<TweetData>();
		for (TweetData tweet : tweets) 
		{
			if (tweet.status != ItemStatus.NORMAL &&
					tweet.status != ItemStatus.MY_TWEET)
				continue;
			real_tweets.add(tweet);
		}
		
		return real_tweets;
	}

	/**
	 * A theme value of "2" selects the light layout and link colour; any other number selects
	 * dark, and a non-numeric value makes parseInt throw.
	 */
	private static RemoteViews makeSmallTweetScreen(Context context, int widgetId, TweetForDisplay twit, long accountId) {
		RemoteViews updateViews = null;
        WidgetPreferences widgetPrefs = new WidgetPreferences(widgetId);
		
		int layout_id ;
		int linksColorId;

        if(Integer.parseInt(widgetPrefs.getTheme()) == 2){
            layout_id  = R.layout.widget_tweet_light;
            linksColorId = R.color.solid_link_light;
        } else  {
            layout_id = R.layout.widget_tweet_dark;
            linksColorId = R.color.link_color_matte_black;
        }

        int linksColor = context.getResources().getColor(linksColorId);
        updateViews = new RemoteViews(context.getPackageName(),
				layout_id);
		updateViews.setTextViewText(R.id.user_name, twit.username);
		updateViews.setTextViewText(R.id.ago, twit.date);

        updateViews.setTextViewText(R.id.twit_text_light, SpannableHelper.getColorizedSpannable(twit.text, linksColor));
        Bitmap bmpdrw = ImageCache.getImageFromMemoryOrFile(twit.imageUrl);
		// When the avatar is not cached yet, a placeholder is shown and a download is requested
		// with is_small true, so the rebuild after the download uses this same layout.
		if (bmpdrw != null)
		{
		    updateViews.setImageViewBitmap(R.id.twit_image, bmpdrw);
		} 
		else 
		{
			updateViews.setImageViewResource(R.id.twit_image, R.drawable.empty_twit_icon);
			requestImage(context, widgetId, twit.imageUrl, true);
		}
		
		Intent intent_tweet = new Intent(context, Helper.getMainActivityClass());
		intent_tweet.putExtra("com.handmark.tweetcaster.account_id", accountId);
		intent_tweet.putExtra("com.handmark.tweetcaster.tweet_id", twit.id);
		intent_tweet.putExtra("com.handmark.tweetcaster.ignore_tweet_marker", true);
		// FLAG_UPDATE_CURRENT replaces the extras on the existing PendingIntent for this widget,
		// so a click opens the tweet now on screen; with flag 0 it would keep the first tweet id.
		PendingIntent pendingIntentTWEET = PendingIntent.getActivity (context, widgetId, intent_tweet, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.wg_tweet_container, pendingIntentTWEET);		
		
		return updateViews;
	}
	
	
	/**
	 * Requires a non-empty list, which buildUpdate ensures. A position past the end is clamped and
	 * saved: with 10 tweets and position 10, reset gives 0 and no reset gives 9; positions in
	 * range are used unchanged.
	 */
	private static TweetForDisplay createTweetForDisplay(int widgetId,  ArrayList<TweetData> tweets, boolean reset)
	{
		TweetForDisplay result = new TweetForDisplay();
		int pos = getPosition(widgetId);
		int count = tweets.size();
		
		if (pos > count-1)
		{
			if (reset)
			{
				pos = 0;
			}
			else
			{
				pos = count -1;
			}
			twitnumbers.put(widgetId, pos);
		}
		
		
		// Reads the position back from the map, which after the clamp above equals pos.
		TwitStatus tweet = tweets.get(getPosition(widgetId)).twit;
		result.id = tweet.id;
		// Date and text come from the tweet itself, while the name and avatar come from the user
		// of getDisplayedTweet().
		result.date = DateHelper.getAbsoluteAge(tweet.created_at);
		result.text = TweetHelper.getSpannableText(tweet);
		result.username = NamesDisplayHelper.getName(tweet.getDisplayedTweet().user);
		result.imageUrl = UserHelper.getDensitiesAvatarUrl(tweet.getDisplayedTweet().user);
		return result;
	}
	
	
	  /**
	   * Builds the large layout, wiring the account header, compose, refresh, previous, next and
	   * play controls, and the tweet body. It then fills in the tweet, its avatar and a click that
	   * opens that tweet.
	   */
	  private static RemoteViews makeFullTweetScreen(Context context,
	                                                 int widgetId,
	                                                 TweetForDisplay twit,
	                                                 long accountId,
	                                                 String accountScreenName,
	                                                 int tweetsCount)
	  {
		  RemoteViews updateViews = null;
		  
		  
		  WidgetPreferences widgetPrefs = new WidgetPreferences(widgetId);
		  
		  
		  int layout_id;
          int linksColorId;
		  // The layout is chosen by testing for 2 (light), while the icon helpers below test for 1
		  // (dark) and treat every other value as light.
		  int colorId = Integer.parseInt(widgetPrefs.getTheme());
		  if(colorId == 2){
			  layout_id = R.layout.widget_large_light;
              linksColorId = R.color.solid_link_light;
		  } else {
			  layout_id = R.layout.widget_large_dark;
              linksColorId = R.color.link_color_matte_black;
		  }

          int linksColor = context.getResources().getColor(linksColorId);
          updateViews = new RemoteViews(context.getPackageName(), layout_id);
		  updateViews.setTextViewText(R.id.wg_account_screen_name, "@"+accountScreenName);	
		  

			
			
			Intent intent_tc = new Intent(context, Helper.getMainActivityClass());
			intent_tc.setAction(Intent.ACTION_MAIN);
			intent_tc.putExtra("com.handmark.tweetcaster.account_id", accountId);
			// These PendingIntents share the widget id as request code; they stay distinct because
			// their target class, action or extras differ.
			PendingIntent pendingIntentTC = PendingIntent.getActivity (context, widgetId, intent_tc, 0);
			updateViews.setOnClickPendingIntent(R.id.wg_tc_icon, pendingIntentTC);
			updateViews.setOnClickPendingIntent(R.id.wg_account_screen_name, pendingIntentTC);
			
		    Intent intent1 = new Intent(context, Helper.getNewTwitActivityClass());
		    intent1.putExtra("com.handmark.tweetcaster.account_id", accountId);
		    PendingIntent pendingIntent =  PendingIntent.getActivity (context, widgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		    updateViews.setOnClickPendingIntent(R.id.wg_button_new_tweet, pendingIntent);
		    
		    
		    // Only the icons show the ends of the list; the click intents stay attached. For
		    // example, with 5 tweets at position 4 the next icon is disabled, and
		    // createTweetForDisplay clamps any further "next".
		    int pos = getPosition(widgetId);
	        updateViews.setImageViewResource(R.id.wg_button_next_imv, getThemedImageResourceNext(colorId, pos != (tweetsCount - 1)));
		    updateViews.setImageViewResource(R.id.wg_button_previous_imv, getThemedImageResourcePrev(colorId, pos != 0));
		    
		    updateViews.setImageViewResource(R.id.wg_button_play_imv, getThemedImageResourcePlay(colorId, widgetPrefs.getPlaying()));


		    
		    
		    Intent intent_refresh = new Intent(context, UpdateService.class);  
		    intent_refresh.setAction("force");
		    // Request code 1 is fixed and the intent carries no widget id, so every widget shares
		    // the same refresh PendingIntent.
		    PendingIntent pendingIntentRefresh = PendingIntent.getService(context, 1,intent_refresh, 0);    
		    updateViews.setOnClickPendingIntent(R.id.wg_button_refresh, pendingIntentRefresh);
		    
		    // Previous, next and play are broadcast back to this provider with the widget id
		    // extra; their different actions keep the three PendingIntents apart for the same
		    // request code.
		    Intent intent_previous = new Intent(context, TweetCasterLargeWidget.class);  
		    intent_previous.setAction("previous");
		    intent_previous.putExtra("com.handmark.tweetcaster.id_widget",widgetId);
		    PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(context, widgetId,intent_previous, 0);    
		    updateViews.setOnClickPendingIntent(R.id.wg_button_previous, pendingIntentPrevious);
		    
		    Intent intent_next = new Intent(context, TweetCasterLargeWidget.class);  
		    intent_next.setAction("next");
		    intent_next.putExtra("com.handmark.tweetcaster.id_widget",widgetId);
		    PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, widgetId,intent_next, 0);    
		    updateViews.setOnClickPendingIntent(R.id.wg_button_next, pendingIntentNext);
		    
		    
		    Intent intent_play = new Intent(context, TweetCasterLargeWidget.class);  
		    intent_play.setAction("play");
		    intent_play.putExtra("com.handmark.tweetcaster.id_widget",widgetId);
		    PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, widgetId,intent_play, 0);    
		    updateViews.setOnClickPendingIntent(R.id.wg_button_play, pendingIntentPlay);

		    
			
            updateViews.setTextViewText(R.id.user_name, twit.username);
			updateViews.setTextViewText(R.id.ago, twit.date);

			updateViews.setTextViewText(R.id.twit_text_light, SpannableHelper.getColorizedSpannable(twit.text, linksColor));

            Bitmap bmpdrw = ImageCache.getImageFromMemoryOrFile(twit.imageUrl);
			if (bmpdrw != null)
			{
				updateViews.setImageViewBitmap(R.id.twit_image, bmpdrw);
			} 
			else 
			{
				updateViews.setImageViewResource(R.id.twit_image, R.drawable.empty_twit_icon);
				// false makes the rebuild after the avatar download use the full layout.
				requestImage(context, widgetId, twit.imageUrl, false);
			}
			
			Intent intent_tweet = new Intent(context, Helper.getMainActivityClass());
			intent_tweet.putExtra("com.handmark.tweetcaster.account_id", accountId);
			intent_tweet.putExtra("com.handmark.tweetcaster.tweet_id", twit.id);
			intent_tweet.putExtra("com.handmark.tweetcaster.ignore_tweet_marker", true);
			PendingIntent pendingIntentTWEET = PendingIntent.getActivity (context, widgetId, intent_tweet, PendingIntent.FLAG_UPDATE_CURRENT);
			// FLAG_UPDATE_CURRENT keeps the tweet id in this click up to date, as in the small
			// layout.
			updateViews.setOnClickPendingIntent(R.id.wg_tweet_body_bg, pendingIntentTWEET);


		 return updateViews;
	  }
	


      /**
       * Theme 1 gives the dark icon set and any other value the light one; enabled picks the
       * normal or the disabled drawable.
       */
      private static int getThemedImageResourcePrev(int theme, boolean enabled)
	  {
		  if(theme  == 1) {
			  if (enabled){
	              return R.drawable.wg_button_previous;
	          }else {
	              return R.drawable.wg_button_previous_disabled;
	          }
		  } else {
	          if (enabled){
	              return R.drawable.wg_button_previous_light;
	          }else {
	              return R.drawable.wg_button_previous_light_disabled;
	          }			
		  }		  
	  }
      
      private static int getThemedImageResourceNext(int theme, boolean enabled)
	  {
		  if(theme  == 1) {
			  if (enabled){
	              return R.drawable.wg_button_next;
	          }else {
	              return R.drawable.wg_button_next_disabled;
	          }
		  } else {
	          if (enabled){
	              return R.drawable.wg_button_next_light;
	          }else {
	              return R.drawable.wg_button_next_light_disabled;
	          }			
		  }		  
	  }
      
      
      /**
       * played true shows the pause icon, so the button offers the action that a tap would
       * perform.
       */
      private static int getThemedImageResourcePlay(int theme, boolean played)
	  {
		  if(theme  == 1) {
			  if (played){
	              return R.drawable.wg_button_pause;
	          }else {
	              return R.drawable.wg_button_play;
	          }
		  } else {
			      if (played){
			    	  return R.drawable.wg_button_pause_light;
			      }else {
			    	  return R.drawable.wg_button_play_light;
			      }			
		  }		  
	  }


	/**
	 * Tapping the start button opens the main activity for this account.
	 */
	private static RemoteViews makeNoTweetsScreen(Context context,
			int id, long sessionId) {
		RemoteViews updateViews = null;
		updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_failed_get_data);
		
		    Intent intent_tc = new Intent(context, Helper.getMainActivityClass());
		    intent_tc.putExtra("com.handmark.tweetcaster.account_id", sessionId);
		    PendingIntent pendingIntent = PendingIntent.getActivity (context, id, intent_tc, 0);
			updateViews.setOnClickPendingIntent(R.id.wg_start_tc_btn, pendingIntent);
		return updateViews;
	}


	
	/**
	 * Opens the configure activity that matches the widget size and passes the widget id in the
	 * standard extra so the account can be bound to it.
	 */
	private static RemoteViews makeNoAccountScreen(Context context, int id, boolean is_small) {
		RemoteViews updateViews = null;
		updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_init_add_account);
		
		
	    Intent intent = new Intent(context, is_small ? WidgetConfigureMiniTweet.class : WidgetConfigure.class);
	    intent.putExtra("com.handmark.tweetcaster.is_from_widget", true);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	    PendingIntent pendingIntent = PendingIntent.getActivity (context, id, intent, 0);
		
	    updateViews.setOnClickPendingIntent(R.id.wg_start_tc_btn, pendingIntent);
	    
	    
		return updateViews;
	}
	
	
	/**
	 * Widgets with no stored account (0) are skipped. Because the static getWidgetIds call is
	 * bound to this class, only widgets of this provider are matched.
	 */
	private static ArrayList<Integer> getWidgetIdsByAccountId(Context context, long account_id)
	{
		int[] ids = getWidgetIds(context);
		ArrayList<Integer> widget_ids = new ArrayList<Integer>();
		for (int id : ids) 
		{
			long a_id = new WidgetPreferences(id).getAccount();
			if (a_id == 0) continue;
			
			if (a_id == account_id)
			{
				widget_ids.add(Integer.valueOf(id));
			}
		
		}
		
		return widget_ids;
	}
	
	private static void displayWidget(Context context, RemoteViews updateViews, int id) 
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(id, updateViews);
	}
	
	
	private static int getPosition(int id)
	{
		return twitnumbers.get(id);
	}
	
	
	/**
	 * Exceptions thrown by any handler are caught and printed, so a bad broadcast does not crash
	 * the receiver. super.onReceive runs last so the standard update and delete broadcasts still
	 * reach onUpdate and onDeleted, but the early returns on a missing action or refresh skip it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
        try
        {

    	String action = intent.getAction();
    	if(action == null || action.equals("")) return;
    	
    	if (action.equals("play"))
    	{
			// A missing extra yields -1, which is then used as the widget id as-is.
			int widget_id =  intent.getIntExtra("com.handmark.tweetcaster.id_widget",-1);  
			WidgetPreferences widgetPrefs = new WidgetPreferences(widget_id);
			boolean is_playng = widgetPrefs.getPlaying();
			// Flips the stored play flag, then starts or cancels the alarm to match it.
			if (!is_playng)
			{	
				is_playng = true;
			}
			else
			{
				is_playng = false;
			}
			widgetPrefs.setPlaying(is_playng);
			
			if (is_playng)
			{
				schedule(context, widget_id);
			}
			else
			{
				alarmCancel(context, widget_id);
			}
			
			// Rebuilds the widget so the play/pause icon reflects the new state.
			buildUpdate( context, widget_id, false, small);
    	}
    	
    	
    	if (action.equals("next_play") || action.equals("next"))
    	{
    		
    		int widget_id =  intent.getIntExtra("com.handmark.tweetcaster.id_widget",-1);        		
    		int position_old = getPosition(widget_id);
    		// The increment has no upper check; createTweetForDisplay clamps it. An alarm tick
    		// ("next_play") passes reset true and wraps from the last tweet to the first, while a
    		// "next" tap stays on the last.
    		twitnumbers.put(widget_id, position_old + 1);
			buildUpdate(context, widget_id, action.equals("next_play"), small);
    	}    	
    	
    	if (action.equals("previous"))
    	{
    		
    		int widget_id =  intent.getIntExtra("com.handmark.tweetcaster.id_widget",-1);        		
    		int position_old = getPosition(widget_id);
    		// Stops at 0, so "previous" on the first tweet only redraws.
    		if (position_old > 0)
    		{
    			twitnumbers.put(widget_id, position_old - 1);
    		}
			buildUpdate( context, widget_id, false, small);
    	}   
    	
		// Ignores a missing or zero account id. Otherwise it clears the positions of all widgets,
		// not just matching ones, so each returns to the first tweet, then rebuilds the widgets
		// bound to that account.
		if (action.equals("refresh"))
		{
			long account_id = intent.getLongExtra("com.handmark.tweetcaster.account_id", 0);
			if (account_id == 0) return;
			
			ArrayList<Integer> widget_ids = getWidgetIdsByAccountId(context,  account_id);
			twitnumbers.clear();
			if (widget_ids.size() == 0) return;
			for (int id : widget_ids) 
			{
				buildUpdate(context, id, false, small);
			}
		}
		
		if (action.equals("build_update"))
		{
			int widget_id =  intent.getIntExtra("com.handmark.tweetcaster.id_widget",-1);
			buildUpdate(context, widget_id, false, small);
		}
		
        } catch (Throwable th)
        {
        	th.printStackTrace();
        }
		
		super.onReceive(context, intent);	
		}
	

	/**
	 * Hands the avatar download to WgUpdateService with everything it needs to rebuild the right
	 * widget and layout later.
	 */
	private static void requestImage(Context context, int id, String profileImageUrl, boolean is_small) {
		Intent intent_get_image = new Intent(context, WgUpdateService.class);
		intent_get_image.setAction("get_image");
		intent_get_image.putExtra("com.handmark.tweetcaster.id_widget",id);
		intent_get_image.putExtra("com.handmark.tweetcaster.profile_image_url",profileImageUrl);
		intent_get_image.putExtra("com.handmark.tweetcaster.is_small",is_small);
		context.startService(intent_get_image);
		
	}

	/**
	 * A started-only service: onStartCommand and the older onStart both route to handleStart, and
	 * START_NOT_STICKY keeps the system from restarting it with a null intent after a kill.
	 */
	public static class WgUpdateService extends Service
	{
	
		  @Override
		    public int onStartCommand(Intent intent, int flags, int startId)
		    {
			  handleStart(intent);
		        return START_NOT_STICKY;
		    }    
		  
		  
		    public void onStart( Intent intent, int startId ) {
		    	handleStart(intent);
		     }
		  
		  private void handleStart(Intent intent)
		  {
				String action = intent.getAction();
				if(action == null || action.equals("")) return;
				final int widget_id =  intent.getIntExtra("com.handmark.tweetcaster.id_widget",-1);
				final boolean is_small = intent.getBooleanExtra("com.handmark.tweetcaster.is_small",false);
				

				if (action.equals("get_image"))
				{
					String profile_image_url = intent.getStringExtra("com.handmark.tweetcaster.profile_image_url");
					// When the image resolves, buildUpdate runs again and now finds the avatar in
					// the cache. stopSelf() is then called without a start id, which stops the
					// service even if other downloads are still pending.
					ImageCache.resolve(profile_image_url,  new ImageCache.ImageCacheCallback(){

						@Override
						public void onResolved(String url, Bitmap bitmap) {
							TweetCasterLargeWidget.buildUpdate(WgUpdateService.this, widget_id, false, is_small);
							WgUpdateService.this.stopSelf();
						}
					
					});
				}
				else
				{
					// Any action other than "get_image" stops the service at once.
					stopSelf();
				}
			}
		  
		  
		    @Override
		    public IBinder onBind(Intent intent) {
		        return null;
		    }
		  
	}
	
	
	/**
	 * Fields filled by createTweetForDisplay and read by both screen builders.
	 */
	private static class TweetForDisplay
	{
		public long id;
		public String date;
		public SpannableStringBuilder text;
		public SpannableString username;
		public String imageUrl;
	}
	
}
