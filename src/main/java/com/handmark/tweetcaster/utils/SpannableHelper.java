/*
 * Builds styled link text for a tweet, and plain text with its links expanded. make merges the
 * mention, hashtag, URL and media entities, plus email addresses found in the text, into one list
 * sorted by position with no overlaps. It then rebuilds the text: plain runs between entities are
 * HTML-unescaped, and each entity is replaced by a caption carrying a URLSpanNoUnderline whose URL
 * starts with one of the scheme prefixes below. Entity indices count code points, so a lookup
 * table converts them to char positions. getColorizedSpannable later turns those link spans into
 * plain color spans.
 */
package com.handmark.tweetcaster.utils;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitEntities;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitEntity;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitHashtag;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitMedia;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitMention;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitUrl;

import java.util.ArrayList;

public class SpannableHelper {
	public static final String SCHEMA_USER = "com.handmark.tweetcaster/profile://";
	public static final String SCHEMA_HASHTAG = "com.handmark.tweetcaster/trend://";
	public static final String SCHEMA_WEB = "com.handmark.tweetcaster/web_link://";
	public static final String SCHEMA_MEDIA = "com.handmark.tweetcaster/media://";

	/**
	 * Draws a link in the paint's link color with no underline; getColorizedSpannable also
	 * searches for this exact class to find the links make created.
	 */
	private static class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	public static SpannableStringBuilder make(TwitStatus tweet) {
		return make(tweet.text, tweet.entities, tweet);
	}

	/**
	 * With no tweet, make cannot detect media, so every URL entity gets a SCHEMA_WEB link.
	 */
	public static SpannableStringBuilder make(String text, TwitEntities entities) {
		return make(text, entities, null);
	}

