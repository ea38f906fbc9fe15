/*
 * Recognizes links to photo and video hosting services and turns each one into a pair of page URL
 * and thumbnail URL. isTextContainsImageUrls and isTextContainsVideoUrls are substring checks over
 * the whole text. extractThumbUrls takes candidate URLs from the tweet's entities when they are
 * present, or from a regex scan of the raw text otherwise, and passes each one to identifyUrl.
 * identifyUrl appends a pair for the first branch whose substring test matches, so the order of
 * its branches decides which rule wins.
 */
package com.handmark.utils;

import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThumbHelper
{

	/**
	 * Found anywhere in the text, e.g. flickr.com/photos/alice/12345/ matches, but
	 * flickr.com/photos/alice/sets/ does not, because the segment after the user name must be
	 * digits followed by a slash or the end of input.
	 */
	private static final String rFlickr = "flickr.com/photos/.[^/]+/[0,1,2,3,4,5,6,7,8,9]+(/|$)";
	private static final Pattern pFlickr = Pattern.compile(rFlickr);

	/**
	 * full_text is consulted only for untp.it links, which count as images only when the tweet is
	 * tagged #photo; any ".jpg" substring also counts.
	 */
	public static boolean isTextContainsImageUrls(String text, String full_text)
	{
		return text.contains("yfrog") || text.contains("twitpic.com/") || text.contains("tweetphoto.com/")
				|| text.contains("twitgoo.com/") || text.contains("plixi.com/") || text.contains("lockerz.com/s/")
				|| text.contains("instagr.am/p/") || text.contains("instagram.com/p/") || isFlickr(text)
				|| text.contains("img.ly/") || text.contains("ow.ly/i/") || text.contains("p.twimg.com/")
				|| text.contains("pbs.twimg.com/") || text.contains("moby.to/") || text.contains("via.me/-")
				|| text.contains("imgur.com/") || text.contains("campl.us/") || text.contains("spic.kr/")
				|| text.contains("twitrpix.com/") || text.contains("molo.me/") || isPicTwitterComExpandedUrl(text) || text.contains(".jpg")
				|| (text.contains("http://untp.it/") && full_text.contains("#photo"));
	}
	
	/**
	 * Matches on host substrings alone, so any YouTube link counts, even one that identifyUrl
	 * cannot turn into a thumbnail.
	 */
	public static boolean isTextContainsVideoUrls(String text) {
		return text.contains("twitvid.com/") || text.contains("telly.com/") || text.contains("youtube.com/")
				|| text.contains("youtu.be/");
	}

	public static boolean isPicTwitterComExpandedUrl(String url)
	{
		return url.contains("http://twitter.com/") && url.contains("/photo/");
	}

	public static boolean isFlickr(String text)
	{
		boolean result = false;
		// Short flic.kr/p/ links are accepted outright, while full flickr.com links must match the
		// photo-page pattern, so a bare profile link is rejected.
		if (text.contains("flic.kr/p/"))
		{
			result = true;
		}
		else if (text.contains("flickr.com/"))
		{
			Matcher matcher = pFlickr.matcher(text);
			result = matcher.find();
		}
		return result;
	}

	/*
	 * thumb_url_arr[0] - original url thumb_url_arr[1] - thumb_url
	 */
	public static ArrayList<String[]> extractThumbUrls(String text, TwitStatus.TwitEntities entities)
	{
		// A URL that matches no service adds nothing, so an empty list means the text has no
		// previewable link.
		ArrayList<String[]> is_urls = new ArrayList<String[]>();

		if (entities != null)
		{
			if (entities.urls != null)
			{
				for (TwitStatus.TwitUrl url : entities.urls)
				{
					// Entities carry expanded URLs, so shortened links are matched by their real
					// host; plain URL entities have no media URL.
					identifyUrl(is_urls, url.expanded_url, null, text);
				}
			}

			if (entities.media != null)
			{
				for (TwitStatus.TwitMedia url : entities.media)
				{
					identifyUrl(is_urls, url.expanded_url, url.media_url, text);
				}
				return is_urls;
			}
		}
		else
		{
			// Without entities, the URLs come from a regex scan of the text, and no media URL is
			// available.
			ArrayList<String> urls = RegexHelper.extractUrl(text);
			for (String url : urls)
			{
				identifyUrl(is_urls, url, null, text);
			}
		}

		return is_urls;
	}

	private static void identifyUrl(ArrayList<String[]> is_urls, String url, String media_url, String text)
	{
		if (url.contains("twitgoo.com/"))
		{
			String thumb_url = url + "/thumb";
			is_urls.add(new String[] { url, thumb_url });
		}
		else if (url.contains("yfrog"))
		{
			String thumb_url = url + ".th.jpg";
			is_urls.add(new String[] { url, thumb_url });
		}
		else if (url.contains("twitpic.com/"))
		{
			int last_slash = url.lastIndexOf("/");
			if (last_slash != -1)
			{
				String thumb_url = "http://twitpic.com/show/mini" + url.substring(last_slash);
				is_urls.add(new String[] { url, thumb_url });
			}
		}
		else if (url.contains("tweetphoto.com") || url.contains("plixi.com") || url.contains("lockerz.com/s/"))
		{
			// The thumbnail is requested through the plixi API, with the whole original URL passed
			// as the url parameter.
			String thumb_url = "http://api.plixi.com/api/TPAPI.svc/imagefromurl?size=thumbnail&url=" + url;
			is_urls.add(new String[] { url, thumb_url });
		}
		else if (url.contains("twitvid.com") || url.contains("telly.com"))
		{
			int last_slash = url.lastIndexOf("/");
			if (last_slash != -1)
			{
				String sub_str = url.substring(last_slash);
				// sub_str includes the slash, so a length of at least 4 guarantees three id
				// characters for the directory levels, e.g. /abcde becomes
				// .../twitvidthumbnails/a/b/c/abcde.jpg.
				if (sub_str.length() >= 4)
				{
					String thumb_url = "http://llphotos.twitvid.com/twitvidthumbnails/" + sub_str.substring(1, 2) + "/"
							+ sub_str.substring(2, 3) + "/" + sub_str.substring(3, 4) + sub_str + ".jpg";
					is_urls.add(new String[] { url, thumb_url });
				}
			}
		}
		else if (isFlickr(url))
		{
			String thumb_url = "f" + url;
			is_urls.add(new String[] { url, thumb_url });
		}
		else if (url.contains("instagr.am/p/") || url.contains("instagram.com/p/"))
		{
			// Both .../p/abc and .../p/abc/ yield .../p/abc/media/?size=t, and the stored page URL
			// also gains the trailing slash.
			if (!url.endsWith("/"))
			{
				url += "/";
			}
			String thumb_url = url + "media/?size=t";
			is_urls.add(new String[] { url, thumb_url });
		}
		else if (url.contains("img.ly/"))
		{
			int last_slash = url.lastIndexOf("/");
			if (last_slash != -1)
			{
				String thumb_url = "http://img.ly/show/mini/" + url.substring(last_slash);
				is_urls.add(new String[] { url, thumb_url });
			}
		}
		else if (url.contains("youtube.com"))
		{
			// The id is the 11 characters after the last "v=", and the check requires all 11 to be
			// present, e.g. watch?v=abcdefghijk&t=1 gives abcdefghijk.
			int last_slash = url.lastIndexOf("v=");
			String id = "";
			if (last_slash > 0 && (last_slash + 12 < url.length()))
			{
				id = url.substring(last_slash + 2, last_slash + 13);
			}
			// id stays empty when the bounds check fails, so a short or missing v= parameter adds
			// no pair.
			if (id.length() == 11)
			{
				String thumb_url = "http://img.youtube.com/vi/" + id + "/default.jpg";
				is_urls.add(new String[] { url, thumb_url });
			}
		}
		else if (url.contains("youtu.be"))
		{
			int last_slash = url.lastIndexOf("/");
			String id = "";
			// The id is the 11 characters after the last slash; last_slash + 11 < length means all
			// of them exist, e.g. youtu.be/abcdefghijk.
			if (last_slash > 0 && (last_slash + 11 < url.length()))
			{
				id = url.substring(last_slash + 1, last_slash + 12);
			}
			if (id.length() == 11)
			{
				String thumb_url = "http://img.youtube.com/vi/" + id + "/default.jpg";
				is_urls.add(new String[] { url, thumb_url });
			}
		}
		else if (url.contains("ow.ly/i/"))
		{
			int last_slash = url.lastIndexOf("/");
			if (last_slash != -1)
			{
				String thumb_url = "http://static.ow.ly/photos/thumb/" + url.substring(last_slash + 1) + ".jpg";
				is_urls.add(new String[] { url, thumb_url });
			}
		}
		else if ((url.contains("p.twimg.com") || url.contains("pbs.twimg.com")) && (url.endsWith(".jpg") || url.endsWith(".png")))
		{
			// Only direct Twitter image files ending in .jpg or .png get the ":thumb" size suffix.
			is_urls.add(new String[] { url, url + ":thumb" });
		}
		else if (isPicTwitterComExpandedUrl(url))
		{
			// For pic.twitter.com page links, the pair is built from the media URL, not from the
			// page link.
			is_urls.add(new String[] { media_url, media_url + ":thumb" });
		}
		else if (url.contains("moby.to/"))
		{
			is_urls.add(new String[] { url, url + ":thumb" });
		}
		else if (url.contains("via.me/-"))
		{
			is_urls.add(new String[] { url, url + "/thumb/s150x150" });
		}
		else if (url.contains("imgur.com/"))
		{
			is_urls.add(new String[] { url, url + "s.jpg" });
		}
		else if (url.contains("campl.us/"))
		{
			is_urls.add(new String[] { url, url + ":120px" });
		}
		else if (url.contains("spic.kr/"))
		{
			int last_slash = url.lastIndexOf("/");
			if (last_slash != -1)
			{
				is_urls.add(new String[] { url, "http://spic.kr/show/thumb" + url.substring(last_slash) });
			}
		}
		else if (url.contains("twitrpix.com/"))
		{
			int last_slash = url.lastIndexOf("/");
			if (last_slash != -1)
			{
				is_urls.add(new String[] { url, "http://img.twitrpix.com/thumb" + url.substring(last_slash) });
			}
		}
		else if (url.contains("molo.me/"))
		{
			int last_slash = url.lastIndexOf("/");
			if (last_slash != -1)
			{
				is_urls.add(new String[] { url, "http://p135x135.molo.me" + url.substring(last_slash) + "_135x135" });
			}
		}
		else if (url.contains("http://untp.it/") && text.contains("#photo"))
		{
			// untp.it links count only in tweets tagged #photo, and the link itself serves as its
			// own thumbnail.
			is_urls.add(new String[] { url, url });
		}
	}
}
