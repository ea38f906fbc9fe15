/*
 * Connects a Pocket account inside a WebView, then saves a tweet's link there. onCreate fetches an
 * authorization code in the background, stores it in the code field, and loads the matching
 * authorize page, while the WebViewClient swaps the WebView and a progress view as pages load.
 * When a finished page's URL starts with the redirect URL, a second background task authorizes
 * with that code, posts the status URL, and reports the outcome in a toast before the activity
 * finishes.
 */
package com.handmark.tweetcaster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.services.ReadLaterService;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class PocketActivity extends BaseActivity {
	
	private static final String EXTRA_STATUS_ID = "com.handmark.tweetcaster.status_id";
	private static final String EXTRA_STATUS_URL = "com.handmark.tweetcaster.status_url";
	
	private String code;
	
	private WebView webView;
	
	private View progress;
	
	private String statusUrl;
	private long statusId;
	
	/**
	 * Both extras are read in onCreate. A null url still authorizes the account but saves nothing.
	 */
	public static Intent getOpenIntent(Context context, long id, String url) {
		return new Intent(context, PocketActivity.class)
			.putExtra(EXTRA_STATUS_ID, id).putExtra(EXTRA_STATUS_URL, url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusUrl = getIntent().getStringExtra(EXTRA_STATUS_URL);
		statusId = getIntent().getLongExtra(EXTRA_STATUS_ID, 0);
		setContentView(R.layout.web_auth_activity);
		((TextView) findViewById(R.id.progress_text)).setText(R.string.connecting_to_pocket);
		progress = findViewById(R.id.progress);
		webView = (WebView)findViewById(R.id.WebView01);
		webView.setVerticalScrollBarEnabled(false);
	    webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Helper.disableSavePassword(webSettings);
        Helper.clearCookies(getApplicationContext());
        webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Page callbacks can arrive after finish(); the isFinishing checks keep them from
				// touching the views.
				if (!isFinishing()) {
					ViewHelper.setVisibleOrGone(webView, false);
					ViewHelper.setVisibleOrGone(progress, true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (isFinishing()) {
					return;
				}
				
				ViewHelper.setVisibleOrGone(webView, true);
				ViewHelper.setVisibleOrGone(progress, false);
				
				// The redirect is detected by URL prefix. Its page stays hidden behind the
				// progress view while the background task runs.
				if (url.startsWith(ReadLaterService.pocketGetRedirectUrl())) {
					ViewHelper.setVisibleOrGone(webView, false);
					ViewHelper.setVisibleOrGone(progress, true);
					AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Integer>() {
						@Override
						protected Integer doInBackground(Void... params) {
							// code is non-null here, because it is assigned on the main thread
							// before loadUrl is ever called.
							ReadLaterService.pocketAuthorize(code);
							if (statusUrl != null) {
								return ReadLaterService.post(
									100, statusUrl, null, statusId);
							} else {
								return -1;
							}
						}
						
						@Override
						protected void onPostExecute(Integer result) {
							if (!isFinishing()) {
								// Only 0 and 1 show a toast. The -1 returned for a missing URL, or
								// any other value, finishes without one.
								if (result == 0) {
									Toast.makeText(getApplicationContext(), getString(R.string.readlater_success, getString(R.string.label_pocket)), Toast.LENGTH_LONG).show();
								} else if (result == 1) {
									Toast.makeText(getApplicationContext(), getString(R.string.readlater_failed, getString(R.string.label_pocket)), Toast.LENGTH_LONG).show();
								}
								finish();
							}
						}
					});
				}
			}
        });
        
        ViewHelper.setVisibleOrGone(webView, false);
		ViewHelper.setVisibleOrGone(progress, true);
        // onPostExecute runs on the main thread and stores the code before loading the page that
        // needs it. A null result shows an error toast and ends the activity.
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, String>() {
        	@Override
        	protected String doInBackground(Void... params) {
        		return ReadLaterService.pocketGetAuthorizeCode();
        	}
        	
        	@Override
        	protected void onPostExecute(String result) {
        		if (!isFinishing()) {
        			if (result != null) {
        				code = result;
        				webView.loadUrl(ReadLaterService.pocketGetAuthorizeUrl(code));
        			} else {
        				Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        				finish();
        			}
        		}
        	}
        });
	}

}
