/*
 * Runs a tweet compose screen for a hosting FragmentActivity, which builds it with a PHONE or
 * TABLET layout type, calls onCreate to bind views and load sessions, then handleIntent to seed
 * text, reply or quote ids, an image and the selected account. From then on the activity forwards
 * activity results, permission results, key presses, dialog tags (onResult) and toolbar actions
 * (onAction) here. Fields hold the shared state: text mirrors the editor, attachments pair with
 * their thumbnails, per-account checked flags are keyed by user id with -1 standing for Facebook,
 * and a location and place come from the device. Posting passes through confirmation dialogs whose
 * tags come back through onResult, and ends by adding a draft to ComposeDraftsDataList and running
 * a SendAsyncTask before the activity finishes.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.services.BufferService;
import com.handmark.tweetcaster.services.FacebookService;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.GeoPlace;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.AviaryIntegrator;
import com.handmark.tweetcaster.utils.ComposeTweetHelper;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.DensityHelper;
import com.handmark.tweetcaster.utils.FilesHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.LocationHelper;
import com.handmark.tweetcaster.utils.NamesDisplayHelper;
import com.handmark.tweetcaster.utils.RegexHelper;
import com.handmark.tweetcaster.utils.StringUtils;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity given to the constructor must implement OnResultListener, because header text,
 * post-button state, dialog tags and view switches are all reported back through it.
 */
public class ComposeUIHelper {
	/**
	 * Intent extras read by handleIntent. EXTRA_TEXT overrides EXTRA_MENTIONS, which in turn
	 * overrides EXTRA_MENTION, because each later step assigns text outright.
	 */
	public static final String EXTRA_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";
	public static final String EXTRA_IMAGE = "com.handmark.tweetcaster.image";
	public static final String EXTRA_MENTION = "com.handmark.tweetcaster.mention";
	public static final String EXTRA_MENTIONS = "com.handmark.tweetcaster.mentions";
	public static final String EXTRA_OPEN_DRAFTS = "com.handmark.tweetcaster.open_drafts";
	public static final String EXTRA_QUOTE_STATUS_ID = "com.handmark.tweetcaster.quote_status_id";
	public static final String EXTRA_QUOTE_USER_NAME = "com.handmark.tweetcaster.quote_user_name";
	public static final String EXTRA_REPLY_STATUS_ID = "com.handmark.tweetcaster.reply_status_id";
	public static final String EXTRA_TEXT = "com.handmark.tweetcaster.text";

	/**
	 * Tags sent to the activity through resultListener.onResult, asking it to open the drafts list
	 * or to show or hide the attachments view.
	 */
	public static final String OPEN_DRAFTS = "compose_open_drafts";
	public static final String ATTACHMENTS_VIEW = "compose_attachments_view";

	/**
	 * Public action codes accepted by onAction. They are grouped by hundreds per feature but are
	 * only ever compared for equality.
	 */
	public static final int GALLERY_IMAGE = 1000;
	public static final int CAPTURE_IMAGE = 1001;
	public static final int GALLERY_VIDEO = 2000;
	public static final int CAPTURE_VIDEO = 2001;
	public static final int AUTOCOMPLITE_HIDE = 3000;
	public static final int AUTOCOMPLITE_SHOW_HASHTAGS = 3001;
	public static final int AUTOCOMPLITE_SHOW_USERNAMES = 3002;
	public static final int SAVE_DRAFT = 4000;
	public static final int POST = 5000;
	public static final int POST_SHEDULE = 5001;
	public static final int POST_BUFFER = 5002;

	/**
	 * Request codes for startActivityForResult, dispatched by one switch in onActivityResult. They
	 * must stay distinct from each other and from REQUEST_VOICE, REQUEST_BUFFER and
	 * REQUEST_PICK_YOUTUBE_ACCOUNT.
	 */
	private static final int REQUEST_FROM_GALLERY_PHOTO = 1;
	private static final int REQUEST_FROM_CAMERA_PHOTO = 2;
	private static final int REQUEST_FROM_GALLERY_VIDEO = 4;
	private static final int REQUEST_FROM_CAMERA_VIDEO = 5;
	private static final int REQUEST_AVIARY_EDIT = 9987;

	/**
	 * Codes for ActivityCompat.requestPermissions, matched in onRequestPermissionsResult to resume
	 * the action that needed the permission.
	 */
	private static final int REQUEST_PERMISSION_LOCATION = 200;
	private static final int REQUEST_PERMISSION_VIDEO = 300;
	private static final int REQUEST_PERMISSION_IMAGE = 400;

	private static final String CONFIRM_YOUTUBE_LOGIN = "compose_confirm_youtube_login";

	private static final int REQUEST_PICK_YOUTUBE_ACCOUNT = 2821;
	private ViewGroup accountsContainer;
	private EditText editText;
	private TextView geoPlaceTextView;

