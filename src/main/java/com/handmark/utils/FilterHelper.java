/*
 * Filters lists of timeline tweets, direct messages, search results and users in place, removing
 * entries through iterators. Tweet lists go through content filtering, text matching via
 * StringUtils.containsIgnoreCase, and zipping, which collapses tweets that Zipper marks as zipped
 * into placeholder items or drops them. Items whose status marks them as service rows, including
 * those placeholders, are passed over by every tweet and search filter, so later steps never
 * remove them.
 */
package com.handmark.utils;

import android.util.Patterns;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

public class FilterHelper {

	/**
	 * Filters by content, then drops every zipped tweet outright without leaving a placeholder.
	 */
	public static void doFilter(ArrayList<TweetData> input, ContentFilter contentFilter) {
		
		filterByContent(input, contentFilter);

		zipping(input, false);
		
	}
	
	/**
	 * Steps run in order: content, text, zipping, then a second pass that drops retweets. A null
	 * stringFilter skips the text step. Zipping runs only when isZipper is set, and it shows
	 * placeholders unless the preference turns them off; the preference defaults to on.
	 */
	public static void doFilter(ArrayList<TweetData> input, ContentFilter contentFilter, String stringFilter, boolean isZipper, boolean without_retweets) {
		
		filterByContent(input, contentFilter);
		
		if( stringFilter!=null ) {
			filterByString(input, stringFilter);
		}
		
		if (isZipper) {
			zipping(input, AppPreferences.getBoolean(R.string.key_show_zipper, true));
		}
		
		if(without_retweets) {
			filterByContent(input, FilterHelper.ContentFilter.NO_RETWEETS);
		}
	}
	
	/**
	 * GALLERY has no branch in either content filter, so it removes nothing.
	 */
	public static enum ContentFilter {

		ALL, MEDIA, GALLERY, LINKS, NO_REPLIES, RETWEETS, NO_RETWEETS, 
		
	}
	
	/**
	 * Each zipped tweet is either removed, when show_zipper is false, or folded into a ZIPPER
	 * placeholder. If the item just before it is already a placeholder, that placeholder's count
	 * rises and the tweet is removed; otherwise the tweet is replaced in place by a new
	 * placeholder with count 1. So three zipped tweets in a row become one placeholder with
	 * zip_count 3.
	 */
	private static void zipping(ArrayList<TweetData> inputList, boolean show_zipper) {
		ListIterator<TweetData> iterator = inputList.listIterator();
		while (iterator.hasNext()) {
			TweetData item = iterator.next();
			
			if (isTweetDataIsService(item)) {
				continue;
			}
			
			if (Zipper.isTwitZipped(item.twit)) {
				
				if (show_zipper) {
					
					// Steps back over the current item to peek at the one before it, then moves
					// forward again, leaving the cursor just past the current item so remove and
					// set act on it.
					TweetData previous = null;
					iterator.previous();
					if (iterator.hasPrevious()) {
						previous = iterator.previous();
						iterator.next();
					}
					iterator.next();
					
					if (previous!=null && previous.status==ItemStatus.ZIPPER) {
						
						previous.zip_count++;
						// Names go into a set, so repeats are not added, and at most 20 are kept
						// while zip_count keeps counting.
						if (previous.zipped_user_names.size()<20) {
							previous.zipped_user_names.add(item.twit.user.screen_name);
						}
						iterator.remove();
						
					} else {
						
						TweetData td = new TweetData();
						td.twit = null;
						td.status = ItemStatus.ZIPPER;
						// nextIndex() is one past the current item, so this is the replaced
						// tweet's index in the list as it stands now.
						td.original_position = iterator.nextIndex()-1;
						td.zip_count = 1;
						td.zipped_user_names = new HashSet<String>();
						td.zipped_user_names.add(item.twit.user.screen_name);
						iterator.set(td);
						
					}
					
				} else {
					iterator.remove();
				}
				
				
			}
			
		}
	}

