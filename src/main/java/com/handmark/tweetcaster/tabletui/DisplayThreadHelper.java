/*
 * Shows a tweet's conversation above it and its replies below it inside a given container. The
 * tweet ids for both lists are fetched once per tweet id and then kept in two caches.
 * displayThread is meant to run again each time the adapter rebinds. On the first call it starts
 * the fetches and shows a loading row, and each fetch callback stores its ids and calls
 * notifyDataSetChanged so that a later call finds them. getViewForTweet builds one row per tweet,
 * and a shared click listener reads each row's tags to open a profile popup or the tweet's action
 * menu.
 */
package com.handmark.tweetcaster.tabletui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.DisplayThumbnailsHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class DisplayThreadHelper {
	private final FragmentActivity activity;
	private final BaseAdapter adapter;
	private final DisplayThumbnailsHelper thumbnailsHelper;
	
	/**
	 * Both caches are keyed by the id of the tweet passed to displayThread. A missing key means
	 * nothing was requested yet, a present null value means a fetch is still running, and a list,
	 * possibly empty, holds the loaded tweet ids.
	 */
	private final LongSparseArray<ArrayList<Long>> repliesCache = new LongSparseArray<ArrayList<Long>>();
	private final LongSparseArray<ArrayList<Long>> conversationsCache = new LongSparseArray<ArrayList<Long>>();

	/**
	 * One listener serves every row, so it relies on the tags set in getViewForTweet: a String
	 * screen name on the avatar and the TwitStatus on the actions view. A wrong tag type would
	 * fail the cast here.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.twit_image:
				new ProfilePopupWindow(activity, v, (String)v.getTag()).show();
				break;
			case R.id.actions:
				TweetActionsHelper.showMenuTablet(activity, v, (TwitStatus)v.getTag(), false);
				break;
			}
		}
	};
	
	//region Constructor
	public DisplayThreadHelper(FragmentActivity activity, BaseAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;

		this.thumbnailsHelper = new DisplayThumbnailsHelper(activity);
	}
	//endregion
	
	public void displayThread(final ViewGroup layout, final TwitStatus tweet) {
		// The container is rebuilt on every call, so repeated calls for the same tweet do not pile
		// up rows.
		layout.removeAllViews();
		
		// A tweet counts as new when either cache lacks its key. Both lists are then requested
		// again, overwriting any value already stored.
		boolean isNotInCache = repliesCache.indexOfKey(tweet.id) < 0 || conversationsCache.indexOfKey(tweet.id) < 0;
		if (isNotInCache) {
			repliesCache.put(tweet.id, null);
			// A tweet that replies to nothing has no conversation, so its entry becomes an empty
			// list at once and only replies are fetched. Otherwise null marks the pending
			// conversation fetch.
			conversationsCache.put(tweet.id, TweetHelper.getDisplayedTweet(tweet).in_reply_to_status_id > 0 ? null : new ArrayList<Long>(0));
			
			if (TweetHelper.getDisplayedTweet(tweet).in_reply_to_status_id > 0) {
				Sessions.getCurrent().getConversations(tweet, new OnReadyListener<ArrayList<TwitStatus>>() {
					@Override
					public void onReady(final ArrayList<TwitStatus> result, final TwitException error) {
						ArrayList<Long> conversationsIds = new ArrayList<Long>();
						if (result != null) {
							for (TwitStatus status : result) {
								conversationsIds.add(status.id);
							}
						}
						// A failed fetch delivers a null result and still stores an empty list, so
						// the key stays present and the fetch is not repeated for this tweet id.
						// notifyDataSetChanged makes the adapter call displayThread again.
						conversationsCache.put(tweet.id, conversationsIds);
						adapter.notifyDataSetChanged();
					}
				});
			}
			
			Sessions.getCurrent().getReplies(TweetHelper.getDisplayedTweet(tweet), new OnReadyListener<ArrayList<TwitStatus>>() {
				@Override
				public void onReady(final ArrayList<TwitStatus> result, final TwitException error) {
					ArrayList<Long> repliesIds = new ArrayList<Long>();
					if (result != null) {
						for (TwitStatus status : result) {
							repliesIds.add(status.id);
						}
					}
					repliesCache.put(tweet.id, repliesIds);
					adapter.notifyDataSetChanged();
				}
			});
		}
		
		ArrayList<Long> cachedReplies = repliesCache.get(tweet.id);
		ArrayList<Long> cachedConversations = conversationsCache.get(tweet.id);
		boolean isInCache = cachedReplies != null && cachedConversations != null;
		// With both lists loaded, this flag is true only when both are empty. While either list is
		// still null it is also true, but the loading branch below is taken first.
		boolean isNoRepliesNorConversations = !isInCache || (cachedReplies.size() <= 0 && cachedConversations.size() <= 0);

		if (!isInCache) {
			layout.addView(activity.getLayoutInflater().inflate(R.layout.tablet_twit_view_for_thread_loading, layout, false));
		} else if (!isNoRepliesNorConversations) {
			// Ids are resolved through the session's tweet cache, which may return fewer tweets
			// than ids. A section and its title appear only when at least one tweet is found.
			List<TwitStatus> conversationsTweets = Sessions.getCurrent().getTweetsFromCache(cachedConversations);
			if (conversationsTweets.size() > 0) {
				for (TwitStatus status : conversationsTweets) {
					layout.addView(getViewForTweet(layout, status));
				}
				// The conversation title goes after the conversation tweets and the replies title
				// before the replies. When both are present, the two titles sit side by side
				// between the groups.
				View titleView = activity.getLayoutInflater().inflate(R.layout.tablet_twit_title_view_for_thread, layout, false);
				((TextView) titleView.findViewById(R.id.tv_title)).setText(R.string.title_conversation);
				layout.addView(titleView);
			}
			
			List<TwitStatus> repliesTweets = Sessions.getCurrent().getTweetsFromCache(cachedReplies);
			if (repliesTweets.size() > 0) {
				View titleView = activity.getLayoutInflater().inflate(R.layout.tablet_twit_title_view_for_thread, layout, false);
				((TextView) titleView.findViewById(R.id.tv_title)).setText(R.string.title_replies);
				layout.addView(titleView);
				for (TwitStatus status : repliesTweets) {
					layout.addView(getViewForTweet(layout, status));
				}
			}
		}
		// Examples: while loading the container is visible; with both lists loaded and empty it is
		// gone; with ids loaded but none of their tweets in the session cache it is visible and
		// empty.
		ViewHelper.setVisibleOrGone(layout, !isInCache || !isNoRepliesNorConversations);
	}

	private View getViewForTweet(final ViewGroup layout, final TwitStatus tweet) {
		// Tweets for which isMyTweet holds use the inverted layout, so both layouts must contain
		// every view id looked up below.
		View result = activity.getLayoutInflater().inflate(TweetHelper.isMyTweet(tweet) ? R.layout.tablet_twit_view_for_thread_invert : R.layout.tablet_twit_view_for_thread,
				layout, false);
		
		ImageView image = (ImageView) result.findViewById(R.id.twit_image);
		TextView text = (TextView) result.findViewById(R.id.twit_text);
		TextView name = (TextView) result.findViewById(R.id.user_name);
		TextView login = (TextView) result.findViewById(R.id.user_login);
		TextView ago = (TextView) result.findViewById(R.id.ago);
		TextView reply = (TextView) result.findViewById(R.id.in_reply_to);
		View actions = result.findViewById(R.id.actions);
		
		LinearLayout thumbsLayout = (LinearLayout) result.findViewById(R.id.thumbs_layout);
		LinearLayout thumbsLargeLayout = (LinearLayout) result.findViewById(R.id.large_thumbs_layout);
		
		text.setTextSize(AppPreferences.getTabletFontSizeLarge());
		name.setTextSize(AppPreferences.getTabletFontSizeMedium());
		login.setTextSize(AppPreferences.getTabletFontSizeMedium());
		ago.setTextSize(AppPreferences.getTabletFontSizeMedium());
		reply.setTextSize(AppPreferences.getTabletFontSizeMedium());
		
		// AVATARS_MODE_HIDE hides avatars
		ViewHelper.setVisibleOrGone(image, AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE);
		// The avatar image is loaded only when avatars are not hidden, but the tag and the click
		// listener are set either way.
		if (AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE) {
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(tweet.user), image);
		}
		image.setTag(tweet.user.screen_name);
		image.setOnClickListener(clickListener);
		
		name.setText(tweet.user.name);
		login.setText("@" + tweet.user.screen_name);
		ago.setText(DateHelper.getAge(tweet.created_at));
		text.setText(TweetHelper.getSpannableText(tweet), TextView.BufferType.SPANNABLE);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The reply line needs both a nonzero reply id and a screen name. Otherwise its text is
		// set to empty.
		reply.setText(tweet.in_reply_to_status_id != 0 && tweet.in_reply_to_screen_name != null ? "in reply to @"
				+ tweet.in_reply_to_screen_name : "");
		
		actions.setTag(tweet);
        actions.setOnClickListener(clickListener);
		
		thumbnailsHelper.displayThumbsTablet(tweet, thumbsLayout, thumbsLargeLayout);
		
		return result;
	}
}
