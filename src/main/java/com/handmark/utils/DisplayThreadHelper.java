/*
 * Shows a tweet's conversation thread inside a LinearLayout, loading it on a background thread the
 * first time a tweet id is displayed. displayThread reads a per-id cache. On a miss it records an
 * empty list, shows a loading row and starts a ThreadLoader. The loader walks the reply chain
 * upward, first through the local database and then through the service, and separately searches
 * for replies to the author. Each stage posts a snapshot into the cache on the UI thread and then
 * calls the Notifier, so the caller can call displayThread again to render the cached items.
 */
package com.handmark.utils;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.Kernel;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.tabletui.FirstActivity;
import com.handmark.tweetcaster.tabletui.ProfilePopupWindow;
import com.handmark.tweetcaster.tabletui.TimelineAdapter;
import com.handmark.twitapi.TwitStatus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DisplayThreadHelper {
	public interface Notifier{
		public void notifyChanges();
	}
	
	private final Activity activity;
	private final DisplayThumbnailsHelper thumbnailsHelper;
	private final Notifier notifier;
	
	/**
	 * Keyed by the displayed tweet's id. An empty list means a load was started, null means
	 * loading found nothing, and a non-empty list holds items in putTweets' reversed order.
	 */
	private final HashMap<String, ArrayList<TweetData>> threadTwitsOld = new HashMap<String, ArrayList<TweetData>>();
	private TimelineAdapter.OnTweetActionsClickListener tweetActionsListener;
	
	public DisplayThreadHelper(Activity activity,Notifier notifier){
		this.activity = activity;
		this.notifier = notifier;
		this.thumbnailsHelper = new DisplayThumbnailsHelper(activity);
	}
	
	/**
	 * Views are rebuilt on every call. The inflated rows are not cached, only the data behind
	 * them.
	 */
	public void displayThread(LinearLayout layout, TwitStatus twit) {
		layout.removeAllViews();
		// containsKey is needed because a stored null must count as "already loaded, nothing to
		// show", not as "never requested".
		if (threadTwitsOld.containsKey(twit.id)){
			if (threadTwitsOld.get(twit.id) == null){
				layout.setVisibility(View.GONE);
				return;
			}
			boolean has_thread = false;
			// Inserting each item at index 0 undoes the reversal in putTweets. The layout
			// therefore shows the conversation first, nearest parent at the top, followed by the
			// replies title and the replies.
			for (TweetData twitik : threadTwitsOld.get(twit.id)) {
				if (twitik.status == ItemStatus.BREAK) {
					layout.addView(createTitleViewForThread(layout,twitik.zip_count < 0), 0);
				} else {
					layout.addView(createTwitViewForThread(layout,twitik.twit, twitik.status == ItemStatus.MY_TWEET), 0);
				}
				has_thread = true;
			}
			// An empty cached list, as stored while the first load is still running, hides the
			// layout instead of showing the loading row again.
			if (!has_thread) {
				layout.setVisibility(View.GONE);
				return;
			}
		}else {
			// Recording an entry before starting the loader stops repeated calls for the same id
			// from starting more loaders.
			threadTwitsOld.put(twit.id, new ArrayList<TweetData>());
			layout.addView(this.activity.getLayoutInflater().inflate(R.layout.tablet_twit_view_for_thread_loading, layout, false));
			new ThreadLoader(twit).start();
		}
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reply-search BREAK items carry zip_count -1, so they get the "replies ↓" title. Any BREAK
	 * with zip_count of zero or more gets the "conversation ↑" title.
	 */
	private View createTitleViewForThread(LinearLayout layout, boolean replies){
		View view = this.activity.getLayoutInflater().inflate(R.layout.tablet_twit_title_view_for_thread, layout, false);
		TextView title = (TextView)view.findViewById(R.id.tv_title);
		title.setText(replies? this.activity.getString(R.string.title_replies)+" \u2193" : this.activity.getString(R.string.title_conversation)+" \u2191");
		return view;
	}
	
	/**
	 * View for thread tweet
	 * @param twit
	 * @param isMy - is it my tweet (for background)
	 * @return tweet view
	 */
	
	private View createTwitViewForThread(LinearLayout layout, TwitStatus twit, boolean isMy) {
		View view;
		// The user's own tweets use the inverted layout, which gives them a different background.
		if (isMy)
			view = this.activity.getLayoutInflater().inflate(R.layout.tablet_twit_view_for_thread_invert, layout, false);
		else
			view = this.activity.getLayoutInflater().inflate(R.layout.tablet_twit_view_for_thread, layout, false);
		ImageView image = (ImageView) view.findViewById(R.id.twit_image);
		TextView text = (TextView) view.findViewById(R.id.twit_text);
		TextView name = (TextView) view.findViewById(R.id.user_name);
		TextView login = (TextView) view.findViewById(R.id.user_login);
		TextView ago = (TextView) view.findViewById(R.id.ago);
		TextView reply = (TextView) view.findViewById(R.id.in_reply_to);
		
		View actions = view.findViewById(R.id.actions);
		
		LinearLayout thumbsLayout = (LinearLayout) view.findViewById(R.id.thumbs_layout);
		
		text.setTextSize(FirstActivity.FontSizes.large());
		name.setTextSize(FirstActivity.FontSizes.medium());
		login.setTextSize(FirstActivity.FontSizes.medium());
		ago.setTextSize(FirstActivity.FontSizes.medium());
		reply.setTextSize(FirstActivity.FontSizes.small());
		
		if (!Kernel.isHideAvatars) {
			image.setVisibility(View.VISIBLE);
			Tweetcaster.displayUserImage(twit.user.getLargePhoto(), image);
		} else {
			image.setVisibility(View.GONE);
		}
		
		name.setText(twit.user.name);
		login.setText("@" + twit.user.screen_name);
		// created_at_long is unboxed here. Tweets from the reply search get it set from created_at
		// in search_callback.
		String date = com.handmark.tweetcaster.TimelineAdapter.getAge(this.activity, twit.created_at_long.longValue());
		ago.setText(date);
		
		TwitStatus.TwitEntities entities = Helper.getEntities(twit);
		SpannableStringBuilder spannable = Linkify.makeSpannable(twit.text,entities);
		text.setText(spannable, TextView.BufferType.SPANNABLE);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The reply line is shown only when both the replied-to id and the screen name are
		// present. Otherwise it is blanked, since the text would be incomplete.
		if (twit.in_reply_to_status_id != null && twit.in_reply_to_screen_name != null) {
			reply.setText("in reply to @" + twit.in_reply_to_screen_name);
		}else{
			reply.setText("");
		}
		
		// twit_imageClickListener reads this screen name to open the profile popup.
		image.setTag(twit.user.screen_name);
		image.setOnClickListener(twit_imageClickListener);

		// twit_actionsClickListener reads this tweet back from the tag.
		actions.setTag(twit);
		actions.setOnClickListener(twit_actionsClickListener);

		ArrayList<MediaHelper.ContentMedia> medias = MediaHelper.extractMedias(twit.text, entities);
		// A null or empty media list hides the thumbnail strip entirely.
		if (medias != null && medias.size() > 0) {
			thumbnailsHelper.displayThumbs(twit, medias, thumbsLayout);
		} else {
			thumbsLayout.setVisibility(View.GONE);
		}

		return view;
	}
	
	private View.OnClickListener twit_actionsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Taps are ignored until setOnTweetActionsClickListener has supplied a listener.
			if (tweetActionsListener != null)
				tweetActionsListener.onClick(view, (TwitStatus) view.getTag());
		}
	};
	
	private View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is anchored to the tapped avatar and opened for the screen name stored in
			// its tag.
			ProfilePopupWindow window = new ProfilePopupWindow(DisplayThreadHelper.this.activity, v, (String) v.getTag());
			window.show();
		}
	};
	
	public void setOnTweetActionsClickListener(TimelineAdapter.OnTweetActionsClickListener listener){
		this.tweetActionsListener = listener;
	}
	/**
	 * The loader's callbacks run off the UI thread, so the Notifier is posted to the UI thread.
	 * putTweets posts its cache write first, so the Notifier runs after the new entry is in place.
	 */
	private void notifyChangesOnUIThread(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifier.notifyChanges();
			}
		});
	}
	/**
	 * Loader for thread for tweet
	 */
	private class ThreadLoader extends Thread {
		/**
		 * conversation holds ancestors, parent first. replies holds an optional BREAK header
		 * followed by direct replies. twits is the merged buffer reused by putTweets. All three
		 * are guarded by this loader's monitor.
		 */
		final TwitStatus twit;
		final ArrayList<TweetData> twits = new ArrayList<TweetData>();
		final ArrayList<TweetData> conversation = new ArrayList<TweetData>();
		final ArrayList<TweetData> replies = new ArrayList<TweetData>();
		/**
		 * With no session, accountId is 0, and database lookups use 0 as the account.
		 */
		long accountId = Tweetcaster.isHaveSession() ? Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id) : 0;

		/**
		 * Receives a tweet fetched from the service when the chain walk misses the database. On
		 * success the walk resumes from that tweet's id. On failure whatever has been collected so
		 * far is published.
		 */
		final SessionBase.TwitSerivceCallbackResultData<TwitStatus> res = new SessionBase.TwitSerivceCallbackResultData<TwitStatus>() {
			@Override
			public void ready(SessionBase.TwitSerivceResultData<TwitStatus> result) {
				if (result.success){
					getTwitsFromCacheOrLoad(result.data.id);
				}else {
					putTweets();
					notifyChangesOnUIThread();
				}
			}
		};
		
		/**
		 * Callback for search
		 */
		final SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitStatus>> search_callback = new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitStatus>>() {
			@Override
			public void ready(SessionBase.TwitSerivceResultData<ArrayList<TwitStatus>> result) {
				// Counts only direct replies to the tweet, and adds the replies header only when
				// there is at least one. Other "to:" tweets never produce a header.
				int replies_count = 0;//number of replies

				if (result.success) {
					//if status was retweeted then take real id
					String realTwitId;
					// For a retweet, replies point at the original tweet, so its id is the one
					// matched.
					if (twit.retweeted_status != null)
						realTwitId = twit.retweeted_status.id;
					else
						realTwitId = twit.id;
					
					ArrayList<TwitStatus> twitsList = result.data;
					for (TwitStatus ts : twitsList) {
						if (realTwitId.equals(ts.in_reply_to_status_id))
							replies_count++;
					}
					if (replies_count > 0){
						TweetData tr = new TweetData();
						tr.zip_count = -1;
						tr.status = ItemStatus.BREAK;
						synchronized (ThreadLoader.this) {
							replies.add(tr);
						}
					}  
					
					// put replies to list
					Collections.reverse(twitsList);
					for (TwitStatus ts : twitsList) {
						TweetData td = new TweetData();
						td.twit = ts;
						// On a parse failure the stack trace is printed and created_at_long keeps
						// its previous value.
						try {
							ts.created_at_long = DateParseHelper.parseTweetDate(ts.created_at);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						td.status = Helper.isMyTweet(ts) ? ItemStatus.MY_TWEET : ItemStatus.NORMAL;
						// Keeps only direct replies to this tweet. Tweets addressed to the author
						// about other tweets are dropped.
						if (realTwitId.equals(ts.in_reply_to_status_id)) {
							synchronized (ThreadLoader.this) {
								replies.add(td);
							}
						}
					}
				}
				// Runs on both success and failure, so the cache always gets a final snapshot from
				// the search path.
				putTweets();
				notifyChangesOnUIThread();
			}
		};
		
		
		ThreadLoader(TwitStatus twit) {
			this.twit = twit;
		}
		
		@Override
		public void run() {
			// Starts from empty lists for each run of the loader.
			conversation.clear();
			replies.clear();
			
			// get conversation
			String in_reply_to_status_id;
			if (twit.retweeted_status != null)
				in_reply_to_status_id = twit.retweeted_status.in_reply_to_status_id;
			else
				in_reply_to_status_id = twit.in_reply_to_status_id;
			// A missing or empty reply id means the tweet starts its conversation, so only the
			// reply search runs.
			if (in_reply_to_status_id != null && !in_reply_to_status_id.equals("")) {
				getTwitsFromCacheOrLoad(in_reply_to_status_id);
			} 

			// The search always runs. For a retweet it targets the original tweet and its author.
			if (twit.retweeted_status != null)
				getTwitsByUserScreenName(twit.retweeted_status.id, twit.retweeted_status.user.screen_name);
			else 
				getTwitsByUserScreenName(twit.id, twit.user.screen_name);
			
		}

		private void getTwitsByUserScreenName(String twit_id, String screen_name){
			// Searches the current session for "to:<screen_name>" with a count of 100, the tweet
			// id and "recent". Results arrive in search_callback.
			com.handmark.tweetcaster.Tweetcaster.kernel.getCurrentSession().search(false, "to:" + screen_name, null, null, search_callback, 100, twit_id, null, "recent", DisplayThreadHelper.this.activity);
		}


		/**
		 * Walks up the reply chain through the local database. Each cached tweet is appended to
		 * conversation. Reaching a tweet with no parent publishes the result and stops. The first
		 * tweet not found is requested from the service, and the walk continues in res.
		 */
		private void getTwitsFromCacheOrLoad(String tempTwitId) {
			TwitStatus status = null;
			String replyTwitId = tempTwitId;
			// walk up the reply chain through the local cache, then load the first missing tweet
			while ((status = Tweetcaster.kernel.db.fetchTweet(accountId, Long.parseLong(replyTwitId))) != null) {
				TweetData td = new TweetData();
				td.twit = status;
				td.status = Helper.isMyTweet(status) ? ItemStatus.MY_TWEET : ItemStatus.NORMAL;
				// Uses the same monitor as putTweets and search_callback, because the conversation
				// path and the search path add to these lists from different threads.
				synchronized (this) {
					conversation.add(td);
				}
				if (status.in_reply_to_status_id == null || status.in_reply_to_status_id.equals("")) {
					putTweets();
					notifyChangesOnUIThread();
					return;
				}
				replyTwitId = status.in_reply_to_status_id;
			}
			SessionBase session = Tweetcaster.kernel.getCurrentSession();
			session.getStatus(replyTwitId, DisplayThreadHelper.this.activity, res);
		}

		/**
		 * Always refills this loader's single twits list in place and stores a copy of it on the
		 * UI thread. Stores null when it is empty, so displayThread hides the layout.
		 */
		synchronized void putTweets() {
			twits.clear();
			//add conversation
			for (TweetData td : conversation) {
				twits.add(td);
			}
			//add replies
			for (TweetData td : replies) {
				twits.add(td);
			}	
			Collections.reverse(twits);
			// A copy is stored so that later clears and refills of twits by this loader do not
			// change the cached list.
			final ArrayList<TweetData> stored;
			if (twits.size() > 0)
				stored = new ArrayList<TweetData>(twits);
			else  
				stored = null;
			// The cache is written on the UI thread, where displayThread reads it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					threadTwitsOld.put(twit.id, stored);
				}
			});
		}
	}
	
}
