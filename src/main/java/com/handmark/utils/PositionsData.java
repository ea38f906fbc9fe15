/*
 * Ids and pixel offsets of the top and bottom visible tweets.
 */
package com.handmark.utils;

public class PositionsData
{
	public long topTweetId = 0;
	public long bottomTweetId = 0;
	public int topTweetOffset = 0;
	public int bottomTweetOffset = 0;
}
