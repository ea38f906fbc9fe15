/*
 * Opens a link passed in the intent inside an in-app WebView, or hands it to an external app when
 * the user's preference asks for that; with no link the activity simply finishes. While the page
 * scrolls down, the toolbar header and the bottom navigation bar slide out, and they slide back in
 * when it scrolls up. One shared animation listener sets the bars' visibility and moves the
 * WebView's top margin and scroll offset, so the page does not jump. A WebViewClient keeps every
 * link inside the view and updates the refresh and stop buttons, the progress bar and the title.
 * The toolbar menu offers read-later services, a reader view toggle stored in a preference,
 * opening in a browser, and copying the link. The share button shares the cached tweet when one
 * matches the tweet id extra, and plain text otherwise.
 */
package com.handmark.tweetcaster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.HandleScrollWebView;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class WebActivity extends BaseActivity {
	/**
	 * This preference key keeps the reader view choice between launches; updateMenu and the
	 * initial load both read it.
	 */
	private static final String PREF_USE_READABILITY = "webactivity_readability";
	/**
	 * The reader view loads the URL-encoded original address appended to this prefix.
	 */
	private static final String READABILITY_URL_PREFIX = "http://readability.com/m?url=";
	private static final String EXTRA_URL = "com.handmark.tweetcaster.url";
	private static final String EXTRA_TWEET_ID = "com.handmark.tweetcaster.tweet_id";

	private String url;
	private HandleScrollWebView webView;
	private ProgressBar progressBar;
	private View navigationBar;
	private View backButton;
	private View forwardButton;
	private View refreshButton;
	private View stopButton;
	private Toolbar toolbar;

	private Animation headerInAnimation;
	private Animation headerOutAnimation;
	private Animation footerInAnimation;
	private Animation footerOutAnimation;
	/**
	 * isAnimated is true from the start to the end of any of the four animations; the scroll
	 * callback ignores scrolls during that time so it cannot start animations on top of running
	 * ones.
	 */
	private boolean isAnimated = false;

	public static Intent getOpenIntent(Context context, String url) {
		return new Intent(context, WebActivity.class).putExtra(EXTRA_URL, url);
	}

	/**
	 * The tweet id lets the share button share the tweet itself instead of only the link.
	 */
	public static Intent getOpenIntent(Context context, String url, long tweetId) {
		return getOpenIntent(context, url).putExtra(EXTRA_TWEET_ID, tweetId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		url = getIntent().getStringExtra(EXTRA_URL);
		
		if (url != null) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}

			// When the external browser preference is set, no layout is inflated; the link goes
			// out through ACTION_VIEW and the activity finishes.
			if (!AppPreferences.isUseExternalBrowser()) {
				setContentView(R.layout.web_activity);

				headerOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
				headerInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
				footerOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
				footerInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_down_in);

				Animation.AnimationListener animationListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isAnimated = true;
						// The bars are made visible when their in-animations start, so they can be
						// seen while sliding in.
						if (animation == headerInAnimation) {
							ViewHelper.setVisibleOrGone(toolbar, true);
						} else if (animation == footerInAnimation) {
							ViewHelper.setVisibleOrGone(navigationBar, true);
						} else if (animation == headerOutAnimation) {
							// When the header starts leaving, the top margin kept for the toolbar
							// is removed and the scroll is reduced by the toolbar height, so the
							// content stays put on screen; for example, with a 56px toolbar the
							// scroll goes from 500 to 444 and the margin from 56 to 0.
							int scrollY = webView.getScrollY();
							webView.setScrollY(scrollY - toolbar.getHeight());
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
							mlp.setMargins(0, 0, 0, 0);
							webView.setLayoutParams(mlp);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimated = false;
						// The bars are hidden only when their out-animations end, so each slides
						// fully away first; this check has no else, because the chain below
						// handles the other animations.
						if (animation == headerOutAnimation) {
							ViewHelper.setVisibleOrGone(toolbar, false);
						}
						if (animation == footerOutAnimation) {
							ViewHelper.setVisibleOrGone(navigationBar, false);
						} else if (animation == headerInAnimation) {
							// This mirrors the header-out case: the toolbar-height margin comes
							// back and the scroll moves forward by the same amount, for example
							// from 444 back to 500.
							int scrollY = webView.getScrollY();
							webView.setScrollY(scrollY + toolbar.getHeight());
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
							mlp.setMargins(0, toolbar.getHeight(), 0, 0);
							webView.setLayoutParams(mlp);
						}
					}
				};

				headerInAnimation.setAnimationListener(animationListener);
				headerOutAnimation.setAnimationListener(animationListener);
				footerInAnimation.setAnimationListener(animationListener);
				footerOutAnimation.setAnimationListener(animationListener);

				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The toolbar navigation click is sent here as well; any view without one
						// of the listed ids falls to default and closes the activity.
						switch (v.getId()) {
							case R.id.navaction_back:
								webView.goBack();
								break;
							case R.id.navaction_forward:
								webView.goForward();
								break;
							case R.id.navaction_refresh:
								webView.reload();
								break;
							case R.id.navaction_stop:
								webView.stopLoading();
								break;
							case R.id.navaction_share:
								// The tweet id defaults to 0 when the extra is absent; only a
								// tweet found in the current session's cache is shared through the
								// tweet actions.
								final TwitStatus tweet = Sessions.hasCurrent() ? Sessions.getCurrent().getTweetFromCache(getIntent().getLongExtra(EXTRA_TWEET_ID, 0)) : null;
								if (tweet != null) {
									TweetActionsHelper.onAction(R.id.menu_share, WebActivity.this, tweet);
								} else {
									Intent sendIntent = new Intent(Intent.ACTION_SEND);
									sendIntent.setType("text/plain");
									sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_subject_share));
									sendIntent.putExtra(Intent.EXTRA_TEXT, url + "\n" + getString(R.string.text_shared_via_tweetcaster));
									startActivity(Intent.createChooser(sendIntent, getString(R.string.label_share)));
								}
								break;
							default:
								finish();
								break;
						}
					}
				};

				toolbar = (Toolbar) findViewById(R.id.header_toolbar);

				toolbar.setNavigationOnClickListener(clickListener);

				toolbar.inflateMenu(R.menu.web_activity);
				toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.menu_read_later_pocket:
								ReadLaterHelper.post(AppPreferences.POCKET, WebActivity.this, url);
								break;
							case R.id.menu_read_later_readability:
								ReadLaterHelper.post(AppPreferences.READABILITY, WebActivity.this, url);
								break;
							case R.id.menu_read_later_instapaper:
								ReadLaterHelper.post(AppPreferences.INSTAPAPER, WebActivity.this, url);
								break;
							case R.id.menu_readability_enable:
								// Turning the reader view on loads the reader version of the
								// original url, not of whatever page is on screen now.
								AppPreferences.putBoolean(PREF_USE_READABILITY, true);
								updateMenu();
								webView.loadUrl(READABILITY_URL_PREFIX + Helper.urlEncode(url));
								break;
							case R.id.menu_readability_disable:
								AppPreferences.putBoolean(PREF_USE_READABILITY, false);
								updateMenu();
								webView.loadUrl(url);
								break;
							case R.id.menu_open_in_browser:
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								finish();
								break;
							case R.id.menu_read_later:
								ReadLaterHelper.post(AppPreferences.getReadLaterService(), WebActivity.this, url);
								break;
							case R.id.menu_copy:
								ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setPrimaryClip(ClipData.newPlainText("URL", url));
								break;
							case R.id.menu_close:
								finish();
								break;
						}
						// Every item is reported as handled, including ids with no case above.
						return true;
					}
				});

				// A read-later service value above 0 shows the single read-later item and 0 shows
				// the selection item; a negative value would hide both.
				int readLaterService = AppPreferences.getReadLaterService();
				toolbar.getMenu().findItem(R.id.menu_read_later)
						.setVisible(readLaterService > 0);
				toolbar.getMenu().findItem(R.id.menu_read_later_select)
						.setVisible(readLaterService == 0);

				progressBar = (ProgressBar) findViewById(R.id.progressbar);
				webView = (HandleScrollWebView) findViewById(R.id.webview);
				webView.setInitialScale(100);
				// Hide the toolbar and navigation bar when scrolling down, show them again when scrolling up
				webView.setOnScrollChangedCallback(new HandleScrollWebView.OnScrollChangedCallback() {
					// oldPos is the vertical position where the current scroll direction began,
					// and scrollDown records that direction.
					int oldPos = 0;
					boolean scrollDown = false;

					@Override
					public void onScroll(int curHor, int curVert, int oldHor, int oldVert) {
						if (!isAnimated) {
							View decorView = getWindow().getDecorView();
							// Distances are measured from where the direction last changed: hiding
							// needs more than three toolbar heights of scrolling down, and showing
							// needs more than one toolbar height up. With a 56px toolbar and a
							// downward run starting at 1000, the bars hide after passing 1168;
							// when the page reverses at 1300, they return below 1244.
							if (curVert > oldVert) {
								if (!scrollDown) {
									scrollDown = true;
									oldPos = oldVert;
								}
								if (ViewHelper.isVisible(toolbar)
										&& curVert - oldPos > toolbar.getHeight() * 3) {
									toolbar.startAnimation(headerOutAnimation);
									navigationBar.startAnimation(footerOutAnimation);
									// Low profile mode dims the system bars while the header and
									// footer are hidden.
									decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
								}
							} else {
								if (scrollDown) {
									scrollDown = false;
									oldPos = oldVert;
								}
								if (!ViewHelper.isVisible(toolbar)
										&& -curVert + oldPos > toolbar.getHeight()) {
									toolbar.startAnimation(headerInAnimation);
									navigationBar.startAnimation(footerInAnimation);
									decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
								}
							}
						}
					}
				});

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Every link is loaded in this same WebView, and returning true tells the
						// WebView the load has been handled.
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);

						ViewHelper.setVisibleOrGone(refreshButton, false);
						ViewHelper.setVisibleOrGone(stopButton, true);
						ViewHelper.setVisibleOrGone(progressBar, true);
						// Progress starts at 5 so the bar shows some fill at once;
						// onProgressChanged keeps the same floor.
						progressBar.setProgress(5);
						updateTitle(url);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						if (isFinishing()) return;

						// Back and forward are enabled only from the WebView's history after each
						// finished page.
						backButton.setEnabled(view.canGoBack());
						forwardButton.setEnabled(view.canGoForward());

						ViewHelper.setVisibleOrGone(refreshButton, true);
						ViewHelper.setVisibleOrGone(stopButton, false);
						ViewHelper.setVisibleOrGone(progressBar, false);
						updateTitle(url);
					}
				});
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						progressBar.setProgress(newProgress < 5 ? 5 : newProgress);
						// The bar hides as soon as the reported progress reaches 100.
						ViewHelper.setVisibleOrGone(progressBar, newProgress < 100);
					}
				});
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setDisplayZoomControls(false);			
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Mixed content compatibility mode exists only from Lollipop on, hence the
					// version check.
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}

				navigationBar = findViewById(R.id.navactions);
				backButton = findViewById(R.id.navaction_back);
				forwardButton = findViewById(R.id.navaction_forward);
				refreshButton = findViewById(R.id.navaction_refresh);
				stopButton = findViewById(R.id.navaction_stop);

				backButton.setOnClickListener(clickListener);
				forwardButton.setOnClickListener(clickListener);
				refreshButton.setOnClickListener(clickListener);
				stopButton.setOnClickListener(clickListener);

				findViewById(R.id.navaction_share).setOnClickListener(clickListener);

				// Both buttons stay disabled until the first onPageFinished sets them.
				forwardButton.setEnabled(false);
				backButton.setEnabled(false);

				// updateMenu relies on toolbar, which is assigned above, so it must run after that
				// assignment.
				updateMenu();

				boolean useReadability = AppPreferences.getBoolean(PREF_USE_READABILITY, false);
				// The first load follows the saved reader view choice.
				webView.loadUrl(useReadability ? READABILITY_URL_PREFIX + Helper.urlEncode(url) : url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused only when the activity is finishing; an ordinary pause leaves it
		// running.
		if (isFinishing()) {
			webView.onPause();
		}
	}

	private void updateMenu() {
		// Exactly one of the enable and disable items is visible, matching the stored choice.
		boolean useReadability = AppPreferences.getBoolean(PREF_USE_READABILITY, false);
		toolbar.getMenu().findItem(R.id.menu_readability_enable).setVisible(!useReadability);
		toolbar.getMenu().findItem(R.id.menu_readability_disable).setVisible(useReadability);
	}

	private void updateTitle(String url) {
		String title = url.replace("https://", "").replace("http://", "").replace("www.", "");
		if (title.length() > 20 && title.contains("/")) title = title.substring(0, title.indexOf('/')) ;
		toolbar.setTitle(title);
	}
}
