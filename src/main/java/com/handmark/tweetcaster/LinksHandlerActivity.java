package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.ListActivity;
import com.handmark.tweetcaster.tabletui.TweetActivity;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinksHandlerActivity extends BaseActivity {

	/**
	 * Set just before an asynchronous tweet fetch; while it is true, onCreate leaves finishing to
	 * the fetch callback.
	 */
	private boolean isAsyncTaskStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getDataString().startsWith("tweetcaster://")) {
			if (getIntent().getDataString().substring("tweetcaster://".length()).equals("home")) {
				startActivity(ActivitiesHelper.getOpenMainActivityIntent(this));
				Map<String, String> map = new HashMap<String, String>();
				if (Sessions.hasCurrent()) {
					map.put("user", Sessions.getCurrent().accountUserScreenName);
				}
				// The event map carries the signed-in screen name only when a session exists;
				// otherwise it is sent empty.
				FlurryAgent.onEvent("REENGAGE", map);
				AppPreferences.putBoolean("reengaged", true);
			}
		} else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			if (!processInternal()) {
				Uri data = fixUri(getIntent().getData());

				if (!processWebIntents(data)) {
					processWebLinks(data);
				}
			}
		}
		if (!isAsyncTaskStarted) {
			finish();
		}
	}

	/**
	 * Returns true when the link was an internal form that was handled here, false to let onCreate
	 * go on to the web handlers. Each branch cuts the data string at the marker's length counted
	 * from its start, so the marker is expected at the very beginning.
	 */
	private boolean processInternal() {
		boolean result = true;
		if (getIntent().getDataString().contains("com.handmark.tweetcaster/profile://")) {
			// The profile name starts one character past the end of the marker.
			startActivity(ActivitiesHelper.getOpenProfileIntent(this, getIntent().getDataString().substring(
					"com.handmark.tweetcaster/profile://".length() + 1)));
		} else if (getIntent().getDataString().contains("com.handmark.tweetcaster/trend://")) {
			startActivity(ActivitiesHelper.getOpenSearchResultsIntent(this, getIntent().getDataString().substring(
					"com.handmark.tweetcaster/trend://".length())));
		} else if (getIntent().getDataString().contains("com.handmark.tweetcaster/media://")) {
			if (Sessions.hasCurrent()) {
				String data = getIntent().getDataString().substring("com.handmark.tweetcaster/media://".length());
				int delimPos = data.indexOf("/");
				long id = Helper.parseLong(data.substring(0, delimPos));
				String mediaUrl = data.substring(delimPos + 1);
				// Only a tweet already in the session cache is searched; media entities are tried
				// before URL entities, and the first that converts is opened.
				TwitStatus tweet = Sessions.getCurrent().getTweetFromCache(id);
				if (null != tweet && null != tweet.entities) {
					if (null != tweet.entities.media) {
						for (TwitStatus.TwitMedia tm : tweet.entities.media) {
							if (tm.media_url.equals(mediaUrl)) {
								MediaHelper.ContentMedia cm = MediaHelper.convertTwitUrlToContentMedia(tm, tweet);
								if (null != cm) {
									cm.openMedia(this);
									return result;
								}
							}
						}
					}
					if (null != tweet.entities.urls) {
						for (TwitStatus.TwitUrl tu : tweet.entities.urls) {
							if (tu.expanded_url.equals(mediaUrl)) {
								MediaHelper.ContentMedia cm = MediaHelper.convertTwitUrlToContentMedia(tu, tweet);
								if (null != cm) {
									cm.openMedia(this);
									return result;
								}
							}
						}
					}
				}
			}
			// Reached when there is no session, no cached tweet or no match that converts, so the
			// link falls through to the web handlers.
			result = false;
		} else if (getIntent().getDataString().contains("com.handmark.tweetcaster/web_link://")) {
			String url = getIntent().getDataString().substring("com.handmark.tweetcaster/web_link://".length());
			Uri uri = fixUri(Uri.parse(url));
			// Twitter hosts are routed in-app first; other hosts, and Twitter links no handler
			// accepts, open in WebActivity.
			if (uri.getHost().equals("twitter.com") || uri.getHost().equals("mobile.twitter.com")) {
				if (!processWebIntents(uri)) {
					if (!processWebLinks(uri)) {
						startActivity(WebActivity.getOpenIntent(this, url));
						return result;
					}
				}
			} else {
				startActivity(WebActivity.getOpenIntent(this, url));
				return result;
			}
			result = false;
		} else {
			result = false;
		}
		return result;
	}

	private Uri fixUri(Uri url) {
		try {
			if (url.toString().contains("#!")) {
				url = Uri.parse(Helper.urlDecode(url.toString().replace("#!/", "")));
			}
			if (url.getPath().contains("i/redirect")) {
				String param = url.getQueryParameter("url");
				if (param != null) {
					url = Uri.parse(Helper.urlDecode(param));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Crashlytics.log(url.toString());
			Crashlytics.logException(e);
		}
		return url;
	}

	/**
	 * Handles intent/ paths and returns true when it started a screen or a reply fetch; an intent
	 * path that lacks its required parameter returns false. Paths are matched with contains, so
	 * retweet is tested before tweet, which it contains.
	 */
	private boolean processWebIntents(Uri uri) {
		if (uri.getPath().contains("intent/")) {
			if (uri.getPath().contains("follow") || uri.getPath().contains("user")) {
				String screenName = uri.getQueryParameter("screen_name");
				if (screenName != null) {
					startActivity(ActivitiesHelper.getOpenProfileIntent(this, screenName));
					return true;
				} else {
					String userId = uri.getQueryParameter("user_id");
					if (userId != null) {
						if (AppPreferences.isTabletUI()) {
							startActivity(com.handmark.tweetcaster.tabletui.ProfileActivity.getOpenIntent(this,
									Long.parseLong(userId)));
						} else {
							startActivity(ProfileActivity.getOpenIntent(this, Long.parseLong(userId)));
						}
						return true;
					}
				}
			} else if (uri.getPath().contains("favorite")) {
				String tweetId = uri.getQueryParameter("tweet_id");
				if (tweetId != null) {
					if (AppPreferences.isTabletUI()) {
						startActivity(TweetActivity.getOpenTweetForFavoriteIntent(this, Helper.parseLong(tweetId)));
					} else {
						startActivity(TweetDetailsActivity.getOpenTweetForFavoriteIntent(this,
								Helper.parseLong(tweetId)));
					}
					return true;
				}
			} else if (uri.getPath().contains("retweet")) {
				String tweetId = uri.getQueryParameter("tweet_id");
				if (tweetId != null) {
					if (AppPreferences.isTabletUI()) {
						startActivity(TweetActivity.getOpenTweetForRetweetIntent(this, Helper.parseLong(tweetId)));
					} else {
						startActivity(TweetDetailsActivity.getOpenTweetForRetweetIntent(this,
								Helper.parseLong(tweetId)));
					}
					return true;
				}
			} else if (uri.getPath().contains("tweet")) {
				// Builds the compose text: screen_name=bob, text=hi, hashtags=a,b, url=x and via=c
				// give "bob hi #a #b x via @c".
				String result = "";

				String tp = uri.getQueryParameter("screen_name");
				if (tp != null) {
					result += tp + " ";
				}
				tp = uri.getQueryParameter("text");
				if (tp != null) {
					// If decoding throws, the raw parameter value is used instead and the error is
					// logged.
					try {
						result += Helper.urlDecode(tp);
					} catch (Throwable e) {
						result += tp;
						e.printStackTrace();
						Crashlytics.log(result);
						Crashlytics.logException(e);
					}
				}

				tp = uri.getQueryParameter("hashtags");
				if (tp != null) {
					String[] tags = tp.split(",");
					for (String tag : tags) {
						result += " #" + tag;
					}
				}

				tp = uri.getQueryParameter("url");
				if (tp != null) {

					try {
						result += " " + Helper.urlDecode(tp);
					} catch (Throwable e) {
						result += " " + tp;
						e.printStackTrace();
						Crashlytics.log(result);
						Crashlytics.logException(e);
					}

				}

				tp = uri.getQueryParameter("via");
				if (tp != null) {
					result += " via @" + tp;
				}

				tp = uri.getQueryParameter("in_reply_to");
				// With in_reply_to the reply is composed after a fetch. Without a session nothing
				// opens, yet true is still returned, so no plain compose screen appears.
				if (tp != null) {
					if (Sessions.hasCurrent()) {
						processInReply(Helper.parseLong(tp), result);
					}
					return true;
				}

				startActivity(ActivitiesHelper.getOpenComposeIntent(this, result));
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the replied-to tweet, then opens a reply composer addressed to its author with the
	 * prepared text. The activity finishes only on success; when an error comes back, an error
	 * dialog is shown instead.
	 */
	private void processInReply(long twitId, final String text) {
		isAsyncTaskStarted = true;
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.title_processing_long));
		Sessions.getCurrent().getStatus(twitId, new OnReadyListener<TwitStatus>() {

			@Override
			public void onReady(TwitStatus result, TwitException error) {
				if (!isFinishing()) {
					progressDialog.dismiss();
					if (result != null) {
						startActivity(ActivitiesHelper.getOpenComposeReplyIntent(LinksHandlerActivity.this, result.id,
								result.user.screen_name, text));
						finish();
					}
					if (error != null) {
						AlertDialogFragment.showError(LinksHandlerActivity.this, error, true);
					}
				}
			}
		});
	}

	/**
	 * Maps web paths to screens by their segments and returns false only for an empty search query
	 * or an unrecognized path shape. Order matters: photo URLs also contain /status/, so /photo/
	 * is tested first.
	 */
	private boolean processWebLinks(Uri uri) {
		boolean result = true;
		List<String> path = uri.getPathSegments();
		if (uri.getPath().contains("direct_messages")) {
			// The last segment is looked up as a cached user; if none is found nothing opens, but
			// the link still counts as handled.
			TwitUser user = Sessions.hasCurrent() ? Sessions.getCurrent().getUserFromCache(path.get(path.size() - 1))
					: null;
			if (user != null) {
				if (AppPreferences.isTabletUI()) {
					startActivity(com.handmark.tweetcaster.tabletui.MessagesThreadActivity.getOpenIntent(this, user));
				} else {
					startActivity(MessagesThreadActivity.getOpenIntent(this, user));
				}
			}
		} else if (uri.getPath().contains("/photo/")) {
			if (Sessions.hasCurrent()) {
				// For /bob/status/123/photo/1 the segments are bob, status, 123, photo, 1, and the
				// third from the end gives tweet id 123.
				processOpenImageFromStatus(Helper.parseLong(path.get(path.size() - 3)));
			}
		} else if (uri.getPath().contains("/status/") || uri.getPath().contains("/statuses/")) {
			if (AppPreferences.isTabletUI()) {
				// The last segment is the tweet id, for example 456 in /bob/status/456.
				startActivity(TweetActivity.getOpenTweetIntent(this, Helper.parseLong(path.get(path.size() - 1))));
			} else {
				startActivity(TweetDetailsActivity.getOpenTweetIntent(this, Helper.parseLong(path.get(path.size() - 1))));
			}
		} else if (uri.getPath().contains("/hashtag/")) {
			startActivity(ActivitiesHelper.getOpenSearchResultsIntent(this,
					"#" + path.get(path.size() - 1)));
		} else if (uri.getPath().contains("/search")) {
			String res = uri.getQueryParameter("q");
			if (!TextUtils.isEmpty(res)) {
				startActivity(ActivitiesHelper.getOpenSearchResultsIntent(this, res));
			} else {
				result = false;
			}
		} else if (uri.getPath().contains("/share")) {
			String text = uri.getQueryParameter("text");
			String url = uri.getQueryParameter("url");

			String msg = "";
			if (text != null) {
				msg += text;
			}
			if (url != null) {
				msg += (msg.length() > 0 ? " " : "") + url;
			}

			// The combined message uses text and url as already decoded by getQueryParameter.
			startActivity(ActivitiesHelper.getOpenComposeIntent(this, msg));
		} else if (path.size() == 2) {
			// Two segments such as /bob/friends name the list bob/friends; a single segment is
			// taken as a profile name.
			String listPath = path.get(0) + "/" + path.get(1);
			if (AppPreferences.isTabletUI()) {
				startActivity(ListActivity.getOpenIntent(this, listPath));
			} else {
				startActivity(ListsTimelineActivity.getOpenIntent(this, listPath));
			}
		} else if (path.size() == 1) {
			startActivity(ActivitiesHelper.getOpenProfileIntent(this, path.get(0)));
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Fetches the tweet and opens its first media entity when that entity converts. The activity
	 * finishes after any successful fetch, even when nothing was opened.
	 */
	private void processOpenImageFromStatus(long twitId) {
		isAsyncTaskStarted = true;
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.title_processing_long));
		Sessions.getCurrent().getStatus(twitId, new OnReadyListener<TwitStatus>() {

			@Override
			public void onReady(TwitStatus result, TwitException error) {
				if (!isFinishing()) {
					progressDialog.dismiss();
					if (result != null) {
						MediaHelper.ContentMedia cm = null;
						if (result.entities != null && result.entities.media != null && result.entities.media.size() > 0) {
							cm = MediaHelper.convertTwitUrlToContentMedia(result.entities.media.get(0), result);
							if (null != cm) {
								cm.openMedia(LinksHandlerActivity.this);
							}
						}
						finish();
					}
					if (error != null) {
						AlertDialogFragment.showError(LinksHandlerActivity.this, error, true);
					}
				}
			}
		});
	}

}
