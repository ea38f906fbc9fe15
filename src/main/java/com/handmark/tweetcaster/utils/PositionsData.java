/*
 * Top and bottom row ids with pixel offsets for one saved list position; zero ids mean nothing
 * stored.
 */
package com.handmark.tweetcaster.utils;

public class PositionsData {
	public static String TIMELINE_IDENTIFIER = "main_timeline";
	public long topTweetId = 0;
	public long bottomTweetId = 0;
	public int topTweetOffset = 0;
	public int bottomTweetOffset = 0;
}
