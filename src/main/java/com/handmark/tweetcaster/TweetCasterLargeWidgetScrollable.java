/*
 * Shows one account's tweets as a scrollable home-screen or lock-screen widget. onUpdate builds
 * each widget's frame: an add-account prompt when the widget has no session, otherwise a themed
 * list bound to ScrollableWidgetService, plus click handlers. onReceive handles two custom
 * broadcasts, switching between timeline and mentions and refreshing every instance, and both end
 * in notifyAppWidgetViewDataChanged. That makes the factory reload items in onDataSetChanged and
 * redraw rows in getViewAt. Per-widget settings in WidgetPreferences, keyed by widget id, are the
 * state the provider and factory share, and onDeleted removes them.
 */
package com.handmark.tweetcaster;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.BitmapHelper;
import com.handmark.tweetcaster.media.ImageCache;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.media.MediaHelper.ContentMedia;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.WidgetPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.NamesDisplayHelper;
import com.handmark.tweetcaster.utils.SpannableHelper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;

import java.util.ArrayList;

public class TweetCasterLargeWidgetScrollable extends AppWidgetProvider {

	final private static String ACTION_SWITCH_CONTENT = "com.handmark.tweetcaster.switch_content";
	final private static String ACTION_UPDATE_TWEETS = "com.handmark.tweetcaster.update_tweets";
	final private static String EXTRA_CONTENT = "com.handmark.tweetcaster.content";
	
