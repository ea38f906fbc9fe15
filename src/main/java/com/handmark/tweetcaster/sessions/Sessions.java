/*
 * Keeps the app's signed-in accounts as static state: the `sessions` list and the `current`
 * session, both shared by every caller. The accounts are restored from the "accounts" preference
 * when the class loads and are written back after each add or remove. Choosing a current account
 * stores its screen name as "last_login", which the loader matches on the next start. It also
 * builds OAuth 1.0 HMAC-SHA1 Authorization headers from a token pair and the request's parameters.
 */
package com.handmark.tweetcaster.sessions;

import android.content.Intent;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.NotificationManagerHelper;
import com.handmark.tweetcaster.TweetCasterWidgetsHelper;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.TweetcasterService;
import com.handmark.tweetcaster.json.Json;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.Base64;
import com.handmark.tweetcaster.twitapi.ParamEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Sessions
{
	/**
	 * Lifetimes are in milliseconds; for example 1000 * 60 * 30 is 1,800,000 ms.
	 */
	public static final long LISTS_LIST_LIVE_TIME = 1000 * 60 * 30;//30min
	public static final long TRENDS_LIST_LIVE_TIME = 1000 * 60 * 5;//5min
	public static final long TRENDS_AVAILABLE_LIVE_TIME = 1000 * 60 * 60 * 24;//1 day
	public static final long SUGGESTIONS_LIVE_TIME = 1000 * 60 * 60 * 24;//1 day
	public static final long BLOCKS_IDS_LIVE_TIME = 1000 * 60 * 60 * 24;//1 day
	public static final long WANT_RETWEETS_LIVE_TIME = 1000 * 60 * 60 * 24;//1 day
	public static final long SAVED_SEARCHES_LIVE_TIME = 1000 * 60 * 60 * 24;//1 day
	public static final long TOP_TWEETS_LIVE_TIME = 1000 * 60 * 10;//10min

	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * List order is load order, then add order; remove() falls back to index 0, so the earliest
	 * remaining account wins.
	 */
	private static ArrayList<Session> sessions = new ArrayList<Session>();
	/**
	 * Stays null when no saved account matches "last_login", or after the current account is
	 * removed and none remain.
	 */
	private static Session current;

	/**
	 * If several accounts share the saved screen name, the last one becomes current. If anything
	 * throws, the exception is logged, and the sessions added before the failure are kept.
	 */
	static
	{
		try
		{
			String json = AppPreferences.getString("accounts", null);

			if (json != null) {
				ArrayList<Account> accounts = (ArrayList<Account>) Json.read(json, Account.class);
				for (Account account : accounts) {
					Session session = Session.createFromAccount(account);
					sessions.add(session);

					// The comparison is case-sensitive; if "last_login" was never saved, the
					// default "" matches no account.
					if (session.accountUserScreenName.equals(AppPreferences.getString("last_login", ""))) {
						current = session;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Field names mirror the text that saveSessions writes, so Json.read can map it back:
	 * oauthToken, oauthSecret and user{id, screen_name}.
	 */
	public static class Account
	{
		public String oauthToken;
		public String oauthSecret;
		public AccountUser user;
	}

	public static class AccountUser
	{
		public AccountUser()
		{
			id = 0;
		}
		public long id;
		public String screen_name;
	}

	/**
	 * Signs the request with this app's own consumer key and secret.
	 */
	public static String getAuthorizationHeader(
			String method,
			String url,
			ArrayList<String> requestParams,
			String oauthToken,
			String oauthSecret)
	{
		return getAuthorizationHeader(CONSUMER_KEY, CONSUMER_SECRET, method, url, requestParams, oauthToken, oauthSecret);
	}

	/** The same header signed for another service's consumer. */
	public static String getAuthorizationHeader(
			String consumerKey,
			String consumerSecret,
			String method,
			String url,
			ArrayList<String> requestParams,
			String oauthToken,
			String oauthSecret)
	{
		// `params` holds only the oauth_* entries that go into the header; request parameters are
		// mixed into a separate copy used just for the signature. Each entry is a "name=value"
		// string whose value is already encoded.
		ArrayList<String> params = new ArrayList<String>();
		params.add("oauth_consumer_key=" + ParamEncoder.encode(consumerKey));
		// The nonce comes from nanoTime. The timestamp is in seconds, for example 1700000000123 ms
		// / 1000 = 1700000000.
		params.add("oauth_nonce=" + System.nanoTime());
		params.add("oauth_signature_method=" + ParamEncoder.encode("HMAC-SHA1"));
		params.add("oauth_timestamp=" + System.currentTimeMillis() / 1000);
		params.add("oauth_version=" + ParamEncoder.encode("1.0"));

		if (null != oauthToken) {
			params.add("oauth_token=" + ParamEncoder.encode(oauthToken));
		}
		ArrayList<String> signatureParams = new ArrayList<String>(params);
		if (null != requestParams) {
			signatureParams.addAll(requestParams);
		}
		// Whole "name=value" strings are sorted, so requestParams must already be encoded pairs in
		// that same form.
		Collections.sort(signatureParams);
		String signatureBaseString = method + "&" + ParamEncoder.encode(url) + "&" + ParamEncoder.encode(TextUtils.join("&", signatureParams));
		String base64 = "";
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			// The signing key is the encoded consumer secret, then '&', then the encoded token
			// secret.
			String compositeKey = ParamEncoder.encode(consumerSecret) + "&" + ParamEncoder.encode(oauthSecret);
			SecretKey key = new SecretKeySpec(compositeKey.getBytes(), "HmacSHA1");
			mac.init(key);
			byte[] rawHMAC = mac.doFinal(signatureBaseString.getBytes());

			// The raw HMAC is Base64-encoded and then percent-encoded for the header. If signing
			// throws, `base64` stays "" and the header carries an empty signature.
			base64 = new String(Base64.encode(rawHMAC));
			base64 = ParamEncoder.encode(base64);
		}
		catch (Throwable ex)
		{
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		params.add("oauth_signature=" + base64);

		// quote every value: name="value"
		ListIterator<String> it = params.listIterator();

		while (it.hasNext())
		{
			String p = it.next();
			int separator = p.indexOf("=");
			p = p.substring(0, separator) + "=\"" + p.substring(separator + 1) + "\"";
			it.set(p);
		}
		// The result reads like: OAuth oauth_consumer_key="...", oauth_nonce="...", ...,
		// oauth_signature="...".
		String authorization = "OAuth " + TextUtils.join(", ", params);
		return authorization;
	}

	public static boolean hasCurrent()
	{
		return getCurrent() != null;
	}

	public static Session getCurrent()
	{
		return current;
	}

	/**
	 * An unknown id, or the account that is already current, changes nothing and writes no
	 * preference.
	 */
	public static void setCurrent(long userId)
	{
		Session session = getSession(userId);
		if (session != null && session != current)
		{
			current = session;
			AppPreferences.putString("last_login", session.accountUserScreenName);
		}
	}

	/**
	 * Matches ignoring case, while getSession(String) and the loader compare with exact case.
	 */
	public static boolean isCurrent(String screen)
	{
		return hasCurrent() && screen != null && getCurrent().accountUserScreenName.equalsIgnoreCase(screen);
	}

	public static boolean isCurrent(long id)
	{
		return hasCurrent() && getCurrent().accountUserId == id;
	}

	/**
	 * Returns the live list itself; changes a caller makes through it are not persisted.
	 */
	public static List<Session> getSessions()
	{
		return sessions;
	}

	/**
	 * Linear scan that returns the first account with this id, or null.
	 */
	public static Session getSession(long userId)
	{
		for (Session session : sessions)
		{
			if (session.accountUserId == userId)
			{
				return session;
			}
		}
		return null;
	}

	public static Session getSession(String userScreenName)
	{
		if (userScreenName != null)
		{
			for (Session session : sessions)
			{
				if (session.accountUserScreenName.equals(userScreenName))
				{
					return session;
				}
			}
		}
		return null;
	}

	/**
	 * Does not check for duplicates and does not make the account current; it persists the list
	 * right away.
	 */
	public static void add(Session session)
	{
		sessions.add(session);
		saveSessions();
	}

	public static void remove(Session session)
	{
		if (session != null)
		{
			// Clearing `current` first lets the fallback at the end pick a new current account.
			if (current == session)
			{
				current = null;
			}
			sessions.remove(session);
			saveSessions();


			// After the list is saved, the removed account's notifications, widgets and stored
			// data are cleaned up, the data through a service intent.
			NotificationManagerHelper.clearNotificationsForAccount(session.accountUserId);
			TweetCasterWidgetsHelper.updateWidgetsAfterDeleteAccount(TweetCasterApplication.getApplication(), session.accountUserId);


			Intent intent = TweetcasterService.getRemoveAccountDataIntent(TweetCasterApplication.getApplication(),
					session.accountUserId);
			TweetCasterApplication.getApplication().startService(intent);


			// The first remaining account becomes current; setCurrent also saves it as
			// "last_login".
			if (!hasCurrent() && getSessions().size() > 0)
			{
				setCurrent(getSessions().get(0).accountUserId);
			}
		}
	}

	/**
	 * Builds text such as [{oauthToken:"t",oauthSecret:"s",user:{id:5,screen_name:"n"}}] with
	 * unquoted keys, and replaces the "accounts" preference with it.
	 */
	private static void saveSessions()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[");

		for (Session session : sessions)
		{
			// A length above 1 means at least one entry follows "[", so a comma is needed.
			if (builder.length() > 1)
			{
				builder.append(",");
			}

			builder.append("{oauthToken:\"").append(session.oauthToken).append("\",");
			builder.append("oauthSecret:\"").append(session.oauthSecret).append("\",");
			builder.append("user:{id:").append(session.accountUserId).append(",");
			builder.append("screen_name:\"").append(session.accountUserScreenName).append("\"}}");
		}

		builder.append("]");
		AppPreferences.putString("accounts",  builder.toString());
	}
}
