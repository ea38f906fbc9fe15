/*
 * Narrows timeline, message, search and user lists for display by content kind and by a
 * case-insensitive text match, then can collapse runs of items picked by the shared zipper into
 * single ZIPPER placeholder rows. Timeline lists go through filterByContent, then filterByString,
 * then zipping; search lists go through filterByContentForSearch, then filterByStringForSearch.
 * Rows whose status or type is neither NORMAL nor MY_TWEET are service rows, and every filter here
 * that knows about them keeps them untouched. Regular rows without a status or text are dropped by
 * any active filter. When a filter has nothing to do, the input list itself is returned rather
 * than a copy.
 */
package com.handmark.tweetcaster;

import android.annotation.SuppressLint;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.data.Zipper;
import com.handmark.tweetcaster.db.MessageDataList.MessageData;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.Patterns;
import com.handmark.utils.ThumbHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;

public class FilterHelper {

	/**
	 * Static and shared by every caller in the process, so whatever state zipper.filter consults
	 * applies to all lists zipped here.
	 */
	public static Zipper zipper = new Zipper();

	/**
	 * Applies the content filter and then always zips; this overload has no text filter step.
	 */
	public static ArrayList<TweetData> doFilter(ArrayList<TweetData> input, ContentFilter filter, boolean show_zipper) {
		ArrayList<TweetData> data = filterByContent(input, filter);
		return zipping(data, show_zipper);
	}
	
	/**
	 * Do content filtering on provided data. 
	 * @param input - input TweetData array
	 * @param contentFilter - filter type @see ContentFilter
	 * @param filterString - filter string for data. Can be null
	 * @param show_zipper - show zipped items if any
	 * @param to_zip - need to zip
	 * @return filtered data
	 */
	public static ArrayList<TweetData> doFilter(ArrayList<TweetData> input, ContentFilter contentFilter, String filterString, boolean show_zipper, boolean to_zip) {
		// Content filtering runs first and can shrink the list before the lowercase text scan;
		// zipping runs last so placeholders are built only from rows that passed both filters.
		ArrayList<TweetData> data = filterByContent(input, contentFilter);
		data = filterByString(data, filterString);
		// When to_zip is false, show_zipper has no effect.
		if(to_zip) data = zipping(data, show_zipper);
		return data;
	}
	
	
	/**
	 * Walks the list once. Service rows and rows the zipper does not select pass straight through,
	 * and consecutive selected rows fold into one ZIPPER row. Example with show_zipper true: [A, B
	 * by x, C by y, D] where only B and C are selected gives [A, ZIPPER(zip_count 2, names {x, y},
	 * original_position 1), D]; with show_zipper false the result is [A, D].
	 */
	private static ArrayList<TweetData> zipping(ArrayList<TweetData> inputList, boolean show_zipper) {
		ArrayList<TweetData> result = new ArrayList<TweetData>();
		TwitStatus twit;
		for(int i = 0; i< inputList.size(); i++){
			twit = inputList.get(i).twit;
			if(isTweetDataIsService(inputList.get(i)) || !zipper.filter(twit)){
				// add service item in to result and 
				// add not zipped normal item in to result
				result.add(inputList.get(i));
			}else{
				//Do zipping an hide adding to the results
				if(show_zipper){
					// A selected row joins the previous placeholder only when that placeholder is
					// the last row added, so any kept row in between starts a new run. At i == 0
					// result is still empty, and the i != 0 test short-circuits before
					// result.get(-1) could be reached.
					if ((i != 0) && (result.get(result.size() - 1).status == ItemStatus.ZIPPER)){
						if ((i != 0) && (result.get(result.size() - 1).status == ItemStatus.ZIPPER)){
							TweetData td = result.get(result.size()-1);
							// zip_count counts every folded row. The name set keeps at most 20
							// names and, being a HashSet, stores a repeated screen name once, so
							// zip_count can exceed the set size.
							td.zip_count++;
							if(td.zipped_user_names.size()<20){
								td.zipped_user_names.add(twit.user.screen_name);
							}
						}
					}else{
						// The placeholder carries no status object (twit is null) and records the
						// list index of the first folded row; being non-NORMAL, it is itself a
						// service row for any later filter.
						TweetData td = new TweetData();
						td.twit = null;
						td.status = ItemStatus.ZIPPER;
						td.original_position = i;
						td.zip_count = 1;
						td.zipped_user_names = new HashSet<String>();
						td.zipped_user_names.add(twit.user.screen_name);
						result.add(td);
					}
					
				}
				
			}
		}
		return result;
	}
	