	/**
	 * Broadcast that, when delivered, goes to the ACTION_UPDATE_TWEETS branch of onReceive and
	 * reloads the list data of every instance of this widget.
	 */
	public static Intent getUpdateTweetsIntent(Context context) {
		return new Intent(context, TweetCasterLargeWidgetScrollable.class).setAction(ACTION_UPDATE_TWEETS);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Deleted widgets drop their stored account, theme, source and display settings.
		for (int appWidgetId: appWidgetIds) {
			WidgetPreferences.delete(appWidgetId);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		for (int appWidgetId: appWidgetIds) {
			// Each widget has its own try block, so a failure in one is logged and the loop goes
			// on to the rest.
			try {
				Session session = Sessions.getSession(WidgetPreferences.getAccount(appWidgetId));
				
				RemoteViews views;
				// A null session means the stored account no longer resolves, so only the
				// add-account prompt is shown.
				if (session == null) {
					views = new RemoteViews(context.getPackageName(), R.layout.widget_init_add_account);
					// Using appWidgetId as the request code keeps PendingIntents of different
					// widgets apart, since extras alone do not make two PendingIntents distinct.
					views.setOnClickPendingIntent(R.id.wg_start_tc_btn, PendingIntent.getActivity(
							context, appWidgetId, TweetCasterLargeWidgetScrollableConfigActivity.getOpenFromWidgetIntent(context, appWidgetId), 0));
				}
				else {
					// Theme value 2 selects the light layout; every other value falls back to
					// dark.
					views = new RemoteViews(context.getPackageName(), WidgetPreferences.getTheme(appWidgetId)==2 ? R.layout.widget_scrollable_light : R.layout.widget_scrollable_dark);
						
					Intent sketchyIntent = new Intent(context, ScrollableWidgetService.class);
					sketchyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					// make the intent unique per widget so the system does not reuse another widget's factory
					sketchyIntent.setData(Uri.parse(sketchyIntent.toUri(Intent.URI_INTENT_SCHEME)));
					views.setRemoteAdapter(R.id.list_view, sketchyIntent);
						
					Intent startActivityIntentTemplate = ActivitiesHelper.getViewTweetActivityIntentTemplate(context, session.accountUserId);
					startActivityIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						
					// Rows only supply a fill-in intent with the tweet id (see
					// setOnClickFillInIntent in getViewAt), which is merged into this template
					// when a row is tapped.
					views.setPendingIntentTemplate(R.id.list_view, PendingIntent.getActivity(context, appWidgetId, startActivityIntentTemplate, 0));
					
					views.setTextViewText(R.id.wg_account_screen_name, "@" + session.accountUserScreenName);
					views.setOnClickPendingIntent(R.id.wg_account_screen_name, PendingIntent.getActivity(context, appWidgetId, ActivitiesHelper.getOpenMainActivityIntent(context, session.accountUserId), 0));
					
					// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
					// intent's extras.
					views.setOnClickPendingIntent(R.id.wg_button_new_tweet, PendingIntent.getActivity(
							context, appWidgetId, ActivitiesHelper.getOpenComposeIntent(context, session.accountUserId), PendingIntent.FLAG_UPDATE_CURRENT));
					
					// From API 17 on, a widget hosted on the lock screen hides the bottom buttons;
					// the -1 default counts as not keyguard, and on older versions the buttons are
					// always shown.
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 
					        && AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1)==AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) {
						views.setViewVisibility(R.id.ll_bottom_buttons, View.GONE);
					}
					else {
						views.setViewVisibility(R.id.ll_bottom_buttons, View.VISIBLE);
						
						views.setOnClickPendingIntent(R.id.wg_button_refresh, PendingIntent.getService(
								context, appWidgetId, TweetcasterService.getUpdateDataIntent(context, session.accountUserId), 0));
						
						// Content 1 selects the timeline and 2 the mentions.
						views.setOnClickPendingIntent(R.id.wg_button_tweets, PendingIntent.getBroadcast(context, appWidgetId, new Intent(context, TweetCasterLargeWidgetScrollable.class)
								.setAction(ACTION_SWITCH_CONTENT).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
								.putExtra(EXTRA_CONTENT, 1), 0));
						// Both buttons share one action and component, so the mentions button uses
						// -appWidgetId as its request code to keep a separate PendingIntent, e.g.
						// widget 7 gets codes 7 and -7.
						views.setOnClickPendingIntent(R.id.wg_button_mentions, PendingIntent.getBroadcast(context, -appWidgetId, new Intent(context, TweetCasterLargeWidgetScrollable.class)
								.setAction(ACTION_SWITCH_CONTENT).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
								.putExtra(EXTRA_CONTENT, 2), 0));
					}
				}
					
				AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
				}
				catch(Throwable th) {
					th.printStackTrace();
					Crashlytics.logException(th);
				}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals(ACTION_SWITCH_CONTENT)) {
				int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				// A missing content extra falls back to 1, the timeline; the new source is read by
				// onDataSetChanged.
				WidgetPreferences.setTweetsSource(appWidgetId, intent.getIntExtra(EXTRA_CONTENT, 1));
				// Only the list data is invalidated; the frame built in onUpdate stays as it is.
				AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
			}
			else if (intent.getAction().equals(ACTION_UPDATE_TWEETS)) {
				for (int appWidgetId: TweetCasterWidgetsHelper.getAppWidgetIds(context, TweetCasterLargeWidgetScrollable.class)) {
					AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
				}
			}
			else {
				// Standard widget broadcasts go to the base class, which dispatches them to
				// onUpdate and onDeleted.
				super.onReceive(context, intent);
			}
		}
		catch(Throwable th) {
			th.printStackTrace();
			Crashlytics.logException(th);
		}
	}
	
	/**
	 * The host binds one factory per distinct intent, which is why onUpdate gives each widget's
	 * service intent its own data URI.
	 */
	public static class ScrollableWidgetService extends RemoteViewsService {
		@Override
		public RemoteViewsFactory onGetViewFactory(final Intent intent) {
			return new RemoteViewsService.RemoteViewsFactory() {
				private Context context;
				private int appWidgetId;
				// Holds only the Tweet entries of the last reload; getCount, getViewAt and
				// getItemId all read from it.
				private final ArrayList<DataListItem.Tweet> items = new ArrayList<DataListItem.Tweet>();
				private final FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules = new FilterHelper.FilterAndZipTweetsRules(); 
	            
				@Override
				public void onCreate() {
					this.context = getApplicationContext();
					this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
					
					// Set once here, before any call to filterAndZipTweets uses these rules.
					filterAndZipTweetsRules.zipForceNotAddZipItems = true;
				}

				@Override
				public void onDestroy() {
				}

				@Override
				public RemoteViews getViewAt(int position) {
					// Each row picks its layout by the same theme rule as the frame, so a theme
					// change shows on the next redraw.
					final RemoteViews widget = new RemoteViews(context.getPackageName(), WidgetPreferences.getTheme(appWidgetId)==2 ? R.layout.widget_scrollable_twit_light : R.layout.widget_scrollable_twit_dark);
			    	
					// A position past the end, possible if items shrank after the host read
					// getCount, returns an empty themed row.
					if (position<items.size()) {
						final TwitStatus twit = items.get(position).tweet;
						
						// Opacity is applied through setAlpha by name to both the row background
						// and the divider.
						widget.setInt(R.id.wg_tweet_body_bg, "setAlpha", WidgetPreferences.getOpacity(appWidgetId));
						widget.setInt(R.id.wg_list_item_divider, "setAlpha", WidgetPreferences.getOpacity(appWidgetId));
						
						widget.setTextViewText(R.id.user_name, NamesDisplayHelper.getName(TweetHelper.getDisplayedTweet(twit).user));
						widget.setTextViewText(R.id.ago, DateHelper.getAbsoluteAge(twit.created_at));
						widget.setTextViewText(R.id.twit_text_light, SpannableHelper.getColorizedSpannable(
								TweetHelper.getSpannableText(twit), Helper.getColor(context, WidgetPreferences.getTheme(appWidgetId)==2 ? 
										R.color.solid_link_light : R.color.link_color_matte_black)));
						// setTextViewTextSize needs API 16; the 14sp base is scaled by the user's
						// multiplier, e.g. 1.5 gives 21sp.
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
							widget.setTextViewTextSize(R.id.twit_text_light,
									TypedValue.COMPLEX_UNIT_SP, 
									AppPreferences.getFontSizeMultiplier() * 14F
									);
						}
			        	
						// A null bitmap from the cache shows the placeholder icon instead.
						Bitmap avatar = ImageCache.resolveSync(UserHelper.getDensitiesAvatarUrl(TweetHelper.getDisplayedTweet(twit).user), new UserImageCallback());
			        	if (avatar!=null) {
			        		widget.setImageViewBitmap(R.id.twit_image, avatar);
			        	}
			        	else {
			        		widget.setImageViewResource(R.id.twit_image, R.drawable.empty_twit_icon);
			        	}
						
						// For a retweet, the small image shows twit.user, while the name and main
						// avatar come from the displayed tweet.
						widget.setViewVisibility(R.id.retwit_image, twit.retweeted_status!=null ? View.VISIBLE : View.GONE);
						if (twit.retweeted_status!=null) {
							Bitmap avatar2 = ImageCache.resolveSync(UserHelper.getDensitiesAvatarUrl(twit.user), new UserImageCallback());
				        	if (avatar2!=null) {
				        		widget.setImageViewBitmap(R.id.retwit_image, avatar2);
				        	}
				        	else {
				        		widget.setImageViewResource(R.id.retwit_image, R.drawable.empty_twit_icon);
				        	}
						}
			        	
				        // The preview container is cleared and hidden first, so no previews stay
				        // on a row whose tweet has none.
				        widget.removeAllViews(R.id.preview_container);
						widget.setViewVisibility(R.id.preview_container, View.GONE);

						if ((WidgetPreferences.getShowPreviews(appWidgetId))) {
							ArrayList<ContentMedia> medias = MediaHelper.extractMedias(twit);
							// The container is shown when any media is found, even if none of its
							// previews resolve below.
							if (medias.size()>0) {
								widget.setViewVisibility(R.id.preview_container, View.VISIBLE);
							}
			                for (ContentMedia media: medias) {
			                	// Only previews that resolve to a bitmap are added as child views.
			                	Bitmap preview = ImageCache.resolveSync(media.source, new PreviewCallback(media));
				                if (preview!=null) {
				                	RemoteViews media2 = new RemoteViews(context.getPackageName(), R.layout.item_media_app_widget);
				                	media2.setImageViewBitmap(R.id.media_image, preview);
				                	widget.addView(R.id.preview_container, media2);
				                }
			                }
			            }
						
						widget.setOnClickFillInIntent(R.id.wg_tweet_body_bg,
								ActivitiesHelper.getViewTweetActivityIntentFillIn(twit.id));
					}
					
					return widget;
				}
				
				@Override
				public void onDataSetChanged() {
					// Cleared first, so a missing session leaves the list empty with a count of 0.
					items.clear();
					
					Session session = Sessions.getSession(WidgetPreferences.getAccount(appWidgetId));
					if (session!=null) {
						ArrayList<DataListItem> itemsSrc;
						// Source 2 reads mentions; any other value reads the timeline.
						if (WidgetPreferences.getTweetsSource(appWidgetId)==2)
							itemsSrc = session.mentions.fetch();
						else
							itemsSrc = session.timeline.fetch();
						
						// The filter rules are applied to itemsSrc before it is read below.
						FilterHelper.filterAndZipTweets(itemsSrc, filterAndZipTweetsRules);

			            for (DataListItem item: itemsSrc) {
			            	// Entries that are not tweets are dropped, so positions match only
			            	// tweets.
			            	if (item instanceof DataListItem.Tweet) {
			            		items.add((DataListItem.Tweet)item);
			            	}
			            }
					}
				}

				@Override
				public int getCount() {
					return items.size();
				}

				@Override
				public RemoteViews getLoadingView() {
					// Returning null lets the host show its own default loading view.
					return null;
				}

				@Override
				public int getViewTypeCount() {
					return 1;
				}

				@Override
				public long getItemId(int position) {
					// Rows are identified by tweet id, with -1 for a position past the end.
					return position<items.size() ? items.get(position).tweet.id : -1;
				}

				@Override
				public boolean hasStableIds() {
					// Ids are tweet ids, so they stay with a tweet across reloads.
					return true;
				}
			};
		}
		
		/**
		 * Avatars are squared, then rounded. In AVATARS_MODE_ROUND the radius is half the width, giving a
		 * circle, e.g. 48px wide gives radius 24; otherwise the corners use 5.
		 */
		private static class UserImageCallback extends ImageCache.ImageCacheCallback {
	    	@Override
			public Bitmap postProcess(String source, Bitmap b) {
	    		Bitmap result = null;
	    		
	    		// A null bitmap passes through as null, leaving the caller to show its
	    		// placeholder.
	    		if (b!=null) {
	    			result = BitmapHelper.getSquaredBitmap(b);
	    			result = BitmapHelper.getRoundedBitmap(result,
	    					AppPreferences.getAvatarsMode() == AppPreferences.AVATARS_MODE_ROUND ? result.getWidth() / 2 : 5);
	    		}
	    		
	    		return result;
	    	}
		}
		
		/**
		 * Resolves media previews, using the media item for the download link.
		 */
		private static class PreviewCallback extends ImageCache.ImageCacheCallback {
			private final ContentMedia media;
			
			public PreviewCallback(ContentMedia media) {
				this.media = media;
			}
			
			@Override
			protected String getCacheKey(String source) {
				// The ":1" suffix stores a preview apart from anything cached under the bare
				// source string.
				return source + ":" + 1;
			}
			
			@Override
			protected String getDownloadUrl(String source) {
				// UNKNOWN media resolve their info before the large preview link is read.
				if (media.type == MediaHelper.UNKNOWN) {
					media.resolveMediaInfoInBackground();
				}
				return media.largePreviewLink;
			}
		}
	}
}
