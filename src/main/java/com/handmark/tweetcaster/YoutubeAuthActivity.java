package com.handmark.tweetcaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.ViewHelper;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Google sign-in for YouTube uploads, as an OAuth 2.0 code flow in a WebView. On success it
 * returns the account name and the refresh token as result extras; getGoogleTokens trades a code
 * or a refresh token for tokens.
 */
public class YoutubeAuthActivity extends BaseActivity {

	private static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";
	private static final String REDIRECT_URL = "http://localhost/";
	private static final String AUTH_URL = "https://accounts.google.com/o/oauth2/auth?response_type=code&access_type=offline"
			+ "&scope=" + Helper.urlEncode("https://www.googleapis.com/auth/youtube.upload email")
			+ "&client_id=" + CLIENT_ID + "&redirect_uri=" + Helper.urlEncode(REDIRECT_URL);
	private static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";

	private View progress;
	private WebView webView;

	/**
	 * Exactly one of code and refreshToken is given. Returns the refresh token (the given one when
	 * refreshing) and the access token, or null on failure. Does network I/O on the calling thread.
	 */
	public static Pair<String, String> getGoogleTokens(String code, String refreshToken) {
		HttpURLConnection con = null;
		try {
			String body = "client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET
					+ (code != null
					? "&grant_type=authorization_code&code=" + Helper.urlEncode(code) + "&redirect_uri=" + Helper.urlEncode(REDIRECT_URL)
					: "&grant_type=refresh_token&refresh_token=" + Helper.urlEncode(refreshToken));
			con = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.getOutputStream().write(body.getBytes("UTF-8"));
			if (con.getResponseCode() == 200) {
				JSONObject json = new JSONObject(Helper.convertStreamToString(con.getInputStream()));
				return new Pair<String, String>(json.optString("refresh_token", refreshToken), json.getString("access_token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_auth_activity);
		((TextView) findViewById(R.id.progress_text)).setText(R.string.connecting_to_youtube);
		progress = findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.WebView01);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!isFinishing()) {
					ViewHelper.setVisibleOrGone(progress, true);
					ViewHelper.setVisibleOrGone(webView, false);
				}
				if (url.startsWith(REDIRECT_URL)) {
					view.stopLoading();
					onRedirect(Uri.parse(url).getQueryParameter("code"));
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!isFinishing() && !url.startsWith(REDIRECT_URL)) {
					ViewHelper.setVisibleOrGone(progress, false);
					ViewHelper.setVisibleOrGone(webView, true);
					webView.requestFocus();
				}
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		Helper.disableSavePassword(webView.getSettings());
		Helper.clearCookies(getApplicationContext());
		ViewHelper.setVisibleOrGone(webView, false);
		webView.loadUrl(AUTH_URL);
	}

	/**
	 * A redirect without a code (sign-in refused) ends with the default cancelled result.
	 */
	private void onRedirect(final String code) {
		if (code == null) {
			finish();
			return;
		}
		AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Pair<String, String>>() {
			private String login;

			@Override
			protected Pair<String, String> doInBackground(Void... params) {
				Pair<String, String> tokens = getGoogleTokens(code, null);
				if (tokens != null) {
					try {
						login = new JSONObject(Helper.convertStreamToString(new URL(
								"https://www.googleapis.com/oauth2/v1/userinfo?access_token=" + Helper.urlEncode(tokens.second))
								.openStream())).optString("email");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return tokens;
			}

			@Override
			protected void onPostExecute(Pair<String, String> tokens) {
				if (tokens != null) {
					setResult(RESULT_OK, new Intent()
							.putExtra("com.handmark.tweetcaster.google_login", login)
							.putExtra("com.handmark.tweetcaster.google_refresh_token", tokens.first));
				}
				finish();
			}
		});
	}
}