	/**
	 * Each case keeps service rows plus regular rows that have a status with text and pass that
	 * case's test. ALL, and any value without its own case, returns inputData itself.
	 */
	@SuppressLint("DefaultLocale")
	private static ArrayList<TweetData> filterByContent(ArrayList<TweetData> inputData, ContentFilter contentFilter) {
		ArrayList<TweetData> result;
		switch (contentFilter) {
		case PHOTOS:
			result = new ArrayList<TweetData>();
			for (TweetData tweetData : inputData) {
				// PHOTOS and VIDEOS test the entities from Helper.getEntities, and fall back to
				// the raw text when those are null (see containsImage and containsVideo).
				if (isTweetDataIsService(tweetData)
						|| (isTwitStatusNotBad(tweetData.twit)
								&& containsImage(tweetData.twit.text, Helper.getEntities(tweetData.twit)))) {
					result.add(tweetData);
				}
			}
			break;
		case VIDEOS:
			result = new ArrayList<TweetData>();
			for (TweetData tweetData : inputData) {
				if (isTweetDataIsService(tweetData)
						|| (isTwitStatusNotBad(tweetData.twit)
								&& containsVideo(tweetData.twit.text, Helper.getEntities(tweetData.twit)))) {
					result.add(tweetData);
				}
			}
			break;
		case LINKS:
			result = new ArrayList<TweetData>();
			for (TweetData tweetData : inputData) {
				if ((isTweetDataIsService(tweetData)
						|| (isTwitStatusNotBad(tweetData.twit) && isTextContainsUrls(tweetData.twit.text)))) {
					result.add(tweetData);
				}
			}
			break;
		case NO_REPLIES:
			result = new ArrayList<TweetData>();
			for (TweetData tweetData : inputData) {
				// A null in_reply_to_status_id marks a status that is not a reply; in the next
				// case, a null retweeted_status likewise marks a non-retweet.
				if (isTweetDataIsService(tweetData) || (isTwitStatusNotBad(tweetData.twit) && tweetData.twit.in_reply_to_status_id == null))
					result.add(tweetData);
			}
			break;
		case NO_RETWEETS:
			result = new ArrayList<TweetData>();
			for (TweetData tweetData : inputData) {
				if (isTweetDataIsService(tweetData) || (isTwitStatusNotBad(tweetData.twit) && tweetData.twit.retweeted_status == null))
					result.add(tweetData);
			}
			break;
		case ALL:
		default:
			result = inputData;
			break;
		}
		return result;
	}
	
	/**
	 * When entities are present, only the entity URLs are checked and the text is ignored; without
	 * entities, the whole text is scanned. The loop stops at the first URL that matches.
	 */
	@SuppressLint("DefaultLocale")
	private static boolean containsVideo(String text, TwitStatus.TwitEntities entities){
		if(entities != null) {
			boolean result = false;
			ArrayList<String> list = Helper.getUrlsFromEntities(entities);
			for(String url : list){
		        if(ThumbHelper.isTextContainsVideoUrls(url)){
		            result = true;
		            break;
		        }
		    }
			return result;
		} else {
			return ThumbHelper.isTextContainsVideoUrls(text);
		}
	}
	
	/**
	 * Same shape as containsVideo, except that the status text is passed alongside each entity
	 * URL, and when entities are null the text fills both argument positions.
	 */
	@SuppressLint("DefaultLocale")
	private static boolean containsImage(String text, TwitStatus.TwitEntities entities){
		if(entities != null) {
			boolean result = false;
			ArrayList<String> list = Helper.getUrlsFromEntities(entities);
			for(String url : list){
		        if(ThumbHelper.isTextContainsImageUrls(url, text)){
		            result = true;
		            break;
		        }
		    }
			return result;
		} else {
			return ThumbHelper.isTextContainsImageUrls(text, text);
		}
	}
	
