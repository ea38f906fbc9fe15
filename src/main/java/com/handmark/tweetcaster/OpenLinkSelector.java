package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.MessagesThreadActivity;
import com.handmark.tweetcaster.tabletui.TweetActivity;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenLinkSelector extends Activity {
	/**
	 * Captures a hashtag, but callers use m.group(), which keeps the '#', so "...trend#android"
	 * yields "#android".
	 */
	private static final Pattern trendMatcher = Pattern.compile("#(\\w+)");
	private static final Pattern profileMatcher = Pattern.compile("@\\w+");
	private final static String TAG = "Tweetcaster.OpenLinkSelector";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This Uri is replaced further down by the "#!" and redirect rewrites, and the path checks
		// read the rewritten value.
		Uri uri = getIntent().getData();
		Log.i(TAG, "url=" + uri.toString());
		
		if (getIntent().getDataString().startsWith("tweetcaster://")) {
			String url = getIntent().getDataString().substring("tweetcaster://".length());
			if (url.equals("home")) {
				Intent intent = new Intent(this, Helper.getMainActivityClass());
				startActivity(intent);
				
				// The event carries the screen name only when a session exists; otherwise the
				// params map is sent empty.
				Map<String, String> params = new HashMap<String, String>();
				if (Sessions.getCurrent() != null)
					params.put("user", Sessions.getCurrent().getUser().screen_name);
				
				FlurryAgent.onEvent("REENGAGE", params);

				AppPreferences.putBoolean("reengaged", true);
			}
		}
		
		// Every route below reads the current account, so a session is required. Without one, or
		// for another action, the final else only finishes.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && Sessions.getCurrent() != null) {
			// This is a substring test on the whole data string, so it is checked before "trend".
			// A link that contains "profile" but no "@name" still takes this branch and just
			// finishes.
			if (getIntent().getDataString().contains("profile")) {
	            Matcher m = profileMatcher.matcher(getIntent().getDataString());
	            if (m.find()) {
	    			String screen_name = m.group().substring(1);
	            	Log.i(TAG, "internal user "  + screen_name);
	            	
	            	Intent intent = new Intent();
	            	intent.setClass(this, AppPreferences.isTabletUI() ? com.handmark.tweetcaster.tabletui.ProfileActivity.class : ProfileActivity.class);
	            	intent.putExtra("com.handmark.tweetcaster.screen_name", screen_name);
	            	startActivity(intent);
	            }
	            finish();
			} else if (getIntent().getDataString().contains("trend")) {
	            Matcher m = trendMatcher.matcher(getIntent().getDataString());
	            if (m.find()) {
	    			String trend = m.group();
	            	Log.i(TAG, "internal trend "  + trend);
	            	// The phone search screen also gets APP_DATA type "trend"; the tablet screen
	            	// gets only the query.
	            	Intent intent = new Intent(SearchManager.INTENT_ACTION_SEARCH);
	    			
	    			if (AppPreferences.isTabletUI()) {
	    				intent.setClass(this, com.handmark.tweetcaster.tabletui.SearchResultActivity.class);
	    				intent.putExtra(SearchManager.QUERY, trend);
	    			} else {
	    				intent.setClass(this, SearchResultActivity.class);
	    				intent.putExtra(SearchManager.QUERY, trend);
	    				Bundle appData = new Bundle();
	    				appData.putString("type", "trend");
	    				intent.putExtra(SearchManager.APP_DATA, appData);
	    			}
	    			startActivity(intent);
	            }
	            finish();
			} else {
				if (uri.toString().contains("#!")) {
					try {
						uri = Uri.parse(URLDecoder.decode(uri.toString().replace("#!/", ""), "UTF-8"));
						Log.i(TAG, "fix #! url=" + uri.toString());
					} catch (Throwable e) {
						e.printStackTrace();
						Helper.reportError(e, uri.toString());
					}
				}
				
				uri = fixRedirectUrl(uri);
				// The segments come from the Uri after both rewrites, so index arithmetic below
				// works on the real path.
				final List<String> pSeg = uri.getPathSegments();
				
				// The contains checks are tested in order. "intent/retweet" also contains "tweet",
				// so retweet must be tested before the compose branch. A web intent that returns
				// from none of the branches falls through to the path checks below.
				if (uri.getPath().contains("intent/")) {
					if (uri.getPath().contains("follow") || uri.getPath().contains("user")) {
						String screen_name = uri.getQueryParameter("screen_name");
						if (screen_name != null) {
			            	Log.i(TAG, "intent user "  + screen_name);
							
			            	Intent intent = new Intent();
			            	intent.setClass(this, AppPreferences.isTabletUI() ? com.handmark.tweetcaster.tabletui.ProfileActivity.class : ProfileActivity.class);
			            	intent.putExtra("com.handmark.tweetcaster.screen_name", screen_name);
			            	startActivity(intent);
			            	finish();
			            	return;
						}

						// When only a numeric user_id is present, nothing is opened and the
						// activity just finishes.
						String user_id = uri.getQueryParameter("user_id");
						if (user_id != null) {
			            	Log.i(TAG, "intent user "  + user_id);
			            	finish();
			            	return;
						}

					} else if (uri.getPath().contains("favorite")) {
						String tweet_id = uri.getQueryParameter("tweet_id");
						if (tweet_id != null) {
			            	Log.i(TAG, "intent favorite "  + tweet_id);
							
			            	if (AppPreferences.isTabletUI()) {
				            	TweetActivity.openTweetForFavorite(this, Helper.parseLong(tweet_id));
			            	} else {
				            	TweetDetailsActivity.openTweetForFavorite(this, Helper.parseLong(tweet_id));
			            	}
			            	finish();
			            	return;
						}
						
					} else if (uri.getPath().contains("retweet")) {
						String tweet_id = uri.getQueryParameter("tweet_id");
						if (tweet_id != null) {
			            	Log.i(TAG, "intent retweet "  + tweet_id);

							if (AppPreferences.isTabletUI()) {
								TweetActivity.openTweetForRetweet(this, Helper.parseLong(tweet_id));
			            	} else {
								TweetDetailsActivity.openTweetForRetweet(this, Helper.parseLong(tweet_id));
			            	}
							finish();
			            	return;
						}
						
					} else if (uri.getPath().contains("tweet")) {
						Log.i(TAG, "intent tweet ");
						
						// Builds compose text. For example, screen_name=bob, text=hi,
						// hashtags=a,b, url=x and via=c give "bob hi #a #b x via @c".
						String text = "";
						String screen_name = uri.getQueryParameter("screen_name");
						if (screen_name != null) 
							text += screen_name + " ";
						
						String ttext = uri.getQueryParameter("text");
						if (ttext != null) {
							try {
								text += URLDecoder.decode(ttext, "UTF-8");
							} catch (Throwable e) {
								text += ttext;
								e.printStackTrace();
								Helper.reportError(e, text);
							}
						}
							
						String hashtagsString = uri.getQueryParameter("hashtags");
						if (hashtagsString != null) {
							// String.split drops trailing empty strings, so "a,b," adds only "#a"
							// and "#b".
							String[] hashtags = hashtagsString.split(",");
							for (String hashtag : hashtags) {
								text += " #" + hashtag;
							}
						}
						
						String url = uri.getQueryParameter("url");
						if (url != null) {
							try {
								text += " " + URLDecoder.decode(url, "UTF-8");
							} catch (Throwable e) {
								text += " " + url;
								e.printStackTrace();
								Helper.reportError(e, text);
							}
						}
						
						String via = uri.getQueryParameter("via");
						if (via != null) 
							text += " via @" + via;
						
						Log.i(TAG, "intent tweet text = " + text);
						
						String in_reply = uri.getQueryParameter("in_reply_to");
						if (in_reply != null) {
							// This returns without finish(). The callback in processInReply
							// finishes the activity once the tweet lookup completes.
							processInReply(Helper.parseLong(in_reply), text);
							return;
						} else {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setClass(this, Helper.getNewTwitActivityClass());
							sendIntent.putExtra(Intent.EXTRA_TEXT, text);
							sendIntent.setType("text/plain");
							startActivity(sendIntent);
							finish();
							return;
						}
						
					}
				}

				// Example: "/direct_messages/create/bob" takes its last segment, "bob". The user
				// must already be in the local database for the current account; otherwise the
				// activity just finishes.
				if (uri.getPath().contains("direct_messages")) {
					String screen_name = pSeg.get(pSeg.size() - 1);
					Log.i(TAG, "direct messages " + screen_name);
					
					TwitUser user = DbHelper.fetchUser(Sessions.getCurrent().getUser().id, screen_name);
					if (user == null) {
						finish();
					} else {
						long user_id = user.id;
						if (AppPreferences.isTabletUI()) {
			            	Intent intent = new Intent();
			            	intent.setClass(this, MessagesThreadActivity.class);
			        		intent.putExtra("com.handmark.tweetcaster.user_id", user_id);
			        		intent.putExtra("com.handmark.tweetcaster.screen_name", screen_name);
			        		startActivity(intent);
			        		
						} else {
							ThreadActivity.open(this, user_id, screen_name);
						}
		            	finish();
					}
					
				} else if (uri.getPath().contains("/photo/")) {
					Uri newUri = Uri.parse(uri.getHost() + "/" + uri.getPath());
					Log.i(TAG, "photo " + newUri.toString()); 
					
					// Photo links also contain "/status/", so they are tested first. For
					// "/bob/status/123/photo/1" the segments are bob, status, 123, photo, 1, and
					// size minus 3 selects "123". The activity stays open until the async lookup
					// finishes it.
					String id = pSeg.get(pSeg.size() - 3);
					processOpenImageFromStatus(Helper.parseLong(id));

				} else if (uri.getPath().contains("/status/") || uri.getPath().contains("/statuses/")) {
					// "/bob/status/123" takes the last segment, "123", as the tweet id.
					String id = pSeg.get(pSeg.size() - 1);
					Log.i(TAG, "status " + id);
					
					if (AppPreferences.isTabletUI()) {
						TweetActivity.openTweet(this, Helper.parseLong(id));
					} else {
						TweetDetailsActivity.openTweet(this, Helper.parseLong(id));
					}
					finish();
					
				} else if (uri.getPath().contains("/hashtag/")) {
					String hashtag = pSeg.get(pSeg.size() - 1);
					Log.i(TAG, "hashtag " + hashtag); 
					
					Intent intent = new Intent(SearchManager.INTENT_ACTION_SEARCH);
					if (AppPreferences.isTabletUI()) {
						intent.setClass(this, com.handmark.tweetcaster.tabletui.SearchResultActivity.class);
					} else {
						intent.setClass(this, SearchResultActivity.class);
					}
					// The last path segment arrives without '#', so it is prefixed here to form a
					// hashtag search.
					intent.putExtra(SearchManager.QUERY, "#" + hashtag);
					startActivity(intent);
					finish();
					
				} else if (uri.getPath().contains("/search") && uri.getQueryParameter("q") != null && !uri.getQueryParameter("q").equals("")) {
					String query = uri.getQueryParameter("q");
					Log.i(TAG, "search " + query); 
					
					Intent intent = new Intent(SearchManager.INTENT_ACTION_SEARCH);
					if (AppPreferences.isTabletUI()) {
						intent.setClass(this, com.handmark.tweetcaster.tabletui.SearchResultActivity.class);
					} else {
						intent.setClass(this, SearchResultActivity.class);
					}
					intent.putExtra(SearchManager.QUERY, query);
					startActivity(intent);
					finish();

				} else if (pSeg.size() == 2) {
					// A two-segment path such as "/bob/friends" is taken as the list
					// "bob/friends". The tablet and phone screens read it under different extra
					// keys.
					String list_full_name = pSeg.get(0) + "/" + pSeg.get(1);
					Log.i(TAG, "list " + list_full_name); 
					
					Intent intent = new Intent();
					if (AppPreferences.isTabletUI()) {
						intent.setClass(this, com.handmark.tweetcaster.tabletui.ListActivity.class);
						intent.putExtra("list_full_name", list_full_name);
					} else {
						intent.setClass(this, ListsTimelineActivity.class);
						intent.putExtra("com.handmark.tweetcaster.list_full_name", list_full_name);
					}
					startActivity(intent);
					finish();
					
				} else if (pSeg.size() == 1) {
					String screen_name = pSeg.get(0);
					// The single segment "share" composes a tweet; any other single segment is
					// treated as a screen name.
					if (screen_name.equals("share")) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setClass(this, Helper.getNewTwitActivityClass());
						
						String text = uri.getQueryParameter("text");
						String url = uri.getQueryParameter("url");
						
						String textToSend = "";
						if (text != null) textToSend += text;
						// The space goes in only when both parts exist: text "hi" with url "x"
						// gives "hi x", and url alone gives "x".
						if (url != null) textToSend += (textToSend.length() > 0 ? " " : "") + url;
						// The text and url are used as returned by getQueryParameter, which
						// already decodes them.
						sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
						sendIntent.setType("text/plain");
						startActivity(sendIntent);
						finish();
						
					} else {
						Log.i(TAG, "user " + screen_name); 
						
		            	Intent intent = new Intent();
		            	intent.setClass(this, AppPreferences.isTabletUI() ? com.handmark.tweetcaster.tabletui.ProfileActivity.class : ProfileActivity.class);
		            	intent.putExtra("com.handmark.tweetcaster.screen_name", screen_name);
		            	startActivity(intent);
		            	finish();
					}
					
				} else {
					// Paths with no segments or with three or more unmatched segments open
					// nothing.
					finish();
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * Unwraps an ".../i/redirect?url=..." link into its decoded target. The input is returned
	 * unchanged when the path lacks "i/redirect", when url is absent, or when decoding or parsing
	 * throws, which is reported.
	 */
	private Uri fixRedirectUrl(Uri originalUri) {
		try {
			if (originalUri.getPath().contains("i/redirect")) {
				String url = originalUri.getQueryParameter("url");
				if (url != null) {
					Uri redirectedUri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
					Log.i(TAG, "fix redirect url=" + redirectedUri.toString());
					return redirectedUri;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Helper.reportError(e, originalUri.toString());
		}
		return originalUri;
	}

	/**
	 * Fetches the status through the current session, then on the UI thread opens the compose
	 * screen as a reply to that tweet's author, prefilled with text. Results that arrive after the
	 * activity has started finishing are ignored, and a failed fetch just finishes.
	 */
	private void processInReply(long tweet_id, final String text) {
		Session.SessionCallback<TwitStatus> callback = new Session.SessionCallback<TwitStatus>() {
			@Override
			public void ready(final Session.SessionResult<TwitStatus> result) {
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!result.success) {
								finish();
							} else if (result.data != null) {
								// The reply id and recipient come from the copy read from the
								// local database by the returned id, not from result.data itself.
								TwitStatus twit = DbHelper.fetchTweet(Sessions.getCurrent().getUser().id, 
										result.data.id);
								
								Intent intent = new Intent(OpenLinkSelector.this, Helper.getNewTwitActivityClass());
								intent.putExtra("com.handmark.tweetcaster.type", "reply");
								intent.putExtra("com.handmark.tweetcaster.in_reply_to_status_id", twit.id);
								intent.putExtra("com.handmark.tweetcaster.to", twit.user.screen_name);
								intent.putExtra(Intent.EXTRA_TEXT, text);
								intent.setType("text/plain");
								startActivity(intent);
								finish();
							}
						}
					});
				}
			}
		};
		Sessions.getCurrent().getStatus(tweet_id, true, false, this, callback);
	}

	/**
	 * Fetches the status asynchronously and, on the UI thread, opens the first media item's URL in
	 * the photo preview. A tweet with no media, or a failed fetch, just finishes.
	 */
	private void processOpenImageFromStatus(long tweet_id) {
		Session.SessionCallback<TwitStatus> callback = new Session.SessionCallback<TwitStatus>() {
			@Override
			public void ready(final Session.SessionResult<TwitStatus> result) {
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!result.success) {
								finish();
							} else if (result.data != null) {
								
								TwitStatus twit = DbHelper.fetchTweet(Sessions.getCurrent().getUser().id, 
										result.data.id);
								// Only the first media entry is used, even when the tweet carries
								// several.
								if (twit.entities != null && twit.entities.media != null && twit.entities.media.size() != 0) {
									String url = twit.entities.media.get(0).media_url;
									
									Intent intent = new Intent();
									intent.setClass(OpenLinkSelector.this, PhotoPreviewActivity.class);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									startActivity(intent);
									finish();
								} else {
									finish();
								}
							}
						}
					});
				}
			}
		};
		Sessions.getCurrent().getStatus(tweet_id, true, false, this, callback);
	}
}
