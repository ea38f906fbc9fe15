/*
 * Reads a TwitStatus for display and actions. Most helpers work on the displayed tweet, which is
 * the retweeted status when one is present, so a retweet shows the original's text, place and
 * links. Spannable text comes from SpannableHelper and is cached in a static map keyed by the
 * outer tweet id; this class adds entries and never removes them. Mention helpers use
 * Sessions.isCurrent to recognise the signed-in account.
 */
package com.handmark.tweetcaster.utils;

import android.support.v4.util.LongSparseArray;
import android.text.SpannableStringBuilder;

import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitMedia;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitUrl;

import java.util.ArrayList;

public class TweetHelper {
	/**
	 * Keyed by the outer tweet's id, so a retweet and its original get separate entries even
	 * though they render the same text.
	 */
	private static final LongSparseArray<SpannableStringBuilder> spannableCache = new LongSparseArray<SpannableStringBuilder>();

	public static TwitStatus getDisplayedTweet(TwitStatus tweet) {
		return tweet.retweeted_status != null ? tweet.retweeted_status : tweet;
	}

	/**
	 * Later calls return the same builder instance, so a caller that modifies it changes the
	 * cached text for every later caller.
	 */
	public static SpannableStringBuilder getSpannableText(TwitStatus tweet) {
		SpannableStringBuilder spannable = spannableCache.get(tweet.id);
		if (spannable == null) {
			spannable = SpannableHelper.make(getDisplayedTweet(tweet));
			spannableCache.put(tweet.id, spannable);
		}
		return spannable;
	}

	public static String getTextWithExpandedUrls(TwitStatus tweet) {
		return SpannableHelper.getTextWithExpandedUrls(getDisplayedTweet(tweet).text,
				getDisplayedTweet(tweet).entities);
	}

	/**
	 * Order is: the retweeter for a retweet, then the displayed tweet's author when inclAuthor is
	 * set, then mentions other than the current account. Only the mentions are checked against the
	 * list for duplicates.
	 */
	public static ArrayList<String> extractProfiles(TwitStatus tweet, boolean inclAuthor) {
		ArrayList<String> list = new ArrayList<String>();
		if (tweet.retweeted_status != null) {
			list.add("@" + tweet.user.screen_name);
		}
		if (inclAuthor) {
			list.add("@" + getDisplayedTweet(tweet).user.screen_name);
		}

		ArrayList<String> mentionScreenNames = getMentionsWithoutMe(getDisplayedTweet(tweet));
		for (String mentionScreenName : mentionScreenNames) {
			String mentionName = "@" + mentionScreenName;
			if (!list.contains(mentionName)) {
				list.add(mentionName);
			}
		}
		return list;
	}

	public static ArrayList<String> getMentions(TwitStatus tweet) {
		ArrayList<String> mentions = new ArrayList<String>();
		if (tweet != null && tweet.entities != null && tweet.entities.user_mentions != null) {
			for (TwitStatus.TwitMention mention : tweet.entities.user_mentions) {
				mentions.add(mention.screen_name);
			}
		}
		return mentions;
	}

	public static ArrayList<String> getMentionsWithoutMe(TwitStatus tweet) {
		ArrayList<String> mentions = new ArrayList<String>();
		if (tweet != null && tweet.entities != null && tweet.entities.user_mentions != null) {
			for (TwitStatus.TwitMention mention : tweet.entities.user_mentions) {
				if (!Sessions.isCurrent(mention.screen_name)) {
					mentions.add(mention.screen_name);
				}
			}
		}
		return mentions;
	}

	public static ArrayList<String> getHashtags(TwitStatus tweet) {
		ArrayList<String> hashtags = new ArrayList<String>();
		if (tweet != null && tweet.entities != null && tweet.entities.hashtags != null) {
			for (TwitStatus.TwitHashtag hashtag : tweet.entities.hashtags) {
				hashtags.add("#" + hashtag.text);
			}
		}
		return hashtags;
	}

