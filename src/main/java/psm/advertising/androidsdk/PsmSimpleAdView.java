package psm.advertising.androidsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;

/**
 * JavaScript is switched on in setupWebView because the ad creative and the MRAID bridge both need
 * it; the annotation only silences the lint warning about that setting.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PsmSimpleAdView extends FrameLayout implements IPsmAd, IPsmInternalAdViewCallback {

	/**
	 * Starts empty rather than null, so getAdName can fall back to it and callers never get null
	 * from getAdSpaceId unless it is set that way, which setAdSpaceId refuses.
	 */
	private String _adSpaceID = "";
	/**
	 * Stays null until setAdSpaceFormat is given XHTML or XML; other non-WML formats leave it
	 * unchanged.
	 */
	private AdFormat _adSpaceFormat = null;
	/**
	 * Extra request parameters; putCustomParameter removes a key when given a null value, and
	 * getRequestId reads the "requestID" entry from here.
	 */
	private ArrayMap<String, Object> _customParameters = new ArrayMap<String, Object>();
	private String[] _adKeywords = new String[0];
	private String[] _adNegativeKeywords = new String[0];
	private String _adName = "";

	/**
	 * Dialog or window that currently hosts the ad outside this layout: a resize container, a
	 * one-part or two-part expand container, or whatever setAdContainer supplied for an
	 * interstitial. It is cleared to null by processCloseCommand and closeResizePartial.
	 */
	private IPsmInterstitialAd _adContainer;
	private Activity _parent;
	private WebView _webview;
	/**
	 * Second WebView created only for a two-part expand; closeExpand drops it together with
	 * _twoPartUrl.
	 */
	private WebView _webviewTwoPart;
	private String _twoPartUrl;
	/**
	 * Mirrors the last state pushed to the page through setState, so getViewState can answer
	 * without asking the page.
	 */
	private ViewState _viewState = ViewState.DEFAULT;
	private boolean _useCustomClose = false;
	/**
	 * Set on the first onPageFinished that has a listener. ppause reads it to tell content that
	 * was still rendering from content already shown, and setNeedsReportImpression clears it so
	 * the next load reports again.
	 */
	private boolean _didReportImpression = false;
	private PlacementType _placementType;
	/**
	 * Both flags are volatile because pause/resume and touch dispatch can write them from any
	 * thread, while the request observer and the chrome client read them.
	 */
	private volatile boolean _isPaused = false;
	private volatile boolean _userDidTouch = false;
	/**
	 * _content holds the HTML last loaded after wrapping. _unshownContent holds content that
	 * arrived or was interrupted while paused, and presume loads it and clears it.
	 */
	private String _content;
	private String _unshownContent;

	/**
	 * Bundle kept from onRestoreInstanceState until the next MRAID page finishes; onPageFinished
	 * uses it to replay an expand and then sets it back to null.
	 */
	private Bundle _savedState;
	private String olaID = null;

	private IPsmNotification _notification = null;
	private boolean _expanded = false;
	/**
	 * _didInjectMRAID is set when the page asks for mraid.js, and _MRAIDLoaded is set once that
	 * page has finished loading. setAdContentInternal clears both for each new piece of content.
	 */
	private boolean _didInjectMRAID = false;
	private boolean _MRAIDLoaded = false;
	private PsmWebViewClient _webViewClient;
	/**
	 * javascript: URLs waiting for _MRAIDLoaded; execJavascript runs them in insertion order ahead
	 * of the next command.
	 */
	private ArrayList<String> _MRAIDCommands = new ArrayList<String>();
	/**
	 * True for two seconds after a click is handed to PsmClickAdActivity, so further clicks in
	 * that window are dropped.
	 */
	private boolean _loadingClick = false;
	private boolean _isDestroyed = false;
	/**
	 * Only true while detachAndGetWebview or reattachWebView is moving the WebView; both methods
	 * set it and clear it within the same call.
	 */
	private boolean _adPlacementChangeInProgress = false;

	// AdManager Things
	Subscription _subscription;
	/**
	 * Seeded from PsmProperties in init; in this class it is only stored and returned.
	 */
	private int refreshInterval = 0;

	private boolean _resized = false;

	// Orientation properties defaults
	private boolean _OrientationProp_AllowOrientation = true;
	/**
	 * Forced orientation handed to the ad container; the ORIENTATION command updates it, and a
	 * one-part expand sends it again.
	 */
	private String _OrientationProp_ForceOrientation = "none";

	// JS to inject when the page requests mraid.js
	private String mraidBridgeJs;
	/**
	 * The two script assets are read once, on the first getMRAIDCode call, and reused for every
	 * later injection by this view.
	 */
	private String mraidJs;
	/**
	 * Answers which MRAID features are advertised to the page through mraid.setSupports in
	 * getMRAIDCode.
	 */
	private PsmMraidFeatureValidator psmMraidFeatureValidator;

	/**
	 * Only this constructor does real work; the other two chain into it. The styled attributes it
	 * obtains are passed to init, which reads the placement type and recycles them.
	 */
	public PsmSimpleAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, context.getTheme().obtainStyledAttributes(attrs, R.styleable.PsmSimpleAdView, defStyle, 0));
	}

	public PsmSimpleAdView(Context context) {
		this(context, (AttributeSet) null);
	}

	public PsmSimpleAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Removes the main WebView from this layout and returns it so another container can add it.
	 * The WebView must be removed first because a view can have only one parent.
	 */
	WebView detachAndGetWebview() {
		_adPlacementChangeInProgress = true;
		removeView(_webview);
		invalidate();
		requestLayout();
		_adPlacementChangeInProgress = false;
		return _webview;
	}

	/**
	 * Skipped entirely in edit mode, so a layout editor never creates the WebView or starts the
	 * managers. The placement type attribute is compared with the enum ordinals, and any value
	 * that is neither the banner nor the MREC ordinal becomes INTERSTITIAL.
	 */
	private void init(Context context, TypedArray a) {
		if (!isInEditMode()) {

			this.setFocusable(true);

			_webViewClient = new PsmWebViewClient();

			int type = a.getInteger(R.styleable.PsmSimpleAdView_type, 0);
			if (type == PlacementType.INLINE_BANNER.ordinal()) {
				_placementType = PlacementType.INLINE_BANNER;
			} else if (type == PlacementType.INLINE_MREC.ordinal()) {
				_placementType = PlacementType.INLINE_MREC;
			} else {
				_placementType = PlacementType.INTERSTITIAL;
			}

			inflate(getContext(), R.layout.psm_adview, this);
			_webview = (WebView) findViewById(R.id.psm_webview);
			psmMraidFeatureValidator = new PsmMraidFeatureValidator(context);
			// PsmProperties.init needs the window manager of the parent Activity.
			// getParentActivity casts the root view's context, so this view has to be created with
			// an Activity context.
			PsmAdManager.getInstance().initialize(context);
			PsmProperties.init(getParentActivity().getWindowManager(), context);

			refreshInterval = PsmProperties.getAdRefreshIntervalSeconds();

			setupWebView(_webview);

			// Applies the same wrap_content-to-match_parent rule as setLayoutParams to any params
			// that are already present; -2 is the value of WRAP_CONTENT.
			if (getLayoutParams() != null) {
				if (getLayoutParams().height == -2 || getLayoutParams().width == -2) {
					PsmLOG.d("PsmSimpleAdView", "overriding layout params");
					getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

				}
			}

			// Recycled only after the single attribute this view uses has been read; the
			// TypedArray must not be touched after this.
			a.recycle();

			// The framework only calls onSaveInstanceState and onRestoreInstanceState for views
			// that have an id, so an id is generated when the layout gave none.
			if (getId() == 0) {
				setId(generateViewIdCompat());
			}

			setSaveEnabled(true);
		}
	}

	/**
	 * Makes the next onPageFinished fire onImpression again, even for content that has already
	 * been shown.
	 */
	void setNeedsReportImpression() {
		_didReportImpression = false;
	}

	/**
	 * Used for both the main WebView and the two-part expand WebView, so both get the same
	 * settings and share the single PsmWebViewClient. The transparent background lets the host
	 * show through around the creative; zoom and scrolling are switched off. On API 17 and later,
	 * media may start without a user gesture.
	 */
	private void setupWebView(WebView view) {

		view.setFocusable(true);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.getSettings().setDomStorageEnabled(true);
		view.getSettings().setSupportZoom(false);
		view.getSettings().setDisplayZoomControls(false);
		view.getSettings().setLoadWithOverviewMode(true);
		view.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			view.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);
		view.setScrollContainer(false);

		view.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				PsmLOG.d("PsmSimpleAdView", "onJsAlert: " + message + " " + url);
				return handleShowDialog(result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				PsmLOG.d("PsmSimpleAdView", "onJsConfirm: " + message + " " + url);
				return handleShowDialog(result);
			}

			// dialogs are only allowed after the user touched the ad
			private boolean handleShowDialog(JsResult result) {
				// Returning false lets the WebView show its default alert or confirm dialog.
				// Before any touch, the result is cancelled and true is returned, so the page gets
				// a cancel and no dialog appears. refreshAd clears the touch flag.
				if (_userDidTouch) {
					return false;
				}

				result.cancel();
				return true;

			}
		});

		view.setWebViewClient(_webViewClient);

	}

	/**
	 * @return the WebView showing the ad
	 */
	public WebView getWebView() {
		return _webview;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		PsmLOG.d("PsmSimpleAdView", "onSaveInstanceState");
		Parcelable parentState = super.onSaveInstanceState();
		Bundle state = new Bundle();
		state.putParcelable("parentState", parentState);

		_webview.saveState(state);

		if (_content != null) {
			state.putString("content", _content);
		}

		if (isMRAID()) {
			if (isExpanded()) {
				state.putInt("expanded", 1);
				if (_twoPartUrl != null) {
					state.putString("twopart", _twoPartUrl);
				}
			}

			PsmLOG.d("PsmSimpleAdView", "customClose " + _useCustomClose);
			state.putInt("customClose", !_useCustomClose ? 0 : 1);
		}

		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		PsmLOG.d("PsmSimpleAdView", "onRestoreInstanceState");
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			Parcelable parent = bundle.getParcelable("parentState");

			_webview.restoreState(bundle);
			super.onRestoreInstanceState(parent);
			PsmLOG.d("PsmSimpleAdView", "setting save state");
			_savedState = bundle;
			// Bundle.getInt returns 0 for a missing key, so a non-MRAID save, which never wrote
			// "customClose", restores with custom close off.
			_useCustomClose = bundle.getInt("customClose") == 1 ? true : false;

			if (bundle.get("content") != null) {
				setAdContent(bundle.getString("content"));
			}

			return;

		} else {
			PsmLOG.e("PsmSimpleAdView", "no bundle found on restore state");
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {

		PsmLOG.d("PsmSimpleAdView", "setLayoutParams height=" + params.height + " width="
				+ params.width);
		// The params object passed in is changed in place, so the caller's instance also ends up
		// with MATCH_PARENT.
		if (params.height == -2 || params.width == -2) {
			PsmLOG.d("PsmSimpleAdView", "overriding layout params");

			// wrap_content is replaced by match_parent
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		super.setLayoutParams(params);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int wDp = (int) PsmProperties.dpFromPx(getContext(), w);
		int hDp = (int) PsmProperties.dpFromPx(getContext(), h);
		int oldwDp = (int) PsmProperties.dpFromPx(getContext(), oldw);
		int oldhDp = (int) PsmProperties.dpFromPx(getContext(), oldh);

		PsmLOG.d("PsmSimpleAdView", String.format("onSizeChanged w:%s h%s oldw:%s oldh:%s", wDp, hDp, oldwDp, oldhDp));

		if (!isResized() && !isExpanded() && isMRAID()) {
			setCurrentSize(_webview, getLeft(), getTop(), wDp, hDp, "DEFAULT");
		}

	}

	/**
	 * Reads the "requestID" custom parameter as a string; when it is absent, a fixed all-zero
	 * identifier string is returned instead of null.
	 */
	public String getRequestId() {
		Object requestId = _customParameters.get("requestID");
		String _requestId = requestId == null ? null : requestId.toString();
		if (_requestId == null)
			_requestId = "00000000-0000-0000-0000-000000000000";
		return _requestId;
	}

	@Override
	public String getOlaID() {
		return olaID;
	}

	public void setOlaID(String value) {
		olaID = value;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		_userDidTouch = true;
		return super.dispatchTouchEvent(ev);
	}

	private boolean isInterstitial() {
		return _placementType.equals(PlacementType.INTERSTITIAL);
	}

	private boolean isExpanded() {
		return _expanded;
	}

	private boolean isResized() {
		return _resized;
	}

	/**
	 * True once the current content has requested mraid.js; it decides whether MRAID state is sent
	 * at all.
	 */
	private boolean isMRAID() {
		return _didInjectMRAID;
	}

	public void setAdContainer(IPsmInterstitialAd container) {
		_adContainer = container;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (isMRAID()) {
			PsmLOG.d("PsmSimpleAdView", "Changeding visibility");
			execJavascript("mraid.setViewable(" + getVisibilityString(visibility) + ");", _webview);
		}
	}

	private String getVisibilityString(int visibility) {
		return visibility == View.VISIBLE ? "true" : "false";
	}

	private ArrayMap<String, String> createParamList(String val) {
		ArrayMap<String, String> ret = new ArrayMap<String, String>();

		try {
			Uri uri = Uri.parse(val);

			for (String name : uri.getQueryParameterNames()) {
				ret.put(name, uri.getQueryParameter(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * The flag is set at once on the calling thread so that an ad response arriving next is held
	 * back. The WebView calls are posted to the main thread when pause is called from another
	 * thread.
	 */
	public void pause() {
		PsmLOG.d("PsmSimpleAdView", "pause");
		_isPaused = true;
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			ppause();
		} else {
			_webview.post(new Runnable() {
				@Override
				public void run() {
					ppause();
				}
			});
		}
	}

	/**
	 * Throws once destroyed. Content that is loaded but has not yet produced an impression is
	 * copied into _unshownContent so presume reloads it from the start instead of leaving it
	 * half-rendered.
	 */
	private void ppause() {
		assertNotDestroyed();
		try {
			_webview.onPause();
			if (_content != null && _didReportImpression == false) {
				PsmLOG.d("PsmSimpleAdView",
						"paused webview while it was still initially rendering. Setting content as unshown content so it will reload when resumed.");
				_unshownContent = _content;
			}
		} catch (Exception e) {
			PsmLOG.e("PsmSimpleAdView", "pause fail", e);
		}
	}

	/**
	 * Cancels a request that is still running and, in that case only, tells the listener the
	 * request failed. The WebView is then paused and its loading stopped, and any container
	 * hosting the ad is closed.
	 */
	public void stop() {
		PsmLOG.d("PsmSimpleAdView", "stop");
		if (_subscription != null && !_subscription.isUnsubscribed()) {
			_subscription.unsubscribe();
			if (_notification != null) {
				PsmLOG.d("PsmSimpleAdView", "telling listener that ad returned with failur...");
				_notification.onResponse(this, false);
			}
		}
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			pstop();
		} else {
			_webview.post(new Runnable() {
				@Override
				public void run() {
					pstop();
				}
			});
		}
		if (_adContainer != null) {
			_adContainer.close();
		}
	}

	private void pstop() {
		assertNotDestroyed();
		try {
			_webview.onPause();
			_webview.stopLoading();
		} catch (Exception e) {
			PsmLOG.e("PsmSimpleAdView", "stop fail", e);
		}
	}

	public void resume() {
		PsmLOG.d("PsmSimpleAdView", "resume");
		_isPaused = false;
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			presume();
		} else {
			_webview.post(new Runnable() {
				@Override
				public void run() {
					presume();
				}
			});
		}

	}

	/**
	 * _unshownContent comes either from ppause or from a response that arrived while paused; it is
	 * loaded once and cleared. Otherwise the WebView simply resumes whatever page it already had.
	 */
	private void presume() {
		assertNotDestroyed();
		try {
			_webview.onResume();
			if (_unshownContent != null) {
				PsmLOG.d("PsmSimpleAdView", "showing unshown content from pause");
				setAdContentInternal(_unshownContent);
				_unshownContent = null;
			} else if (_content != null) {
				PsmLOG.d("PsmSimpleAdView", "resuming, had have previous content.");
			} else {
				PsmLOG.d("PsmSimpleAdView", "on resume had no content to resume.");
			}
		} catch (Exception e) {
			PsmLOG.e("PsmSimpleAdView", "resume fail", e);
		}
	}

	/**
	 * Safe to call more than once, because pdestroy checks _isDestroyed. Afterwards, any method
	 * that calls assertNotDestroyed throws IllegalStateException.
	 */
	public void destroy() {
		PsmLOG.d("PsmSimpleAdView", "destroy");
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			pdestroy();
		} else {
			_webview.post(new Runnable() {
				@Override
				public void run() {
					pdestroy();
				}
			});
		}
	}

	/**
	 * Cache clearing failures are swallowed one by one so that WebView.destroy still runs.
	 * _isDestroyed is set only after destroy returns, so if destroy throws, a later call tries
	 * again.
	 */
	private void pdestroy() {
		if (!_isDestroyed) {
			if (_subscription != null && !_subscription.isUnsubscribed()) {
				_subscription.unsubscribe();
			}
			try {
				try {
					_webview.clearCache(true);
				} catch (Exception e) {
					PsmLOG.e("PsmSimpleAdView", "clearCache threw an exception but its cool.");
				}
				try {
					_webview.destroyDrawingCache();
				} catch (Exception e) {
					PsmLOG.e("PsmSimpleAdView", "destroyDrawingCache threw an exception but its cool.");
				}
				_webview.destroy();
				_isDestroyed = true;
			} catch (Exception e) {
				PsmLOG.e("PsmSimpleAdView", "destroy fail", e);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Command names are matched ignoring case. A recognised command is acknowledged to the page
	 * through nativeCallComplete after it runs, and an unknown one returns false without an
	 * acknowledgement. HIDE also starts a new ad request straight after hiding.
	 */
	private Boolean processCommand(WebView view, String command, ArrayMap<String, String> args) {
		// Process Commands
		if (command.equalsIgnoreCase("TEST")) {
			String testpage = "<body style='background-color: transparent; margin:0px;'>Place Ad Here!</body>";
			setAdContent(testpage);
		} else if (command.equalsIgnoreCase("EXPAND")) {
			processExpandCommand(args);
		} else if (command.equalsIgnoreCase("HIDE")) {
			setState(ViewState.HIDDEN, view);
			refreshAd();
		} else if (command.equalsIgnoreCase("CLOSE")) {
			processCloseCommand();
		} else if (command.equalsIgnoreCase("LOG")) {
			processLogCommand(args);
		} else if (command.equalsIgnoreCase("RESIZE")) {
			processResizeCommand(view, args);
		} else if (command.equalsIgnoreCase("EXPAND_PROPS")) {
			processExpandPropsCommand(args);
		} else if (command.equalsIgnoreCase("ORIENTATION")) {
			processOrientationCommand(args);
		} else if (command.equalsIgnoreCase("PLAYVIDEO")) {
			processPlayVideoCommand(args);
		} else if (command.equalsIgnoreCase("PLAYNATIVEVIDEO")) {
			processNativePlayVideoCommand(args);
		} else if (command.equalsIgnoreCase("STOREPICTURE")) {
			storePicture(args.get("url"));
		} else if (command.equalsIgnoreCase("CREATECALENDAREVENT")) {
			processCreateCalendarEventCommand(args);
		} else if (command.equalsIgnoreCase("OPEN")) {
			processOpen(args.get("url"));
		} else {
			return false;
		}

		sendNativeCallComplete(command, view);

		return true;
	}

	/**
	 * The download starts only if the user confirms the dialog, and the listener hears
	 * onStorePicture only in that case.
	 */
	private void storePicture(final String imageUrl) {
		AlertDialog.Builder alertDialogDownloadImage = new AlertDialog.Builder(getContext());
		alertDialogDownloadImage.setTitle(R.string.save_image).setMessage(R.string.ask_download)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadFile(imageUrl);
						if (_notification != null) {
							_notification.onStorePicture(PsmSimpleAdView.this);
						}
					}
				}).setCancelable(true).show();
	}

	/**
	 * The download title is the URL's last path segment, and the file goes to the public Pictures
	 * directory under the sub-path "psmads". Wi-Fi and mobile data are allowed, roaming is not,
	 * and a notification shows when it completes.
	 */
	private void downloadFile(String url) {
		DownloadManager mgr = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

		Uri downloadUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false)
				.setTitle(downloadUri.getLastPathSegment() == null ? "image.jp" : downloadUri.getLastPathSegment())
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "psmads")
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		mgr.enqueue(request);
	}

	/**
	 * Logs only when the page sent at least one of method or info.
	 */
	public void processLogCommand(ArrayMap<String, String> args) {
		String method = args.get("method");
		String info = args.get("info");

		if (method != null || info != null) {
			PsmLOG.d("PsmSimpleAdView", "MRAID Log Event - Method: " + method + " Message: " + info);
		}
	}

	/**
	 * The URL's prefix picks the intent: "sms" opens an SMS composer through ACTION_SENDTO, "tel"
	 * opens the dialer through ACTION_DIAL, and anything else goes to ACTION_VIEW. Exceptions,
	 * such as no activity handling the intent, are caught and printed, so the command is still
	 * acknowledged.
	 */
	private void processOpen(String url) {
		try {
			PsmLOG.d("PsmSimpleAdView", "Open Command");
			if (url.startsWith("sms")) {
				processSendSMSCommand(url);
			}

			else if (url.startsWith("tel")) {
				processCallTelCommand(url);
			}

			else {
				processOpenBrowser(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Playback is handed to PsmMraidVideoPlayerActivity with the url argument, and the listener is
	 * notified whatever the outcome.
	 */
	private void processPlayVideoCommand(ArrayMap<String, String> args) {
		PsmLOG.d("PsmSimpleAdView", "Play HTML5 Video Command");
		PsmMraidVideoPlayerActivity.handlePlayVideo(getContext(), args.get("url"));

		if (_notification != null) {
			_notification.onPlayVideo(this);
		}
	}

	private void processOpenBrowser(String url) {
		PsmLOG.d("PsmSimpleAdView", "Open Browser Command");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getContext().startActivity(intent);
		if (_notification != null) {
			_notification.onOpenUrl(this);
		}
	}

	/**
	 * The package manager is asked whether any activity handles the intent before it starts, so a
	 * device with no match logs instead of throwing.
	 */
	private void processNativePlayVideoCommand(ArrayMap<String, String> args) {

		PsmLOG.d("PsmSimpleAdView", "Play Native Video Command");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("video/*");
		intent.setData(Uri.parse(args.get("url")));

		List<ResolveInfo> infos = getContext().getPackageManager().queryIntentActivities(intent, 0);
		if (infos.size() > 0) {
			getContext().startActivity(intent);
		} else {
			PsmLOG.d("PsmSimpleAdView", "No Intent available to handle action");
		}
	}

	private void processSendSMSCommand(String url) {
		PsmLOG.d("PsmSimpleAdView", "Send SMS Command");
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
		getContext().startActivity(intent);
		if (_notification != null) {
			_notification.onSendSms(this);
		}
	}

	private void processCallTelCommand(String url) {
		PsmLOG.d("PsmSimpleAdView", "Call Telephone Command");
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		getContext().startActivity(intent);
		if (_notification != null) {
			_notification.onDialNumber(this);
		}
	}

	/**
	 * eventDetailsJSON arrives escaped as a string, so backslashes and the quotes around the
	 * braces are removed before parsing. A missing "start" makes getString throw JSONException,
	 * which is logged, and no intent is sent. The JSON description becomes the event title and the
	 * summary becomes its description.
	 */
	private void processCreateCalendarEventCommand(ArrayMap<String, String> args) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			PsmLOG.d("PsmSimpleAdView", "Error! This device does not support calendar");
		} else {
			PsmLOG.d("PsmSimpleAdView", "Execute Create Calendar Event Command");
			try {

				// Calendar
				String eventJSON = args.get("eventDetailsJSON");
				eventJSON = eventJSON.replace("\\", "");
				eventJSON = eventJSON.replace("\"{", "{");
				eventJSON = eventJSON.replace("}\"", "}");

				JSONObject jsonObject = new JSONObject(eventJSON);
				String description = jsonObject.optString("description", "Untitled");
				String location = jsonObject.optString("location", "unknown");
				String summary = jsonObject.optString("summary", "Untitled");

				String[] patterns = new String[] {
						"yyyy-MM-dd'T'HH:mmZ", // ISO 8601 + time zone
						"yyyy-MM-dd'T'HH:mm:ssZ" // ISO 8601 + time zone
				};

				String[] dateStrings = new String[] {
						jsonObject.getString("start"),
						jsonObject.optString("end") };

				long startTime = 0;
				long endTime = 0;
				for (int i = 0; i < dateStrings.length; i++) {
					if (TextUtils.isEmpty(dateStrings[i]))
						continue;
					// Removes the colon from a trailing zone offset, for example "+02:00" becomes
					// "+0200", so SimpleDateFormat's Z pattern can read it.
					dateStrings[i] = dateStrings[i].replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");

					// The patterns are tried in order and the first one that parses wins. A date
					// that no pattern can parse leaves its time at 0, and the checks below then
					// leave it out of the intent.
					for (String pattern : patterns) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(pattern);
							if (i == 0) {
								startTime = sdf.parse(dateStrings[i]).getTime();
							} else {
								endTime = sdf.parse(dateStrings[i]).getTime();
							}
							break;
						} catch (ParseException e) {
							// try the next pattern
						}
					}
				}

				Intent intent = new Intent(Intent.ACTION_INSERT)
						.setType("vnd.android.cursor.item/event");

				intent.putExtra(CalendarContract.Events.TITLE, description);
				intent.putExtra(CalendarContract.Events.DESCRIPTION, summary);
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);

				if (startTime > 0)
					intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
				if (endTime > 0)
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);

				getContext().startActivity(intent);

				if (_notification != null) {
					_notification.onCalendarEvent(this);
				}

			} catch (JSONException e) {
				PsmLOG.e("PsmSimpleAdView", "Error parsing JSON: " + e.getLocalizedMessage());
			}
		}
	}

	void onError(String message, Throwable error) {
		if (error != null) {
			PsmLOG.e("PsmSimpleAdView", message, error);
		} else {
			PsmLOG.e("PsmSimpleAdView", message);
		}
	}

	/**
	 * The page's useCustom value is kept for saved state and for the expand properties in
	 * getMRAIDCode. For interstitials it is also forwarded to the container so that the container
	 * can hide its own close control.
	 */
	private void processExpandPropsCommand(ArrayMap<String, String> args) {

		PsmLOG.d("PsmSimpleAdView", "Updating mraid expand properties");

		for (String s : args.keySet()) {
			PsmLOG.d("PsmSimpleAdView", s + " = " + args.get(s));

		}

		boolean useCustom = getBoolean(args.get("useCustom"));

		PsmLOG.d("PsmSimpleAdView", "setting useCustom = " + useCustom);
		_useCustomClose = useCustom;

		if (isInterstitial()) {

			if (_adContainer == null) {
				PsmLOG.d("PsmSimpleAdView", "ERROR! (processExpandPropsCommand) _adContainer is unexpectedly NULL");
			} else {
				_adContainer.setCustomClose(useCustom);
			}
		}
	}

	/**
	 * The orientation settings are always stored, but only pushed to the container while expanded
	 * or interstitial. A later one-part expand sends the stored values again.
	 */
	private void processOrientationCommand(ArrayMap<String, String> args) {

		PsmLOG.d("PsmSimpleAdView", "update mraid orientation properties");

		_OrientationProp_AllowOrientation = getBoolean(args.get("allowOrientationChange"));

		_OrientationProp_ForceOrientation = args.get("forceOrientation");

		if (isExpanded() || isInterstitial()) {
			if (_adContainer == null) {
				PsmLOG.e("PsmSimpleAdView", "ERROR! (processOrientationCommand) _adContainer is unexpectedly NULL");
			} else {
				_adContainer.setOrientationProperties(_OrientationProp_AllowOrientation, _OrientationProp_ForceOrientation);
			}
		} else {
			PsmLOG.e("PsmSimpleAdView", "orientation request outside of expand or interstitial - doing nothing...");
		}

	}

	/**
	 * Width, height and offsets come in dp and are multiplied by the density rounded to an
	 * integer. With density 2.75 the ratio is 3, so a width of 320 becomes 960 px. Offsets are
	 * relative to the WebView's place in the window. The first resize creates a PsmResizeAdView
	 * container, and later ones only update it.
	 */
	private void processResizeCommand(WebView view, ArrayMap<String, String> resizeProps) {

		PsmLOG.d("PsmSimpleAdView", "Executing mraid.resize command \n" + resizeProps.toString());

		int displayHeight = PsmProperties.getDisplayHeight(getParentActivity().getWindowManager());

		int width, height, offsetX, offsetY;

		int[] location = new int[2];
		view.getLocationInWindow(location);
		final float scale = getResources().getDisplayMetrics().density;
		int scaleRatio = (int) (scale + 0.5f);

		String customClosePosition = resizeProps.get("customClosePosition");
		width = Integer.parseInt(resizeProps.get("width")) * scaleRatio;
		height = Integer.parseInt(resizeProps.get("height")) * scaleRatio;
		offsetX = (Integer.parseInt(resizeProps.get("offsetX")) * scaleRatio) + location[0];
		offsetY = (Integer.parseInt(resizeProps.get("offsetY")) * scaleRatio) + location[1];

		// Keeps the bottom edge on screen by moving the ad up. With a display height of 1920, a
		// height of 300 and offsetY 1700, offsetY becomes 1620.
		if (offsetY + height > displayHeight) {
			offsetY = displayHeight - height;
		}

		if (isResized()) {
			if (_adContainer == null) {
				PsmLOG.d("PsmSimpleAdView", "ERROR! (processResizeCommand) _adContainer is unexpectedly NULL");
				return;
			}
			_adContainer.setResizeProperties(offsetX, offsetY, width, height, customClosePosition);
		} else {
			_resized = true;
			PsmResizeAdView inter = PsmResizeAdView.resizeAd(getContext(), this, offsetX, offsetY, width, height, customClosePosition,
					false, true);
			_adContainer = inter;

			inter.setOnDismissListener(dismissHandler);
		}

		setCurrentSize(view, offsetX, offsetY, width, height, "RESIZE");
		setState(ViewState.RESIZED, view);

		if (_notification != null) {
			_notification.onResize(this);
		}

	}

	/**
	 * A resized ad is closed first. With no url, the partial close leaves the WebView detached so
	 * the one-part container can take it. With a url, the full close reattaches it, because the
	 * main WebView stays in this layout while a second WebView loads the url. Both containers get
	 * dismissHandler, so dismissing them runs processCloseCommand.
	 */
	private void processExpandCommand(ArrayMap<String, String> args) {

		PsmLOG.d("PsmSimpleAdView", "Executing mraid.expand command");

		String url = args.get("url");

		if (isResized()) {
			PsmLOG.d("PsmSimpleAdView", "closing the resized ad before expanding.");
			if (url == null) {
				closeResizePartial();
			} else {
				closeResize();
			}
		}

		boolean useCustom = getBoolean(args.get("useCustom"));
		int width, height;

		width = PsmProperties.getDisplayWidth(getParentActivity().getWindowManager());
		height = PsmProperties.getDisplayHeight(getParentActivity().getWindowManager()) - PsmProperties.getStatusBarHeight();

		_expanded = true;

		if (url == null) {
			PsmLOG.d("PsmSimpleAdView", "expanding as one-part expand.");

			int[] location = new int[2];
			this.getLocationInWindow(location);
			int locationX = location[0];
			int locationY = location[1] - PsmProperties.getStatusBarHeight();

			// The container sits just below the status bar, and its height is the display height
			// minus the status bar.
			PsmResizeAdView inter = PsmResizeAdView.resizeAd(getContext(), this, 0, PsmProperties.getStatusBarHeight(), width, height,
					"top-right", useCustom, false);
			_adContainer = inter;

			inter.setOnDismissListener(dismissHandler);

			int displayHeight = PsmProperties.getDisplayHeight(getParentActivity().getWindowManager());
			int statusBarHeight = PsmProperties.getStatusBarHeight();
			PsmLOG.d("PsmSimpleAdView", "displayHeight: " + displayHeight + "  statusBarheight: " + statusBarHeight);

			setState(ViewState.EXPANDED, _webview);
			// The page receives the expanded size in dp, matching the pixel area given to the
			// container above.
			setCurrentSize(_webview, 0, 0, (int) PsmProperties.getDisplayWidthDp(getContext(), getParentActivity().getWindowManager()),
					(int) (PsmProperties.getDisplayHeightDp(getContext(), getParentActivity().getWindowManager()) -  PsmProperties.getStatusBarHeightDp(getContext())), "EXPAND");
			// firing an additional orientation property event. keep this.
			_adContainer.setOrientationProperties(_OrientationProp_AllowOrientation, _OrientationProp_ForceOrientation);
		} else {
			PsmLOG.d("PsmSimpleAdView", "expanding as two-part expand.");

			_webviewTwoPart = new WebView(getContext());
			this.setupWebView(_webviewTwoPart);
			_webviewTwoPart.setLayoutParams(new ViewGroup.LayoutParams(_webview.getLayoutParams()));
			_webviewTwoPart.loadUrl(url);
			PsmLOG.d("PsmSimpleAdView", "loading 2 part expand url " + url);
			_twoPartUrl = url;

			final PsmTwoPartExpandAdview adview = PsmTwoPartExpandAdview.expandAd(getContext(), this, width, height, _webviewTwoPart,
					"top-right", useCustom);

			// The listener returns true for every key, so the dialog consumes all of them; only
			// the back key closes it.
			adview.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						adview.closeDialog();
					}

					return true;
				}
			});

			_adContainer = adview;
			adview.setOnDismissListener(dismissHandler);
		}

		if (_notification != null) {
			_notification.onExpand(this);
		}
	}

	/**
	 * Which close runs depends on the order of the checks: expanded first, then resized, otherwise
	 * the interstitial path, which reattaches the WebView. Afterwards the container reference is
	 * dropped and the page is put back in the default state with this view's current bounds
	 * converted with dpFromPx.
	 */
	protected void processCloseCommand() {

		if (isExpanded()) {
			closeExpand();
		} else if (isResized()) {
			closeResize();
		} else {
			closeInterstitial();
		}

		_adContainer = null;

		int left = (int) PsmProperties.dpFromPx(getContext(), getLeft());
		int top = (int) PsmProperties.dpFromPx(getContext(), getTop());
		int width = (int) PsmProperties.dpFromPx(getContext(), getWidth());
		int height = (int) PsmProperties.dpFromPx(getContext(), getHeight());
		setState(ViewState.DEFAULT, _webview);
		setCurrentSize(_webview, left, top, width, height, "DEFAULT");
	}

	/**
	 * Builds a call such as
	 * "mraid.setCurrentPosition({offsetX:0,offsetY:0,width:360,height:592});" for those values. It
	 * also passes the same numbers and the operation label to the listener's onChangeSize.
	 */
	private void setCurrentSize(WebView view, int offsetX, int offsetY, int width, int height, String operation) {

		String cmd = "mraid.setCurrentPosition({offsetX:" + Integer.toString(offsetX) + ",offsetY:" + Integer.toString(offsetY)
				+ ",width:" + Integer.toString(width) + ",height:" + Integer.toString(height) + "});";
		PsmLOG.d("PsmSimpleAdView", "executing command to set size " + cmd);
		execJavascript(cmd, view);

		if (_notification != null) {
			_notification.onChangeSize(this, offsetX, offsetY, width, height, operation);
		}
	}

	private void removeWebViewFromParent() {
		if (_webview.getParent() != null) {
			((ViewGroup) _webview.getParent()).removeView(_webview);
		}
	}

	/**
	 * addView throws IllegalStateException for a child that already has a parent, so the WebView
	 * is removed from its current container first. Its params are forced to fill this layout, and
	 * the log call is queued like any other MRAID command.
	 */
	private void reattachWebView() {
		PsmLOG.d("PsmSimpleAdView", "reattach webview on thread " + Thread.currentThread().getName());
		_adPlacementChangeInProgress = true;
		// make sure the webview is attached in only one place at a time
		removeWebViewFromParent();

		addView(_webview);

		ViewGroup.LayoutParams params = _webview.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		_webview.setLayoutParams(params);

		// lay out the webview in its new container before the next mraid command runs
		_webview.requestLayout();
		invalidate();
		execJavascript("mraid.log('reattach webview', 'reattachWebView')", _webview);
		_adPlacementChangeInProgress = false;
	}

	/**
	 * Leaves the WebView detached from every parent; the caller must reattach it or hand it to
	 * another container. The listener hears onClose with "RESIZE". Does nothing when the ad is not
	 * resized.
	 */
	private void closeResizePartial() {
		PsmLOG.d("PsmSimpleAdView", "close resize partial");
		if (!isResized()) {
			PsmLOG.d("PsmSimpleAdView", "not resized, returning early");
			return;
		}

		removeWebViewFromParent();
		if (_adContainer != null) {
			_adContainer.close();
			_adContainer = null;
		}

		_resized = false;

		if (_notification != null) {
			_notification.onClose(this, "RESIZE");
		}
	}

	/**
	 * Finishes what closeResizePartial starts by putting the WebView back in this layout; does
	 * nothing when not resized.
	 */
	private void closeResize() {

		if (isResized()) {
			PsmLOG.d("PsmSimpleAdView", "closing resized ad.");
			closeResizePartial();
			reattachWebView();
			invalidate();
			requestLayout();
			return;
		}

	}

	/**
	 * Used when the ad was neither expanded nor resized; it brings the WebView back from wherever
	 * an interstitial container placed it.
	 */
	private void closeInterstitial() {
		this.reattachWebView();
		invalidate();
		requestLayout();
	}

	/**
	 * _expanded is cleared before the container closes, so if closing leads back into
	 * processCloseCommand the ad no longer counts as expanded. A two-part expand never moved the
	 * main WebView, so only the container is closed. A one-part expand reattaches the WebView
	 * before its container closes.
	 */
	private void closeExpand() {
		if (_expanded) {
			PsmLOG.d("PsmSimpleAdView", "closing expanded ad.");
			if (_notification != null) {
				_notification.onClose(this, "EXPAND");
			}
			_expanded = false;

			if (_webviewTwoPart != null) {
				_adContainer.close();
				_webviewTwoPart = null;
				_twoPartUrl = null;
			} else {
				reattachWebView();
				if (_adContainer != null) {
					_adContainer.close();
				}
			}
		}
	}

	/**
	 * The stored state changes at once, while the page call waits in the queue if MRAID has not
	 * loaded yet.
	 */
	private void setState(ViewState state, WebView webView) {
		PsmLOG.d("PsmSimpleAdView", "setting the MRAID state to " + state);
		_viewState = state;
		execJavascript("mraid.setState('" + state.convertToString() + "');", webView);
	}

	/**
	 * Get the AdView's current state. Refer to the MRAID spec for details
	 * 
	 * @return enum ViewState, which can be converted to String using convertToString()
	 */
	public ViewState getViewState() {
		return _viewState;
	}

	/**
	 * Get the AdView's parent activity. This is mostly used to interact with views attached to the activity (or just the activity
	 * itself).
	 * 
	 * @return an activity object
	 */
	public Activity getParentActivity() {

		if (_parent != null) {
			return _parent;
		}

		if (!isInEditMode()) {
			Activity a = (Activity) getRootView().getContext();
			_parent = a;
			return _parent;
		} else {
			return _parent;
		}
	}

	/**
	 * Clears the old content, any held-back content and the touch flag, then cancels any running
	 * request so that only one response can arrive. The new observer is bound to the main WebView.
	 */
	public void refreshAd() {
		assertNotDestroyed();
		_content = null;
		_unshownContent = null;
		_userDidTouch = false;

		if (_subscription != null && !_subscription.isUnsubscribed()) {
			_subscription.unsubscribe();
		}
		_subscription = PsmAdManager.getInstance().getAdRequestObservable(this).subscribe(refreshAdObserver(_webview));

	}

	/**
	 * On success the listener hears onResponse true before the content loads. While paused, the
	 * response is held in _unshownContent for presume. On error the page returns to the default
	 * state and the listener hears onResponse false.
	 */
	private Observer<String> refreshAdObserver(final WebView webView) {
		return new Observer<String>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				setState(ViewState.DEFAULT, webView);
				PsmSimpleAdView.this.onError("Error on Url load", e);

				if (_notification != null) {
					_notification.onResponse(PsmSimpleAdView.this, false);
				}
			}

			@Override
			public void onNext(String response) {

				if (_notification != null) {
					_notification.onResponse(PsmSimpleAdView.this, true);
				}
				if (_isPaused) {
					PsmLOG.d("PsmSimpleAdView", "received ad response but ad is paused, saving for later.");
					_unshownContent = response;
				} else {
					PsmLOG.d("PsmSimpleAdView", "onNext not paused.");
					setAdContent(response);
				}
			}
		};
	}

	/**
	 * @return the HTML content currently loaded into this adview
	 */
	public String getCurrentAdContent() {
		return this._content;
	}

	/**
	 * Manually set the AdContent.
	 *
	 * @param content
	 *            PSM HTML String to insert directly into this adview. Note that the content will be treated as if it were a local
	 *            file
	 */
	public void setAdContent(final String content) {
		PsmLOG.d("PsmSimpleAdView", "setAdContent");
		assertNotDestroyed();

		if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
			getParentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setAdContentInternal(content);
				}
			});
		} else {
			setAdContentInternal(content);
		}
	}

	/**
	 * A fragment without "<body" (ignoring case), such as "<img src=a.png>", is wrapped in an html
	 * and body pair with zero margins. Content that already has a body is loaded as it is.
	 * Clearing the MRAID flags makes new commands wait until this page requests mraid.js and
	 * finishes. Null or empty content loads about:blank and reports both a failed response and an
	 * error.
	 */
	private void setAdContentInternal(String content) {
		if (content != null && content.length() > 0) {
			// Pause is checked elsewhere.
			PsmLOG.largeLog("PsmSimpleAdView", "CONTENT FROM SERVER:" + content);
			StringBuilder htmlBuilder = new StringBuilder();
			if (!content.toLowerCase().contains("<body")) {
				PsmLOG.d("PsmSimpleAdView", "having to add the body");
				htmlBuilder.append("<html><body style='margin:0;padding:0;align:center;'>").append(content).append("</body></html>");
			} else {
				// content already appears to contain a body, assume it has everything it needs so that it doesn't
				// break stuff
				htmlBuilder.append(content);
			}

			_didInjectMRAID = false;
			_MRAIDLoaded = false;
			_content = htmlBuilder.toString();
			// The base URL gives relative resources and the page's mraid.js request a URL, which
			// shouldInterceptRequest then answers.
			_webview.loadDataWithBaseURL("http://localhost/", _content, "text/html", "UTF-8", null);
		} else {
			_webview.loadUrl("about:blank");
			PsmLOG.d("PsmSimpleAdView", "setting to about:blank");
			if (_notification != null) {
				_notification.onResponse(this, false);
				_notification.onError(this, "0 content length");
			}
		}
	}

	/**
	 * Returns the ad name, which is essentially a designator useful for differentiating in the reporting
	 * 
	 * @return Current value for the ad name, _adSpaceID otherwise
	 */
	public String getAdName() {
		if (_adName != null && _adName.length() == 0)
			return _adSpaceID;
		else
			return _adName;
	}

	/**
	 * Sets the ad name
	 * 
	 * @param name
	 *            ad name
	 */
	public void setAdName(String name) {
		_adName = name;
	}

	/**
	 * returns adSpaceID
	 *
	 * @return ad space id
	 */
	@Override
	public String getAdSpaceId() {
		return _adSpaceID;
	}

	/**
	 * Sets the adSpaceID
	 *
	 * @param adSpaceID
	 *            ad space id
	 */
	@Override
	public void setAdSpaceId(String adSpaceID) {
		if (adSpaceID == null) {
			PsmLOG.d("PsmSimpleAdView", "UnsupportedOperationException: Invalid adSpaceID.");
			throw new UnsupportedOperationException();
		}

		_adSpaceID = adSpaceID;
	}

	/**
	 * returns adSpaceFormat
	 *
	 * @return AdSpaceFormat String for format expected in server response
	 */
	@Override
	public AdFormat getAdSpaceFormat() {
		return _adSpaceFormat;
	}

	/**
	 * Sets the adSpaceFormat
	 *
	 * @param adSpaceFormat
	 *            format expected in server response; must be non-null and not WML
	 */
	public void setAdSpaceFormat(AdFormat adSpaceFormat) {
		if (adSpaceFormat == null) {
			PsmLOG.d("PsmSimpleAdView", "UnsupportedOperationException: Invalid adSpaceFormat.");
			throw new UnsupportedOperationException();
		}

		if (adSpaceFormat.equals(AdFormat.WML)) {
			PsmLOG.d("PsmSimpleAdView", "UnsupportedOperationException: Invalid adSpaceFormat.");
			throw new UnsupportedOperationException();
		} else if (adSpaceFormat.equals(AdFormat.XHTML) || adSpaceFormat.equals(AdFormat.XML)) {
			_adSpaceFormat = adSpaceFormat;
		}
	}

	/**
	 * return customParameters
	 * 
	 * @return Map<String, Object> system customParameters to be passed in server requests used internally for now
	 */
	@Override
	public Map<String, Object> getCustomParameters() {
		return _customParameters;
	}

	/**
	 * Sets a custom parameter to be passed to the server; a null value removes it.
	 * 
	 * @param key
	 *            must be non-null
	 * @param value
	 *            can be null
	 */
	@Override
	public void putCustomParameter(String key, Object value) {
		if (key == null) {
			PsmLOG.d("PsmSimpleAdView", "UnsupportedOperationException: Invalid Custom Parameter.");
			throw new UnsupportedOperationException();
		} else {

			if (value == null) {
				_customParameters.remove(key);
			} else {
				_customParameters.put(key, value);
			}
		}
	}

	/**
	 * return adKeywords
	 * 
	 * @return String array of keywords put into the request
	 */
	@Override
	public String[] getKeywords() {
		return _adKeywords;
	}

	/**
	 * Sets the keywords to be put into the ad request.
	 * 
	 * @param adKeywords
	 *            List of words to describe the ad request
	 */
	public void setKeywords(String[] adKeywords) {
		if (adKeywords == null) {
			PsmLOG.d("PsmSimpleAdView", "UnsupportedOperationException: Invalid Keywords.");
			throw new UnsupportedOperationException();
		} else {
			_adKeywords = adKeywords;
		}
	}

	/**
	 * return Negative Keywords
	 * 
	 * @return String array of negative keywords put into the request
	 */
	@Override
	public String[] getNegativeKeywords() {
		return _adNegativeKeywords;
	}

	/**
	 * Sets the negative keywords to be put into the ad request.
	 * 
	 * @param adNegativeKeywords
	 *            negative keywords to describe the ad request
	 */

	public void setNegativeKeywords(String[] adNegativeKeywords) {
		if (adNegativeKeywords == null) {
			PsmLOG.d("PsmSimpleAdView", "UnsupportedOperationException: Invalid Negative Keywords.");
			throw new UnsupportedOperationException();
		} else {
			_adNegativeKeywords = adNegativeKeywords;
		}
	}

	/**
	 * Set an object to receive notifications when this ad changes state or responds to ad requests
	 * 
	 * @param notification
	 *            an object of which extends IPsmNotification
	 * 
	 */
	public void setNotification(IPsmNotification notification) {
		_notification = notification;
	}

	public IPsmNotification getNotification() {
		return _notification;
	}

	/**
	 * Sets the interval at which the ad is refreshed.
	 * 
	 * @param interval
	 */
	public void setRefreshInterval(int interval) {
		refreshInterval = interval;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * set the placement type of this ad
	 * 
	 * @param type
	 *            either interstitial or inline.
	 */
	public void setPlacementType(final PlacementType type) {
		_placementType = type;
	}

	public PlacementType getPlacementType() {
		return _placementType;
	}

	/**
	 * The assets are read only on the first call. Each call then joins the bridge script, the
	 * MRAID script and initial state calls into one script. Pixel values are divided by the
	 * rounded density: with density 3.0, a view 1080 px wide is reported as 360, and a 72 px
	 * status bar takes 24 off the maximum height.
	 */
	private String getMRAIDCode() {

		if (mraidJs == null) {
			try {
				InputStream mraidStream = getContext().getAssets().open("mraid.js");
				try {
					mraidJs = convertStreamToString(mraidStream);
				} finally {
					mraidStream.close();
				}
				InputStream bridgeStream = getContext().getAssets().open("psm_mraid_bridge.js");
				try {
					mraidBridgeJs = convertStreamToString(bridgeStream);
				} finally {
					bridgeStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The bridge script comes first, ahead of the MRAID script and the state calls appended
		// after it.
		StringBuilder data = new StringBuilder(mraidBridgeJs).append(mraidJs);

		data.append("mraid.setViewable(" + getVisibilityString(getVisibility()) + ");");

		String pt;
		if (_placementType == PlacementType.INTERSTITIAL)
			pt = "interstitial";
		else
			pt = "inline";

		data.append("mraid.setPlacementType('" + pt + "');");

		data.append("psm_mraid_bridge.setPlatform('android');");

		final float scale = getResources().getDisplayMetrics().density;
		int scaleRatio = (int) (scale + 0.5f);

		int offsetX, offsetY, width, height;
		int displayHeight, displayWidth;
		offsetX = getLeft() / scaleRatio;
		offsetY = getTop() / scaleRatio;
		width = getWidth() / scaleRatio;
		height = getHeight() / scaleRatio;
		displayHeight = PsmProperties.getDisplayHeight(getParentActivity().getWindowManager()) / scaleRatio;
		displayWidth = PsmProperties.getDisplayWidth(getParentActivity().getWindowManager()) / scaleRatio;

		data.append("mraid.setExpandProperties({width:");
		data.append(Integer.toString(displayWidth));
		data.append(", height:");
		data.append(Integer.toString(displayHeight - PsmProperties.getStatusBarHeight() / scaleRatio));
		data.append(", useCustomClose:").append(_useCustomClose);
		data.append("});");

		data.append("mraid.setDefaultPosition({");
		data.append("offsetX:");
		data.append(Integer.toString(offsetX));
		data.append(", offsetY:");
		data.append(Integer.toString(offsetY));
		data.append(", width:");
		data.append(Integer.toString(width));
		data.append(", height:");
		data.append(Integer.toString(height));
		data.append("});");

		data.append("mraid.setCurrentPosition({");
		data.append("offsetX:");
		data.append(Integer.toString(offsetX));
		data.append(", offsetY:");
		data.append(Integer.toString(offsetY));
		data.append(", width:");
		data.append(Integer.toString(width));
		data.append(", height:");
		data.append(Integer.toString(height));
		data.append("});");

		data.append("mraid.setMaxSize({width:");
		data.append(Integer.toString(displayWidth));
		data.append(", height:");
		data.append(Integer.toString(displayHeight - PsmProperties.getStatusBarHeight() / scaleRatio));
		data.append("});");

		data.append("mraid.setScreenSize({width:");
		data.append(Integer.toString(displayWidth));
		data.append(", height:");
		data.append(Integer.toString(displayHeight));
		data.append("});");

		data.append("mraid.setSupports(mraid.FEATURES.SMS, ").append(psmMraidFeatureValidator.isSmsSupported()).append(");");
		data.append("mraid.setSupports(mraid.FEATURES.CALENDAR, ").append(psmMraidFeatureValidator.isCalendarSupported()).append(");");
		data.append("mraid.setSupports(mraid.FEATURES.INLINEVIDEO, ").append(psmMraidFeatureValidator.isInlineVideoSupported())
				.append(");");
		data.append("mraid.setSupports(mraid.FEATURES.STOREPICTURE, ").append(
				psmMraidFeatureValidator.isStorePictureSupported()).append(");");
		data.append("mraid.setSupports(mraid.FEATURES.TEL, ").append(psmMraidFeatureValidator.isTelSupported()).append(");");

		return data.toString();

	}

	private Boolean processURL(final WebView view, final String URL) {

		if (URL.contains("psm://")) {
			if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
				getParentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						processHelp(view, URL);
					}
				});
			} else {
				processHelp(view, URL);
			}

			return true;
		}

		return false;

	}

	private void processHelp(WebView view, String URL) {
		// extract options
		Uri request = Uri.parse(URL);

		int start = "psm://".length();
		int end = URL.indexOf("?");
		if (end == -1) {
			end = URL.length();
		}

		String val = request.toString().substring(start, end);

		ArrayMap<String, String> list = createParamList(URL);

		processCommand(view, val, list);
	}

	/**
	 * Runs the javascript once MRAID has loaded; until then the commands are queued and run before the next one.
	 */
	private void execJavascript(final String js, final WebView webView) {

		if (_MRAIDLoaded) {
			if (_MRAIDCommands.size() != 0) {
				for (String command : _MRAIDCommands) {
					execJavaScriptInternal(webView, command);
				}
				_MRAIDCommands.clear();
			}
			execJavaScriptInternal(webView, "javascript:" + js);
		} else {
			_MRAIDCommands.add("javascript:" + js);
		}

	}

	/**
	 * Posting to this view's handler runs loadUrl on the main thread. If the WebView has been
	 * destroyed by then, the exception is logged and not thrown.
	 */
	private void execJavaScriptInternal(final WebView view, final String js) {
		post(new Runnable() {
			@Override
			public void run() {
				try {
					view.loadUrl(js);
				} catch (Exception e) {
					PsmLOG.e("PsmSimpleAdView", "tried to process javascript after view shut down.", e);
				}
			}
		});
	}

	/**
	 * The command name is placed inside single quotes in the bridge call, so the page learns which
	 * native command has finished.
	 */
	private void sendNativeCallComplete(final String command, final WebView webView) {
		execJavascript("psm_mraid_bridge.nativeCallComplete('" + command + "');", webView);
	}

	/* WEBVIEW CLIENT */
	private class PsmWebViewClient extends WebViewClient {

		/**
		 * Clears the body margin and padding that the page may set, so the creative sits flush
		 * inside the view.
		 */
		final String fixDoc = "function fixDoc(){console.log('fixing doc');document.body.style.margin='0';document.body.style.padding='0';};fixDoc();";

		/**
		 * Non-command URLs first go to the listener, which can claim the click by returning true.
		 * Otherwise the click opens PsmClickAdActivity with the URL, and further clicks are
		 * ignored for two seconds.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {

			if (!processURL(view, url)) {
				PsmLOG.d("PsmSimpleAdView", "shouldOverride? " + url);
				if (_notification != null && _notification.onClick(PsmSimpleAdView.this, url)) {
					// the notification handles the click itself
				} else {
					if (_loadingClick) {
						PsmLOG.d("PsmSimpleAdView", "Aborting click because a click has already been processed");
					} else {
						PsmLOG.d("PsmSimpleAdView", "Stopping subsequent clicks for 2 sec.");
						_loadingClick = true;
						PsmSimpleAdView.this.postDelayed(new Runnable() {
							@Override
							public void run() {
								PsmLOG.d("PsmSimpleAdView", "Clicks available again.");
								_loadingClick = false;
							}
						}, 2 * 1000);

						Intent i = new Intent(view.getContext(), (Class<?>) PsmClickAdActivity.class);
						String goofyUrl = url;
						i.putExtra("url", goofyUrl);

						view.getContext().startActivity(i);
					}
				}
			}
			// the URL is always handled here: either as a psm:// command or as a click
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			PsmLOG.d("PsmSimpleAdView", "shouldIntercept? " + url);
			WebResourceResponse response = null;

			if (url.endsWith("mraid.js")) {
				view.post(new Runnable() {
					@Override
					public void run() {
						PsmLOG.d("PsmSimpleAdView", "intercepting request for mraid.js on url " + view.getUrl() + "\n original "
								+ view.getOriginalUrl());
					}
				});

				response = interceptMRAID();
			}

			return response;
		}

		/**
		 * A successful response sets _didInjectMRAID, which makes isMRAID true and drives the
		 * MRAID setup in onPageFinished. If building the script throws, null is returned and the
		 * page loads without MRAID.
		 */
		private WebResourceResponse interceptMRAID() {

			try {
				final InputStream s = new ByteArrayInputStream(getMRAIDCode().getBytes("ISO-8859-1"));

				if (s != null) {
					_didInjectMRAID = true;
					PsmLOG.d("PsmSimpleAdView", "Intercepting request for mraid.js");
					return new WebResourceResponse("text/javascript", "UTF-8", s);
				}
			} catch (final Exception e) {
				PsmLOG.d("PsmSimpleAdView", "Exception: " + e.toString());
			}
			return null;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			onError("Error loading page. " + Integer.toString(errorCode) + ":" + description, null);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			PsmLOG.d("PsmSimpleAdView", "onPageStarted: " + url);
		}

		/**
		 * The impression fires at most once per content load. For an MRAID page, setting
		 * _MRAIDLoaded and then sending INIT flushes everything queued before the load, including
		 * fixDoc. After that, a two-part expanded view gets the EXPANDED state and full-screen
		 * size, a restored state replays the expand, and otherwise the state is DEFAULT.
		 */
		@Override
		public void onPageFinished(final WebView view, String url) {
			PsmLOG.d("PsmSimpleAdView", "onPageFinished " + url);
			if (_notification != null && _didReportImpression == false) {
				_notification.onImpression(PsmSimpleAdView.this);
				_didReportImpression = true;
			}

			execJavascript(fixDoc, view);

			if (isMRAID()) {
				PsmLOG.d("PsmSimpleAdView", "isMraid sending init");
				_MRAIDLoaded = true;
				sendNativeCallComplete("INIT", view);
				final WebView fview = view;

				if (isExpanded() && _webviewTwoPart != null) {
					PsmLOG.d("PsmSimpleAdView", "TwoPartExpand commands");
					setState(ViewState.EXPANDED, view);
					setCurrentSize(view, 0,
							0,
							(int) PsmProperties.getDisplayWidthDp(getContext(), getParentActivity().getWindowManager()),
							(int) (PsmProperties.getDisplayHeightDp(getContext(), getParentActivity().getWindowManager()) -  PsmProperties.getStatusBarHeightDp(getContext())),
							"EXPAND");

					execJavascript("mraid.setViewable(true);", fview);

				} else if (_savedState != null) {
					PsmLOG.d("PsmSimpleAdView", "restoring saved state");
					setState(ViewState.DEFAULT, fview);
					if (_savedState.getInt("expanded") == 1) {

						String twoPart = _savedState.getString("twopart");

						if (twoPart != null) {
							PsmLOG.d("PsmSimpleAdView", "setting expanded with url " + twoPart);
							String command = "mraid.expand('" + twoPart + "');";
							execJavascript(command, fview);
						} else {
							PsmLOG.d("PsmSimpleAdView", "setting expanded");
							execJavascript("mraid.expand();", fview);
						}
					}

				} else {
					PsmLOG.d("PsmSimpleAdView", "no saved state");
					setState(ViewState.DEFAULT, fview);
				}

				// Cleared so that only the first MRAID load after a restore replays the saved
				// expand.
				_savedState = null;
			}

		}
	}

	/**
	 * Any dismissal of a container dialog, whether by the back key or its close control, goes
	 * through processCloseCommand, so the WebView and the page's MRAID state return to default.
	 */
	private DialogInterface.OnDismissListener dismissHandler = new DialogInterface.OnDismissListener() {

		/**
		 * Processes a close when the ad container dialog is dismissed.
		 * 
		 * @param dialog
		 *            the dismissed dialog
		 */

		@Override
		public void onDismiss(DialogInterface dialog) {
			PsmLOG.d("PsmSimpleAdView", "onDismiss callback process close");
			processCloseCommand();
		}

	};

	/**
	 * The "\A" delimiter matches only at the start of input, so the single token is the whole
	 * stream; an empty stream returns "". The caller keeps ownership of the stream and closes it.
	 */
	public static String convertStreamToString(java.io.InputStream is) {
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Only "true", in any letter case, counts as true; any other text gives false.
	 */
	private boolean getBoolean(String value) {
		if (value.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	/**
	 * Guards the public entry points and the main-thread helpers, so no WebView call is made after
	 * pdestroy has finished.
	 */
	private void assertNotDestroyed() {
		if (_isDestroyed) {
			throw new IllegalStateException("Can't manipulate webview after calling destroy on it.");
		}
	}

	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * API 17 and later use the framework generator. Older versions use a compare-and-set loop on a
	 * shared counter, so concurrent callers never get the same id. Values run from 1 to
	 * 0x00FFFFFF: when the counter holds 0x00FFFFFF, that value is returned and the next one wraps
	 * to 1.
	 */
	private static int generateViewIdCompat() {
		int result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = generateViewId();
		} else {
			for (;;) {
				result = sNextGeneratedId.get();
				// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF)
					newValue = 1; // Roll over to 1, not 0.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					break;
				}
			}
		}
		return result;
	}
}
