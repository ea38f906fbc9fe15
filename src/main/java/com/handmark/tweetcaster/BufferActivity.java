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

import com.handmark.tweetcaster.services.BufferService;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.ViewHelper;

/**
 * Buffer sign-in as an OAuth 2.0 code flow in a WebView. On success it returns the access code as
 * the result extra "com.handmark.tweetcaster.access_code", which BufferService.getAccessToken
 * trades for a token.
 */
public class BufferActivity extends BaseActivity {

	private static final String AUTH_URL = "https://bufferapp.com/oauth2/authorize?response_type=code&client_id="
			+ BufferService.CLIENT_ID + "&redirect_uri=" + Helper.urlEncode(BufferService.REDIRECT_URI);

	private View progress;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_auth_activity);
		((TextView) findViewById(R.id.progress_text)).setText(R.string.connecting_to_buffer);
		progress = findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.WebView01);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The out-of-band redirect is no page to load: it carries the code (or an error).
				if (url.startsWith(BufferService.REDIRECT_URI)) {
					// The urn is no hierarchical URI, so its query is read through a stand-in one.
					String code = Uri.parse("http://localhost/?" + url.substring(url.indexOf('?') + 1)).getQueryParameter("code");
					if (code != null) {
						setResult(RESULT_OK, new Intent().putExtra("com.handmark.tweetcaster.access_code", code));
					}
					finish();
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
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
}
