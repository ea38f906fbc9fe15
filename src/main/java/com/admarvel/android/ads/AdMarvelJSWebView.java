/*
 * Shows an HTML ad inside a WebView with JavaScript enabled and reports load, failure, link clicks
 * and close requests to a listener. loadAd wraps the ad markup in a fixed page template plus a
 * script footer, and stores the result in html and backgroundcolor. The page calls back into Java
 * through the InnerJS bridge: its resize may switch the view to full-screen layout through the
 * handler, and its close hands the stored page back to the listener. Link navigation never happens
 * inside the view; AdMarvelWebViewClient captures each URL and may open it externally.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdMarvelJSWebView extends WebView {
	
	
	/**
	 * Callbacks a host implements to follow the ad; refreshCurrentView receives the last page and
	 * background color so the host can show it again.
	 */
	public interface AdMarvelAdJSWebViewListener {
		void onFailedToReceiveAd(AdMarvelJSWebView webView);
		void onReceiveAd(AdMarvelJSWebView webView);
		void onClickAd(String ulrString);
		void refreshCurrentView(String html, int backgroundcolor);
	}
	
	private AdMarvelAdJSWebViewListener listener;
	private static String DEFAULT_WEB_VIEW_CSS = "<style>* {-webkit-tap-highlight-color: rgba(0,0,0,0.0);} body {background-color:transparent;margin:0px;padding:0px;}</style>";
	/**
	 * Both %s slots take the same close-function name: the page keeps the old function, then
	 * replaces it with a wrapper that runs the old one and then notifies Java. Once the body is
	 * taller than 75 px, onresize reveals the close button, and it always asks Java to resize.
	 */
	private static String DEFAULT_WEB_VIEW_JS_FOOTER = "<script>var admarvel_old_close_func = %s; %s = function(){admarvel_old_close_func(); window.ADMARVEL_INTERFACE.close();}; window.onresize = function(e) {if(document.body.clientHeight > 75) {document.getElementById(\"admarvel_close_btn\").style.display=\"block\";}window.ADMARVEL_INTERFACE.resize();};</script>";
	/**
	 * Slots in order: head content (the CSS), ad markup, then the script footer.
	 */
	private static String DEFAULT_WEB_VIEW_HTML_FORMAT = "<html><head>%s</head><body><div align=\"center\">%s</div><div id=\"admarvel_close_btn\" onclick=\"window.ADMARVEL_INTERFACE.close();\" style=\"display: none; position:absolute; right: 0; bottom: 0; padding-right: 5px; padding-bottom: 5px;\"><b>close[x]</b><div>%s</body></html>";
	private String clickurl;
	private boolean enableClickRedirect;
	private Context context;
	/**
	 * Height in pixels above which a resize makes the view fill its parent; it starts at 75 and
	 * loadAd replaces it with the ad's own value.
	 */
	private int fullScreenHeight;
	private int backgroundcolor;
	private String html;
	
	public boolean isEnableClickRedirect() {
		return enableClickRedirect;
	}

	public void setEnableClickRedirect(boolean enableClickRedirect) {
		this.enableClickRedirect = enableClickRedirect;
	}
    
	public AdMarvelJSWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		AdMarvelWebViewClient adMarvelWebViewClient = new AdMarvelWebViewClient();
		setWebViewClient(adMarvelWebViewClient);
		// The default matches the 75 px threshold in the script footer, and stays in place until
		// loadAd sets the ad's value.
		fullScreenHeight = 75;
		this.context = context;
		InnerJS innerJS = new InnerJS();
		// The exposed name must match window.ADMARVEL_INTERFACE used by the page template and
		// footer.
		this.addJavascriptInterface(innerJS, "ADMARVEL_INTERFACE");
		setInitialScale(100);
		this.setFocusable(true);
		setClickable(true);
	}
	
	private static final String FULL_SCREEN_CMD = "full screen cmd";
	private static final String MSG_HANDLER_CMD = "msg_handler_cmd";
	/**
	 * Created with the view, so it posts to the thread that built the view. Layout changes asked
	 * for by the JavaScript bridge are routed through it, since bridge calls arrive on a WebView
	 * background thread rather than the UI thread.
	 */
	private Handler handler = new Handler()
	{ 
	    @Override
	    public void handleMessage(Message m)
	    {	    	
	    	Bundle b = m.getData();
	    	String cmd = b.getString(MSG_HANDLER_CMD);
	    	if(FULL_SCREEN_CMD.equals(cmd)) {
	    		ViewGroup.LayoutParams param = AdMarvelJSWebView.this.getLayoutParams();
	    		if(param == null) {
	    			param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    		}
	    		// Both dimensions are forced to fill the parent, whatever size the view had
	    		// before.
	    		param.height = ViewGroup.LayoutParams.FILL_PARENT;
				param.width = ViewGroup.LayoutParams.FILL_PARENT;
	    		AdMarvelJSWebView.this.setLayoutParams(param);
	    	}
	    }
	};
	
	/**
	 * Wraps a command string in a Bundle so handleMessage can tell which action to run.
	 */
	private void passMsgToMessageQueue(String cmdStr) {
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString(MSG_HANDLER_CMD, cmdStr);
		m.setData(b);
		handler.sendMessage(m);
	}
	
	public AdMarvelJSWebView(Context context) {
		this(context, null, 0);			
	}
	
	/**
	 * Methods called from page JavaScript as window.ADMARVEL_INTERFACE.resize() and .close().
	 */
	public class InnerJS {
		public void resize() {
			/* once the ad is taller than the full-screen threshold, switch to a full-screen layout */
			if( getMeasuredHeight() > fullScreenHeight) {
				passMsgToMessageQueue(FULL_SCREEN_CMD);
			}
		}
		
		/**
		 * Hands the stored page back to the listener instead of dismissing anything here; a host
		 * can then reload it with loadHtml.
		 */
		public void close() {
			if( listener != null ) {
				listener.refreshCurrentView(html, backgroundcolor);
			}
		}
	}

	private class AdMarvelWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Stored for every URL, even an empty one, before the empty check.
			clickurl = url;
			if (clickurl != null && clickurl.length() > 0)
			{
				if (isEnableClickRedirect())
				{
					final String openUrl = clickurl;
					// The activity start runs on a new thread; any failure there is only logged.
					Thread thread = new Thread() {
						public void run() {					
							// open the clicked URL in an external viewer
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
							// Required because the view's Context may not be an Activity.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try{
								context.startActivity(i);
							}
							catch (Exception e) {
								Log.e("admarvel", Log.getStackTraceString(e));
							}
						}
					};
					thread.start();					
				}		
				if (listener != null) {
					listener.onClickAd(url);
				}
			}
			// Returning true for every URL keeps the ad page in place, so a click never navigates
			// the WebView itself.
			return true;
		}
	}
	
	public void loadAd(AdMarvelView adMarvelView, AdMarvelAd adMarvelAd) {									
		try {
			this.getSettings().setJavaScriptEnabled(true);
			this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			this.setBackgroundColor(adMarvelView.getBackgroundColor());
			this.backgroundcolor = adMarvelView.getBackgroundColor();
			// Used when the ad names no close function, whether its value is null or empty.
			String closeFunction = "admarvelDefaultCloseFunc";
			if( adMarvelAd.getCloseFunction() != null && adMarvelAd.getCloseFunction().length() > 0) {
				closeFunction = adMarvelAd.getCloseFunction();
			}
			fullScreenHeight = adMarvelAd.getFullScreenHeight();
			String js_footer = String.format(DEFAULT_WEB_VIEW_JS_FOOTER, closeFunction, closeFunction);
			html = String.format(DEFAULT_WEB_VIEW_HTML_FORMAT, DEFAULT_WEB_VIEW_CSS, adMarvelAd.getXHTML(), js_footer);
			// onReceiveAd below fires as soon as loading is handed to the WebView, not when the
			// page has finished rendering.
			this.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
			if (listener != null) {
				listener.onFailedToReceiveAd(this);
			}
			// After a failure, onReceiveAd is skipped.
			return;
		}
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}
	
	/**
	 * Loads the HTML as given, with no template or footer added. Passing back the page that
	 * close() delivered keeps the bridge script working.
	 */
	public void loadHtml(String html, int backgroundcolor) {
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.setBackgroundColor(backgroundcolor);
		this.backgroundcolor = backgroundcolor;
		this.html = html;
		this.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public void setListener(AdMarvelAdJSWebViewListener listener) {
		this.listener = listener;
	}
	
	
}