	/**
	 * Service items are left untouched. Each branch that filters also removes items whose status
	 * or text is null, along with those failing its test.
	 */
	private static void filterByContent(ArrayList<TweetData> inputData, ContentFilter contentFilter) {
		
		switch(contentFilter) {
		
			case ALL:
				break;
				
			case MEDIA:
				Iterator<TweetData> iterator = inputData.iterator();
				while(iterator.hasNext()) {
					TweetData item = iterator.next();
					
					if (isTweetDataIsService(item)) {
						continue;
					}
					
					// Media is judged on the URLs in the displayed tweet's entities, while the
					// text passed along is the item's own.
					if (isTwitStatusBad(item.twit) || !containsMedia(item.twit.text, item.twit.getDisplayedTweet().entities)) {
						iterator.remove();
					}
				}
				break;
				
			case LINKS:
				iterator = inputData.iterator();
				while(iterator.hasNext()) {
					TweetData item = iterator.next();
					
					if (isTweetDataIsService(item)) {
						continue;
					}

					if (isTwitStatusBad(item.twit) || !isTextContainsUrls(item.twit.text)) {
						iterator.remove();
					}
				}
				break;

			case NO_REPLIES:
				iterator = inputData.iterator();
				while(iterator.hasNext()) {
					TweetData item = iterator.next();
					
					if (isTweetDataIsService(item)) {
						continue;
					}

					if (isTwitStatusBad(item.twit) || item.twit.in_reply_to_status_id!=0) {
						iterator.remove();
					}
				}
				break;
				
			case RETWEETS:
				iterator = inputData.iterator();
				while(iterator.hasNext()) {
					TweetData item = iterator.next();
					
					if (isTweetDataIsService(item)) {
						continue;
					}

					if (isTwitStatusBad(item.twit) || item.twit.retweeted_status==null) {
						iterator.remove();
					}
				}
				break;
		
			case NO_RETWEETS:
				iterator = inputData.iterator();
				while(iterator.hasNext()) {
					TweetData item = iterator.next();
					
					if (isTweetDataIsService(item)) {
						continue;
					}

					if (isTwitStatusBad(item.twit) || item.twit.retweeted_status!=null) {
						iterator.remove();
					}
				}
				break;				
				
			default:
				break;
				
		}
		
	}

