/*
 * Turns tweet text into a SpannableStringBuilder with clickable links for web addresses, emails,
 * map addresses, @mentions and hashtags. When entities are given, each entity URL is swapped in
 * the text for its display form and gets a span that routes clicks by the expanded URL; without
 * entities the platform finds web links instead. Each stage runs in its own try block, so a
 * failing stage is reported and skipped while the others still apply. A final pass re-wraps every
 * URLSpan so links draw without underline but keep their click behaviour.
 */
package com.handmark.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.handmark.services.twitLonger.TwitLongerService;
import com.handmark.tweetcaster.TwitlongerPreviewActivity;
import com.handmark.tweetcaster.data.Kernel;
import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Linkify {
	
    private final static String SCHEMA_WEB = "com.handmark.tweetcaster/web_link://";
    private final static String SCHEMA_USER = "com.handmark.tweetcaster/profile://";
    private final static String SCHEMA_HASHTAG = "com.handmark.tweetcaster/trend://";
			
	/**
	 * Static and shared by every addMentions call, so it keeps its last pattern and input between
	 * calls.
	 */
	private static Matcher  mentionMatcher = null; 
	
	public static SpannableStringBuilder makeSpannable(String text_message, TwitStatus.TwitEntities entities) {
		SpannableStringBuilder message = new SpannableStringBuilder(text_message);
		// With entities, platform web-link detection is left out because addWebLinks supplies web
		// spans built from the entities.
		if (entities == null) {
			try {
				android.text.util.Linkify.addLinks(message, android.text.util.Linkify.WEB_URLS
						| android.text.util.Linkify.EMAIL_ADDRESSES | android.text.util.Linkify.MAP_ADDRESSES);
			} catch (Throwable e) {
				e.printStackTrace();
				Helper.reportError(e, text_message);
			}
		} else {
			try {
				android.text.util.Linkify.addLinks(message, android.text.util.Linkify.EMAIL_ADDRESSES
						| android.text.util.Linkify.MAP_ADDRESSES);
			} catch (Throwable e) {
				e.printStackTrace();
				Helper.reportError(e, text_message);
			}
			try {
				addWebLinks(message, entities);
			} catch (Throwable e) {
				e.printStackTrace();
				Helper.reportError(e, text_message);
			}
		}
		
		// Runs with or without entities; with none, addMentions falls back to
		// Kernel.profileMatcher.
		try {
			addMentions(message, entities);
		} catch (Throwable e) {
			e.printStackTrace();
			Helper.reportError(e, text_message);
		}
		
		try {
			android.text.util.Linkify.addLinks(message, Kernel.trendMatcher, SCHEMA_HASHTAG); 
		} catch (Throwable e) {
			e.printStackTrace();
			Helper.reportError(e, text_message);
		}
		
		// Covers every URLSpan, including the anonymous ones from makeSpan; the wrapper keeps the
		// old span as parent, so its custom onClick still runs.
		try {
			URLSpan[] spans = message.getSpans(0, message.length(), URLSpan.class);
			for (URLSpan span : spans) {
				int start = message.getSpanStart(span);
				int end = message.getSpanEnd(span);
				message.removeSpan(span);
				URLSpan new_span = new URLSpanNoUnderline(span);
				message.setSpan(new_span, start, end, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Helper.reportError(e, text_message);
		}
		return message;
	}

	private static void addMentions(SpannableStringBuilder message, TwitStatus.TwitEntities entities) {
		if (entities == null || entities.user_mentions == null) {
			android.text.util.Linkify.addLinks(message, Kernel.profileMatcher, SCHEMA_USER);
		} else {
			// The shared matcher is rebound to this message once per call. Later mentions in the
			// same call swap the pattern and search again from the start.
			boolean called_reset = false;
			for (TwitStatus.TwitMention mention : entities.user_mentions) {
				if (mention.screen_name == null) {
					continue;
				}
				// The very first use binds the new matcher to this message, so no extra reset is
				// needed in this call.
				if (mentionMatcher == null) {
					mentionMatcher = Pattern.compile("@" + mention.screen_name, Pattern.CASE_INSENSITIVE).matcher(message);
					called_reset = true;
				} else {
					if (!called_reset) {
						mentionMatcher.reset(message);
						called_reset = true;
					}
					// usePattern keeps the bound input and reset() restarts the search at index 0.
					// The screen name goes into the regex as is and matches in any case, so
					// mention "Bob" spans both "@bob" and "@BOB".
					mentionMatcher.usePattern(Pattern.compile("@" + mention.screen_name, Pattern.CASE_INSENSITIVE));
					mentionMatcher.reset();
				}
				
				while (mentionMatcher.find()) {
					// The link target uses the entity's spelling of the name, not the matched
					// text.
					URLSpan span = new URLSpan(SCHEMA_USER + "@" + mention.screen_name);
					message.setSpan(span, mentionMatcher.start(), mentionMatcher.end(), 0);
				}
			}
		}
	}

	/**
	 * Each replaceUrl call edits the text and records offsets; spans are set only after all
	 * entities are processed, using those recorded offsets.
	 */
	private static void addWebLinks(SpannableStringBuilder message, TwitStatus.TwitEntities entities) {
		ArrayList<URlInfo> url_infos = new ArrayList<URlInfo>();
		if (entities != null) {
			if (entities.urls != null) {
				for (TwitStatus.TwitUrl url : entities.urls) {
					if (url.display_url == null) {
						continue;
					}
					replaceUrl(message, url_infos, url.url, url.display_url, url.expanded_url);
				}
			}
			if (entities.media != null) {
				for (TwitStatus.TwitMedia url : entities.media) {
					replaceUrl(message, url_infos, url.url, url.display_url, url.expanded_url);
				}
			}
		} else {
			ArrayList<String> urls = RegexHelper.extractUrl(message.toString());
			for (String url : urls) {
				replaceUrl(message, url_infos, url, URlInfo.makeDisplayUrl(url), url);
			}
		}

		for (URlInfo url : url_infos) {
			if (url.start == -1) {
				continue;
			}
			// The span's own URL is the prefix plus open_url, which is the short url argument
			// given to replaceUrl.
			final String full_url = SCHEMA_WEB + url.open_url;
			URLSpan span = makeSpan(url, full_url);
			message.setSpan(span, url.start, url.end, 0);
		}
		
	}

	/**
	 * On click, a Twitlonger expanded URL opens TwitlongerPreviewActivity with that URL as data,
	 * an expanded URL containing "twitter.com/" is viewed directly, and anything else fires
	 * ACTION_VIEW on the span's prefixed URL.
	 */
	private static URLSpan makeSpan(final URlInfo url, final String full_url) {
		URLSpan span = new URLSpan(full_url) {
			@Override
			public void onClick(View widget) {
				Context context = widget.getContext();
				if (TwitLongerService.isTwitlongerUrl(url.full_url)) {
					Uri uri = Uri.parse(url.full_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setClass(context, TwitlongerPreviewActivity.class);
					context.startActivity(intent);
				} else
				if (url.full_url.contains("twitter.com/")) {
					Uri uri = Uri.parse(url.full_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} else 
				{
					Uri uri = Uri.parse(getURL());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			}
		};
		return span;
	}
	
	private static void replaceUrl(SpannableStringBuilder message, ArrayList<URlInfo> url_infos, String url, String display_url, String expanded_url) {
		URlInfo url_info = new URlInfo(expanded_url, display_url, url);
		url_info.start = message.toString().indexOf(url);
		if (url_info.start != -1) {
			// end comes from the display length because the span must cover the replacement text,
			// not the url it replaces.
			url_info.end = url_info.start + url_info.display_url.length();
			url_infos.add(url_info);
			
			message.replace(url_info.start, url_info.start + url.length(), url_info.display_url);
			return;
		}
		
		url_info.start = message.toString().indexOf(expanded_url);
		if (url_info.start != -1) {
			url_info.end = url_info.start + url_info.display_url.length();
			url_infos.add(url_info);
			
			message.replace(url_info.start, url_info.start + expanded_url.length(), url_info.display_url);
			return;
		}
		
		// The display text is already in the message, so only a span is recorded and the text
		// stays as it is.
		url_info.start = message.toString().indexOf(display_url);
		if (url_info.start != -1) {
			url_info.end = url_info.start + url_info.display_url.length();
			url_infos.add(url_info);
			return;
		} else {
			Helper.reportError(new Exception("Url from entities not found in text"), message.toString() +
					" !!url " + url + " !!display_url " + display_url + " !!expanded_url " + expanded_url);
		}
	}

	// URL span drawn without underline; clicks go to the wrapped span if there is one
	private static class URLSpanNoUnderline extends URLSpan {
		/**
		 * Stays null when built from a plain string; clicks then use URLSpan's default handling.
		 */
		private URLSpan parentSpan = null;
		
		
		public URLSpanNoUnderline(URLSpan parentSpan) {
			super(parentSpan.getURL());
			this.parentSpan = parentSpan;
		}
		
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Applied after super so the link colour is kept and only the underline is turned off.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (parentSpan == null) {
				super.onClick(widget);
			} else {
				parentSpan.onClick(widget);
			}
		}
	}
	
	/**
	 * start and end are offsets into the edited message; full_url is the expanded form used to
	 * route clicks, open_url the form put in the span URL.
	 */
	public static class URlInfo {
		int start;
		int end;
		String display_url;
		String open_url;
		String full_url;

		public URlInfo(String url, String display_url, String open_url) {
			this.full_url = url;
			this.display_url = display_url;
			this.open_url = open_url;
		}
		
		public static String makeDisplayUrl(String url) {
			if (url.startsWith("http://")) {
				url = url.substring(7);
			}
			if (url.startsWith("https://")) {
				url = url.substring(8);
			}
			if (url.startsWith("www.")) {
				url = url.substring(4);
			}
			int first_slash = url.indexOf('/');
			if (first_slash != -1 && (url.length() - first_slash) > 16) {
				url = url.substring(0, first_slash + 15) + "\u2026";
			}
			return url;
		}
	}

}