	/**
	 * True when Patterns.WEB_URL finds at least one match anywhere in the text. The text must not
	 * be null, which callers ensure by running the not-bad check first.
	 */
	static boolean isTextContainsUrls(String text) {
        Matcher m = Patterns.WEB_URL.matcher(text);
        return m.find();
    }
	
	/**
	 * Any status other than NORMAL and MY_TWEET, for example ZIPPER, marks a service row.
	 */
	private static boolean isTweetDataIsService(TweetData tweetData) {
		return tweetData.status != ItemStatus.NORMAL && tweetData.status != ItemStatus.MY_TWEET;
	}
	
	private static boolean isTwitStatusNotBad(TwitStatus twitStatus) {
		return twitStatus != null && twitStatus.text != null;
	}
	
	/**
	 * Message rows with status 0 or 1 are regular; every other value is a service row that the
	 * filter keeps.
	 */
	private static boolean isMessageDataIsService(MessageData messageData) {
		return !(messageData.status == 0 || messageData.status == 1);
	}
	
	private static boolean isTwitMessageNotBad(TwitMessage twitMessage) {
		return (twitMessage != null && twitMessage.text != null) ;
	}
	
	/**
	 * Case-insensitive substring match, with both sides lowered in the default locale, so filter
	 * "Cat" keeps a status reading "concatenate". A null or empty filter returns inputData itself.
	 */
	public static ArrayList<TweetData> filterByString(ArrayList<TweetData> inputData, String filterString) {
		ArrayList<TweetData> result;
		if(filterString == null || filterString.length() == 0) {
			result = inputData;
		} else {
			result = new ArrayList<TweetData>();
			final String filterStringLowerCase = filterString.toLowerCase();
			for (TweetData tweet : inputData) {
				if (isTweetDataIsService(tweet)
						|| (isTwitStatusNotBad(tweet.twit) && tweet.twit.text.toLowerCase().contains(filterStringLowerCase))) {
					result.add(tweet);
				}
			}
		}
		return result;
	}
	
	public static ArrayList<MessageData> filterMessagesByString(ArrayList<MessageData> inputData, String filterString) {
		ArrayList<MessageData> result;
		if(filterString == null || filterString.length() == 0) {
			result = inputData;
		} else {
			result = new ArrayList<MessageData>();
			final String filterStringLowerCase = filterString.toLowerCase();
			for (MessageData message : inputData) {
				if (isMessageDataIsService(message)
						|| (isTwitMessageNotBad(message.twit) && message.twit.text.toLowerCase().contains(filterStringLowerCase))) {
					result.add(message);
				}
			}
		}
		return result;
	}
	
	/**
	 * Unlike the other string filters, this one has no service rows. With a non-empty filter, null
	 * messages and messages without text are dropped.
	 */
	public static ArrayList<TwitMessage> filterMessagesByString1(ArrayList<TwitMessage> inputData, String filterString) {
		ArrayList<TwitMessage> result;
		if(filterString == null || filterString.length() == 0) {
			result = inputData;
		} else {
			result = new ArrayList<TwitMessage>();
			final String filterStringLowerCase = filterString.toLowerCase();
			for (TwitMessage message : inputData) {
				if ((isTwitMessageNotBad(message) && message.text.toLowerCase().contains(filterStringLowerCase))) {
					result.add(message);
				}
			}
		}
		return result;
	}
	
	/** Filter search result list */
	public static ArrayList<SuperData<TwitStatus>> doFilter(ArrayList<SuperData<TwitStatus>> input, ContentFilter contentFilter, String stringFilter) {
		// Search results are never zipped.
		ArrayList<SuperData<TwitStatus>> data = filterByContentForSearch(input, contentFilter);
		return filterByStringForSearch(data, stringFilter);
	}
	
