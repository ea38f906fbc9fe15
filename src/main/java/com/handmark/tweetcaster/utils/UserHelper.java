package com.handmark.tweetcaster.utils;

import android.content.res.Resources;

import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;

public class UserHelper {

	/**
	 * Null for a null user. See getDensitiesAvatarUrl(String).
	 */
	public static String getDensitiesAvatarUrl(TwitUser user) {
		return user != null ? getDensitiesAvatarUrl(user.profile_image_url) : null;
	}

	/**
	 * Twitter gives the 48 px "_normal" avatar. On denser screens the "_bigger" (73 px) or
	 * "_200x200" variant is asked for instead, so the avatar stays sharp. Other URLs and null come
	 * back unchanged.
	 */
	public static String getDensitiesAvatarUrl(String url) {
		if (url == null || !url.contains("_normal"))
			return url;
		final float density = Resources.getSystem().getDisplayMetrics().density;
		if (density <= 1)
			return url;
		final int pos = url.lastIndexOf("_normal");
		return url.substring(0, pos) + (density <= 1.5 ? "_bigger" : "_200x200") + url.substring(pos + "_normal".length());
	}

	/**
	 * The banner URL names no size; "/mobile" (320x160) or "/mobile_retina" (640x320) is added by
	 * density. Null when the user has no banner.
	 */
	public static String getDensitiesBannerUrl(TwitUser user) {
		if (user == null || user.profile_banner_url == null)
			return null;
		return user.profile_banner_url + (Resources.getSystem().getDisplayMetrics().density <= 1 ? "/mobile" : "/mobile_retina");
	}

	/**
	 * True when the user is the current account.
	 */
	public static boolean isMe(TwitUser user) {
		return user != null && Sessions.isCurrent(user.id);
	}
}
