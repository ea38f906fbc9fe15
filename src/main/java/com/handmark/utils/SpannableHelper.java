/*
 * Turns tweet text plus its API entities into a SpannableStringBuilder with clickable spans for
 * mentions, hashtags, URLs and e-mail addresses. sortExcludeOverlaps merges the API entities with
 * the e-mail matches from createEmailEntities into one list ordered by start, dropping any entity
 * that overlaps one already placed. make then walks that list, converts the code-point indices to
 * char offsets, and appends the unescaped plain text between entities and a link span for each
 * entity. getColorizedSpannable later swaps those link spans for plain colour spans.
 */
package com.handmark.utils;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.handmark.twitapi.TwitStatus.TwitEntities;
import com.handmark.twitapi.TwitStatus.TwitEntity;
import com.handmark.twitapi.TwitStatus.TwitHashtag;
import com.handmark.twitapi.TwitStatus.TwitMedia;
import com.handmark.twitapi.TwitStatus.TwitMention;
import com.handmark.twitapi.TwitStatus.TwitUrl;

import java.util.ArrayList;

public class SpannableHelper {
	
	/**
	 * One static matcher is reused for every call; init must run before find.
	 */
	private static EmailMatcher emailMatcher = new EmailMatcher();

	
	/**
	 * A null text gives an empty builder. A text with no usable entities is simply unescaped.
	 */
	public static SpannableStringBuilder make(String text, TwitEntities entities) {
		SpannableStringBuilder spannable;
		if (text == null) {
			spannable = new SpannableStringBuilder();
		} else {
			ArrayList<TwitEntity> orderedEntities = sortExcludeOverlaps(entities, text);
			if (orderedEntities == null || orderedEntities.size() == 0) {
				spannable = new SpannableStringBuilder(StringUtils.unescapeHtml3(text));
			} else {
				// maps code point positions to char positions
				int[] utfIndex = new int[text.length() + 1];
				int i = 0, j = 0;
				while (i < text.length()) {
					int cp = text.codePointAt(i);
					utfIndex[j++] = i;
					i += Character.charCount(cp);
				}
				// Extra slot so an end index equal to the code-point length maps to text.length().
				utfIndex[j++] = i;
				spannable = new SpannableStringBuilder();
				try {
					int last = 0;
					for (TwitEntity entity : orderedEntities) {
						int st = utfIndex[entity.indices.get(0)];
						int en = utfIndex[entity.indices.get(1)];
						// Only the text between entities is unescaped; entity text is rebuilt from
						// entity fields, apart from e-mail addresses.
						if (st > last)
							spannable.append(StringUtils.unescapeHtml3(text
									.substring(last, st)));
						if (entity instanceof TwitMention) {
							String chunk = "@"
									+ ((TwitMention) entity).screen_name;
							appendURLSpanNoUnderline(spannable, chunk, SCHEMA_USER + chunk);
						} else if (entity instanceof TwitHashtag) {
							String chunk = "#" + ((TwitHashtag) entity).text;
							appendURLSpanNoUnderline(spannable, chunk, SCHEMA_HASHTAG + chunk);
						} else if (entity instanceof TwitUrl) {
							String chunk = ((TwitUrl) entity).display_url;
							String url = SCHEMA_WEB
									+ ((TwitUrl) entity).expanded_url;
							appendURLSpanNoUnderline(spannable, chunk, url);
						} else if (entity instanceof EmailEntity) {
							String chunk = text.substring(st, en);
							appendURLSpanNoUnderline(spannable, chunk, "mailto:" + chunk);
						}
						// last advances even for an entity that matches none of the branches, so
						// that entity's source text is not appended.
						last = en;
					}
					if (last < text.length()) {
						spannable.append(StringUtils.unescapeHtml3(text
								.substring(last, text.length())));
					}
				} catch (IndexOutOfBoundsException ex) {
					ex.printStackTrace();
					Helper.reportError(ex, null);
				}
			}
		}
		return spannable;
	}

	private static void appendURLSpanNoUnderline(SpannableStringBuilder spannable, String chunk, String url) {
		int pos = spannable.length();
		spannable.append(chunk);
		spannable.setSpan(new URLSpanNoUnderline(url), pos, spannable.length(),
				0);
	}

