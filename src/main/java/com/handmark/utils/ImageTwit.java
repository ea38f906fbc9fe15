/*
 * Turns tweets into a flat list of photo entries, with one entry per media item found in each
 * tweet. convertTweetsToPhotos takes the tweet list out of whichever known list type it receives,
 * and every path ends in the shared converter. That converter applies the media filter and then
 * expands each tweet according to its status. Loading and load-more rows are kept as entries with
 * no media so they keep their place in the list.
 */
package com.handmark.utils;

import com.handmark.tweetcaster.TopTweetsDataList;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.SearchDataList;
import com.handmark.tweetcaster.db.SearchDataList2;

import java.util.ArrayList;

public class ImageTwit {

	/**
	 * The tweet an entry came from; several entries share it when a tweet holds several media.
	 */
	private final TweetData tweetData;
	/**
	 * Null for loading and load-more placeholder entries.
	 */
	private final MediaHelper.ContentMedia media;

	public static ArrayList<ImageTwit> convertTweetsToPhotos(BaseDataList dataList) {
		if (dataList instanceof DataList) {
			return internalConvertDataListToImageTwitList(((DataList) dataList)
					.fetchTweets());
		} else if (dataList instanceof SearchDataList) {
			return internalConvertDataListToImageTwitList(((SearchDataList) dataList)
					.getTweets());
		} else if (dataList instanceof SearchDataList2) {
			return internalConvertDataListToImageTwitList(((SearchDataList2) dataList)
					.fetchTweets2());
		} else if (dataList instanceof TopTweetsDataList) {
			return internalConvertDataListToImageTwitList(((TopTweetsDataList) dataList)
					.fetchTweets());
		} else {
			// Any other list type yields an empty list rather than null.
			return new ArrayList<ImageTwit>();
		}

	}

	private static ArrayList<ImageTwit> internalConvertDataListToImageTwitList(
			ArrayList<TweetData> dataList) {
		ArrayList<ImageTwit> result = new ArrayList<ImageTwit>();
		// let's filter not matching media
		FilterHelper.doFilter(dataList, FilterHelper.ContentFilter.MEDIA);
		for (TweetData tweetData : dataList) {
			switch (tweetData.status) {
			case NORMAL:
			case MY_TWEET:
				result.addAll(convertTweetDataToImageTwitList(tweetData));
				break;
			// Placeholder rows keep their position with null media; statuses not listed here are
			// dropped.
			case LOADING:
			case LOAD_MORE:
				result.add(new ImageTwit(null, tweetData));
				break;
			}
		}
		return result;
	}

	public static ArrayList<ImageTwit> convertDataListToImageTwitList(
			ArrayList<TweetData> dataList) {
		// Copied first so the filter step works on this copy and not on the caller's list.
		ArrayList<TweetData> tweetDataList = new ArrayList<TweetData>(dataList);
		ArrayList<ImageTwit> result = internalConvertDataListToImageTwitList(tweetDataList);
		return result;
	}

	public static ArrayList<ImageTwit> convertTweetDataToImageTwitList(
			TweetData tweet) {
		ArrayList<ImageTwit> result = null;

		if (tweet == null) {
			result = new ArrayList<ImageTwit>();
		} else {
			// Uses the text and entities of the displayed tweet; a tweet with no media yields an
			// empty list.
			ArrayList<MediaHelper.ContentMedia> images = MediaHelper.extractMedias(tweet.twit
					.getDisplayedTweet().text, tweet.twit.getDisplayedTweet().entities);
			result = new ArrayList<ImageTwit>();
			for (MediaHelper.ContentMedia item : images) {
				result.add(new ImageTwit(item, tweet));
			}
		}

		return result;
	}

	public ImageTwit(MediaHelper.ContentMedia media, TweetData tweetData) {
		super();
		this.media = media;
		this.tweetData = tweetData;
	}

	public MediaHelper.ContentMedia getMedia() {
		return media;
	}

	public TweetData getTweetData() {
		return tweetData;
	}

}
