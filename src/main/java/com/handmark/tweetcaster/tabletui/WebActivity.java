/*
 * Displays one web page in an in-app WebView, or hands it to an external browser when the
 * preference says so. create1 takes the address from the intent, adds a scheme if needed, wires up
 * the progress bar and loads the page. displayUrl loads either the page itself or the
 * readability.com mobile view of it, chosen by a checkbox whose state is saved to preferences. A
 * popup menu offers opening outside, copying, read-later, sharing and closing, all acting on the
 * address the activity was started with.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;

import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.ReadLaterHelper;
import com.handmark.tweetcaster.TimelineClickHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebActivity extends BaseActivity {	
	
	/**
	 * These values are positions in the popup list built by showMenu, so they must follow the
	 * order of its items array.
	 */
	public static final int 
		MENU_BROWSER = 0,
		MENU_COPY = 1,
		MENU_READ_LATER = 2,
		MENU_SHARE = 3,
		MENU_CLOSE = 4;
		
	private WebView webview;
	private ProgressBar pb;		
	private String url;
	private boolean isUseReadAbility = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void create1(Bundle savedInstanceState) {
		
		setContentView(R.layout.tablet_web_activity);		
		
		findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMenu(arg0);
			}
		});
		
		// The extra is the default; the first web URL found in the intent data replaces it, and
		// with neither the activity closes.
		url = getIntent().getStringExtra("url");
		if(getIntent().getDataString() != null) {
			Matcher m = Patterns.WEB_URL.matcher(getIntent().getDataString());
			if(m.find())
				url = m.group();
		}
		if(url == null) {
			finish();
			return;
		}
		// ensure scheme is set correctly
		if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://"+url;
				
		// internal_browser_option defaults to true, so the external browser is used only when that
		// option has been turned off.
		if(isUseExternalBrowser()) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			finish();
		}
		
		// Must run before displayUrl, since it sets isUseReadAbility from the saved preference.
		initReadabilityOption();
		webview = (WebView)findViewById(R.id.webview);
		pb = (ProgressBar)findViewById(R.id.progressbar);
		WebViewClient webViewClient = new ExtWebViewClient();
		webview.setWebViewClient(webViewClient);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.8.1.12) Gecko/20080201 Firefox");
		webview.setWebChromeClient( new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				pb.setProgress(progress);
				// The bar is hidden at 100 percent and shown again when a new load reports lower
				// progress.
				if(progress >= 100)
					pb.setVisibility(View.GONE);
				else if(pb.getVisibility() == View.GONE)
					pb.setVisibility(View.VISIBLE);
			}
		});
		displayUrl();
	}	
	
	private void displayUrl() {
		// The address is encoded with URLEncoder so it fits into the url query parameter of the
		// readability.com page.
		if(isUseReadAbility) {
			try {
				webview.loadUrl("http://readability.com/m?url=" + URLEncoder.encode(url, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			webview.loadUrl(url);
		}
	}
		
	private void initReadabilityOption() {
		isUseReadAbility = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("webactivity_readability", false);
		final CheckBox readabilityCheckbox = (CheckBox)findViewById(R.id.readability);
		if (isUseReadAbility) readabilityCheckbox.setChecked(true);
		readabilityCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching the checkbox stores the choice and at once reloads the same address in
				// the new mode.
				isUseReadAbility = isChecked;
				saveReadabilityOption(isChecked);
				displayUrl();
			}
		});
	}
	
	private void saveReadabilityOption(boolean newOption) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean("webactivity_readability", newOption).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the WebView history first and closes the activity only when there is
			// none; the key is consumed either way.
			if(webview.canGoBack())
				webview.goBack();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showMenu(View anchorView) {
		final ListPopupWindow window = new ListPopupWindow(this);
		window.setAnchorView(anchorView);
		window.setModal(true);
		
		String[] items = new String[] {
			getString(R.string.label_open_in_browser),
			getString(R.string.label_copy),
			getString(R.string.url_option4),
			getString(R.string.label_share),
			getString(R.string.label_close) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		window.setAdapter(adapter);
		window.setContentWidth(Helper.getDIP(200.0));		
		window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				onMenuSelected(position);
				// Dismissed after the action runs, which for open-in-browser and close has already
				// called finish.
				window.dismiss();
			}			
		});
		window.show();
	}
	
	private void onMenuSelected(int itemId) {
		switch (itemId) {
			case MENU_BROWSER:
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
				break;
				
			case MENU_SHARE:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(shareIntent, getText(R.string.label_share)));
				break;

			case MENU_READ_LATER:
				ReadLaterHelper.readLater(this, url, url, "");
				break;

			case MENU_COPY:
				TimelineClickHelper.copyUrl(url, this);
				break;				
				
			case MENU_CLOSE:
				finish();
				break;
		}				
	}
	
	private boolean isUseExternalBrowser() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return !prefs.getBoolean("internal_browser_option", true);
	}

	private class ExtWebViewClient extends WebViewClient {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            view.loadUrl(url);
            return true;
        }
	}	
	
}