	/**
	 * Returns null only when there are no API entities and no e-mail matches. Insertion order sets
	 * priority on overlap: mentions, then hashtags, URLs, media and e-mails.
	 */
	private static ArrayList<TwitEntity> sortExcludeOverlaps(
			TwitEntities entities, String text) {
		ArrayList<EmailEntity> emailEntities = createEmailEntities(text);
		ArrayList<TwitEntity> entitiesOrdered = null;
		if (entities != null || emailEntities != null) {
			entitiesOrdered = new ArrayList<TwitEntity>();
			if (entities != null) {
				insertEntities(entities.user_mentions, entitiesOrdered);
				insertEntities(entities.hashtags, entitiesOrdered);
				insertEntities(entities.urls, entitiesOrdered);
				insertEntities(entities.media, entitiesOrdered);
			}
			if (emailEntities != null) {
				insertEntities(emailEntities, entitiesOrdered);
			}
		}
		return entitiesOrdered;
	}
	
	
	private static ArrayList<EmailEntity> createEmailEntities(String text){
		ArrayList<EmailEntity> emailEntities = null;
		emailMatcher.init(text);
		while (emailMatcher.find()){
			if (emailEntities == null) emailEntities = new ArrayList<EmailEntity>();
			// indices are stored in code points, like the API entities
			int shift = emailMatcher.start - text.codePointCount(0, emailMatcher.start);
			EmailEntity entity = new EmailEntity();
			entity.indices = new ArrayList<Integer>();
			entity.indices.add(emailMatcher.start - shift);
			entity.indices.add(emailMatcher.end - shift);
			emailEntities.add(entity);
		}
		return emailEntities;
	}

	/**
	 * Insertion into a list kept sorted by start. An entity with missing indices, or with anything
	 * but two of them, is skipped.
	 */
	private static void insertEntities(ArrayList<? extends TwitEntity> items,
			ArrayList<TwitEntity> sorted) {
		if (items != null) {
			for (TwitEntity tm : items) {
				if (tm.indices == null || tm.indices.size() != 2)
					continue;
				int t = 0;
				// Finds the first placed entity that ends after the new one starts.
				while (t < sorted.size()
						&& sorted.get(t).indices.get(1) <= tm.indices.get(0))
					t++;
				// skip entities overlapping an already inserted one
				if (t < sorted.size()
						&& sorted.get(t).indices.get(0) < tm.indices.get(1))
					continue;
				// Touching is allowed: an entity may start where the new one ends.
				sorted.add(t, tm);
			}
		}
	}

	/**
	 * Unescapes first, then replaces every occurrence of each short URL with its expanded form; a
	 * URL whose display_url is null is left as it is.
	 */
	public static String getTextWithExpandedUrls(String text,
			TwitEntities entities) {
		text = StringUtils.unescapeHtml3(text);
		if (entities != null) {
			if (entities.urls != null) {
				for (TwitUrl tu : entities.urls) {
					if (tu.display_url == null)
						continue;
					text = text.replace(tu.url, tu.expanded_url);
				}
			}
			if (entities.media != null) {
				for (TwitMedia tm : entities.media) {
					text = text.replace(tm.url, tm.expanded_url);
				}
			}
		}
		return text;
	}
	
	public static SpannableStringBuilder getColorizedSpannable(SpannableStringBuilder sb, int color){
		// Works on a new builder built from sb, so the caller's builder keeps its link spans.
		sb = new SpannableStringBuilder(sb);
		try {
			// Only spans created by this class are recoloured; other span types stay.
			URLSpanNoUnderline[] spans = sb.getSpans(0, sb.length(), URLSpanNoUnderline.class);
			for (URLSpanNoUnderline span : spans){
	         	int start = sb.getSpanStart(span);
	        	int end = sb.getSpanEnd(span);
	        	sb.removeSpan(span);
	        	ForegroundColorSpan clr = new ForegroundColorSpan(color);
	        	sb.setSpan(clr, start, end, 0);
	         }
		} catch(Throwable t){
			t.printStackTrace();
			Helper.reportError(t, null);
		}
		return sb;
	}

	/**
	 * Draws links in the paint's link colour without an underline.
	 */
	private static class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		};
	}

	private static class EmailEntity extends TwitEntity{
		
	}
	
	
	private static final String SCHEMA_USER = "com.handmark.tweetcaster/profile://";
	private static final String SCHEMA_HASHTAG = "com.handmark.tweetcaster/trend://";
	public static final String SCHEMA_WEB = "com.handmark.tweetcaster/web_link://";


}