	/**
	 * Collects expanded URLs from both link and media entities and returns true on the first one
	 * MediaHelper.isUrlMedia accepts; null entities give false, so such tweets fail the MEDIA
	 * filter.
	 */
	private static boolean containsMedia(String tweet_text, TwitStatus.TwitEntities entities) {
		if (entities != null) {
			ArrayList<String> urls = new ArrayList<String>();
			if (entities.urls != null) {
				for (TwitStatus.TwitUrl url : entities.urls) {
					urls.add(url.expanded_url);
				}
			}
			if (entities.media != null) {
				for (TwitStatus.TwitMedia url : entities.media) {
					urls.add(url.expanded_url);
				}
			}

			for (String url : urls) {
				if (MediaHelper.isUrlMedia(url, tweet_text)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only NORMAL and MY_TWEET items are real tweets; anything else, such as a zipper placeholder,
	 * is skipped by the filters.
	 */
	private static boolean isTweetDataIsService(TweetData tweetData) {
		return tweetData.status!=ItemStatus.NORMAL && tweetData.status!=ItemStatus.MY_TWEET;
	}

	private static boolean isTwitStatusBad(TwitStatus item) {
		return item==null || item.text==null;
	}

	/**
	 * Status values 0 and 1 count as ordinary messages; all others are skipped by the message
	 * filter.
	 */
	private static boolean isMessageDataIsService(MessageDataList.MessageData messageData) {
		return messageData.status!=0 && messageData.status!=1;
	}
	
	private static boolean isTwitMessageBad(TwitMessage item) {
		return item==null || item.text==null;
	}

	/**
	 * A null or empty filter leaves the list unchanged; otherwise a tweet stays only if
	 * getDisplayedTweet().text contains the filter.
	 */
	public static void filterByString(ArrayList<TweetData> inputData, String stringFilter) {
		
		if(stringFilter==null || stringFilter.length()==0) {
			return;
		}
		
		Iterator<TweetData> iterator = inputData.iterator();
		while(iterator.hasNext()) {
			TweetData item = iterator.next();
			
			if (isTweetDataIsService(item)) {
				continue;
			}

			if (isTwitStatusBad(item.twit) || !StringUtils.containsIgnoreCase(item.twit.getDisplayedTweet().text, stringFilter)) {
				iterator.remove();
			}
		}
		
	}

	public static void filterMessagesByString(ArrayList<MessageDataList.MessageData> inputData, String stringFilter) {
		
		if(stringFilter==null || stringFilter.length()==0) {
			return;
		}
		
		Iterator<MessageDataList.MessageData> iterator = inputData.iterator();
		while(iterator.hasNext()) {
			MessageDataList.MessageData item = iterator.next();
			
			if (isMessageDataIsService(item)) {
				continue;
			}

			if (isTwitMessageBad(item.twit) || !StringUtils.containsIgnoreCase(item.twit.text, stringFilter)) {
				iterator.remove();
			}
		}
		
	}
	
	/**
	 * Unlike filterMessagesByString, every item is tested, since a plain TwitMessage carries no
	 * service status.
	 */
	public static void filterMessagesByString1(ArrayList<TwitMessage> inputData, String stringFilter) {
		
		if(stringFilter==null || stringFilter.length()==0) {
			return;
		}
		
		Iterator<TwitMessage> iterator = inputData.iterator();
		while(iterator.hasNext()) {
			TwitMessage item = iterator.next();
			
			if (isTwitMessageBad(item) || !StringUtils.containsIgnoreCase(item.text, stringFilter)) {
				iterator.remove();
			}
		}
		
	}

	/**
	 * True if Patterns.WEB_URL matches anywhere in the text, not only across the whole string.
	 */
	static boolean isTextContainsUrls(String text) {
		return Patterns.WEB_URL.matcher(text).find();
	}

	/**
	 * Search results
	 */

	public static void doFilter(ArrayList<SuperData<TwitStatus>> input, ContentFilter contentFilter, String stringFilter) {
		
		// Search results get the content filter first, then the text filter, which does nothing
		// for a null or empty string.
		filterByContentForSearch(input, contentFilter);
		
		filterByStringForSearch(input, stringFilter);
		
	}

	/**
	 * Applies the same tests as filterByContent to search items, except that NO_REPLIES and
	 * RETWEETS keep everything here.
	 */
	private static void filterByContentForSearch(ArrayList<SuperData<TwitStatus>> inputData, FilterHelper.ContentFilter contentFilter) {
		
		switch(contentFilter) {
		
			case ALL:
				break;
				
			case MEDIA:
				Iterator<SuperData<TwitStatus>> iterator = inputData.iterator();
				while(iterator.hasNext()) {
					SuperData<TwitStatus> item = iterator.next();
					
					if (isSuperDataIsService(item)) {
						continue;
					}
					
					if (isTwitSearchItemBad(item.data) || !containsMedia(item.data.text, item.data.entities)) {
						iterator.remove();
					}
				}
				break;
				
			case LINKS:
				iterator = inputData.iterator();
				while(iterator.hasNext()) {
					SuperData<TwitStatus> item = iterator.next();
					
					if (isSuperDataIsService(item)) {
						continue;
					}

					if (isTwitSearchItemBad(item.data) || !isTextContainsUrls(item.data.text)) {
						iterator.remove();
					}
				}
				break;

			case NO_REPLIES:
				break;
				
			case RETWEETS:
				break;
		
			case NO_RETWEETS:
				iterator = inputData.iterator();
				while(iterator.hasNext()) {
					SuperData<TwitStatus> item = iterator.next();
					
					if (isSuperDataIsService(item)) {
						continue;
					}

					if (isTwitSearchItemBad(item.data) || item.data.retweeted_status!=null) {
						iterator.remove();
					}
				}
				break;				
				
			default:
				break;
				
		}
		
	}

	private static <T> boolean isSuperDataIsService(SuperData<T> item) {
		return item.type!=ItemStatus.NORMAL && item.type!=ItemStatus.MY_TWEET;
	}

	private static boolean isTwitSearchItemBad(TwitStatus item) {
		return item==null || item.text==null;
	}

	/**
	 * Same rules as filterByString, but it matches the search item's own text.
	 */
	public static void filterByStringForSearch(ArrayList<SuperData<TwitStatus>> inputData, String stringFilter) {
		
		if(stringFilter==null || stringFilter.length()==0) {
			return;
		}
		
		Iterator<SuperData<TwitStatus>> iterator = inputData.iterator();
		while(iterator.hasNext()) {
			SuperData<TwitStatus> item = iterator.next();
			
			if (isSuperDataIsService(item)) {
				continue;
			}

			if (isTwitSearchItemBad(item.data) || !StringUtils.containsIgnoreCase(item.data.text, stringFilter)) {
				iterator.remove();
			}
		}
		
	}

	/**
	 * Only User items are tested, and all other items stay. A user stays if either the name or the
	 * screen name contains the filter; a user with a null name or screen name is removed.
	 */
	public static void filterByStringForUsers(ArrayList<DataListItem> inputData, String stringFilter) {

		if(stringFilter==null || stringFilter.length()==0) {
			return;
		}
		
		Iterator<DataListItem> iterator = inputData.iterator();
		while(iterator.hasNext()) {
			DataListItem item = iterator.next();
			
			if( !(item instanceof DataListItem.User) ) {
				continue;
			}
			
			TwitUser twitUser = ((DataListItem.User)item).getUser();
			
			if (isTwitUserBad(twitUser) || (!StringUtils.containsIgnoreCase(twitUser.name, stringFilter) && !StringUtils.containsIgnoreCase(twitUser.screen_name, stringFilter))) {
				iterator.remove();
			}
		}
	}

	private static boolean isTwitUserBad(TwitUser item) {
		return item==null || item.screen_name==null || item.name==null;
	}

}
