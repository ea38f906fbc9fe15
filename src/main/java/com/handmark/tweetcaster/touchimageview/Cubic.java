/*
 * Computes a cubic ease-out curve that runs from 0 at time zero to 1 when time equals duration.
 */
package com.handmark.tweetcaster.touchimageview;

public class Cubic
{
	public static float easeOut(float time, float duration)
	{
		float progress = time / duration - 1;
		return progress * progress * progress + 1;
	}
}