	/**
	 * Unlike the geo helpers, this checks the tweet passed in, not the retweeted status.
	 */
	public static boolean isMention(TwitStatus tweet) {
		if (tweet != null && tweet.entities != null && tweet.entities.user_mentions != null) {
			for (TwitStatus.TwitMention mention : tweet.entities.user_mentions) {
				if (Sessions.isCurrent(mention.screen_name)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isMyTweet(TwitStatus tweet) {
		return tweet != null && UserHelper.isMe(tweet.user);
	}

	public static boolean isGeoTagged(TwitStatus tweet) {
		TwitStatus realTwit = getDisplayedTweet(tweet);
		// Exactly two coordinate strings are required, and they are compared as text. So
		// "0.000000","0.000000" counts as untagged, while "0.0","0.0" counts as tagged.
		return realTwit.coordinates != null && realTwit.coordinates.coordinates != null
				&& realTwit.coordinates.coordinates.size() == 2
				&& (!realTwit.coordinates.coordinates.get(0).equals("0.000000") || !realTwit.coordinates.coordinates
						.get(1).equals("0.000000"));
	}

	public static ArrayList<String> getGeoCoordinates(TwitStatus tweet) {
		// Returns the tweet's own coordinate list, not a copy, or null when untagged.
		return isGeoTagged(tweet) ? getDisplayedTweet(tweet).coordinates.coordinates : null;
	}

	public static boolean isGeoPlaced(TwitStatus tweet) {
		TwitStatus realTwit = getDisplayedTweet(tweet);
		return realTwit.place != null && realTwit.place.full_name != null && realTwit.place.full_name.length() != 0;
	}

	public static String getGeoPlaceName(TwitStatus tweet) {
		// Returns an empty string rather than null when there is no place.
		return isGeoPlaced(tweet) ? getDisplayedTweet(tweet).place.full_name : "";
	}

	public static boolean isPopular(TwitStatus tweet) {
		// metadata.result_type must be non-null whenever metadata is present.
		return (tweet.metadata != null) && tweet.metadata.result_type.equals("popular");
	}

	// strips HTML tags from the source field, keeping only text between them
	public static String getSource(TwitStatus tweet) {
		String result;
		if (tweet.source == null) {
			result = null;
		} else {
			StringBuilder sourceBuilder = new StringBuilder();
			// need2Add starts false, so text before the first '>' is dropped. "<a href=x>App</a>"
			// gives "App", while a plain "web" with no tags gives "".
			boolean need2Add = false;
			for (int i = 0; i < tweet.source.length(); ++i) {
				char ch = tweet.source.charAt(i);
				if (ch == '<') {
					need2Add = false;
				} else if (ch == '>') {
					need2Add = true;
				} else if (need2Add) {
					sourceBuilder.append(ch);
				}
			}
			result = sourceBuilder.toString();
		}
		return result;
	}

	public static ArrayList<String> getZipTerms(TwitStatus tweet) {
		ArrayList<String> result = new ArrayList<String>();
		result.addAll(extractProfiles(tweet, true));
		result.addAll(getHashtags(tweet));
		// The source is appended last with a "via " prefix.
		result.add("via " + getSource(tweet));
		return result;
	}

	public static String getUrl(TwitStatus tweet) {
		return getUrl(tweet.user.screen_name, tweet.id);
	}

	public static String getUrl(String screenName, long statusId) {
		return "https://twitter.com/" + screenName + "/status/" + statusId;
	}

	public static String extractEmail(TwitStatus tweet) {
		String result = null;
		String text = getDisplayedTweet(tweet).text;
		EmailMatcher matcher = new EmailMatcher(text);
		if (matcher.find()) {
			// Only the first email match is used. The matcher's char positions go straight to
			// substring, so no code point conversion is needed here.
			result = "mailto:" + text.substring(matcher.getStartIndice(), matcher.getEndIndice());
		}
		return result;
	}

	/**
	 * All URL entities come first. A media entity is added only when no entry already in the list,
	 * earlier media included, has an equal display_url, so a photo link that also appears under
	 * urls is listed once.
	 */
	public static ArrayList<TwitUrl> getUniqieUrls(TwitStatus tweet) {
		TwitStatus status = getDisplayedTweet(tweet);
		ArrayList<TwitUrl> uniqueUrls = new ArrayList<TwitUrl>();
		if (status.entities != null) {
			if (status.entities.urls != null) {
				uniqueUrls.addAll(status.entities.urls);
			}
			if (status.entities.media != null) {
				for (TwitMedia media : status.entities.media) {
					boolean have = false;
					for (TwitUrl url : uniqueUrls) {
						if (url.display_url.equals(media.display_url)) {
							have = true;
							break;
						}
					}
					if (!have) {
						uniqueUrls.add(media);
					}
				}
			}
		}
		return uniqueUrls;
	}
}
