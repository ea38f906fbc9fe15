/*
 * Sorts the links in a tweet's entities into media from known hosts and plain web sites, and
 * builds ContentMedia objects that carry thumbnail, preview and view links. getMediaProvider maps
 * each link to a private provider code by URL substrings. createMediaContent then either builds
 * the links at once or, for hosts whose page must be read, takes a cached MediaInfo from
 * DatabaseHelper and otherwise leaves the type UNKNOWN. resolveMediaInfoInBackground fills in an
 * UNKNOWN entry later by fetching that page, and it caches the result. openMedia then launches the
 * activity chosen by provider or media type.
 */
package com.handmark.tweetcaster.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.handmark.tweetcaster.TweetMediasActivity;
import com.handmark.tweetcaster.TweetUrlActionsHelper;
import com.handmark.tweetcaster.VideoViewActivity;
import com.handmark.tweetcaster.WebActivity;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitEntities;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitMedia;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitMediaVideoInfo;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitUrl;
import com.handmark.tweetcaster.twitapi.TwitStatus.VideoVariant;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.RegexHelper;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaHelper {

	/**
	 * Result of one page lookup, stored by DatabaseHelper under the media's source URL and copied
	 * into a ContentMedia when it is created or resolved.
	 */
	public static class MediaInfo {
		public int type;
		public String thumbLink;
		public String largePreviewLink;
		public String viewLink;
	}

	/**
	 * Public media types kept in ContentMedia.type and MediaInfo.type. UNKNOWN means the links
	 * have not been resolved yet, and openMedia does nothing for it.
	 */
	public static final int UNKNOWN = 100;
	public static final int IMAGE = 200;
	public static final int GIF = 300;
	public static final int VIDEO = 400;

	/**
	 * Returned by getMediaProvider when no media rule matches, so the link is treated as an
	 * ordinary web page.
	 */
	private static final int SITE = 999;

	/**
	 * Internal provider codes. They choose the URL building in createMediaContent and the scraping
	 * branch in resolveMediaInfoInBackground, and they are never exposed outside the class.
	 */
	private static final int TWITTER_GIF_OR_VIDEO = 1000;
	private static final int TWITTER_IMAGE = 1001;
	private static final int TWITTER_DM_IMAGE = 1002;
	private static final int TWITTER_VIDEO = 1003;
	private static final int TWITPIC = 1004;
	private static final int YFROG = 1005;
	private static final int PLIXI = 1006;
	private static final int TWEETGOO = 1007;
	private static final int FLICKR = 1008;
	private static final int INSTAGRAM = 1009;
	private static final int IMGLY = 1010;
	private static final int OWLY = 1011;
	private static final int MOBY = 1012;
	private static final int IMGUR = 1013;
	private static final int SPICKR = 1014;
	private static final int CAMPLUS = 1015;
	private static final int TWITRPIX = 1016;
	private static final int MOLOME = 1017;
	private static final int UNTAPPD = 1018;
	private static final int TWIPPLE = 1019;
	private static final int DIRECT_IMAGE = 1020;
	private static final int DIRECT_GIF = 1021;
	private static final int TWITVID = 1022;
	private static final int VINE = 1023;
	private static final int YOUTUBE = 1024;
	private static final int GIPHY = 1025;

	/**
	 * A non-media link from a tweet. Only source is set here; site, title, description and preview
	 * are public fields left for callers to fill.
	 */
	public static class ContentSite {

		public final String source;
		public String site;
		public String title;
		public String description;
		public String preview;

		public ContentSite(String url) {
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://" + url;
			}
			source = url;
		}

	}

	/**
	 * One media link. The provider is fixed at construction, while type and the three links may be
	 * filled later by resolveMediaInfoInBackground.
	 */
	public static class ContentMedia {

		/**
		 * Compiled on first use in resolveMediaInfoInBackground, then shared by every instance for
		 * the life of the class.
		 */
		private static Pattern flickrIdPattern = null;
		private static Pattern twitpicPattern = null;
		private static Pattern instagramTypePattern = null;
		private static Pattern instagramVideoPattern = null;
		private static Pattern imgurPattern = null;
		private static Pattern flickrDataPattern = null;
		private static Pattern untappdPattern = null;
		private static Pattern twitterVideoPattern = null;
		private static Pattern vinePatternImage = null;
		private static Pattern vinePatternVideo = null;
		private static Pattern giphyPattern = null;

		private final int provider;
		public final String source;
		public int type;
		public String thumbLink;
		public String largePreviewLink;
		public String viewLink;
		public final TwitStatus tweet;
		/**
		 * True only for direct-message images. These are the only media the code marks as needing
		 * an authorized request to load.
		 */
		public final boolean needOauth;

		private ContentMedia(int provider, String source, TwitStatus tweet) {
			this.provider = provider;
			// This matches the prefixing in ContentSite, so every stored source has a scheme even
			// when the expanded URL had none.
			if (!source.contains("http://") && !source.contains("https://")) {
				source = "http://" + source;
			}
			this.source = source;
			this.tweet = tweet;
			this.needOauth = provider == TWITTER_DM_IMAGE;
		}

		/**
		 * Does blocking HTTP work on the calling thread, so the Android main thread cannot call
		 * it. It acts only while type is UNKNOWN, which createMediaContent sets only for the
		 * scraped hosts with no usable cache entry. For any other provider, or once resolved, it
		 * does nothing. Any exception is printed and swallowed, leaving the fields untouched so a
		 * later call tries again.
		 */
		public void resolveMediaInfoInBackground() {
			if (type == UNKNOWN) {
				MediaInfo mediaInfo = null;
				HttpURLConnection c = null;
				try {
					switch (provider) {
					case TWITTER_VIDEO:
						c = (HttpURLConnection) new URL(source).openConnection();
						// Redirects are off, so only a direct 200 page is parsed. The thumbnail
						// comes from the page's twitter:image:src meta tag, and viewing opens the
						// page itself.
						c.setInstanceFollowRedirects(false);
						c.setRequestMethod("GET");
						if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String html = Helper
									.convertStreamToString(c.getInputStream());
							if (twitterVideoPattern == null) {
								twitterVideoPattern = Pattern
										.compile("name=\"twitter:image:src\" content=\"(.*?)\"");
							}
							ArrayList<String> res = RegexHelper
									.extractPattern(html, twitterVideoPattern,
											1);
							if (res.size() > 0) {
								String mediaLink = res.get(0);
								mediaInfo = new MediaInfo();
								mediaInfo.type = VIDEO;
								mediaInfo.thumbLink = mediaLink;
								mediaInfo.largePreviewLink = mediaLink;
								mediaInfo.viewLink = source;
							}
						}
						break;
					case TWITPIC:
						String twitpicId = source.substring(source
								.lastIndexOf("/") + 1);
						URL url = new URL("http://twitpic.com/show/large/"
								+ twitpicId);
						c = (HttpURLConnection) url.openConnection();
						// Redirects stay off on purpose. The code expects a 301 or 302 from the
						// large-image URL and reads the Content-Type header of that redirect
						// response to tell video from GIF from still image.
						c.setInstanceFollowRedirects(false);
						c.setRequestMethod("GET");
						int resCode = c.getResponseCode();
						if (resCode == HttpURLConnection.HTTP_MOVED_PERM
								|| resCode == HttpURLConnection.HTTP_MOVED_TEMP) {
							String mime = c.getHeaderField("Content-Type");
							if (mime != null) {
								if (mime.contains("video")) {
									// For video, the first connection is closed and the original
									// page is fetched, because the playable stream URL sits in its
									// twitter:player:stream meta tag.
									c.disconnect();
									c = null;
									c = (HttpURLConnection) new URL(source)
											.openConnection();
									c.setInstanceFollowRedirects(false);
									c.setRequestMethod("GET");
									if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
										String html = Helper
												.convertStreamToString(c
														.getInputStream());
										if (twitpicPattern == null) {
											twitpicPattern = Pattern
													.compile("name=\"twitter:player:stream\" value=\"(.*?)\"");
										}
										ArrayList<String> res = RegexHelper
												.extractPattern(html,
														twitpicPattern, 1);
										if (res.size() > 0) {
											String mediaLink = res.get(0);
											mediaInfo = new MediaInfo();
											mediaInfo.type = VIDEO;
											mediaInfo.thumbLink = "http://twitpic.com/show/mini/"
													+ twitpicId;
											mediaInfo.largePreviewLink = "http://twitpic.com/show/large/"
													+ twitpicId;
											mediaInfo.viewLink = mediaLink;
										}
									}
								} else {
									mediaInfo = new MediaInfo();
									mediaInfo.type = mime.contains("gif") ? GIF
											: IMAGE;
									mediaInfo.thumbLink = "http://twitpic.com/show/mini/"
											+ twitpicId;
									mediaInfo.largePreviewLink = "http://twitpic.com/show/large/"
											+ twitpicId;
									mediaInfo.viewLink = "http://twitpic.com/show/large/"
											+ twitpicId;
								}
							}
						}
						break;
					case FLICKR:
						c = (HttpURLConnection) new URL(source)
								.openConnection();
						c.setConnectTimeout(3000);
						c.setReadTimeout(3000);
						// Whatever connection Helper.followSecureRedirect returns replaces c. Its
						// final URL is used below, so short flic.kr links yield the long photo
						// URL.
						c = Helper.followSecureRedirect(c);
						if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String urlLong = c.getURL().toString();
							String photoId = null;
							if (flickrIdPattern == null) {
								flickrIdPattern = Pattern
										.compile("/([0-9]+)(/|$)");
							}
							Matcher m = flickrIdPattern.matcher(urlLong);
							if (m.find()) {
								photoId = m.group(1);
							}

							if (photoId != null) {
								String params = null;
								try {
									params = "https://api.flickr.com/services/rest/?method=flickr.photos.getInfo&api_key=YOUR_FLICKR_API_KEY&photo_id="
											+ photoId + "&format=rest";

									c.disconnect();
									c = null;

									// send request
									c = (HttpURLConnection) new URL(params)
											.openConnection();
									int responseCode = c.getResponseCode();
									// The body is parsed on 200, 201 or 302. It is read line by
									// line, and each attribute found may overwrite an earlier one
									// of the same name.
									if (responseCode == HttpURLConnection.HTTP_OK
											|| responseCode == HttpURLConnection.HTTP_CREATED
											|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {

										HashMap<String, String> results = new HashMap<String, String>();
										BufferedReader rd = new BufferedReader(
												new InputStreamReader(
														c.getInputStream()));
										String line;
										while ((line = rd.readLine()) != null) {
											if (flickrDataPattern == null) {
												flickrDataPattern = Pattern
														.compile(
																" (id|secret|server|farm)=\"([^<>\" ]+)\"",
																Pattern.CASE_INSENSITIVE);
											}
											Matcher mr = flickrDataPattern
													.matcher(line);
											while (mr.find()) {
												String title = mr.group(1);
												String value = mr.group(2);
												if (title != null
														&& value != null) {
													// Unescapes the value twice, so a doubly encoded
													// entity such as "&amp;amp;" ends up as "&".
													results.put(
															title.toLowerCase(),
															Html.fromHtml(
																	Html.fromHtml(
																			value)
																			.toString())
																	.toString());
												}
											}

											if (results.size() >= 4) {
												String thumb = "http://farm"
														+ results.get("farm")
														+ ".static.flickr.com/"
														+ results.get("server")
														+ "/"
														+ results.get("id")
														+ "_"
														+ results.get("secret")
														+ "_t.jpg";
												String full = "http://farm"
														+ results.get("farm")
														+ ".static.flickr.com/"
														+ results.get("server")
														+ "/"
														+ results.get("id")
														+ "_"
														+ results.get("secret")
														+ "_z.jpg";

												mediaInfo = new MediaInfo();
												mediaInfo.type = IMAGE;
												mediaInfo.thumbLink = thumb;
												mediaInfo.largePreviewLink = full;
												mediaInfo.viewLink = full;
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// c stays non-null after this, so the outer finally calls
									// disconnect on the same connection again.
									if(c != null)
										c.disconnect();
								}
							}

						}
						break;
					case INSTAGRAM:
						c = (HttpURLConnection) new URL(source)
								.openConnection();
						// Four-second connect and read timeouts. Flickr uses three.
						c.setConnectTimeout(4000);
						c.setReadTimeout(4000);
						c = Helper.followSecureRedirect(c);
						if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String html = Helper.convertStreamToString(c
									.getInputStream());
							if (instagramTypePattern == null) {
								instagramTypePattern = Pattern
										.compile("property=\"og:type\" content=\"(.*?)\"");
							}
							ArrayList<String> res = RegexHelper
									.extractPattern(html,
											instagramTypePattern, 1);
							if (res.size() > 0) {
								String type = res.get(0);
								String videoLink = "";
								// og:type decides video or image. A video page with no og:video
								// tag still becomes VIDEO, with an empty viewLink.
								if (type.equals("video")) {
									if (instagramVideoPattern == null) {
										instagramVideoPattern = Pattern
												.compile("property=\"og:video\" content=\"(.*?)\"");
									}
									res = RegexHelper.extractPattern(html,
											instagramVideoPattern, 1);
									if (res.size() > 0) {
										videoLink = res.get(0);
									}
								}
								mediaInfo = new MediaInfo();
								mediaInfo.type = type.equals("video") ? VIDEO
										: IMAGE;
								mediaInfo.thumbLink = source + "media/?size=t";
								mediaInfo.largePreviewLink = source
										+ "media/?size=l";
								mediaInfo.viewLink = mediaInfo.type == IMAGE ? source
										+ "media/?size=l" : videoLink;
							}
						}
						break;
					case IMGUR:
						c = (HttpURLConnection) new URL(source)
								.openConnection();
						c.setInstanceFollowRedirects(false);
						c.setRequestMethod("GET");
						if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String html = Helper.convertStreamToString(c
									.getInputStream());
							if (imgurPattern == null) {
								imgurPattern = Pattern
										.compile("meta name=\"twitter:image\" +content=\"(.*?)\"");
							}
							ArrayList<String> res = RegexHelper
									.extractPattern(html, imgurPattern, 1);
							if (res.size() > 0) {
								String mediaLink = res.get(0);
								mediaInfo = new MediaInfo();
								// Imgur pages always become GIF. The twitter:image meta value is
								// used for both previews, and the page itself is the view link.
								mediaInfo.type = GIF;
								mediaInfo.thumbLink = mediaLink;
								mediaInfo.largePreviewLink = mediaLink;
								mediaInfo.viewLink = source;
							}
						}
						break;
					case UNTAPPD:
						c = (HttpURLConnection) new URL(Helper
								.getLongUrl(source)).openConnection();
						c.setInstanceFollowRedirects(false);
						c.setRequestMethod("GET");
						if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String html = Helper.convertStreamToString(c
									.getInputStream());
							if (untappdPattern == null) {
								untappdPattern = Pattern
										.compile("property=\"og:image\" content=\"(.*?)\"");
							}
							ArrayList<String> res = RegexHelper
									.extractPattern(html, untappdPattern, 1);
							if (res.size() > 0) {
								String mediaLink = res.get(0);
								mediaInfo = new MediaInfo();
								mediaInfo.type = IMAGE;
								mediaInfo.thumbLink = mediaLink;
								mediaInfo.largePreviewLink = mediaLink;
								mediaInfo.viewLink = mediaLink;
							}
						}
						break;
					case VINE:
						c = (HttpURLConnection) new URL(source.replace("http://", "https://")).openConnection();
						c.setInstanceFollowRedirects(false);
						c.setRequestMethod("GET");
						if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String html = Helper.convertStreamToString(c.getInputStream());
							if (vinePatternImage == null) {
								vinePatternImage = Pattern.compile("property=\"twitter:image:src\" content=\"(.*?)\"");
							}
							if (vinePatternVideo == null) {
								vinePatternVideo = Pattern.compile("property=\"twitter:player:stream\" content=\"(.*?)\"");
							}
							ArrayList<String> res = RegexHelper.extractPattern(html, vinePatternImage, 1);
							String image = res.size() > 0 ? res.get(0) : null;
							res = RegexHelper.extractPattern(html, vinePatternVideo, 1);
							String video = res.size() > 0 ? res.get(0) : null;
							// The still image decides success. The video link may be null, and it
							// is stored as viewLink anyway.
							if (image != null && image.length() > 0) {
								mediaInfo = new MediaInfo();
								mediaInfo.type = VIDEO;
								mediaInfo.thumbLink = image;
								mediaInfo.largePreviewLink = image;
								mediaInfo.viewLink = video;
							}
						}
						break;
					case GIPHY:
						// Unlike the other branches, this one keeps the default redirect handling,
						// so the gph.is short link can lead to the page that carries og:image.
						c = (HttpURLConnection) new URL(source).openConnection();
						if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String html = Helper.convertStreamToString(c.getInputStream());
							if (giphyPattern == null) {
								giphyPattern = Pattern.compile("<meta\\s+property=\"og:image\"\\s+content=\"([^\"]*)\"");
							}
							ArrayList<String> res = RegexHelper.extractPattern(html, giphyPattern, 1);
							if (res.size() > 0) {
								String image = res.get(0);
								String fullImage = image;
								int fileNamePosStart = image.lastIndexOf("/");
								String fileName = image.substring(fileNamePosStart + 1);
								// still preview images are replaced by the animated original
								if (fileName.equals("200_s.gif") || fileName.endsWith("_s.jpg")) {
									fullImage = image.substring(0, fileNamePosStart + 1) + "giphy.gif";
								}
								mediaInfo = new MediaInfo();
								mediaInfo.type = GIF;
								mediaInfo.thumbLink = image;
								mediaInfo.largePreviewLink = fullImage;
								mediaInfo.viewLink = fullImage;
							}
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.disconnect();
					}
				}
				// Only a successful lookup is cached and applied. The cache key is source, which
				// may differ from the expanded URL that createMediaContent looked up if a scheme
				// was added.
				if (mediaInfo != null) {
					DatabaseHelper.putMediaInfo(mediaInfo, source);
					type = mediaInfo.type;
					thumbLink = mediaInfo.thumbLink;
					largePreviewLink = mediaInfo.largePreviewLink;
					viewLink = mediaInfo.viewLink;
				}
			}
		}

		/**
		 * Opens a single item, so the image viewer gets only this media's own tweet.
		 */
		public void openMedia(Activity ctx) {
			openMedia(ctx, null);
		}

		public void openMedia(Activity ctx,
							  ArrayList<DataListItem> datalistTweets) {
			// The provider is checked before type. Amplify videos open their web page and YouTube
			// links open through the YouTube intent, whatever their type field says.
			if (provider == TWITTER_VIDEO) {
				ctx.startActivity(WebActivity.getOpenIntent(ctx, viewLink));
			} else if(provider == YOUTUBE) {
				Intent urlIntent = TweetUrlActionsHelper.getYoutubeIntent(ctx, viewLink);
				// Falls back to a generic ACTION_VIEW intent when TweetUrlActionsHelper returns no
				// YouTube intent.
				ctx.startActivity(urlIntent == null? new Intent(Intent.ACTION_VIEW, Uri.parse(viewLink)) : urlIntent);
			} else {
				switch (type) {
				case IMAGE:
					// The image viewer gets every Tweet item from the given list, with other
					// DataListItem kinds skipped, so it can show neighbouring media. Without a
					// list it gets just this tweet.
					ArrayList<TwitStatus> datalist = new ArrayList<TwitStatus>();
					if (datalistTweets != null) {
						for (DataListItem dli : datalistTweets) {
							if (dli instanceof DataListItem.Tweet) {
								datalist.add(((DataListItem.Tweet) dli).tweet);
							}
						}
					} else {
						datalist.add(tweet);
					}
					ctx.startActivity(TweetMediasActivity.getOpenIntent(ctx,
							this, datalist));
					break;
				case GIF:
					String gifUrl = viewLink;
					ctx.startActivity(WebActivity.getOpenIntent(ctx, gifUrl));
					break;
				case VIDEO:
					ctx.startActivity(VideoViewActivity.getOpenIntent(ctx,
							viewLink));
					break;
				}
			}
		}
	}

	/**
	 * True for any link that getMediaProvider does not classify as SITE. It does no network work
	 * and builds no object.
	 */
	public static boolean isUrlMedia(TwitUrl url, TwitStatus tweet) {
		return getMediaProvider(url, tweet) != SITE;
	}

	public static ContentMedia convertTwitUrlToContentMedia(TwitUrl url,
			TwitStatus tweet) {
		int provider = getMediaProvider(url, tweet);
		// Returns null for plain sites. A TWITTER_GIF_OR_VIDEO or TWITTER_DM_IMAGE link that is
		// not a TwitMedia would also give null, but getMediaProvider only returns those codes for
		// TwitMedia.
		return provider == SITE ? null : createMediaContent(provider, url,
				tweet);
	}

	/**
	 * Reads entities from the displayed tweet but attaches the tweet as passed in to each item.
	 * URL entities come first, in order, then native media. URL entities without display_url are
	 * skipped, while media entities are not filtered that way.
	 */
	public static ArrayList<ContentMedia> extractMedias(TwitStatus tweet) {
		TwitEntities entities = TweetHelper.getDisplayedTweet(tweet).entities;
		ArrayList<ContentMedia> res = new ArrayList<ContentMedia>();
		if (entities != null) {
			if (entities.urls != null) {
				for (TwitUrl url : entities.urls) {
					if (url.display_url != null) {
						ContentMedia cm = convertTwitUrlToContentMedia(url, tweet);
						if (cm != null) {
							res.add(cm);
						}
					}
				}
			}
			if (entities.media != null) {
				for (TwitMedia media : entities.media) {
					ContentMedia cm = convertTwitUrlToContentMedia(media, tweet);
					if (cm != null) {
						res.add(cm);
					}
				}
			}
		}
		return res;
	}

	/**
	 * The complement of extractMedias over the same entities. It keeps only links classified as
	 * SITE and wraps their expanded URLs.
	 */
	public static ArrayList<ContentSite> extractSites(TwitStatus tweet) {
		TwitEntities entities = TweetHelper.getDisplayedTweet(tweet).entities;
		ArrayList<ContentSite> res = new ArrayList<ContentSite>();
		if (entities != null) {
			if (entities.urls != null) {
				for (TwitUrl url : entities.urls) {
					if (url.display_url != null) {
						int provider = getMediaProvider(url, tweet);
						if (provider == SITE) {
							res.add(new ContentSite(url.expanded_url));
						}
					}
				}
			}
			if (entities.media != null) {
				for (TwitMedia media : entities.media) {
					int provider = getMediaProvider(media, tweet);
					if (provider == SITE) {
						res.add(new ContentSite(media.expanded_url));
					}
				}
			}
		}
		return res;
	}

	/**
	 * Native media entities are judged only by their type and Twitter URL shape, and any media
	 * entity that fails those checks becomes SITE. Other URLs go through a chain of substring
	 * tests where the first match wins, so order matters.
	 */
	private static int getMediaProvider(TwitUrl url, TwitStatus tweet) {
		if (url instanceof TwitMedia) {
			TwitMedia media = (TwitMedia) url;
			// Animated GIFs and videos count only if they have a usable mp4 variant. Without one
			// they fall through to the photo checks below.
			if (media.type != null
					&& (media.type.equals("animated_gif") || media.type
							.equals("video"))
					&& getTwitMediaBestVideoVariant(media.video_info) != null) {
				return TWITTER_GIF_OR_VIDEO;
			}
			if (media.expanded_url.contains("twitter.com/")) {
				if (media.media_url != null) {
					if (media.expanded_url.contains("/photo/")
							|| media.expanded_url.contains("video")) {
						return TWITTER_IMAGE;
					} else if (media.expanded_url.contains("/data/dm/")
							|| media.expanded_url.contains("/messages/media/")) {
						return TWITTER_DM_IMAGE;
					}
				}
			}
		} else {
			String imagePageUrl = url.expanded_url;
			// Tested before the general twimg checks, so amp.twimg.com video pages are never taken
			// as images.
			if (imagePageUrl.contains("amp.twimg.com/v/")) {
				return TWITTER_VIDEO;
			}
			if (imagePageUrl.contains("p.twimg.com")
					|| imagePageUrl.contains("pbs.twimg.com")) {
				return TWITTER_IMAGE;
			} else if (imagePageUrl.contains("twitpic.com/")) {
				return TWITPIC;
			} else if (imagePageUrl.contains("yfrog.")) {
				return YFROG;
			} else if (imagePageUrl.contains("plixi.com/")
					|| imagePageUrl.contains("lockerz.com/s/")) {
				return PLIXI;
			} else if (imagePageUrl.contains("twitgoo.com/")) {
				return TWEETGOO;
			} else if (imagePageUrl.contains("flic.kr/p/")
					|| imagePageUrl.contains("flickr.com/photos/")) {
				return FLICKR;
			} else if (imagePageUrl.contains("instagr.am/p/")
					|| imagePageUrl.contains("instagram.com/p/")) {
				return INSTAGRAM;
			} else if (imagePageUrl.contains("img.ly/")) {
				return IMGLY;
			} else if (imagePageUrl.contains("ow.ly/i/")) {
				return OWLY;
			} else if (imagePageUrl.contains("moby.to/")) {
				return MOBY;
			} else if (imagePageUrl.contains("imgur.com/")
					&& !imagePageUrl.endsWith(".jpg")
					&& !imagePageUrl.endsWith(".gif")
					&& !imagePageUrl.endsWith(".png")) {
				return IMGUR;
			} else if (imagePageUrl.contains("spic.kr/")) {
				return SPICKR;
			} else if (imagePageUrl.contains("campl.us/")) {
				return CAMPLUS;
			} else if (imagePageUrl.contains("twitrpix.com/")) {
				return TWITRPIX;
			} else if (imagePageUrl.contains("molo.me/")) {
				return MOLOME;
			} else if ((imagePageUrl.contains("http://untp.it/") || imagePageUrl
					.contains("http://untpd.it/"))
					&& (tweet == null || TweetHelper.getDisplayedTweet(tweet).text
							.contains("#photo"))) {
				return UNTAPPD;
			} else if (imagePageUrl.contains("p.twipple.jp/")) {
				return TWIPPLE;
			} else if (imagePageUrl.indexOf(".jpg",
					imagePageUrl.length() - ".jpg".length()) != -1
					|| imagePageUrl.indexOf(".jpeg",
							imagePageUrl.length() - ".jpeg".length()) != -1
					|| imagePageUrl.indexOf(".png",
							imagePageUrl.length() - ".png".length()) != -1) {
				return DIRECT_IMAGE;
			} else if (imagePageUrl.indexOf(".gif",
					imagePageUrl.length() - ".gif".length()) != -1) {
				return DIRECT_GIF;
			} else if (imagePageUrl.contains("twitvid.com")
					|| imagePageUrl.contains("telly.com")) {
				return TWITVID;
			} else if (imagePageUrl.contains("vine.co/v/")) {
				return VINE;
			} else if ((imagePageUrl.contains("youtube.com/") && imagePageUrl.contains("v="))
					|| imagePageUrl.contains("youtu.be/")) {
				return YOUTUBE;
			} else if (imagePageUrl.contains("gph.is/")) {
				return GIPHY;
			}
		}
		return SITE;
	}

	/**
	 * Covers every provider code. Returns null only for TWITTER_DM_IMAGE or TWITTER_GIF_OR_VIDEO
	 * when the entity is not a TwitMedia, and for SITE, which has no case here.
	 */
	private static ContentMedia createMediaContent(int provider, TwitUrl url,
			TwitStatus tweet) {
		switch (provider) {
		case TWITTER_VIDEO:
		case TWITPIC:
		case FLICKR:
		case INSTAGRAM:
		case IMGUR:
		case UNTAPPD:
		case VINE:
		case GIPHY:
			// links are resolved later in resolveMediaInfoInBackground unless cached
			MediaInfo mInfo = DatabaseHelper.getMediaInfo(url.expanded_url);
			// A cached entry with no thumbnail counts as missing. The media then stays UNKNOWN
			// with null links, so resolveMediaInfoInBackground fetches it again.
			boolean isInfoExists = mInfo != null && mInfo.thumbLink != null && mInfo.thumbLink.length() > 0;
			ContentMedia cm = new ContentMedia(provider, url.expanded_url, tweet);
			cm.type = isInfoExists ? mInfo.type : UNKNOWN;
			cm.thumbLink = isInfoExists ? mInfo.thumbLink : null;
			cm.largePreviewLink = isInfoExists ? mInfo.largePreviewLink : null;
			cm.viewLink = isInfoExists ? mInfo.viewLink : null;
			return cm;
		case PLIXI:
			ContentMedia plixi = new ContentMedia(provider, url.expanded_url, tweet);
			plixi.type = IMAGE;
			plixi.thumbLink = "http://api.plixi.com/api/TPAPI.svc/imagefromurl?size=thumbnail&url="
					+ url.expanded_url;
			plixi.largePreviewLink = "http://api.plixi.com/api/TPAPI.svc/imagefromurl?size=medium&url="
					+ url.expanded_url;
			plixi.viewLink = "http://api.plixi.com/api/TPAPI.svc/imagefromurl?size=large&url="
					+ url.expanded_url;
			return plixi;
		case TWEETGOO:
			ContentMedia goo = new ContentMedia(provider, url.expanded_url, tweet);
			goo.type = IMAGE;
			goo.thumbLink = url.expanded_url + "/thumb";
			goo.largePreviewLink = url.expanded_url + "/thumb";
			goo.viewLink = url.expanded_url + "/img";
			return goo;
		case CAMPLUS:
			String campPlusLink = url.expanded_url;
			ContentMedia cam = new ContentMedia(provider, campPlusLink, tweet);
			cam.type = IMAGE;
			cam.thumbLink = campPlusLink + ":120px";
			cam.largePreviewLink = campPlusLink + ":480px";
			cam.viewLink = campPlusLink + ":800px";
			return cam;
		case MOBY:
			String mobyLink = url.expanded_url;
			ContentMedia mobyfy = new ContentMedia(provider, mobyLink, tweet);
			mobyfy.type = IMAGE;
			mobyfy.thumbLink = mobyLink + ":thumb";
			mobyfy.largePreviewLink = mobyLink + ":medium";
			mobyfy.viewLink = mobyLink + ":view";
			return mobyfy;
		case TWIPPLE:
			String twippleId = url.expanded_url.substring(url.expanded_url.lastIndexOf("/"));
			ContentMedia twipple = new ContentMedia(provider, url.expanded_url, tweet);
			twipple.type = IMAGE;
			twipple.thumbLink = "http://p.twpl.jp/show/thumb" + twippleId;
			twipple.largePreviewLink = "http://p.twpl.jp/show/orig" + twippleId;
			twipple.viewLink = "http://p.twpl.jp/show/orig" + twippleId;
			return twipple;
		case OWLY:
			// Here the +1 drops the slash, so the id is appended after the photo folder path and
			// ".jpg" is added.
			String owlyId = url.expanded_url.substring(url.expanded_url
					.lastIndexOf("/") + 1);
			ContentMedia owly = new ContentMedia(provider, url.expanded_url,
					tweet);
			owly.type = IMAGE;
			owly.thumbLink = "http://static.ow.ly/photos/thumb/" + owlyId
					+ ".jpg";
			owly.largePreviewLink = "http://static.ow.ly/photos/normal/"
					+ owlyId + ".jpg";
			owly.viewLink = "http://static.ow.ly/photos/normal/" + owlyId
					+ ".jpg";
			return owly;
		case MOLOME:
			String molomeId = url.expanded_url.substring(url.expanded_url
					.lastIndexOf("/"));
			ContentMedia mo = new ContentMedia(provider, url.expanded_url, tweet);
			mo.type = IMAGE;
			mo.thumbLink = "http://p135x135.molo.me" + molomeId + "_135x135";
			mo.largePreviewLink = "http://p480x480.molo.me" + molomeId
					+ "_480x480";
			mo.viewLink = "http://p.molo.me" + molomeId;
			return mo;
		case YFROG:
			char lastSymbol = url.expanded_url.charAt(url.expanded_url.length() - 1);
			String yFrogLink = lastSymbol == 'x' ? url.expanded_url.substring(0, url.expanded_url.length() - 1) :url.expanded_url;
			ContentMedia media = new ContentMedia(provider, yFrogLink, tweet);
			media.type = lastSymbol == 'z' || lastSymbol == 'f' ? VIDEO : IMAGE;
			media.thumbLink = yFrogLink + ".th.jpg";
			media.largePreviewLink = yFrogLink + (media.type == VIDEO ? ":frame" : ":iphone");
			media.viewLink = yFrogLink + ":iphone";
			return media;
		case TWITRPIX:
			String twitrpixId = url.expanded_url.substring(url.expanded_url.lastIndexOf("/"));
			ContentMedia twd = new ContentMedia(provider, url.expanded_url, tweet);
			twd.type = IMAGE;
			twd.thumbLink = "http://img.twitrpix.com/thumb" + twitrpixId;
			twd.largePreviewLink = "http://img.twitrpix.com" + twitrpixId;
			twd.viewLink = "http://img.twitrpix.com" + twitrpixId;
			return twd;
		case IMGLY:
			String imglyId = url.expanded_url.substring(url.expanded_url
					.lastIndexOf("/") + 1);
			ContentMedia imgLy = new ContentMedia(provider, url.expanded_url, tweet);
			imgLy.type = IMAGE;
			imgLy.thumbLink = "http://img.ly/show/mini/" + imglyId;
			imgLy.largePreviewLink = "http://img.ly/show/large/" + imglyId;
			imgLy.viewLink = "http://img.ly/show/full/" + imglyId;
			return imgLy;
		case SPICKR:
			String spickrId = url.expanded_url.substring(url.expanded_url
					.lastIndexOf("/"));
			ContentMedia sp = new ContentMedia(provider, url.expanded_url,
					tweet);
			sp.type = IMAGE;
			sp.thumbLink = "http://spic.kr/show/thumb" + spickrId;
			sp.largePreviewLink = "http://spic.kr/show/normal" + spickrId;
			sp.viewLink = "http://spic.kr/show/large" + spickrId;
			return sp;
		case DIRECT_IMAGE:
			ContentMedia diImg = new ContentMedia(provider, url.expanded_url,
					tweet);
			diImg.type = IMAGE;
			diImg.thumbLink = url.expanded_url;
			diImg.largePreviewLink = url.expanded_url;
			diImg.viewLink = url.expanded_url;
			return diImg;
		case DIRECT_GIF:
			ContentMedia diGif = new ContentMedia(provider, url.expanded_url,
					tweet);
			diGif.type = GIF;
			diGif.thumbLink = url.expanded_url;
			diGif.largePreviewLink = url.expanded_url;
			diGif.viewLink = url.expanded_url;
			return diGif;
		case TWITTER_DM_IMAGE:
			ContentMedia tdm = null;
			if (url instanceof TwitMedia) {
				TwitMedia tdmm = (TwitMedia) url;
				// The source and all links come from media_url rather than the expanded URL. This
				// entry is the one with needOauth set.
				tdm = new ContentMedia(provider, tdmm.media_url, tweet);
				tdm.type = IMAGE;
				tdm.thumbLink = tdmm.media_url + ":thumb";
				tdm.largePreviewLink = tdmm.media_url;
				tdm.viewLink = tdmm.media_url;
			}
			return tdm;
		case TWITTER_IMAGE:
			// Native media use media_url. Link entities to p.twimg.com or pbs.twimg.com use the
			// expanded URL itself.
			String imageUrl = url instanceof TwitMedia ? ((TwitMedia) url).media_url
					: url.expanded_url;
			// Profile images lose their "_normal" size marker. For example, ".../me_normal.jpg"
			// becomes ".../me.jpg". Default profile images are renamed to "_reasonably_small"
			// instead, and that replace changes every occurrence.
			if (imageUrl.contains("twimg.com/profile_images")) {
				int pos = imageUrl.lastIndexOf("_normal");
				if (pos != -1) {
					if (imageUrl.contains("default_profile")) {
						imageUrl = imageUrl.replace("_normal",
								"_reasonably_small");
					} else {
						imageUrl = imageUrl.substring(0, pos)
								+ imageUrl.substring(pos + "_normal".length());
					}
				}
			}
			ContentMedia tmm = new ContentMedia(provider, imageUrl, tweet);
			tmm.type = IMAGE;
			tmm.thumbLink = imageUrl + ":thumb";
			tmm.largePreviewLink = imageUrl;
			tmm.viewLink = imageUrl;
			return tmm;
		case TWITTER_GIF_OR_VIDEO:
			ContentMedia ttt = null;
			if (url instanceof TwitMedia) {
				TwitMedia mm = (TwitMedia) url;
				ttt = new ContentMedia(provider, mm.media_url, tweet);
				// Animated GIFs are typed VIDEO too, so openMedia plays them in VideoViewActivity.
				// The variant cannot be null here because getMediaProvider checked the same
				// video_info before returning this code.
				ttt.type = VIDEO;
				ttt.thumbLink = mm.media_url + ":thumb";
				ttt.largePreviewLink = mm.media_url;
				VideoVariant var = getTwitMediaBestVideoVariant(mm.video_info);
				ttt.viewLink = var.url;
			}
			return ttt;
		case TWITVID:
			String twitvidId = url.expanded_url.substring(url.expanded_url.lastIndexOf("/") + 1);
			String twitvidPref = "";
			// The first three characters of the id become folders. For example, "abcde" gives
			// "a/b/c/abcde.jpg". Shorter ids leave the thumbnail at the bare folder URL.
			if (twitvidId.length() >= 3) {
				twitvidPref = twitvidId.charAt(0) + "/" + twitvidId.charAt(1) + "/" + twitvidId.charAt(2)
						+ "/" + twitvidId + ".jpg";
			}
			String twitvidImg = "http://images.telly.com/content/twitvidthumbnails/" + twitvidPref;
			ContentMedia tv = new ContentMedia(provider, url.expanded_url,
					tweet);
			tv.type = VIDEO;
			tv.thumbLink = twitvidImg;
			tv.largePreviewLink = twitvidImg;
			tv.viewLink = "http://telly.com/playVideo_" + twitvidId + "/token_" + twitvidToken + "-IP";
			return tv;
		case YOUTUBE:
			String youtubeId = "";
			if (url.expanded_url.contains("youtu.be")) {
				int vidSlash = url.expanded_url.lastIndexOf("/");
				if (vidSlash > 0 && vidSlash + 11 < url.expanded_url.length()) {
					youtubeId = url.expanded_url.substring(vidSlash + 1, vidSlash + 11 + 1);
				}
			}
			if (url.expanded_url.contains("youtube")) {
				// Takes the eleven characters after the last "v=", and needs at least twelve
				// characters from the "v=" on. A "youtu.be" link never contains "youtube", so at
				// most one branch sets the id.
				int vid = url.expanded_url.lastIndexOf("v=");
				if (vid > 0 && vid + 11 + 1 < url.expanded_url.length()) {
					youtubeId = url.expanded_url.substring(vid + 2, vid + 11 + 2);
				}
			}
			String youtubeLink = url.expanded_url;
			if (url.expanded_url.contains("youtu.be/")) {
				int suff = url.expanded_url.lastIndexOf("youtu.be/");
				String prefix = url.expanded_url.substring(0, suff);
				String suffix = url.expanded_url.substring(suff + "youtu.be/".length());
				if (suffix.contains("?")) {
					suffix = suffix.substring(0, suffix.indexOf("?"));
				}
				youtubeLink = prefix + "youtube.com/watch?v=" + suffix + "&feature=youtu.be";
			}
			ContentMedia youtube = new ContentMedia(provider, url.expanded_url, tweet);
			youtube.type = VIDEO;
			youtube.thumbLink = "http://img.youtube.com/vi/" + youtubeId + "/default.jpg";
			youtube.largePreviewLink = "http://img.youtube.com/vi/" + youtubeId + "/0.jpg";
			youtube.viewLink = youtubeLink;
			return youtube;
		}
		return null;
	}
	
	/**
	 * Picked once when the class loads and shared by every twitvid link. The value is
	 * 1,000,000,000 plus a random fraction of 8,999,999,999, so it always has ten digits.
	 */
	private static long twitvidToken = 1000000000L + (long)(new Random().nextDouble() * 8999999999.);
	
	/**
	 * Starts from the first variant and moves to each mp4 whose bitrate is at least the current
	 * pick's, so on ties the later one wins. For example, [non-mp4 0, mp4 832000, mp4 2176000]
	 * picks the 2176000 mp4. A result that is still not mp4 gives null, as does a null or empty
	 * variant list.
	 */
	private static VideoVariant getTwitMediaBestVideoVariant(
			TwitMediaVideoInfo video_info) {
		if (video_info != null && video_info.variants != null
				&& video_info.variants.size() > 0) {
			VideoVariant res = video_info.variants.get(0);
			for (VideoVariant vv : video_info.variants) {
				if (vv.content_type.equals("video/mp4")
						&& vv.bitrate >= res.bitrate) {
					res = vv;
				}
			}
			return res.content_type.equals("video/mp4") ? res : null;
		}
		return null;
	}

}