	@SuppressLint("DefaultLocale")
	private static ArrayList<SuperData<TwitStatus>> filterByContentForSearch(
			ArrayList<SuperData<TwitStatus>> inputData,
			ContentFilter filter) {
		ArrayList<SuperData<TwitStatus>> result;
		// There is no NO_REPLIES case for search results, so NO_REPLIES, like ALL, falls to
		// default and returns the input unchanged.
		switch (filter) {
		case PHOTOS:
			result = new ArrayList<SuperData<TwitStatus>>();
			for (SuperData<TwitStatus> tweetData : inputData) {
				if (isSuperDataIsService(tweetData)
						|| (istwitSearchItemNotBad(tweetData.data) && containsImage(tweetData.data.text, tweetData.data.entities))) {
					result.add(tweetData);
				}
			}
			break;
		case VIDEOS:
			result = new ArrayList<SuperData<TwitStatus>>();
			for (SuperData<TwitStatus> tweetData : inputData) {
				if (isSuperDataIsService(tweetData)
						|| (istwitSearchItemNotBad(tweetData.data) && containsVideo(tweetData.data.text, tweetData.data.entities))) {
					result.add(tweetData);
				}
			}
			break;
		case LINKS:
			result = new ArrayList<SuperData<TwitStatus>>();
			for (SuperData<TwitStatus> tweetData : inputData) {
				if (isSuperDataIsService(tweetData)
						|| (istwitSearchItemNotBad(tweetData.data) && isTextContainsUrls(tweetData.data.text))) {
					result.add(tweetData);
				}
			}
			break;
		case NO_RETWEETS:
			result = new ArrayList<SuperData<TwitStatus>>();
			for (SuperData<TwitStatus> tweetData : inputData) {
				if (isSuperDataIsService(tweetData)
						|| (isTwitStatusNotBad(tweetData.data) && tweetData.data.retweeted_status == null)) {
					result.add(tweetData);
				}
			}
			break;
		default:
			result = inputData;
		}
		return result;
	}


	private static <T> boolean isSuperDataIsService(
			SuperData<T> superData) {
		return superData.type != ItemStatus.NORMAL && superData.type != ItemStatus.MY_TWEET;
	}


	private static boolean istwitSearchItemNotBad(
			TwitStatus item) {
		return item != null && item.text != null;
	}
	
	
	/**
	 * Same matching rules as filterByString, applied to the data of each SuperData row.
	 */
	public static ArrayList<SuperData<TwitStatus>> filterByStringForSearch(ArrayList<SuperData<TwitStatus>> inputData, String filterString) {
		
		ArrayList<SuperData<TwitStatus>> result;
		if(filterString == null || filterString.length() == 0) {
			result = inputData;
		} else {
			result = new ArrayList<SuperData<TwitStatus>>();
			final String filterStringLowerCase = filterString.toLowerCase();
			for (SuperData<TwitStatus> tweet : inputData) {
				if (isSuperDataIsService(tweet)
						|| (istwitSearchItemNotBad(tweet.data) && tweet.data.text.toLowerCase().contains(filterStringLowerCase))) {
					result.add(tweet);
				}
			}
		}
		return result;
		
	}

	/**
	 * Keeps service rows and users whose display name or screen name contains the lowered filter.
	 * When the filter is non-empty, users missing either name are dropped.
	 */
	public static ArrayList<SuperData<TwitUser>> filterByStringForUsers(ArrayList<SuperData<TwitUser>> inputData, String filterString) {
		ArrayList<SuperData<TwitUser>> result;
		if(filterString == null || filterString.length() == 0) {
			result = inputData;
		} else {
			result = new ArrayList<SuperData<TwitUser>>();
			final String filterStringLowerCase = filterString.toLowerCase();
			for (SuperData<TwitUser> superData : inputData) {
				if (isSuperDataIsService(superData)
						|| (isTwitUserNotBad(superData.data) && isTwitUserNamesContainString(superData.data, filterStringLowerCase))) {
					result.add(superData);
				}
			}
		}
		return result;
	}

	private static boolean isTwitUserNotBad(TwitUser user) {
		return (user != null && user.screen_name != null && user.name != null);
	}
	
	/**
	 * Expects filterString to be lowercased already; only the user's names are lowered here.
	 */
	private static boolean isTwitUserNamesContainString(TwitUser user, String filterString) {
		return (user.name.toLowerCase().contains(filterString) || user.screen_name.toLowerCase().contains(filterString));
	}

	public enum ContentFilter {
		ALL, PHOTOS, VIDEOS, LINKS, NO_REPLIES, NO_RETWEETS
	}

}
