/*
 * Runs the Facebook OAuth dialog in a WebView and hands the resulting access token back to the
 * calling activity. onCreate clears cookies and loads the dialog. The nested client watches every
 * page start, and once the redirect reaches the login-success address it parses the token, returns
 * it as a RESULT_OK extra and finishes.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.handmark.facebook.FacebookApi;
import com.handmark.utils.Helper;

import java.net.URLDecoder;

public class FacebookActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.facebook_view);
		WebView webview = (WebView) findViewById(R.id.facebookview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new FacebookWebViewClient());
		// Clearing cookies before loading means no earlier browser login is reused by the dialog.
		Helper.clearCookies(getApplicationContext());
		webview.loadUrl("https://www.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=http://www.facebook.com/connect/login_success.html&display=touch&scope=publish_stream,offline_access&response_type=token");
	}
	
	class FacebookWebViewClient extends WebViewClient {
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	        
	        try {
	        	// The URL is decoded before the prefix test, so the token parser sees the decoded
	        	// form. Any parse error is caught below and shown as a toast while the page stays
	        	// open.
	        	String subUrl = URLDecoder.decode(url).trim();
	        	if (subUrl.startsWith("http://www.facebook.com/connect/login_success.html"))
	        	{
					String access_token = FacebookApi.parseToken(subUrl);
		            Intent i = new Intent();
		            i.putExtra("com.handmark.tweetcaster.access_token", access_token);
		            setResult(RESULT_OK, i);
		            finish();
	        	}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	Toast.makeText(getApplicationContext(), "url_parsing", Toast.LENGTH_LONG).show();
	        }
	    }
	}
}
