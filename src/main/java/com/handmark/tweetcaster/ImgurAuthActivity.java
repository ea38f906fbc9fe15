/*
 * Runs an Imgur OAuth2 login in a WebView and hands the account name, tokens and expiry back to
 * the calling activity. onCreate loads the authorization page with the web view hidden. The nested
 * client shows a progress view while pages load and reveals only pages outside the redirect
 * address. Landing on the redirect address ends the activity, with the parsed token values set as
 * its result when an access token is present.
 */
package com.handmark.tweetcaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class ImgurAuthActivity extends BaseActivity {
	
	/**
	 * Extra keys of the result Intent; the expiry stored under RESULT_EXPIRES_TIME is in epoch
	 * seconds.
	 */
	public static final String RESULT_LOGIN = "imgur_login";
	public static final String RESULT_ACCESS_TOKEN = "imgur_token";
	public static final String RESULT_REFRESH_TOKEN = "imgur_refresh_token";
	public static final String RESULT_EXPIRES_TIME = "imgur_expires_time";
	
	public static final String AUTH_URL = 
			"https://api.imgur.com/oauth2/authorize?response_type=token&client_id=YOUR_IMGUR_CLIENT_ID";
	public static final String AUTH_REDIRECT_URL = "http://localhost/";
	
	private View progress;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_auth_activity);
		((TextView)findViewById(R.id.progress_text)).setText(R.string.connecting_to_imgur);
		progress = findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.WebView01);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new OAuthWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		Helper.disableSavePassword(webView.getSettings());
		Helper.clearCookies(getApplicationContext());
		webView.loadUrl(AUTH_URL);
		
		// Stays hidden until a non-redirect page finishes loading, so the redirect page itself is
		// never displayed.
		ViewHelper.setVisibleOrGone(webView, false);
	}

	private class OAuthWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Skipped once finishing, so views are not toggled after a result has been delivered.
			if (!isFinishing()) {
				ViewHelper.setVisibleOrGone(progress, true);
				ViewHelper.setVisibleOrGone(webView, false);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!isFinishing()) {
				ViewHelper.setVisibleOrGone(progress, false);
			}
			// Reaching the redirect address without access_token in it finishes the activity
			// without setting a result.
			if (url.startsWith(AUTH_REDIRECT_URL)) {
				if (url.contains("access_token=")) {
					// the token data comes in the fragment; turn it into a query to parse it
					Uri uri = Uri.parse("http://example.com?"+url.substring(AUTH_REDIRECT_URL.length() + 1));

					String access_token = uri.getQueryParameter("access_token");
					String refresh_token = uri.getQueryParameter("refresh_token");
					String user_name = uri.getQueryParameter("account_username");
					// The expiry becomes an absolute time in seconds: with the clock at 1,000,000
					// s and expires_in=3600 the stored value is 1,003,600.
					long expires_time = (System.currentTimeMillis() / 1000) + Long.parseLong(uri.getQueryParameter("expires_in"));
					
					Intent intent = new Intent();
					intent.putExtra(RESULT_LOGIN, user_name);
					intent.putExtra(RESULT_ACCESS_TOKEN, access_token);
					intent.putExtra(RESULT_REFRESH_TOKEN, refresh_token);
					intent.putExtra(RESULT_EXPIRES_TIME, expires_time);
					setResult(RESULT_OK, intent);
					finish();
				}
				else finish();
			}
			else {
				// Focus is requested on the revealed page so it can take keyboard input.
				ViewHelper.setVisibleOrGone(webView, true);
				webView.requestFocus();
			}
		}
	}

}
