/*
 * Handles click-to-action ad links. A broadcast carries a link, which is turned into an ad name.
 * That ad's XML description is downloaded on a worker thread and parsed into an action plus its
 * parameters. The action then opens a share screen, a follow dialog or a split-screen ad on the UI
 * thread. The static foreground activity, set from outside through setForegroundActivity, is the
 * state every action depends on; when it is null or finishing, the parsed ad is dropped without
 * any message. Network and parse failures are caught and logged, so nothing propagates back to the
 * broadcast.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.handmark.tweetcaster.dialogs.FollowAdDialogBuilder;
import com.handmark.utils.Helper;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdClkToActBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Serves both as the context for launching screens and as the target of runOnUiThread. Each
	 * posted Runnable reads it again when it runs, so it uses whichever activity is registered at
	 * that moment.
	 */
	private static Activity foregroundActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("clktoact onReceive");
		String url = intent.getStringExtra("url");
		if (url != null) {
			String adXmlName = url.replace("clktoact//", "").replace("clktoact://", "");
			processClktoactAd(adXmlName);
		}
	}
	
	public static void setForegroundActivity(Activity value) {
		foregroundActivity = value;
	}

	protected static void processClktoactAd(final String adXmlName) {
		// The download runs on a new thread so that onReceive returns at once; results reach the
		// screen later through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					String adXmlUrl = "http://content.app-ads.example/ads/" + adXmlName + ".xml";
					URL url = new URL(adXmlUrl);
					con = (HttpURLConnection) url.openConnection();
					// Connecting and reading each give up after 30 000 ms; a timeout surfaces as
					// an exception caught below.
					con.setConnectTimeout(30000);
					con.setReadTimeout(30000);
					con.setRequestMethod("GET");
					// Surrounding whitespace is trimmed before the text is handed to the parser.
					String response = Helper.convertStreamToString(con.getInputStream()).trim();
					processClktoActAdResponse(response);
				} catch (Throwable e) {
					// Any failure, including an error HTTP status thrown by getInputStream, is
					// only printed, and no action follows.
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}).start();
	}

	private static void processClktoActAdResponse(String response) {
		System.out.println("clktoact process response");
		if (response != null) {
			String action = null;
			String message = null;
			String userId = null;
			String dialogTitle = null;
			String dialogOk = null;
			String dialogCancel = null;
			String graphic = null;

			String topMessage = null;
			String topUrl = null;

			String bottomMessage = null;
			String bottomUrl = null;

			try {
				// Holds the name of the element whose text is being read. It is cleared on every
				// end tag, so text that follows a nested child's closing tag is ignored, and only
				// leaf element text is captured.
				String insideTag = "";

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(response));

				int eventType = xpp.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {

					} else if (eventType == XmlPullParser.START_TAG) {
						insideTag = xpp.getName();
						// The top and bottom elements carry their data in url and message
						// attributes, not in text. Other attribute names are ignored, and a later
						// element with the same name overwrites earlier values.
						if (insideTag.equals("top")) {
							int size = xpp.getAttributeCount();
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									if (xpp.getAttributeName(i).equals("url")) {
										topUrl = xpp.getAttributeValue(i);
									}
									if (xpp.getAttributeName(i).equals("message")) {
										topMessage = xpp.getAttributeValue(i);
									}
								}
							}
						}
						if (insideTag.equals("bottom")) {
							int size = xpp.getAttributeCount();
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									if (xpp.getAttributeName(i).equals("url")) {
										bottomUrl = xpp.getAttributeValue(i);
									}
									if (xpp.getAttributeName(i).equals("message")) {
										bottomMessage = xpp.getAttributeValue(i);
									}
								}
							}
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						insideTag = "";
					} else if (eventType == XmlPullParser.TEXT) {
						// Text is matched by the enclosing element name; if an element repeats,
						// the last text wins. The message element here is separate from the
						// message attributes of top and bottom.
						if (insideTag.equals("action")) {
							action = xpp.getText();
						} else if (insideTag.equals("message")) {
							message = xpp.getText();
						} else if (insideTag.equals("userid")) {
							userId = xpp.getText();
						} else if (insideTag.equals("title")) {
							dialogTitle = xpp.getText();
						} else if (insideTag.equals("ok")) {
							dialogOk = xpp.getText();
						} else if (insideTag.equals("cancel")) {
							dialogCancel = xpp.getText();
						} else if (insideTag.equals("graphic")) {
							graphic = xpp.getText();
						}
					}
					eventType = xpp.next();
				}

				// Only three action values do anything, and each also needs its key field
				// (message, userid or graphic) or the ad is dropped. The remaining fields may
				// still be null and are passed on as null.
				if (action != null) {
					if (action.equals("tweet")) {
						if (message != null) {
							processClkToActTweet(message);
						}
					} else if (action.equals("clicktofollow")) {
						if (userId != null) {
							// A userid that is not a decimal long makes parseLong throw; the catch
							// below reports it, and no dialog is shown.
							processClkToActFollow(Long.parseLong(userId), dialogTitle, dialogOk, dialogCancel);
						}
					} else if (action.equals("split_screen")) {
						if (graphic != null) {
							processClkToActSplitScreen(graphic, topMessage, topUrl, bottomMessage, bottomUrl);
						}
					}
				}

			} catch (Throwable th) {
				// Parser and dispatch errors are printed and also passed to Helper.reportError.
				th.printStackTrace();
				Helper.reportError(th, null);
			}
		}
	}

	private static void processClkToActTweet(final String message) {
		// Runs on the download thread: the activity check happens there, and only the screen start
		// is posted to the UI thread.
		if (foregroundActivity != null && !foregroundActivity.isFinishing()) {
			foregroundActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(foregroundActivity, ShareSelectorActivity.class);
					// Builds a standard plain-text share intent, so the ad's message arrives in
					// ShareSelectorActivity as EXTRA_TEXT.
					intent.setAction(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, message);
					foregroundActivity.startActivity(intent);
				}
			});
		}
	}

	private static void processClkToActFollow(final long userId, final String dialogTitle, final String dialogOk, final String dialogCancel) {
		if (foregroundActivity != null && !foregroundActivity.isFinishing()) {
			foregroundActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Title and button texts may be null when the XML omitted those elements.
					new FollowAdDialogBuilder(foregroundActivity, userId, dialogTitle, dialogOk, dialogCancel).show();
				}
			});
		}
	}

	private static void processClkToActSplitScreen(final String graphic, final String topMessage, final String topUrl, final String bottomMessage,
			final String bottomUrl) {
		System.out.println("clktoact process split");
		if (foregroundActivity != null && !foregroundActivity.isFinishing()) {
			foregroundActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(foregroundActivity, SplitScreenAdActivity.class);
					// The graphic was checked as non-null by the caller; the top and bottom values
					// may be null if their attributes were absent.
					intent.putExtra("splitscreen.imageurl", graphic);
					intent.putExtra("splitscreen.topurl", topUrl);
					intent.putExtra("splitscreen.topmessage", topMessage);
					intent.putExtra("splitscreen.bottomurl", bottomUrl);
					intent.putExtra("splitscreen.bottommessage", bottomMessage);
					foregroundActivity.startActivity(intent);
				}
			});
		}
	}

}
