/*
 * Fetches a small XML ad descriptor for a product name on a background thread and flattens it into
 * a string map. On the main thread it then acts on the map's "action" value against the activity
 * last registered through setForegroundActivity: it opens compose with a message, shows a follow
 * dialog for a user id, or opens a split-screen ad. That static activity is shared state, and if
 * it is null or finishing when the fetch completes, the result is dropped. FollowAdDialogFragment
 * reads the user id, title and button labels from the Bundle filled in by the click-to-follow
 * branch. It loads the user from the session cache or from the network, and follows the user when
 * OK is pressed.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.SpannableHelper;
import com.handmark.tweetcaster.utils.UserHelper;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdClkToActHelper {

	/**
	 * Values that the map's action entry is compared against in onPostExecute.
	 */
	private final static String ACTION_TWEET = "tweet";
	private final static String ACTION_CLICK_TO_FOLLOW = "clicktofollow";
	private final static String ACTION_SPLIT_SCREEN = "split_screen";

	/**
	 * Map keys; the userid, title, ok and cancel keys are also reused as Bundle argument keys for
	 * the follow dialog.
	 */
	private final static String KEY_ACTION = "action";
	private final static String KEY_MESSAGE = "message";
	private static final String KEY_CANCEL = "cancel";
	private static final String KEY_OK = "ok";
	private static final String KEY_TITLE = "title";
	private static final String KEY_USERID = "userid";
	private static final String KEY_GRAPHIC = "graphic";
	private static final String KEY_TOP_URL = "topurl";
	private static final String KEY_TOP_MESSAGE = "topmessage";
	private static final String KEY_BOTTOM_URL = "bottomurl";
	private static final String KEY_BOTTOM_MESSAGE = "bottommessage";

	/**
	 * The activity that ad results act on; it is whatever was last set, possibly null, and
	 * onPostExecute checks it for null and isFinishing before use.
	 */
	private static FragmentActivity foregroundActivity;

	public static void setForegroundActivity(FragmentActivity value) {
		foregroundActivity = value;
	}

	/**
	 * The product name becomes the file name of the XML descriptor within the fetched URL.
	 */
	public static void processClktoactAd(String productName) {

		AsyncTaskCompat.executeParallel(new AsyncTask<String, Void, HashMap<String, String>>() {
			@Override
			protected HashMap<String, String> doInBackground(String... params) {
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(params[0]).openConnection();
					// Timeouts and other network failures surface as exceptions, which the catch
					// below turns into a null result.
					con.setConnectTimeout(30000);
					con.setReadTimeout(30000);
					con.setRequestMethod("GET");

					String xml = Helper.convertStreamToString(con.getInputStream()).trim();

					HashMap<String, String> outMap = new HashMap<String, String>();
					// Name of the most recently opened element, so that text events can be keyed
					// by it; every end tag resets it to the empty string.
					String tagName = "";

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(xml));

					int eventType = xpp.getEventType();

					// attributes are stored as tag name + attribute name, text as the enclosing tag name
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_TAG:
								// For example, <action>tweet</action> stores "action" to "tweet"
								// through the TEXT case, while an attribute such as <ad type="x">
								// stores "adtype"; with namespace awareness on, getName gives the
								// local name.
								tagName = xpp.getName();
								for (int i = 0; i < xpp.getAttributeCount(); ++i) {
									outMap.put(tagName + xpp.getAttributeName(i), xpp.getAttributeValue(i));
								}
								break;
							case XmlPullParser.END_TAG:
								tagName = "";
								break;
							case XmlPullParser.TEXT:
								// Text that follows a closing tag, such as whitespace between
								// elements, is stored under the empty key, and a repeated element
								// name overwrites the earlier value.
								outMap.put(tagName, xpp.getText());
								break;
							case XmlPullParser.END_DOCUMENT:
								break;
						}
						eventType = xpp.next();
					}

					return outMap;
				} catch (Throwable e) {
					e.printStackTrace();
					Crashlytics.logException(e);
					return null;
				} finally {
					if (con != null)
						con.disconnect();
				}
			}

			@Override
			protected void onPostExecute(HashMap<String, String> data) {
				// Runs on the main thread; a null map, a missing action, or an unset or finishing
				// activity drops the ad silently.
				if (data != null && data.containsKey(KEY_ACTION) && foregroundActivity != null && !foregroundActivity.isFinishing()) {
					switch (data.get(KEY_ACTION)) {
						case ACTION_TWEET:
							if (data.containsKey(KEY_MESSAGE)) {
								foregroundActivity.startActivity(ActivitiesHelper.getOpenComposeIntent(foregroundActivity, data.get(KEY_MESSAGE)));
							}
							break;
						case ACTION_CLICK_TO_FOLLOW:
							// The foreground activity is treated as a BaseActivity or else a
							// BaseWithAdActivity, and it must be resumed, because a dialog
							// fragment cannot be committed once the activity's state has been
							// saved.
							if (data.containsKey(KEY_USERID) && (foregroundActivity instanceof BaseActivity ? ((BaseActivity) foregroundActivity).isResumedd() : ((BaseWithAdActivity) foregroundActivity).isResumedd())) {
								FollowAdDialogFragment followAdDialogFragment = new FollowAdDialogFragment();
								Bundle args = new Bundle();
								// The userid must be a decimal number, for example "12345" becomes
								// 12345L; absent title, ok or cancel entries are passed on as
								// null.
								args.putLong(KEY_USERID, Long.parseLong(data.get(KEY_USERID)));
								args.putString(KEY_TITLE, data.get(KEY_TITLE));
								args.putString(KEY_OK, data.get(KEY_OK));
								args.putString(KEY_CANCEL, data.get(KEY_CANCEL));
								followAdDialogFragment.setArguments(args);
								followAdDialogFragment.show(foregroundActivity.getSupportFragmentManager(), "followAdDialog");
							}
							break;
						case ACTION_SPLIT_SCREEN:
							if (data.containsKey(KEY_GRAPHIC)) {
								// Only the graphic is required; absent URLs and messages reach
								// SplitScreenAdActivity as null.
								foregroundActivity.startActivity(SplitScreenAdActivity.getOpenIntent(foregroundActivity, data.get(KEY_GRAPHIC), data.get(KEY_TOP_URL), data.get(KEY_TOP_MESSAGE), data.get(KEY_BOTTOM_URL), data.get(KEY_BOTTOM_MESSAGE)));
							}
							break;
					}
				}
			}
		}, "https://cdn.vendor.example/ads/" + productName + ".xml");
	}

	/**
	 * Dialog for click-to-follow ads; its arguments must hold the user id, and the title, ok and
	 * cancel strings label the toolbar and the two buttons.
	 */
	public static class FollowAdDialogFragment extends NoTitleDialogFragment {

		/**
		 * Whether the user was already followed when last loaded; it is set only when a non-null
		 * user arrives, and it suppresses the analytics event for a follow that changes nothing.
		 */
		private boolean alreadyFollow = false;

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.follow_ad_dialog_fragment, container, false);

			final long userId = getArguments().getLong(KEY_USERID);

			// A cached user fills the views synchronously; otherwise the same listener runs when
			// the session fetch finishes.
			TwitUser userFromCache = Sessions.getCurrent().getUserFromCache(userId);

			OnReadyListener<TwitUser> onUserReady = new OnReadyListener<TwitUser>() {
				@Override
				public void onReady(final TwitUser item, TwitException error) {
					// The fetch can finish after the dialog is gone, so views are only touched
					// while the fragment is still added; a null user leaves the layout's default
					// contents in place.
					if (!isAdded())
						return;
					if (item == null)
						return;
					alreadyFollow = item.following;
					((TextView) view.findViewById(R.id.name)).setText(item.name);
					((TextView) view.findViewById(R.id.screen_name)).setText("@" + item.screen_name);
					if (item.description != null && item.description.length() > 0) {
						String description = (item.entities != null && item.entities.description != null) ?
								SpannableHelper.make(item.description, item.entities.description).toString() : item.description;
						// \r and \n are replaced separately, so "a\r\nb" becomes "a  b" with two
						// spaces.
						description = description.replaceAll("\\r|\\n", " ");
						((TextView) view.findViewById(R.id.bio)).setText(description);
					}
					MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(item), (ImageView) view.findViewById(R.id.photo));
				}
			};
			if (userFromCache == null) {
				Sessions.getCurrent().getUser(userId, onUserReady);
			} else {
				onUserReady.onReady(userFromCache, null);
			}

			Toolbar toolbar = (Toolbar) view.findViewById(R.id.header_toolbar);
			toolbar.setTitle(getArguments().getString(KEY_TITLE));

			// Shared by OK and Cancel: every click ends in dismiss(), and only OK first starts the
			// follow.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.button_ok:
							try {
								final FragmentActivity activity = getActivity();
								// The progress dialog is tied to the activity rather than to this
								// fragment, which is dismissed right after; the callback dismisses
								// it only if that activity is not finishing.
								final ProgressDialog progressDialog = ProgressDialog.show(activity, null, getString(R.string.title_processing_long));
								Sessions.getCurrent().setFollowingUser(userId, true, new OnReadyListener<TwitUser>() {
									@Override
									public void onReady(TwitUser item, TwitException error) {
										if (!activity.isFinishing()) {
											progressDialog.dismiss();
											if (error != null)
												AlertDialogFragment.showError(activity, error);
										}
									}
								});
								// The follow request is sent even when the user is already
								// followed; the Flurry event, with the user id under "a", is sent
								// right away rather than after success, and only when the user was
								// not followed before.
								if (!alreadyFollow) {
									Map<String, String> args = new HashMap<String, String>();
									args.put("a", String.valueOf(userId));
									FlurryAgent.onEvent("CLICKTOFOLLOW", args);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Crashlytics.log("userid=" + userId);
								Crashlytics.logException(e);
							}

							break;
					}
					dismiss();
				}
			};

			Button buttonOk = (Button) view.findViewById(R.id.button_ok);
			buttonOk.setText(getArguments().getString(KEY_OK));
			buttonOk.setOnClickListener(clickListener);
			Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
			buttonCancel.setText(getArguments().getString(KEY_CANCEL));
			buttonCancel.setOnClickListener(clickListener);

			return view;
		}
	}
}