	/**
	 * Layout types. PHONE places the Facebook row before the Twitter accounts, TABLET places it
	 * after them, and both also choose the item layouts, backgrounds and preview sizes.
	 */
	public static final int PHONE = 100;
	public static final int TABLET = 200;
	private final int viewType;
	private final FragmentActivity activity;
	private final OnResultListener resultListener;
	private View draftsButtonView;
	private TextView draftsCounterView;
	/**
	 * Holds an image URI from the intent while the storage permission is requested. A grant under
	 * REQUEST_PERMISSION_IMAGE attaches it.
	 */
	private Uri tempExtraImage = null;
	private ViewGroup attachmentsContainer;
	private TextView attachmentsCounterView;
	private ToggleButton geoButton;
	/**
	 * Shows how many characters remain out of 140. See showLength.
	 */
	private TextView lenght;
	/**
	 * Copy of the editor content. The TextWatcher keeps it in sync, and methods that change it
	 * also call editText.setText so the view matches.
	 */
	private String text = "";
	private final ArrayList<ComposeAttachment> attachments = new ArrayList<>();
	/**
	 * Zero means not a reply or not a quote. These values choose the header title and are stored
	 * in drafts.
	 */
	private long replyStatusId = 0;
	private long quoteStatusId = 0;
	private String quoteUserName = "";
	/**
	 * Both arrays are keyed by account user id and filled together in onCreate with one entry per
	 * session, every flag starting false. The Facebook selection is not stored here; it lives in
	 * FacebookService.isChecked.
	 */
	private final LongSparseArray<TwitUser> accountsUsers = new LongSparseArray<>(Sessions.getSessions().size());
	private final LongSparseArray<Boolean> accountsCheckeds = new LongSparseArray<>(Sessions.getSessions().size());
	private Location location = null;
	private GeoPlace geoPlace = null;
	private final ArrayList<GeoPlace> geoPlaces = new ArrayList<>();
	/**
	 * Set once a location callback arrives, so turning the geo button on again does not start a
	 * new lookup.
	 */
	private boolean alreadyRequested = false;
	private int autocompliteStartPosition = -1;
	private int autocompliteCursorPosition = 0;
	/**
	 * Incremented for every copied attachment so each copy gets its own temp file name.
	 */
	private int tempFileIndex = 0;
	/**
	 * captureFile is the camera output target, created once and reused for every capture.
	 * youtubeFile keeps a picked video while YouTube sign-in is pending.
	 */
	private File captureFile = null;
	private File youtubeFile = null;
	private ViewGroup autocomliteStringsContainer;
	private View autocompliteScrollContainer;
	/**
	 * Free-form speech recognition request. onCreate also uses it to show the voice button only
	 * when some activity can handle it.
	 */
	private final Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(
			RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	private static final int REQUEST_VOICE = 80;

	private static final int REQUEST_BUFFER = 7;

	/**
	 * Maps each attachment object to its thumbnail view. reshowAttachments reconciles this map
	 * against attachments by object identity.
	 */
	private final HashMap<ComposeAttachment, ImageView> attachmentsViews = new HashMap<>();

	/**
	 * Counts the drafts on every list change. The counter shows the number up to 8 and "*" from 9
	 * on, and the drafts button is hidden when there are none. It is registered in onCreate and
	 * removed in onDestroy.
	 */
	private final OnChangeListener draftsChangeListener = new OnChangeListener() {

		@Override
		public void onChange(boolean isAfterStreaming) {
			int draftsCount = ComposeDraftsDataList.getInstance().fetch().size();
			if (draftsCounterView != null) {
				draftsCounterView.setText(draftsCount < 9 ? draftsCount + "" : "*");
			}
			if (draftsButtonView != null) {
				ViewHelper.setVisibleOrGone(draftsButtonView, draftsCount > 0);
			}
		}
	};

	public static final String CHANGE_HEADER_TEXT = "compose_change_header_text";
	public static final String SET_POST_BUTTON_ENABLED = "compose_set_post_button_enabled";

	/**
	 * Tags for ConfirmDialogFragment. The answer comes back as onResult(tag, result, ...), which
	 * switches on these strings.
	 */
	private static final String CONFIRM_FACEBOOK_AND_TWITTER_IMAGES = "compose_confirm_facebook_and_twitter_images";
	private static final String CONFIRM_AVIARY_INSTALL = "compose_confirm_aviary_install";
	private static final String CONFIRM_MANY_IMAGES = "compose_confirm_many_images";
	private static final String CONFIRM_NO_NETWORK_POST_LATER = "compose_confirm_no_network_post_later";
	private static final String CONFIRM_BUFFER_NO_IMAGES = "compose_confirm_buffer_no_images";
	private static final String CONFIRM_FACEBOOK_NO_IMAGES = "compose_confirm_facebook_no_images";

	/**
	 * One listener for every clickable view. It first matches known view ids, then the tag type: a
	 * String tag is an autocomplete suggestion, a ComposeAttachment tag is a thumbnail, and a Long
	 * tag is an account row, where -1 means Facebook.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.drafts_button) {
				resultListener.onResult(OPEN_DRAFTS, true);
			} else if (v.getId() == R.id.voice_button) {
				activity.startActivityForResult(voiceIntent, REQUEST_VOICE);
			} else if (v.getId() == R.id.compose_geo_button) {
				// The toggle state is saved as the default for later compose screens. A location
				// lookup starts only on the first enable, while alreadyRequested is false.
				AppPreferences.putBoolean(R.string.key_compose_geo, geoButton.isChecked());
				Toast.makeText(activity.getApplicationContext(),
						geoButton.isChecked() ? R.string.toast_auto_geo_enabled : R.string.toast_auto_geo_disabled,
						Toast.LENGTH_SHORT).show();
				updateGeoPlaceView();
				if (geoButton.isChecked() && !alreadyRequested) {
					requestLocation();
				}
			} else if (v.getId() == R.id.compose_geo_place) {
				// The popup lists full names, and the choice is matched back by full name. The
				// loop does not stop at the first match, so among places with equal names the last
				// one wins.
				if (geoPlaces.size() > 0) {
					PopupMenu pMenu = new PopupMenu(activity, v);
					for (GeoPlace place : geoPlaces) {
						pMenu.getMenu().add(place.full_name);
					}

					pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							for (GeoPlace place : geoPlaces) {
								if (place.full_name.equals(item.getTitle().toString())) {
									geoPlace = place;
									updateGeoPlaceView();
								}
							}
							return true;
						}
					});
					pMenu.show();
				}
			} else if (v.getTag() != null) {
				if (v.getTag() instanceof String) {
					// A suggestion replaces the partial word after the '@' or '#' and adds a
					// trailing space; see the worked example on autocompliteStartPosition.
					ViewHelper.setVisibleOrGone(autocomliteStringsContainer, false);
					String string = (String) v.getTag();
					String oldText = text;
					text = oldText.substring(0, autocompliteStartPosition + 1) + string + " "
							+ oldText.substring(autocompliteCursorPosition);
					int cursorPosition = autocompliteStartPosition + 1 + string.length() + 1;
					editText.setText(text);
					setCursorToPosition(cursorPosition);
				} else if (v.getTag() instanceof ComposeAttachment) {
					// Hides the soft keyboard before the attachment menu is shown.
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}

					final ComposeAttachment attachment = (ComposeAttachment) v.getTag();
					PopupMenu pMenu = new PopupMenu(activity, v);
					pMenu.inflate(R.menu.compose_tweet_attachment);

					// Editing is offered only for images, and only when the Aviary integration
					// reports support.
					pMenu.getMenu().findItem(R.id.menu_edit)
							.setVisible(attachment.getType() == ComposeAttachment.IMAGE && AviaryIntegrator.isAviarySupported());

					pMenu.getMenu().findItem(R.id.menu_quality).setVisible(attachment.getType() == ComposeAttachment.IMAGE);
					// Only qualities the attachment lists as available are shown. The current one
					// is checked, and ORIGINAL is the value behind menu_quality_original.
					if (attachment.getType() == ComposeAttachment.IMAGE) {
						MenuItem qualityItem = pMenu.getMenu().findItem(R.id.menu_quality_low);
						qualityItem.setVisible(attachment.getAvailableQualities().contains(ComposeAttachment.LOW));
						if (attachment.getQuality() == ComposeAttachment.LOW) {
							qualityItem.setChecked(true);
						}
						qualityItem = pMenu.getMenu().findItem(R.id.menu_quality_medium);
						qualityItem.setVisible(attachment.getAvailableQualities().contains(ComposeAttachment.MEDIUM));
						if (attachment.getQuality() == ComposeAttachment.MEDIUM) {
							qualityItem.setChecked(true);
						}
						qualityItem = pMenu.getMenu().findItem(R.id.menu_quality_high);
						qualityItem.setVisible(attachment.getAvailableQualities().contains(ComposeAttachment.HIGH));
						if (attachment.getQuality() == ComposeAttachment.HIGH) {
							qualityItem.setChecked(true);
						}
						qualityItem = pMenu.getMenu().findItem(R.id.menu_quality_very_high);
						qualityItem.setVisible(attachment.getAvailableQualities().contains(ComposeAttachment.VERY_HIGH));
						if (attachment.getQuality() == ComposeAttachment.VERY_HIGH) {
							qualityItem.setChecked(true);
						}
						qualityItem = pMenu.getMenu().findItem(R.id.menu_quality_maximum);
						qualityItem.setVisible(attachment.getAvailableQualities().contains(ComposeAttachment.MAXIMUM));
						if (attachment.getQuality() == ComposeAttachment.MAXIMUM) {
							qualityItem.setChecked(true);
						}
						qualityItem = pMenu.getMenu().findItem(R.id.menu_quality_original);
						qualityItem.setVisible(attachment.getAvailableQualities().contains(ComposeAttachment.ORIGINAL));
						if (attachment.getQuality() == ComposeAttachment.ORIGINAL) {
							qualityItem.setChecked(true);
						}
					}

					pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.menu_delete:
									// Deleting goes through reshowAttachments, which drops the
									// thumbnail, updates the counter and recomputes the remaining
									// length. The quality items only change the attachment and
									// refresh nothing.
									attachments.remove(attachment);
									reshowAttachments(false);
									break;
								case R.id.menu_edit:
									// editAttachment returns false only when editing is supported
									// but no editor plugin is installed, so that is the one case
									// that prompts an install.
									if (!editAttachment(attachment)) {
										ConfirmDialogFragment.show(activity, CONFIRM_AVIARY_INSTALL, R.string.aviary_plugin,
												R.string.please_install_aviary_plugin, R.string.install_plugin, R.string.label_cancel);
									}
									break;
								case R.id.menu_quality_low:
									attachment.setQuality(ComposeAttachment.LOW);
									break;
								case R.id.menu_quality_medium:
									attachment.setQuality(ComposeAttachment.MEDIUM);
									break;
								case R.id.menu_quality_high:
									attachment.setQuality(ComposeAttachment.HIGH);
									break;
								case R.id.menu_quality_very_high:
									attachment.setQuality(ComposeAttachment.VERY_HIGH);
									break;
								case R.id.menu_quality_maximum:
									attachment.setQuality(ComposeAttachment.MAXIMUM);
									break;
								case R.id.menu_quality_original:
									attachment.setQuality(ComposeAttachment.ORIGINAL);
									break;
							}
							return true;
						}
					});

					pMenu.show();
				} else if (v.getTag() instanceof Long) {
					long accId = (Long) v.getTag();
					// Facebook row. Unchecking always works. Checking sticks only when logged in;
					// otherwise a login starts, and on success the row is checked and all rows are
					// rebuilt to show the account.
					if (accId == -1) {
						if (FacebookService.isChecked()) {
							FacebookService.setChecked(false);
							setAccountBackground(getAccountSelectionView(v), false);
						} else {
							FacebookService.setChecked(FacebookService.isLoggined());
							setAccountBackground(getAccountSelectionView(v), FacebookService.isLoggined());
							if (FacebookService.isLoggined()) {
								// While the info preference is true, picking a Facebook target
								// with Twitter-hosted attachments shows an info dialog. Answering
								// "that's ok" clears the preference in onResult.
								if (ComposeTweetHelper.hasTwitterAttachments(attachments)
										&& AppPreferences.getBoolean(R.string.key_fb_twitter_images_info, true)) {
									ConfirmDialogFragment.show(activity, CONFIRM_FACEBOOK_AND_TWITTER_IMAGES, R.string.title_info,
											R.string.toast_fb_and_twitter_image_service_info, R.string.label_image_settings,
											R.string.label_thats_ok);
								}
							} else {
								FacebookService.login(activity, new FacebookService.OnCompliteCallback() {
									@Override
									public void onComplite(boolean result) {
										if (result) {
											FlurryAgent.onEvent("FACEBOOK_LOGIN_SUCCESS");
											FacebookService.setChecked(true);
											reshowAccounts();
										} else {
											Toast.makeText(activity.getApplicationContext(), R.string.toast_failed_to_login_to_facebook,
													Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					} else {
						// Twitter account row: the flag flips, then the geo views are
						// re-evaluated, because checking an account with geo turned off disables
						// the geo button.
						boolean checked = !accountsCheckeds.get(accId);
						accountsCheckeds.put(accId, checked);
						setAccountBackground(getAccountSelectionView(v), checked);
						updateGeoButtonView();
						updateGeoPlaceView();
					}
				}
			}
		}
	};
	private View quotedTweetContainer;
	private ImageView quotedTweetImage;
	private TextView quotedTweetDate;
	private TextView quotedTweetUserName;
	private TextView quotedTweetUserScreenName;
	private TextView quotedTweetText;
	private ComposeDraft savedDraft;

	/**
	 * The cast throws ClassCastException if the activity is not an OnResultListener. onCreate must
	 * run before the other methods, since it looks up every view they use.
	 */
	public ComposeUIHelper(int viewType, FragmentActivity activity) {
		this.viewType = viewType;
		this.activity = activity;
		this.resultListener = (OnResultListener) activity;
	}

	/**
	 * The activity's content view must already be set, because every view is found by id here.
	 * Optional views such as the voice, drafts and quoted-tweet views may be absent and are
	 * null-checked where they are used.
	 */
	public void onCreate() {
		FacebookService.init();

		editText = (EditText) activity.findViewById(R.id.compose_text);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps text current on every edit and refreshes the remaining-length counter and
				// the post button.
				text = editText.getText().toString();
				showLength();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Re-runs autocomplete at the cursor without forcing, so a lone '@' or '#' shows
				// no list until a letter follows it.
				updateAutocompliteView(editText.getText().toString(), editText.getSelectionStart(), false);
			}
		});
		lenght = (TextView) activity.findViewById(R.id.compose_length);
		attachmentsContainer = (ViewGroup) activity.findViewById(R.id.attachments_container);
		attachmentsCounterView = (TextView) activity.findViewById(R.id.compose_attachments_counter);
		accountsContainer = (ViewGroup) activity.findViewById(R.id.accounts_container);
		geoButton = (ToggleButton) activity.findViewById(R.id.compose_geo_button);
		geoButton.setEnabled(AppPreferences.getBoolean(R.string.key_location_services, true));
		geoButton.setChecked(AppPreferences.getBoolean(R.string.key_compose_geo, false));
		geoButton.setOnClickListener(clickListener);
		geoPlaceTextView = (TextView) activity.findViewById(R.id.compose_geo_place);
		geoPlaceTextView.setOnClickListener(clickListener);

		quotedTweetContainer = activity.findViewById(R.id.quoted_tweet_container);
		quotedTweetImage = (ImageView) activity.findViewById(R.id.quoted_tweet_image);
		quotedTweetDate = (TextView) activity.findViewById(R.id.quoted_tweet_date);
		quotedTweetUserName = (TextView) activity.findViewById(R.id.quoted_tweet_user_name);
		quotedTweetUserScreenName = (TextView) activity.findViewById(R.id.quoted_tweet_user_screen_name);
		quotedTweetText = (TextView) activity.findViewById(R.id.quoted_tweet_text);

		View voiceButtom = activity.findViewById(R.id.voice_button);
		if (voiceButtom != null) {
			voiceButtom.setOnClickListener(clickListener);
			ViewHelper.setVisibleOrGone(voiceButtom, activity.getPackageManager().queryIntentActivities(voiceIntent, 0).size() > 0);
		}

		draftsButtonView = activity.findViewById(R.id.drafts_button);
		draftsCounterView = (TextView) activity.findViewById(R.id.drafts_count);

		if (draftsButtonView != null) {
			draftsButtonView.setOnClickListener(clickListener);
		}

		ComposeDraftsDataList.getInstance().addOnChangeListener(draftsChangeListener);
		// Called once directly so the drafts counter and button are right before any change event
		// arrives.
		draftsChangeListener.onChange(false);

		autocompliteScrollContainer = activity.findViewById(R.id.autocomplete_scroll);
		autocomliteStringsContainer = (ViewGroup) activity.findViewById(R.id.autocomplete_layout);

		// Each session becomes an account row. When its user is not cached, a stub with only the
		// id and screen name stands in, and its name is empty.
		for (Session session : Sessions.getSessions()) {
			TwitUser user = session.getUserFromCache(session.accountUserId);
			if (user == null) {
				user = new TwitUser();
				user.id = session.accountUserId;
				user.screen_name = session.accountUserScreenName;
				user.name = "";
			}

			accountsUsers.put(session.accountUserId, user);
			accountsCheckeds.put(session.accountUserId, false);
		}

		// Starts a location lookup right away when geo is both allowed in settings and switched
		// on.
		if (geoButton.isEnabled() && geoButton.isChecked()) {
			requestLocation();
		}
	}

	/**
	 * Fills the screen from the launching intent. Several sources write text in turn, so later
	 * ones win. At the end the activity's intent is replaced with an empty one, so later reads of
	 * it find none of these extras.
	 */
	public void handleIntent(Intent intent) {
		// Makes the given account current, with 0 as the default id. The current account is then
		// pre-checked and used for the signature and autocomplete.
		Sessions.setCurrent(intent.getLongExtra(EXTRA_ACCOUNT_ID, 0));
		replyStatusId = intent.getLongExtra(EXTRA_REPLY_STATUS_ID, 0);
		quoteStatusId = intent.getLongExtra(EXTRA_QUOTE_STATUS_ID, 0);
		quoteUserName = intent.getStringExtra(EXTRA_QUOTE_USER_NAME);
		if (quoteUserName == null) {
			quoteUserName = "";
		}

		if (Sessions.hasCurrent()) {
			accountsCheckeds.put(Sessions.getCurrent().accountUserId, true);
		}

		reshowAccounts();

		updateGeoButtonView();
		updateGeoPlaceView();

		String mention = intent.getStringExtra(EXTRA_MENTION);
		if (mention != null) {
			// Adds '@' only when it is missing, for example "bob" becomes "@bob " and "@bob"
			// becomes "@bob ".
			text = (mention.startsWith("@") ? "" : "@") + mention + " ";
		}

		ArrayList<String> mentions = intent.getStringArrayListExtra(EXTRA_MENTIONS);
		if (mentions != null && mentions.size() > 0) {
			String mentionsString = "";
			for (String user_name : mentions) {
				mentionsString += (user_name.startsWith("@") ? "" : "@") + user_name + " ";
			}
			text = mentionsString;
		}

		String extraText = intent.getStringExtra(EXTRA_TEXT);
		if (extraText != null) {
			text = extraText;
		}

		Uri extraImage = intent.getParcelableExtra(EXTRA_IMAGE);
		if (extraImage != null) {
			// On Jelly Bean and later, without read access to storage, the image waits in
			// tempExtraImage and is attached after the permission grant.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					&& ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
				tempExtraImage = extraImage;
				ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
						REQUEST_PERMISSION_IMAGE);
			} else {
				addPhotoAttachment(extraImage);
			}
		}

		showQuotedTweet();

		editText.setText(text);
		// Text passed through EXTRA_TEXT starts with the cursor at the beginning. Every other case
		// puts the cursor at the end.
		setCursorToPosition(extraText == null ? -1 : 0);

		reshowAttachments(false);

		// A reply takes precedence over a quote when the header title is chosen.
		resultListener.onResult(CHANGE_HEADER_TEXT, true, replyStatusId > 0 ? R.string.title_reply
				: (quoteStatusId > 0 ? R.string.quote_tweet : R.string.new_tweet));

		// The per-account signature is inserted only into an empty compose with no attachments, so
		// seeded text or images suppress it.
		if (text.length() == 0 && attachments.size() == 0) {
			String signature = AppPreferences.getString(R.string.key_signature_prefix,
					Sessions.getCurrent().accountUserId, "");
			if (signature.length() > 0) {
				insertStringToPosition(signature, text.length(), false);
			}
		}

		if (intent.getBooleanExtra(EXTRA_OPEN_DRAFTS, false)) {
			resultListener.onResult(OPEN_DRAFTS, true);
		}
		activity.setIntent(new Intent());
	}

	public void onDestroy() {
		ComposeDraftsDataList.getInstance().removeOnChangeListener(draftsChangeListener);
	}

	/**
	 * Every result is handed to FacebookService first, whatever its code. Only RESULT_OK results
	 * are handled here, so cancelled pickers do nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookService.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_BUFFER:
					// The Buffer access code is exchanged for a token on a background thread. The
					// outcome is posted to the main looper, and the dialog is touched only if the
					// activity is still running.
					final String accessCode = data.getStringExtra("com.handmark.tweetcaster.access_code");
					final ProgressDialog progressDialog = ProgressDialog.show(activity, "",
							activity.getText(R.string.title_processing_long));
					new Thread(new Runnable() {
						@Override
						public void run() {
							final boolean isAccessTokenReceived = BufferService.getAccessToken(accessCode);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (!activity.isFinishing()) {
										progressDialog.dismiss();
										if (isAccessTokenReceived) {
											tryStartSendTaskAndExit(createSendTask().toBuffer(), createDraftForSend());
										} else {
											Toast.makeText(activity.getApplicationContext(), R.string.toast_failed_send_buffer,
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
						}
					}).start();
					break;
				case REQUEST_FROM_CAMERA_PHOTO:
					try {
						// The photo file is rotated in place to match its EXIF orientation before
						// it is copied as an attachment. fixCapturedPhotoOrientationIfNeeded
						// catches its own errors, so the data.getData() fallback runs when adding
						// captureFile itself throws.
						fixCapturedPhotoOrientationIfNeeded();
						addPhotoAttachment(Uri.fromFile(captureFile));
					} catch (Exception e) {
						e.printStackTrace();
						if (data != null && data.getData() != null) {
							addPhotoAttachment(data.getData());
						}
					}
					break;
				case REQUEST_FROM_GALLERY_PHOTO:
					if (data != null && data.getData() != null) {
						addPhotoAttachment(data.getData());
					}
					break;
				case REQUEST_FROM_CAMERA_VIDEO:
				case REQUEST_FROM_GALLERY_VIDEO:
					if (data != null && data.getData() != null) {
						addVideoAttachment(data.getData());
					}
					break;
				case REQUEST_VOICE:
					// Only the first recognized phrase is used. It is inserted at the cursor with
					// a trailing space.
					ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (matches.size() > 0) {
						insertStringToPosition(matches.get(0), editText.getSelectionStart(), true);
					}
					break;
				case REQUEST_PICK_YOUTUBE_ACCOUNT:
					// The YouTube account and refresh token are stored first. With the token
					// stored, later videos skip the sign-in prompt in addVideoAttachment, and the
					// video held in youtubeFile is attached now.
					AppPreferences.putString(R.string.key_youtube_account,
							data.getStringExtra("com.handmark.tweetcaster.google_login"));
					AppPreferences.putString(R.string.key_youtube_refresh_token,
							data.getStringExtra("com.handmark.tweetcaster.google_refresh_token"));
					attachments.add(new ComposeAttachment(ComposeAttachment.VIDEO, youtubeFile.getPath()));
					reshowAttachments(true);
					break;
				case REQUEST_AVIARY_EDIT:
					// Thumbnails are rebuilt through getPreview after the editor returns.
					reshowAttachments(false);
					break;
			}
		}
	}

	/**
	 * Back with unsent content shows the save, discard or schedule dialog and returns true to
	 * consume the key. The dialog is skipped when the draft this screen last saved is still in the
	 * list with equal text and equal attachments in the same order. Returning false lets the
	 * activity handle back normally.
	 */
	public boolean onKeyDown(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (text.length() > 0 || attachments.size() > 0) {
				boolean alreadySaved = savedDraft != null && ComposeDraftsDataList.getInstance().contains(savedDraft)
						&& savedDraft.getText().equals(text)
						&& savedDraft.getAttachments().size() == attachments.size();
				if (alreadySaved) {
					for (int i = 0; i < attachments.size(); ++i) {
						if (!savedDraft.getAttachments().get(i).equals(attachments.get(i))) {
							alreadySaved = false;
						}
					}
				}

				if (!alreadySaved) {
					new SaveDraftAndExitDialogFragment().show(activity.getSupportFragmentManager(), "saveDraftAndExitDialog");
					return true;
				}
			}
		}
		return false;
	}

	public void onConfigurationChanged() {
		reshowAccounts();
	}

	/**
	 * Handles tags from this screen's dialogs. The activity passes them in with the dialog's
	 * answer and any extra data.
	 */
	public void onResult(String tag, boolean result, Object... resultData) {
		switch (tag) {
			case SaveDraftAndExitDialogFragment.SAVE_DRAFT:
				onAction(SAVE_DRAFT);
				break;
			case SaveDraftAndExitDialogFragment.SHEDULE_DRAFT:
				onAction(POST_SHEDULE);
				break;
			case SaveDraftAndExitDialogFragment.DISCARD_DRAFT:
				activity.finish();
				break;
			case SelectDateAndTimeDialogFragment.SELECTED: {
				// Schedules a new draft for the picked time with the currently selected targets,
				// then closes the screen.
				ComposeDraft sheduledDraft = createDraft();
				sheduledDraft.setSheduledTime(((Calendar) resultData[0]).getTimeInMillis());
				setAccountsToDraft(sheduledDraft);
				FlurryAgent.onEvent("SCHEDULE_TWEET");
				saveDraft(sheduledDraft);
				Toast.makeText(activity.getApplicationContext(), R.string.toast_twit_sheduled, Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
			case LongTweetDialogFragment.TWITLONGER:
				FlurryAgent.onEvent("TWITLONGER_POST");
				tryStartSendTaskAndExit(createSendTask(), createDraftForSend());
				break;
			case LongTweetDialogFragment.MULTIPLE:
				FlurryAgent.onEvent("MULTIPLE_TWIT_POST");
				tryStartSendTaskAndExit(createSendTask().multiTweet(), createDraftForSend());
				break;
			case CONFIRM_FACEBOOK_AND_TWITTER_IMAGES:
				if (result) {
					activity.startActivity(PrefsActivity.getOpenIntent(activity, "com.handmark.tweetcaster.external_services"));
				} else {
					AppPreferences.putBoolean(R.string.key_fb_twitter_images_info, false);
				}
				break;
			case CONFIRM_YOUTUBE_LOGIN:
				if (result) {
					activity.startActivityForResult(new Intent(activity, YoutubeAuthActivity.class), REQUEST_PICK_YOUTUBE_ACCOUNT);
				}
				break;
			case CONFIRM_AVIARY_INSTALL:
				if (result) {
					AviaryIntegrator.openAviaryInMarket(activity);
				}
				break;
			case CONFIRM_MANY_IMAGES:
				if (result) { // Update
					resultListener.onResult(ATTACHMENTS_VIEW, true);
				} else { // Upload settings
					activity.startActivity(PrefsActivity.getOpenIntent(activity, "com.handmark.tweetcaster.external_services"));
				}
				break;
			case CONFIRM_NO_NETWORK_POST_LATER:
				if (result) {
					// The draft is saved with the BY_NETWORK_AVAILABLE marker and the selected
					// targets, then the screen closes.
					ComposeDraft byNetworkDraft = createDraft();
					// BY_NETWORK_AVAILABLE marks a draft to post once the network is available.
					byNetworkDraft.setSheduledTime(ComposeDraft.BY_NETWORK_AVAILABLE);
					setAccountsToDraft(byNetworkDraft);
					FlurryAgent.onEvent("SCHEDULE_TWEET_FOR_NETWORK_AVAILABLE");
					saveDraft(byNetworkDraft);
					Toast.makeText(activity.getApplicationContext(), R.string.toast_twit_sheduled, Toast.LENGTH_SHORT).show();
					activity.finish();
				}
				break;
			case CONFIRM_BUFFER_NO_IMAGES:
				if (result) {
					if (BufferService.hasSession()) {
						tryStartSendTaskAndExit(createSendTask().toBuffer(), createDraftForSend());
					} else {
						activity.startActivityForResult(new Intent(activity, BufferActivity.class), REQUEST_BUFFER);
					}
				}
				// A Boolean in resultData is stored inverted, so true turns the Buffer image
				// confirmation off for the future.
				if (resultData.length > 0 && resultData[0] instanceof Boolean) {
					AppPreferences.putBoolean(R.string.key_buffer_no_images_confirm, !(Boolean) resultData[0]);
				}
				break;
			// Also the main send path: onAction(POST) calls this with true when no confirmation is
			// needed, so the checks below run for every send.
			case CONFIRM_FACEBOOK_NO_IMAGES:
				if (result) {
					// Decremented on every send attempt, starting from 3 when unset.
					int rateCounter = AppPreferences.getInt("rate_dialog_counter", 3);
					AppPreferences.putInt("rate_dialog_counter", rateCounter - 1);

					ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
					// With no active or connecting network, the post is not sent; a dialog offers
					// to queue it until the network returns.
					if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
						ConfirmDialogFragment.show(activity, CONFIRM_NO_NETWORK_POST_LATER, R.string.label_send,
								R.string.network_is_unavailable_post_later);
					} else {
						// Hashtags are stored without '#' and mentions without '@', to feed later
						// autocomplete lists.
						for (String hashtag : RegexHelper.extractPattern(text, Pattern.compile("#(\\w+)"))) {
							DatabaseHelper.addAutocompliteHashtag(hashtag.substring(1));
						}

						for (String user_name : RegexHelper.extractPattern(text, Pattern.compile("@\\w+"))) {
							DatabaseHelper.addAutocompliteMention(user_name.substring(1));
						}

						// Over 140 counted characters with at least one Twitter account checked
						// opens the long-tweet choice. The TwitLonger option is hidden when there
						// are Twitter-hosted attachments.
						if (ComposeTweetHelper.getRealTweetLength(text, attachments) > 140
								&& accountsCheckeds.indexOfValue(true) >= 0) {
							LongTweetDialogFragment dialogFragment = new LongTweetDialogFragment();
							Bundle args = new Bundle();
							args.putBoolean(LongTweetDialogFragment.ARG_TWITLONGER_SHOW,
									!ComposeTweetHelper.hasTwitterAttachments(attachments));
							dialogFragment.setArguments(args);
							dialogFragment.show(activity.getSupportFragmentManager(), "longTweetDialog");
						} else {
							tryStartSendTaskAndExit(createSendTask(), createDraftForSend());
						}
					}
				}
				if (resultData.length > 0 && resultData[0] instanceof Boolean) {
					AppPreferences.putBoolean(R.string.key_facebook_no_attachments_confirm, !(Boolean) resultData[0]);
				}
				break;
		}
	}

	/**
	 * Handles toolbar and menu actions by code. Media pickers report back through onActivityResult
	 * with the request codes above.
	 */
	public void onAction(int action) {
		switch (action) {
			case GALLERY_IMAGE:
				tryStartActivityForResult(
						new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"),
						REQUEST_FROM_GALLERY_PHOTO, R.string.failed_to_start_gallery_application);
				break;
			case CAPTURE_IMAGE:
				// The capture file is created lazily in the temp directory under a fixed name, so
				// each capture overwrites the previous one.
				if (captureFile == null) {
					captureFile = new File(FilesHelper.getTempDir(), "compose_capture");
				}
				tryStartActivityForResult(
						new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(captureFile)),
						REQUEST_FROM_CAMERA_PHOTO, R.string.failed_to_start_camera_application);
				break;
			case GALLERY_VIDEO:
				tryStartActivityForResult(
						new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("video/*"),
						REQUEST_FROM_GALLERY_VIDEO, R.string.failed_to_start_gallery_application);
				break;
			case CAPTURE_VIDEO:
				// Video capture needs storage read permission on Jelly Bean and later. A grant
				// re-enters this case from onRequestPermissionsResult.
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						&& ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(activity,
							new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_VIDEO);
				} else {
					tryStartActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_FROM_CAMERA_VIDEO,
							R.string.failed_to_start_camera_application);
				}
				break;
			case AUTOCOMPLITE_HIDE:
				ViewHelper.setVisibleOrGone(autocomliteStringsContainer, false);
				break;
			case AUTOCOMPLITE_SHOW_HASHTAGS:
				// Inserts the trigger character at the cursor, then forces the list so every saved
				// hashtag shows before any letter is typed.
				insertStringToPosition("#", editText.getSelectionStart(), false);
				updateAutocompliteView(text, editText.getSelectionStart(), true);
				break;
			case AUTOCOMPLITE_SHOW_USERNAMES:
				insertStringToPosition("@", editText.getSelectionStart(), false);
				updateAutocompliteView(text, editText.getSelectionStart(), true);
				break;
			case SAVE_DRAFT:
				saveDraft(createDraft());
				Toast.makeText(activity.getApplicationContext(), R.string.toast_draft_saved, Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case POST:
				// Check order: no target at all; many images with Twitter targets; Facebook with
				// Twitter-hosted images (unless turned off). Only when none apply is the send path
				// run directly.
				boolean hasCheckedAccounts = accountsCheckeds.indexOfValue(true) >= 0;
				if (!hasCheckedAccounts && !FacebookService.isChecked()) {
					Toast.makeText(activity.getApplicationContext(),
							R.string.toast_please_select_t_or_f, Toast.LENGTH_LONG).show();
				} else if (hasCheckedAccounts && ComposeTweetHelper.hasManyTwitterAttachments(attachments)) {
					ConfirmDialogFragment.show(activity, CONFIRM_MANY_IMAGES, R.string.title_info,
							R.string.twitter_photo_service_and_many_photo,
							R.string.label_update_attachments, R.string.label_image_settings);
				} else if (FacebookService.isChecked()
						&& AppPreferences.getBoolean(R.string.key_facebook_no_attachments_confirm, true)
						&& ComposeTweetHelper.hasTwitterAttachments(attachments)) {
					ConfirmDialogFragment.show(activity, CONFIRM_FACEBOOK_NO_IMAGES, R.string.facebook_title,
							R.string.facebook_no_attachments_message, true);
				} else {
					onResult(CONFIRM_FACEBOOK_NO_IMAGES, true);
				}
				break;
			case POST_SHEDULE:
				new SelectDateAndTimeDialogFragment().show(activity.getSupportFragmentManager(), "selectDateAndTimeDialog");
				break;
			case POST_BUFFER:
				if (AppPreferences.getBoolean(R.string.key_buffer_no_images_confirm, true)
						&& ComposeTweetHelper.hasTwitterAttachments(attachments)) {
					ConfirmDialogFragment.show(activity, CONFIRM_BUFFER_NO_IMAGES, R.string.buffer_title,
							R.string.buffer_no_attachments_message, true);
				} else {
					onResult(CONFIRM_BUFFER_NO_IMAGES, true);
				}
				break;
		}
	}

	public void insertString(String string) {
		insertStringToPosition(string, editText.getSelectionStart(), true);
	}

	/**
	 * Loads a draft into the editor and removes it from the list. Each attachment file is first
	 * copied to a temp name by index and the attachment is repointed to the copy. Loading another
	 * draft reuses the same names and overwrites those files.
	 */
	public void onDraftSelected(ComposeDraft draft) {
		text = draft.getText();
		replyStatusId = draft.getReplyStatusId();
		quoteStatusId = draft.getQuoteStatusId();
		quoteUserName = draft.getQuoteUserName();
		attachments.clear();
		attachments.addAll(draft.getAttachments());
		File tempDir = FilesHelper.getTempDir();
		for (int i = 0; i < attachments.size(); ++i) {
			ComposeAttachment attachment = attachments.get(i);
			File input = new File(attachment.getFilePath());
			File output = new File(tempDir, "compose_from_draft_attachment_" + String.valueOf(i));
			FilesHelper.copyFile(input, output);
			attachment.updateFilePath(output.getPath());
		}

		editText.setText(text);
		setCursorToPosition(-1);
		reshowAttachments(false);

		showQuotedTweet();

		// A positive time marks a scheduled draft, and BY_NETWORK_AVAILABLE marks one waiting for the network.
		// Both store their target accounts, so the stored selection replaces the current one.
		if (draft.getSheduledTime() > 0 || draft.getSheduledTime() == ComposeDraft.BY_NETWORK_AVAILABLE) {
			for (int i = 0; i < accountsCheckeds.size(); ++i) {
				accountsCheckeds.setValueAt(i, false);
			}

			FacebookService.setChecked(false);

			for (long accId : draft.getSheduledAccountIds()) {
				if (accId == -1) {
					FacebookService.setChecked(true);
				} else if (Sessions.getSession(accId) != null) {
					accountsCheckeds.put(accId, true);
				}
			}

			reshowAccounts();
			updateGeoButtonView();
			updateGeoPlaceView();
		}
		resultListener.onResult(CHANGE_HEADER_TEXT, true, replyStatusId > 0 ? R.string.title_reply
				: (quoteStatusId > 0 ? R.string.quote_tweet : R.string.new_tweet));
		ComposeDraftsDataList.getInstance().delete(draft);
	}

	public boolean hasAttachments() {
		return attachments.size() > 0;
	}

	/**
	 * Rebuilds every account row. Each row is tagged with its user id as a Long, so clicks reach
	 * the account branch of clickListener; the Facebook row uses -1. Also called on configuration
	 * change.
	 */
	public void reshowAccounts() {
		if (accountsContainer != null) {
			accountsContainer.removeAllViews();
			if (viewType == PHONE) {
				showFacebook();
			}
			for (int i = 0; i < accountsUsers.size(); ++i) {
				TwitUser user = accountsUsers.valueAt(i);
				View accountView = activity.getLayoutInflater().inflate(
						viewType == PHONE ? R.layout.compose_account_item : R.layout.tablet_compose_account_item,
						accountsContainer, false);

				MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user),
						(ImageView) accountView.findViewById(R.id.item_icon));
				((ImageView) accountView.findViewById(R.id.mini_icon)).setImageResource(R.drawable.mini_icon_twitter);

				TextView text = (TextView) accountView.findViewById(R.id.item_text);
				if (text != null) {
					text.setText(user.name);
				}
				TextView login = (TextView) accountView.findViewById(R.id.item_login);
				if (login != null) {
					login.setText("@" + user.screen_name);
				}

				// The stored flag drives the row background, so the rows match accountsCheckeds
				// after a rebuild.
				setAccountBackground(getAccountSelectionView(accountView), accountsCheckeds.get(user.id));

				accountView.setOnClickListener(clickListener);
				accountView.setTag(user.id);
				accountsContainer.addView(accountView);
			}
			if (viewType == TABLET) {
				showFacebook();
			}
		}
	}

	/**
	 * Resumes the action that asked for a permission, but only if it was granted; a denial just
	 * drops the request.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_LOCATION:
				if (isPermissionGranted(permissions, grantResults, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
					requestLocation();
				}
				break;
			case REQUEST_PERMISSION_VIDEO:
				if (isPermissionGranted(permissions, grantResults, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
					onAction(CAPTURE_VIDEO);
				}
				break;
			case REQUEST_PERMISSION_IMAGE:
				if (isPermissionGranted(permissions, grantResults, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
					addPhotoAttachment(tempExtraImage);
				}
				break;
		}
	}

	/**
	 * Returns true when any entry names the permission and is granted. Empty arrays, as on a
	 * cancelled request, give false.
	 */
	private boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED
					&& permissions[i].equals(permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * -1 or any index past the end puts the cursor at the end. Index 0 in non-empty text moves the
	 * selection through index 1 before collapsing it at 0; other indexes are set directly.
	 */
	private void setCursorToPosition(int pos) {
		if (pos == 0 && editText.length() > 0) {
			editText.setSelection(1);
			editText.extendSelection(0);
			editText.setSelection(0);
		} else {
			editText.setSelection(pos == -1 || pos > editText.length() ? editText.length() : pos);
		}
	}

	/**
	 * Inserts with spacing rules and returns the new cursor index, or -1 for the end. Appending
	 * "#" to "hello" gives "hello #". In the middle, "x" at index 3 of "ab cd" with spaceAfter
	 * gives "ab x cd" and returns 7-2 = 5. Index 0 in non-empty text gets a leading space, since
	 * the empty prefix does not end with one.
	 */
	private int insertStringToPosition(String string, int position, boolean spaceAfter) {
		int result;
		if (position >= text.length()) {
			String oldText = text;
			text = oldText + (oldText.length() > 0 && !oldText.endsWith(" ") ? " " : "") + ""
					+ string + (spaceAfter ? " " : "");
			result = -1;
		} else {
			String before = text.substring(0, position);
			String after = text.substring(position);
			text = before + (before.endsWith(" ") ? "" : " ") + string
					+ (spaceAfter && !after.startsWith(" ") ? " " : "") + after;
			result = text.length() - after.length();
		}
		editText.setText(text);
		setCursorToPosition(result);
		return result;
	}

	private void showLength() {
		// The remaining count is 140 minus the length computed by ComposeTweetHelper for the text
		// and attachments, and it goes negative when over. Posting is enabled when there is any
		// text or any attachment.
		lenght.setText(String.valueOf(140 - ComposeTweetHelper.getRealTweetLength(text, attachments)));
		resultListener.onResult(SET_POST_BUTTON_ENABLED, text.length() > 0 || attachments.size() > 0);
	}

	private void showQuotedTweet() {
		if (quotedTweetContainer != null) {
			TwitStatus quotedTweet = DatabaseHelper.fetchTweet(0, quoteStatusId);
			ViewHelper.setVisibleOrGone(quotedTweetContainer, quotedTweet != null);
			if (quotedTweet != null) {
				ViewHelper.setVisibleOrGone(quotedTweetImage,
						AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE);

				if (AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE) {
					MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(quotedTweet.user), quotedTweetImage);
				}

				if (quotedTweetUserScreenName != null) {
					quotedTweetUserName.setText(quotedTweet.user.name);
					quotedTweetUserScreenName.setText("@" + quotedTweet.user.screen_name);
				} else {
					quotedTweetUserName.setText(NamesDisplayHelper.getName(quotedTweet.user), TextView.BufferType.SPANNABLE);
				}
				quotedTweetDate.setText(DateHelper.getAge(quotedTweet.created_at));
				quotedTweetText.setText(TweetHelper.getSpannableText(quotedTweet), TextView.BufferType.SPANNABLE);
			}
		}
	}

	/**
	 * Brings the thumbnails in line with attachments. Views whose attachment is gone, checked by
	 * object identity, are removed, and new attachments get views. Then every preview is redrawn
	 * at 150dp on phone or 400dp on tablet, with a placeholder when none can be made.
	 */
	private void reshowAttachments(boolean showAddToast) {

		if (attachments.size() == 0) {
			// An empty list tells the activity to leave the attachments view.
			resultListener.onResult(ATTACHMENTS_VIEW, false);
		}

		if (attachmentsCounterView != null) {
			int count = attachments.size();
			// Shows the count up to 8 and "*" from 9 on, and hides the counter at zero.
			attachmentsCounterView.setText(count < 9 ? count + "" : "*");
			ViewHelper.setVisibleOrGone(attachmentsCounterView, count > 0);
		}

		if (attachmentsContainer != null) {
			ArrayList<ComposeAttachment> forDelete = new ArrayList<>();
			for (ComposeAttachment attachment : attachmentsViews.keySet()) {
				boolean contains = false;
				for (ComposeAttachment twitAtt : attachments) {
					if (twitAtt == attachment) {
						contains = true;
					}
				}
				if (!contains) {
					forDelete.add(attachment);
				}
			}

			for (ComposeAttachment attachment : forDelete) {
				attachmentsContainer.removeView(attachmentsViews.get(attachment));
				attachmentsViews.remove(attachment);
			}

			for (ComposeAttachment attachment : attachments) {
				if (!attachmentsViews.containsKey(attachment)) {
					ImageView attachmentView = (ImageView) LayoutInflater.from(activity)
							.inflate(viewType == PHONE ? R.layout.phone_attachment_item : R.layout.tablet_attachment_item,
									attachmentsContainer, false);
					attachmentsContainer.addView(attachmentView);
					attachmentsViews.put(attachment, attachmentView);

					attachmentView.setTag(attachment);
					attachmentView.setOnClickListener(clickListener);
				}
			}

			for (Map.Entry<ComposeAttachment, ImageView> entry : attachmentsViews.entrySet()) {
				Bitmap bitmap = entry.getKey().getPreview(DensityHelper.dipsToPixels(activity,
						viewType == PHONE ? 150f : 400f), viewType == PHONE);
				if (bitmap != null) {
					entry.getValue().setImageBitmap(bitmap);
				} else {
					entry.getValue().setImageResource(R.drawable.empty_twit_icon);
				}
			}
		}

		showLength();

		if (showAddToast) {
			Toast.makeText(activity.getApplicationContext(), R.string.toast_attachment_added, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds the Facebook row, only when the service is enabled. Its -1L tag routes clicks to the
	 * Facebook branch and lets the callback below find the row again after a rebuild.
	 */
	private void showFacebook() {
		if (FacebookService.isEnabled()) {
			View facebookView = activity.getLayoutInflater().inflate(
					viewType == PHONE ? R.layout.compose_account_item : R.layout.tablet_compose_account_item,
					accountsContainer, false);

			ImageView miniIcon = (ImageView) facebookView.findViewById(R.id.mini_icon);
			miniIcon.setImageResource(R.drawable.mini_icon_facebook);
			ViewHelper.setVisibleOrGone(miniIcon, FacebookService.isLoggined());

			ImageView icon = (ImageView) facebookView.findViewById(R.id.item_icon);
			TextView text = (TextView) facebookView.findViewById(R.id.item_text);
			if (FacebookService.isLoggined()) {
				String avatar = FacebookService.getAccountAvatar();
				String name = FacebookService.getAccountName();
				MediaDisplayer.displayUserImage(avatar, icon);
				if (text != null) {
					text.setText(name);
				}
				// With a missing avatar or name, account info is loaded in the background. The
				// callback updates whichever Facebook row exists at that time.
				if (avatar.length() == 0 || name.length() == 0) {
					FacebookService.loadAccountInfo(new FacebookService.OnCompliteCallback() {
						@Override
						public void onComplite(boolean result) {
							if (accountsContainer != null) {
								View facebookView = accountsContainer.findViewWithTag(-1L);
								if (facebookView != null) {
									TextView text = (TextView) facebookView.findViewById(R.id.item_text);
									if (text != null) {
										text.setText(FacebookService.getAccountName());
									}
									MediaDisplayer.displayUserImage(FacebookService.getAccountAvatar(),
											(ImageView) facebookView.findViewById(R.id.item_icon));
									ViewHelper.setVisibleOrGone(facebookView.findViewById(R.id.mini_icon), true);
								}
							}
						}
					});
				}
			} else {
				icon.setImageResource(R.drawable.icon_facebook);
				if (text != null) {
					text.setText(R.string.sign_in);
				}
			}
			TextView login = (TextView) facebookView.findViewById(R.id.item_login);
			if (login != null) {
				login.setText(R.string.facebook_title);
			}

			setAccountBackground(getAccountSelectionView(facebookView), FacebookService.isChecked());

			facebookView.setOnClickListener(clickListener);
			facebookView.setTag(-1L);
			accountsContainer.addView(facebookView);
		}
	}

	/**
	 * Checked and unchecked rows use different drawables per layout type. On tablet an unchecked
	 * row is transparent.
	 */
	private void setAccountBackground(View view, boolean isEnabled) {
		view.setBackgroundResource(
				isEnabled
						? (viewType == PHONE ? R.drawable.toggle_btn_checked
								: R.drawable.tablet_compose_account_item_background_enabled)
						: (viewType == PHONE ? R.drawable.toggle_btn : R.drawable.transparent_drawable));
	}

	private View getAccountSelectionView(View view) {
		// Phone rows carry a separate child with id selection for the background. Tablet rows use
		// the whole row.
		return viewType != TABLET ? view.findViewById(R.id.selection) : view;
	}

	/**
	 * With location services on in settings, the geo button is disabled when any checked account's
	 * user has geo_enabled false, with a toast if it was checked. It only ever disables the
	 * button; nothing here turns it back on. accountsUsers must hold every checked id.
	 */
	private void updateGeoButtonView() {
		if (AppPreferences.getBoolean(R.string.key_location_services, true)) {
			boolean allAccountsEnableGeo = true;
			for (int i = 0; i < accountsCheckeds.size(); ++i) {
				if (accountsCheckeds.valueAt(i)) {
					if (!accountsUsers.get(accountsCheckeds.keyAt(i)).geo_enabled) {
						allAccountsEnableGeo = false;
					}
				}
			}

			if (geoButton.isEnabled() && !allAccountsEnableGeo) {
				geoButton.setEnabled(false);
				if (geoButton.isChecked()) {
					Toast.makeText(activity.getApplicationContext(),
							R.string.toast_geo_disabled_on_site, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void updateGeoPlaceView() {
		// The place is shown only when geo is enabled, switched on and a place has been found.
		boolean showPlace = geoButton.isEnabled() && geoButton.isChecked() && geoPlace != null;
		ViewHelper.setVisibleOrGone(geoPlaceTextView, showPlace);
		if (showPlace) {
			geoPlaceTextView.setText(geoPlace.full_name);
		}
	}

	private void updateAutocompliteView(String text, int cursorPos, boolean force) {
		autocompliteCursorPosition = cursorPos == -1 || cursorPos > text.length() ? text.length() : cursorPos;
		String beforeCursorText = text.toLowerCase().substring(0, autocompliteCursorPosition);
		boolean isUsersOrHashtags = beforeCursorText.lastIndexOf('@') > beforeCursorText.lastIndexOf('#');
		autocompliteStartPosition = isUsersOrHashtags ? beforeCursorText.lastIndexOf('@') : beforeCursorText.lastIndexOf('#');
		String ender = beforeCursorText.substring(autocompliteStartPosition + 1);

		LinkedHashSet<String> strings = new LinkedHashSet<>();

		// A space after the trigger ends the word and hides the list. An empty partial word shows
		// everything only when forced.
		if (autocompliteStartPosition != -1
				&& !ender.contains(" ") && (force || ender.length() != 0)) {
			ArrayList<String> fromSaved = isUsersOrHashtags
					? DatabaseHelper.getAutocompliteMentions() : DatabaseHelper.getAutocompliteHashtags();
			for (String entry : fromSaved) {
				if (ender.length() == 0 || StringUtils.containsIgnoreCase(entry, ender)) {
					strings.add(entry);
					if (strings.size() >= 30) {
						break;
					}
				}
			}

			HashSet<String> authors = isUsersOrHashtags
					? Sessions.getCurrent().timeline.authors : Sessions.getCurrent().timeline.hashtags;
			if (authors != null) {
				for (String entry : authors) {
					if (ender.length() == 0 || StringUtils.containsIgnoreCase(entry, ender)) {
						if (entry.contains(" ")) {
							entry = entry.substring(0, entry.indexOf(' '));
						}
						strings.add(entry);
						if (strings.size() >= 30) {
							break;
						}
					}
				}
			}
		}

		ViewHelper.setVisibleOrGone(autocomliteStringsContainer, !strings.isEmpty());

		if (!strings.isEmpty()) {
			autocomliteStringsContainer.removeAllViews();
			autocompliteScrollContainer.scrollTo(0, 0);

			for (String string : strings) {
				TextView textView = new TextView(activity, null, R.style.TextDefaultStyle);
				textView.setText(string);
				textView.setTextSize(20);
				textView.setPadding(5, 10, 5, 10);
				textView.setOnClickListener(clickListener);
				textView.setTag(string);
				textView.setTextColor(Color.BLACK);

				autocomliteStringsContainer.addView(textView);
			}
		}
	}

	/**
	 * Copies the picked image into the temp directory, adds it, then opens the editor on it right
	 * away when one is available.
	 */
	private void addPhotoAttachment(Uri uri) {
		File file = createAttachmentFile(uri);
		ComposeAttachment attachment = new ComposeAttachment(ComposeAttachment.IMAGE, file.getPath());
		attachments.add(attachment);
		reshowAttachments(true);
		editAttachment(attachment);
	}

	private void addVideoAttachment(Uri uri) {
		// The video is copied first either way, so the YouTube sign-in path only has to keep the
		// file.
		File file = createAttachmentFile(uri);
		// The YOUTUBE video service with no stored refresh token requires a sign-in before the
		// file can be attached.
		if (AppPreferences.getVideoService() == AppPreferences.YOUTUBE
				&& !AppPreferences.contains(R.string.key_youtube_refresh_token)) {
			youtubeFile = file;
			ConfirmDialogFragment.show(activity, CONFIRM_YOUTUBE_LOGIN, R.string.youtube_auth_title,
					R.string.youtube_auth_message, R.string.sign_in, R.string.label_cancel);
		} else {
			attachments.add(new ComposeAttachment(ComposeAttachment.VIDEO, file.getPath()));
			reshowAttachments(true);
		}
	}

	/**
	 * The file name gets a running index, so copies in one session never overwrite each other.
	 */
	private File createAttachmentFile(Uri uri) {
		File result = new File(FilesHelper.getTempDir(), "compose_attachment_" + (tempFileIndex++));
		FilesHelper.copyFile(uri, result);
		return result;
	}

	/**
	 * Returns false only when editing is supported but no plugin is installed. An old plugin gets
	 * an update prompt and returns true, and so does the case where editing is unsupported.
	 */
	private boolean editAttachment(ComposeAttachment attachment) {
		if (AviaryIntegrator.isAviarySupported()) {
			if (AviaryIntegrator.isAviaryPluginInstalled(activity)) {
				activity.startActivityForResult(AviaryIntegrator.createAviaryIntent(attachment.getFilePath()),
						REQUEST_AVIARY_EDIT);
			} else if (AviaryIntegrator.isOldAviaryPluginInstalled(activity)) {
				ConfirmDialogFragment.show(activity, CONFIRM_AVIARY_INSTALL, R.string.aviary_plugin,
						R.string.please_update_aviary_plugin, R.string.update_plugin, R.string.label_cancel);
			} else {
				return false;
			}
		}
		return true;
	}

	private ComposeDraft createDraft() {
		ComposeDraft result = new ComposeDraft();
		result.setText(text);
		result.setAttachments(attachments);
		result.setReplyStatusId(replyStatusId);
		result.setQuoteStatusId(quoteStatusId);
		result.setQuoteUserName(quoteUserName);
		return result;
	}

	/**
	 * Records the checked Twitter account ids, plus -1 when Facebook is checked. onDraftSelected
	 * reads the same encoding back.
	 */
	private void setAccountsToDraft(ComposeDraft draft) {
		ArrayList<Long> checkedAccountsIds = new ArrayList<>();
		for (int i = 0; i < accountsCheckeds.size(); ++i) {
			if (accountsCheckeds.valueAt(i)) {
				checkedAccountsIds.add(accountsCheckeds.keyAt(i));
			}
		}
		if (FacebookService.isChecked()) {
			checkedAccountsIds.add((long) -1);
		}
		draft.setSheduledAccountIds(checkedAccountsIds);
	}

	/**
	 * The first save adds a draft. Later saves from this screen replace the one saved before, so
	 * one entry is updated, and savedDraft lets onKeyDown see unchanged content.
	 */
	private void saveDraft(ComposeDraft draft) {
		savedDraft = savedDraft != null
				? ComposeDraftsDataList.getInstance().replace(draft, savedDraft)
				: ComposeDraftsDataList.getInstance().add(draft);
	}

	/**
	 * Every send is also recorded as a draft with its targets. The list's add result goes to
	 * tryStartSendTaskAndExit.
	 */
	private ComposeDraft createDraftForSend() {
		ComposeDraft draft = createDraft();
		setAccountsToDraft(draft);
		return ComposeDraftsDataList.getInstance().add(draft);
	}

	/**
	 * Carries the current place and location, which may be null when geo found nothing.
	 */
	private SendAsyncTask createSendTask() {
		SendAsyncTask result = new SendAsyncTask();
		result.isSendNow = true;
		result.place = geoPlace;
		result.location = location;
		return result;
	}

	/**
	 * Starts the send in parallel and closes the screen, only when a draft was recorded. A null
	 * draft leaves the screen open.
	 */
	private void tryStartSendTaskAndExit(SendAsyncTask task, ComposeDraft draft) {
		if (draft != null) {
			AsyncTaskCompat.executeParallel(task, draft);
			activity.finish();
		}
	}

	/**
	 * Offers two ways to send a long tweet and reports the choice to the activity by tag. It needs
	 * the ARG_TWITLONGER_SHOW argument, read from getArguments, to hide or show the TwitLonger
	 * button.
	 */
	public static class LongTweetDialogFragment extends NoTitleDialogFragment {

		public static final String ARG_TWITLONGER_SHOW = "com.handmark.tweetcaster.twitlonger_show";
		public static final String MULTIPLE = "compose_long_tweet_multiple";
		public static final String TWITLONGER = "compose_long_tweet_twitlonger";

		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.long_tweet_dialog_fragment, container, false);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getActivity() instanceof OnResultListener) {
						switch (view.getId()) {
							case R.id.tl_post_btn:
								((OnResultListener) getActivity()).onResult(TWITLONGER, true);
								break;
							case R.id.multiple_post_btn:
								((OnResultListener) getActivity()).onResult(MULTIPLE, true);
								break;
						}
					}
					// Every button closes the dialog. Cancel only closes it and reports nothing.
					dismiss();
				}
			};
			view.findViewById(R.id.tl_cancel_btn).setOnClickListener(listener);
			view.findViewById(R.id.tl_post_btn).setOnClickListener(listener);
			view.findViewById(R.id.multiple_post_btn).setOnClickListener(listener);
			ViewHelper.setVisibleOrGone(view.findViewById(R.id.tl_post_btn), getArguments().getBoolean(ARG_TWITLONGER_SHOW));
			return view;
		}
	}

	/**
	 * Shown by onKeyDown on back. Save, discard and schedule are reported by tag, and cancel only
	 * closes the dialog.
	 */
	public static class SaveDraftAndExitDialogFragment extends NoTitleDialogFragment {

		public static final String DISCARD_DRAFT = "compose_discard_draft";
		public static final String SAVE_DRAFT = "compose_save_draft";
		public static final String SHEDULE_DRAFT = "compose_shedule_draft";

		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.save_draft_and_exit_dialog_fragment, container, false);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getActivity() instanceof OnResultListener) {
						switch (view.getId()) {
							case R.id.save:
								((OnResultListener) getActivity()).onResult(SAVE_DRAFT, true);
								break;
							case R.id.delete:
								((OnResultListener) getActivity()).onResult(DISCARD_DRAFT, true);
								break;
							case R.id.shedule:
								((OnResultListener) getActivity()).onResult(SHEDULE_DRAFT, true);
								break;
						}
					}
					dismiss();
				}
			};
			view.findViewById(R.id.save).setOnClickListener(listener);
			view.findViewById(R.id.delete).setOnClickListener(listener);
			view.findViewById(R.id.cancel).setOnClickListener(listener);
			view.findViewById(R.id.shedule).setOnClickListener(listener);
			return view;
		}
	}

	/**
	 * Picks a future date and time for scheduling. The Calendar sent with SELECTED is read by
	 * onResult, which saves it as the scheduled time.
	 */
	public static class SelectDateAndTimeDialogFragment extends  NoTitleDialogFragment {

		public static final String SELECTED = "compose_date_and_time_selected";

		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.select_date_and_time_dialog_fragment, container, false);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date);
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time);
			timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
			// The time picker starts at the current hour.
			Helper.setHour(timePicker, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.button_ok:
							Calendar current = Calendar.getInstance();
							Calendar selected = Calendar.getInstance();
							// Seconds and milliseconds stay from the moment this Calendar was
							// made. Since that comes after current, picking the present minute is
							// not before current and is accepted.
							selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
									Helper.getHour(timePicker), Helper.getMinute(timePicker));
							if (selected.before(current)) {
								Toast.makeText(getContext().getApplicationContext(), R.string.bad_time_message, Toast.LENGTH_SHORT).show();
							} else {
								if (getActivity() instanceof OnResultListener) {
									((OnResultListener) getActivity()).onResult(SELECTED, true, selected);
								}
								dismiss();
							}
							break;
						case R.id.button_cancel:
							dismiss();
							break;
					}
				}
			};
			view.findViewById(R.id.button_ok).setOnClickListener(listener);
			view.findViewById(R.id.button_cancel).setOnClickListener(listener);
			return view;
		}
	}

	/**
	 * Without coarse location permission, the geo button is disabled and the permission is asked
	 * for; a grant calls this again. With it, one location is fetched and nearby places are
	 * requested for the current account.
	 */
	private void requestLocation() {
		boolean permissionGranted = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
		geoButton.setEnabled(permissionGranted);
		if (!permissionGranted) {
			ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
					REQUEST_PERMISSION_LOCATION);
		} else {
			LocationHelper.getLocation(new LocationHelper.ResultCallback() {

				@Override
				public void handleLocation(Location loc) {
					alreadyRequested = true;
					if (loc != null) {
						location = loc;
						if (Sessions.hasCurrent()) {
							Sessions.getCurrent().getNearbyPlaces(String.valueOf(location.getLatitude()),
									String.valueOf(location.getLongitude()),
									new OnReadyListener<ArrayList<GeoPlace>>() {

										@Override
										public void onReady(ArrayList<GeoPlace> result,
												TwitException error) {
											if (result != null) {
												// Flattens each place and its contained_within chain
												// by id, keeping the first copy of each id, then
												// reverses the order. A city inside a region inside
												// a country is stored as city, region, country and
												// becomes country, region, city, so the country is
												// picked by default.
												HashMap<String, GeoPlace> mapPlaces = new LinkedHashMap<>();
												for (GeoPlace place : result) {
													addPlacesToMap(place, mapPlaces);
												}

												geoPlaces.clear();
												geoPlaces.addAll(mapPlaces.values());
												Collections.reverse(geoPlaces);
												if (geoPlaces.size() > 0) {
													geoPlace = geoPlaces.get(0);
												}

												// The place view is updated only while the activity
												// is still running, because the reply arrives after
												// a network call.
												if (!activity.isFinishing()) {
													updateGeoPlaceView();
												}
											}
										}

										private void addPlacesToMap(GeoPlace place,
												HashMap<String, GeoPlace> mapPlaces) {
											if (!mapPlaces.containsKey(place.id)) {
												GeoPlace aPlace = new GeoPlace();
												aPlace.id = place.id;
												aPlace.full_name = place.full_name;
												mapPlaces.put(aPlace.id, aPlace);
											}
											if (place.contained_within != null) {
												for (GeoPlace cPlace : place.contained_within) {
													addPlacesToMap(cPlace, mapPlaces);
												}
											}
										}
									});
						}
					}
				}
			});
		}
	}

	/**
	 * When no app handles the intent, a toast shows the given message instead of the activity
	 * crashing.
	 */
	private void tryStartActivityForResult(Intent intent, int requestCode, int errorMessage) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the captured photo's EXIF orientation. For a 90, 180 or 270 degree rotation, it
	 * decodes the full bitmap, rotates it and overwrites the file as a JPEG at quality 100. Any
	 * error is logged to Crashlytics and the file is left as it was.
	 */
	private void fixCapturedPhotoOrientationIfNeeded() {
		Uri uri = Uri.fromFile(captureFile);
		InputStream is = null;
		DataOutputStream dos = null;
		try {
			File originalFile = new File(uri.getPath());
			ExifInterface exif = new ExifInterface(originalFile.getAbsolutePath());
			int orientation = 0;
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
			}

			// Normal or unknown orientation leaves the file untouched, which avoids decoding and
			// re-encoding it.
			if (orientation != 0) {

				is = new BufferedInputStream(new FileInputStream(captureFile), 1024);
				Bitmap rotatedImage = BitmapFactory.decodeStream(is);
				Helper.closeStream(is);

				if (rotatedImage != null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(orientation);
					rotatedImage = Bitmap.createBitmap(rotatedImage, 0, 0, rotatedImage.getWidth(),
							rotatedImage.getHeight(), matrix, true);
					dos = new DataOutputStream(new FileOutputStream(captureFile));
					rotatedImage.compress(Bitmap.CompressFormat.JPEG, 100, dos);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		} finally {
			Helper.closeStream(is);
			Helper.closeStream(dos);
		}
	}
}
