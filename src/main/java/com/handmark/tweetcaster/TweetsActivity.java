/*
 * Opens a single tweet given by id and can prompt to favorite or retweet it. create reads the
 * status id, and loadTwit requests it through the session. On success, the tweet is read back from
 * the local database and shown as a one-row list; on failure, the activity finishes. The favorite
 * and retweet extras then open a message or confirm dialog, and dismissing any of these dialogs
 * finishes the activity.
 */
package com.handmark.tweetcaster;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.dialogs.MessageDialog;
import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;

public class TweetsActivity extends BaseActivity {
	
	public final static String EXTRA_NAME_STATUS_ID = "status_id";
	public final static String EXTRA_NAME_RETWEET = "retweet";
	public final static String EXTRA_NAME_FAVORITE = "favorite";

	private ListView list_timeline;
	
	private TimelineAdapter timelineAdapter;


	/**
	 * Shared by every dialog here, so closing one ends the screen.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			finish();
		}
	};
	
	private final View.OnClickListener headerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	private final View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Without a session, home goes to the accounts screen instead of the timeline. It
			// finishes in both cases.
			if (Tweetcaster.kernel == null || Tweetcaster.kernel.getCurrentSession() == null) {
				Intent intent = new Intent(TweetsActivity.this, Accounts.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(TweetsActivity.this, TimelineActivity.class);
				startActivity(intent);
			}
			finish();
		}
	};

	private final View.OnClickListener createClickListener = new View.OnClickListener() {
		public void onClick(View v) {	        	
			if (Tweetcaster.kernel == null || Tweetcaster.kernel.getCurrentSession() == null) return;
			
			Intent intent = new Intent(TweetsActivity.this, NewTwitActivity.class);
			startActivity(intent);
		}
	};

	private final View.OnClickListener searchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (Tweetcaster.kernel == null || Tweetcaster.kernel.getCurrentSession() == null) return;
			
			Intent intent = new Intent(TweetsActivity.this, SearchActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Inflates the layout and assigns list_timeline, which showTwit and onDestroy use, along with
	 * the header button handlers.
	 */
	protected void create1(Bundle savedInstanceState) {
		setContentView(R.layout.tweet_timeline);

		list_timeline = (ListView) findViewById(R.id.list_timeline);		

		findViewById(R.id.header).setOnClickListener(headerClickListener);
		findViewById(R.id.search).setOnClickListener(searchClickListener);
		findViewById(R.id.create).setOnClickListener(createClickListener);
		findViewById(R.id.home).setOnClickListener(homeClickListener);
	}

	public void create(Bundle savedInstanceState) {
		// A missing extra reads as 0, so nothing is loaded.
		long statusId = getIntent().getLongExtra(EXTRA_NAME_STATUS_ID, 0);
		if (statusId != 0) {
			loadTwit(statusId);
		}
	}

	private void showTwit(TwitStatus twit) {
		
		TweetData td = new TweetData();
		td.status = ItemStatus.NORMAL;
		td.twit = twit;
		
		ArrayList<TweetData> data = new ArrayList<TweetData>();
		data.add(td);
		
		// The adapter has no data list and is given a single-item list directly.
		timelineAdapter = new TimelineAdapter(this, null);			
		timelineAdapter.displayNewData(data);
		
		list_timeline.setAdapter(timelineAdapter);		
		list_timeline.setOnItemClickListener(new TimelineClickHandler(this, null, true));
		
		// Both extras can be set; the favorite dialog is then opened before the retweet dialog.
		if (getIntent().getBooleanExtra(EXTRA_NAME_FAVORITE, false)) {
			showFavoriteDialog(twit);
		}
		if (getIntent().getBooleanExtra(EXTRA_NAME_RETWEET, false)) {
			showRetweetDialog(twit);
		}
	}

	private void loadTwit(long twitId) {
		SessionBase.TwitSerivceCallbackResultData<TwitStatus> callback = new SessionBase.TwitSerivceCallbackResultData<TwitStatus>() {

			public void ready(final SessionBase.TwitSerivceResultData<TwitStatus> result) {
				// The result is handled on the UI thread because it changes views, and only while
				// the activity is not finishing.
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						public void run() {
							// A failed request closes the activity; a success without data does
							// nothing.
							if (!result.success) {
								finish();
							} else if (result.data != null) {								
								
								// The copy stored in the database under the current account and
								// the returned id is shown, not result.data itself.
								TwitStatus twit = Tweetcaster.kernel.db.fetchTweet(Tweetcaster.kernel.getCurrentSession().getAccountId(), Long.parseLong(result.data.id));
								showTwit(twit);
							}
						}
					});
				}
			}
		};
		// Without a kernel or session, no request is made and the screen stays empty.
		if (Tweetcaster.kernel == null || Tweetcaster.kernel.getCurrentSession() == null) return;
		Tweetcaster.kernel.getCurrentSession().getStatus(String.valueOf(twitId), this, true, false, callback);
	}

	private void showFavoriteDialog(final TwitStatus twit) {
		// favorited is compared as the string "true". An already-favorited tweet gets a notice
		// instead of a confirm dialog.
		if ("true".equals(twit.favorited)) {
			Dialog dialog = new MessageDialog.Builder(this)
					.setMessage(R.string.favorite_already).create();
			dialog.setOnDismissListener(dismissListener);
			dialog.show();
		} else {
			Dialog dialog = new ConfirmDialog.Builder(this)
					.setTitle(R.string.title_favorite)
					.setMessage(R.string.favorite_confirm_message)
					.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
						public void onConfirm() {
							// The null callback means the result of the favorite request is not
							// observed here.
							Tweetcaster.kernel.getCurrentSession().setFavorite(
									twit.id, TweetsActivity.this, null);
						}
					}).create();
			dialog.setOnDismissListener(dismissListener);
			dialog.show();
		}
	}

	private void showRetweetDialog(final TwitStatus twit) {
		// A protected author is checked first, then an existing retweet. Only when neither applies
		// is the confirm dialog shown.
		if ("true".equals(twit.user.protected_)) {
			Dialog dialog = new MessageDialog.Builder(this)
					.setMessage(R.string.retweet_protected).create();
			dialog.setOnDismissListener(dismissListener);
			dialog.show();
		} else if ("true".equals(twit.retweeted)) {
			Dialog dialog = new MessageDialog.Builder(this)
					.setMessage(R.string.retweet_already).create();
			dialog.setOnDismissListener(dismissListener);
			dialog.show();
		} else {
			Dialog dialog = new ConfirmDialog.Builder(this)
					.setTitle(R.string.title_retweet)
					.setMessage(R.string.retweet_message)
					.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
						public void onConfirm() {
							// The retweet is recorded in the local database before the network
							// request is sent.
							Tweetcaster.kernel.db.createRetweet(Long.parseLong(twit.id), Tweetcaster.kernel.getCurrentSession()
									.getAccountId());
							Tweetcaster.kernel.getCurrentSession().retweet(
									twit.id, false, TweetsActivity.this, null);
						}
					}).create();
			dialog.setOnDismissListener(dismissListener);
			dialog.show();
		}
	}

	
	@Override
	public void onDestroy() {
		// Releases the adapter if a tweet was shown, then detaches the list.
		if (timelineAdapter != null) timelineAdapter.Destroy();
		list_timeline.setAdapter(null); 
		super.onDestroy();
	}

}