	/**
	 * Null text yields an empty builder, and no entities or emails means the whole text is just
	 * unescaped.
	 */
	public static SpannableStringBuilder make(String text, TwitEntities entities, TwitStatus tweet) {
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		if (text != null) {
			ArrayList<TwitEntity> orderedEntities = new ArrayList<TwitEntity>();
			if (entities != null) {
				// Insertion order decides overlaps, because an entity that overlaps one already in
				// the list is dropped: mentions win over hashtags, then URLs, then media, then
				// emails.
				insertEntities(entities.user_mentions, orderedEntities);
				insertEntities(entities.hashtags, orderedEntities);
				insertEntities(entities.urls, orderedEntities);
				insertEntities(entities.media, orderedEntities);
			}

			ArrayList<EmailEntity> emails = null;
			EmailMatcher emailMatcher = new EmailMatcher(text);
			while (emailMatcher.find()) {
				if (emails == null) {
					emails = new ArrayList<EmailEntity>();
				}
				
				// EmailMatcher works in char positions but entity indices count code points, so
				// shift is the number of extra chars from surrogate pairs before the match. For
				// example, one emoji (2 chars) before an email at char 10 gives count 9, shift 1,
				// stored start 9. The end is moved by the same shift.
				int count = text.codePointCount(0, emailMatcher.getStartIndice());
				int shift = emailMatcher.getStartIndice() - count;

				EmailEntity entity = new EmailEntity();
				entity.indices = new ArrayList<Integer>();
				entity.indices.add(emailMatcher.getStartIndice() - shift);
				entity.indices.add(emailMatcher.getEndIndice() - shift);
				emails.add(entity);
			}
			if (emails != null) {
				insertEntities(emails, orderedEntities);
			}

			if (orderedEntities.size() > 0) {
				int start = 0, end = 0;
				// maps code point positions to char positions
				int[] utfIndex = new int[text.length() + 1];
				int i = 0, indexPos = 0;
				while (i < text.length()) {
					int codePoint = text.codePointAt(i);
					utfIndex[indexPos++] = i;
					i += Character.charCount(codePoint);
				}
				// The extra last slot holds text.length(), so an entity ending at the last code
				// point maps to the end of the string; for "a😀b" the table is [0,1,3,4].
				utfIndex[indexPos] = i;
				int n = 0;
				
				// An index past the table, or ranges that make substring fail, throw
				// IndexOutOfBoundsException; the catch only logs it, so the builder is returned
				// holding whatever was appended before the failure.
				try {
					for (TwitEntity entity : orderedEntities) {
						start = utfIndex[entity.indices.get(0)];
						end = utfIndex[entity.indices.get(1)];

						// n is the char position just after the previous entity; only the plain
						// runs are unescaped, never the captions.
						if (start > n) {
							spannable.append(StringUtils.unescapeHtml3(text.substring(n, start)));
						}

						// The caption replaces the characters in the entity's range: mentions and
						// hashtags are rebuilt from their fields, and URLs show display_url.
						String captionText = null;
						String url = null;
						if (entity instanceof TwitMention) {
							captionText = "@" + ((TwitMention) entity).screen_name;
							url = SCHEMA_USER + captionText;
						} else if (entity instanceof TwitHashtag) {
							captionText = "#" + ((TwitHashtag) entity).text;
							url = SCHEMA_HASHTAG + captionText;
						} else if (entity instanceof TwitUrl) {
							TwitUrl twitUrl = (TwitUrl) entity;
							captionText = twitUrl.display_url;
							// A media link carries the tweet id and then media_url for TwitMedia
							// entities, or expanded_url for other URLs.
							if (tweet != null && MediaHelper.isUrlMedia(twitUrl, tweet)) {
								url = SCHEMA_MEDIA
										+ tweet.id
										+ "/"
										+ ((twitUrl instanceof TwitMedia) ? ((TwitMedia) twitUrl).media_url
												: twitUrl.expanded_url);
								
							} else {
								url = SCHEMA_WEB + twitUrl.expanded_url;
							}
						} else if (entity instanceof EmailEntity) {
							// The email caption is copied from the source text at the mapped char
							// range, so it matches the original exactly.
							captionText = text.substring(start, end);
							url = "mailto:" + captionText;
						}

						// An entity of any other type leaves captionText null, so nothing is
						// appended, yet n still advances and its original text is dropped.
						if (captionText != null) {
							int startPos = spannable.length();
							spannable.append(captionText);
							spannable.setSpan(new URLSpanNoUnderline(url), startPos, spannable.length(), 0);
						}
						n = end;
					}
					if (n < text.length()) {
						spannable.append(StringUtils.unescapeHtml3(text.substring(n, text.length())));
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
				
			} else {
				spannable.append(StringUtils.unescapeHtml3(text));
			}
		}
		return spannable;
	}
	
	/**
	 * A marker subclass that lets email matches go through the same ordering and overlap handling
	 * as API entities.
	 */
	private static class EmailEntity extends TwitEntity {
		
	}


	// inserts entities sorted by position, skipping ones that overlap already inserted entities
	private static void insertEntities(ArrayList<? extends TwitEntity> source, ArrayList<TwitEntity> orderedList) {
		if (source != null) {
			for (TwitEntity entity : source) {
				// Entities without exactly two indices are ignored.
				if (entity.indices != null && entity.indices.size() == 2) {
					int i = 0;
					// Walks past entities ending at or before the new start. With [0,5] and
					// [10,15] in the list, a new [5,8] stops at index 1; 10 is not below 8, so it
					// is inserted there.
					while (i < orderedList.size() && orderedList.get(i).indices.get(1) <= entity.indices.get(0)) {
						i++;
					}
					// An entity that starts before the new one ends overlaps it, so the new one
					// is skipped; touching at that boundary is allowed.
					if (i < orderedList.size() && orderedList.get(i).indices.get(0) < entity.indices.get(1)) {
						continue;
					}
					orderedList.add(i, entity);
				}
			}
		}
	}

	/**
	 * The text is unescaped first, then every occurrence of each short URL is replaced by its
	 * expanded URL. URL entries with a null display_url are skipped, but media entries are always
	 * replaced.
	 */
	public static String getTextWithExpandedUrls(String text, TwitEntities entities) {
		String newText = null;
		newText = StringUtils.unescapeHtml3(text);
		if (entities != null) {
			if (entities.urls != null) {
				for (TwitUrl url : entities.urls) {
					if (url.display_url != null) {
						newText = newText.replace(url.url, url.expanded_url);
					}
				}
			}
			if (entities.media != null) {
				for (TwitMedia media : entities.media) {
					newText = newText.replace(media.url, media.expanded_url);
				}
			}
		}
		return newText;
	}

	/**
	 * Works on a copy, so the input keeps its links. Each link range gets a ForegroundColorSpan
	 * instead, giving colored text that is no longer clickable. Any error is logged, and the copy
	 * is returned as far as it got.
	 */
	public static SpannableStringBuilder getColorizedSpannable(SpannableStringBuilder spannable, int color) {
		SpannableStringBuilder result = new SpannableStringBuilder(spannable);
		try {
			URLSpanNoUnderline[] spans = result.getSpans(0, result.length(), URLSpanNoUnderline.class);
			for (URLSpanNoUnderline span : spans) {
				int start = result.getSpanStart(span);
				int end = result.getSpanEnd(span);
				result.removeSpan(span);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
				result.setSpan(colorSpan, start, end, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return result;
	}
}
