/*
 * Runs the compose screen that collects a post's text and media attachments, lets the user pick
 * target accounts, and then sends, saves or schedules the post as a Draft. create1 wires the post
 * button, the autocomplete view and the subclass-supplied compose and accounts views; create then
 * attaches the text watcher and calls handleIntent, which needs those views already assigned.
 * Media arrives through gallery, camera, editor and sign-in activities whose results meet in
 * onActivityResult and are copied into temp files by onAddAttachment. Posting goes postClick, then
 * post, then sendTwit, which stores a Draft in DraftsDataList, starts SendAsyncTask and closes the
 * screen.
 */
package com.handmark.tweetcaster.compose;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.buffer.BufferApi;
import com.handmark.facebook.FacebookApi;
import com.handmark.services.ServicesHelper;
import com.handmark.services.fileHosting.Service;
import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.BufferActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.YoutubeAuthActivity;
import com.handmark.tweetcaster.compose.accounts.AccountsView;
import com.handmark.tweetcaster.compose.accounts.AccountsWrapper;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.dialogs.ConfirmDialog.OnCancelListener;
import com.handmark.tweetcaster.dialogs.ConfirmDialog.OnConfirmListener;
import com.handmark.tweetcaster.dialogs.LongTwitDialogBuilder;
import com.handmark.tweetcaster.dialogs.LongTwitDialogBuilder.OnLongTwitListener;
import com.handmark.tweetcaster.dialogs.SaveDraftAndExitDialogBuilder;
import com.handmark.tweetcaster.dialogs.SelectDateAndTimeDialogBuilder;
import com.handmark.tweetcaster.dialogs.SelectDateAndTimeDialogBuilder.OnSelectListener;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.preference.SignatureManager;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.AviaryIntegrator;
import com.handmark.utils.FilesHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.PhotoOrientationHelper;
import com.handmark.utils.RegexHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public abstract class NewTwitActivityAbs extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; the gallery code serves both picture and video
	 * picks, and onActivityResult tells them apart by the returned MIME type.
	 */
	private static final int REQUEST_FROM_GALLERY = 1;
	private static final int REQUEST_FROM_CAMERA_PHOTO = 2;
	private static final int REQUEST_AVIARY_EDIT = 9987;
	private static final int REQUEST_FROM_CAMERA_VIDEO = 5;
	private static final int REQUEST_BUFFER = 7;
	
	private static final int REQUEST_PICK_YOUTUBE_ACCOUNT = 2821;
	

	/**
	 * Id of the status being replied to; 0 means a plain new post, and any value above 0 switches
	 * the header to the reply title.
	 */
	private long replyStatusId = 0;

	private ComposeTwitView composeView;
	private ComposeTwit composeTwit;
	private AccountsView accountsView;
	private AccountsWrapper accounts;

	protected abstract View getPostButton();

	private View postButton;
	
	/**
	 * Suffix for attachment temp-file names, incremented once per added attachment so copies made
	 * by this instance get distinct names; numbering restarts at 0 with each new instance.
	 */
	private int tempFileIndex = 0;


	private AutoCompleteView autoCompleteView;

	/**
	 * Fixed output file for camera photos, created lazily and reused for every capture; each
	 * capture overwrites it, which works because onAddAttachment copies its content into a
	 * numbered temp file.
	 */
	private File captureFile = null;
	/**
	 * Copied video held back while the user signs in to YouTube; it is attached only when that
	 * sign-in returns RESULT_OK.
	 */
	private File youtubeFile = null;
	
	@Override
	protected void create1(Bundle savedInstanceState) {
		FacebookApi.init();
		// reset current session
		Sessions.setCurrent(getIntent().getLongExtra("com.handmark.tweetcaster.account_id", 0));

		postButton = getPostButton();
		if (postButton != null)
			postButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postClick();
				}
			});

		// When a suggestion is picked, the typed fragment from startPosition to the cursor is
		// replaced by the suggestion plus a space. Example: "hi @jo there", startPosition 3,
		// cursor 6, string "@john" gives "hi @john  there" with the cursor at 3+5+1=9, just after
		// the added space.
		autoCompleteView = new AutoCompleteView(
				findViewById(R.id.autocomplete_scroll),
				(ViewGroup) findViewById(R.id.autocomplete_layout)) {
			@Override
			public void onStringSelected(int startPosition, int cursorPostion, String string) {
				String oldText = composeTwit.getText();
				composeTwit.setText(oldText.substring(0, startPosition) + string + " " + oldText.substring(cursorPostion));
				composeTwit.notifyOnTextChanged(startPosition + string.length() + 1);
			}
		};

		composeView = getComposeView();
		accountsView = getAccountsView();
		// Registered here, before handleIntent has built composeTwit and accounts, which is why
		// the listener null-checks both.
		accountsView.setOnFacebookEnabledListener(onFacebookEnabledListener);
	}

	protected abstract EditText getTwitEditText();

	@Override
	protected void create(Bundle savedInstanceState) {
		final EditText edit = getTwitEditText();
		// Only afterTextChanged does work: it hands the full text and cursor position to the
		// autocomplete view so suggestions follow every edit.
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				autoCompleteView.onTextChanged(edit.getText().toString(),
						edit.getSelectionStart());
			}
		});
		handleIntent(getIntent());

		// replace the handled intent so it is not processed again
		setIntent(new Intent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// With unsaved content the back key opens the save/discard dialog and super.onKeyDown is
		// skipped, so the default back handling that would close the screen does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && isNeedShowExitDialog()) {
			showExitDialog();
			result = false;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * True when there is text or at least one attachment and that exact content is not already the
	 * saved draft.
	 */
	protected boolean isNeedShowExitDialog() {
		return (composeTwit.getText().length() > 0 || composeTwit
				.getAttachments().size() > 0) && !alreadySaved();
	}

	protected void showExitDialog() {
		new SaveDraftAndExitDialogBuilder(this).setActionListener(
				saveDraftListener).show();
	}

	/**
	 * Dialog actions: schedule opens the date picker, save stores a draft and closes, discard
	 * closes without saving, and cancel leaves the screen as it is.
	 */
	private final SaveDraftAndExitDialogBuilder.OnActionListener saveDraftListener = new SaveDraftAndExitDialogBuilder.OnActionListener() {

		@Override
		public void onShedule() {
			sheduleSend();
		}

		@Override
		public void onSave() {
			saveDraft();
		}

		@Override
		public void onDiscard() {
			finish();
		}

		@Override
		public void onCancel() {
		}

	};

	/**
	 * An ActivityNotFoundException, when no app handles the pick, is turned into a toast instead
	 * of a crash; the other gallery and camera launchers do the same.
	 */
	protected void pictureFromGalleryClick() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_FROM_GALLERY);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					R.string.failed_to_start_gallery_application,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void videoFromGalleryClick() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			intent.setType("video/*");
			startActivityForResult(intent, REQUEST_FROM_GALLERY);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					R.string.failed_to_start_gallery_application,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image to captureFile, so the result is read
	 * from that file rather than from the returned Intent.
	 */
	protected void pictureFromCameraClick() {
		if (captureFile == null)
			captureFile = new File(FilesHelper.getTempDir(), "compose_capture");
		try {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(captureFile));
			startActivityForResult(intent, REQUEST_FROM_CAMERA_PHOTO);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					R.string.failed_to_start_camera_application,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * No output file is given here, so the recorded video's URI is expected back in the result
	 * Intent's data.
	 */
	protected void videoFromCameraClick() {
		try {
		Intent intent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);
		startActivityForResult(intent, REQUEST_FROM_CAMERA_VIDEO);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					R.string.failed_to_start_camera_application,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to FacebookApi before the result-code check so a Facebook login can
		// finish; for the other requests any result other than RESULT_OK is ignored.
		FacebookApi.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	        case REQUEST_FROM_GALLERY:
	        	// The result counts as an image when its resolved MIME type contains "image/";
	        	// anything else is handled as video.
	        	if (data != null && data.getData() != null && data.resolveType(this)!=null)
	        		onAddAttachment(data.getData(), data.resolveType(this).contains("image/"));
	            break;
	        case REQUEST_FROM_CAMERA_PHOTO:
				try {
					// Rotation is fixed in the saved file before it is copied; if that fails, the
					// URI returned by the camera, when present, is attached instead.
					PhotoOrientationHelper.resaveFixOrientation(captureFile);
					onAddAttachment(Uri.fromFile(captureFile), true);
				} catch (Exception e) {
					e.printStackTrace();
					if (data != null && data.getData() != null)
						onAddAttachment(data.getData(), true);
				}
	            break;
	        case REQUEST_AVIARY_EDIT:
	        	//refresh attachments
	        	composeTwit.notifyOnAttachmentsChanged();
	        	break;
	        case REQUEST_FROM_CAMERA_VIDEO:
	        	if (data != null && data.getData() != null)
	        		onAddAttachment(data.getData(), false);
	        	break;
	        case REQUEST_BUFFER:
	        	// The access code from the Buffer sign-in screen is exchanged for a token on a
	        	// background thread, and the result is reported back on the UI thread.
	        	final String accessCode = data.getStringExtra("com.handmark.tweetcaster.access_code");

        		final ProgressDialog progressDialog = ProgressDialog.show(this, "", getText(R.string.title_processing_long));
        		new Thread(new Runnable() {

					@Override
					public void run() {
						final boolean isAccessTokenReceived = BufferApi.getAccessToken(accessCode);
						// isFinishing is checked both before posting to the UI thread and again
						// inside it, since the activity may close during the network call.
						if (!isFinishing()) {
		        		runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (!isFinishing()) {
								progressDialog.dismiss();
		        				if (isAccessTokenReceived)
		            				sendTwit(true, false);
		           				else
		           					Toast.makeText(getApplicationContext(), R.string.toast_failed_send_buffer, Toast.LENGTH_SHORT).show();
								}
							}
						});
						}
					}
				}).start();
        		break;
	        case REQUEST_PICK_YOUTUBE_ACCOUNT:
	        	// Stores the signed-in account and refresh token, so later videos skip the sign-in
	        	// prompt, then attaches the video that was waiting in youtubeFile.
	        	AppPreferences.putString(R.string.key_youtube_account, data.getStringExtra("google_login"));
	        	AppPreferences.putString(R.string.key_youtube_refresh_token, data.getStringExtra("google_refresh_token"));
	        	composeTwit.getAttachments().add(new Attachment(2000, youtubeFile.getPath()));
	        	composeTwit.notifyOnAttachmentAdded();
	        	break;
	        }
		}
	}

	/**
	 * Copies the picked content into a new numbered temp file; images are added with type code
	 * 1000 and offered to the photo editor, videos with type code 2000.
	 */
	private void onAddAttachment(Uri uri, boolean isImage) {
		File tempFile = new File(FilesHelper.getTempDir(), "compose_attachment_" + tempFileIndex++);
		FilesHelper.copyFile(uri, tempFile);
		if (isImage) {
			Attachment attachment = new Attachment(1000, tempFile.getPath());
			composeTwit.getAttachments().add(attachment);
			composeTwit.notifyOnAttachmentAdded();
			// askToInstall is false, so the editor opens only when its plugin is present and no
			// install prompt appears; an outdated plugin still triggers the update prompt.
			editPhotoAttachment(attachment, false);
		}
		else {
			
			// A video for YouTube with no stored refresh token is not attached yet; if the sign-in
			// dialog is dismissed, the video is never added.
			if (ServicesHelper.getVideoServiceService() == Service.YOUTUBE && !AppPreferences.contains(R.string.key_youtube_refresh_token)) {
				youtubeFile = tempFile;
				new ConfirmDialog.Builder(this)
						.setTitle(R.string.youtube_auth_title)
						.setMessage(R.string.youtube_auth_message)
						.setPositiveButtonLabel(R.string.sign_in)
						.setNegativeButtonLabel(R.string.label_cancel)
						.setOnConfirmListener(new OnConfirmListener() {
							
							@Override
							public void onConfirm() {
								startActivityForResult(new Intent(NewTwitActivityAbs.this, YoutubeAuthActivity.class), REQUEST_PICK_YOUTUBE_ACCOUNT);
							}
						}).show();
				
			} else {
				composeTwit.getAttachments().add(new Attachment(2000, tempFile.getPath()));
				composeTwit.notifyOnAttachmentAdded();
			}
		}
	}

	/**
	 * Hook called whenever the attachment count drops to zero; empty here so subclasses can react.
	 */
	protected void isAttachmentsEmpty() {}

	/**
	 * Returns at once where the editor is unsupported. With the plugin installed it opens the
	 * editor on the attachment's own file and refreshes attachments on return; otherwise it
	 * prompts to update an old plugin, or to install one only when askToInstall is true.
	 */
	private void editPhotoAttachment(Attachment attachment, boolean askToInstall) {
		if(!AviaryIntegrator.isAviarySupported())
			return;
		if (AviaryIntegrator.isAviaryPluginInstalled(this)) {
			startActivityForResult(AviaryIntegrator.createAviaryIntent(attachment.getFilePath()), REQUEST_AVIARY_EDIT);
		}
		else  {
			boolean isOldPluginInstalled = AviaryIntegrator.isOldAviaryPluginInstalled(this);
			if (isOldPluginInstalled || askToInstall) {
				new ConfirmDialog.Builder(this)
						.setMessage(isOldPluginInstalled ? R.string.please_update_aviary_plugin : R.string.please_install_aviary_plugin)
						.setPositiveButtonLabel(isOldPluginInstalled ? R.string.update_plugin : R.string.install_plugin)
						.setOnConfirmListener(new OnConfirmListener() {

							@Override
							public void onConfirm() {
								AviaryIntegrator.openAviaryInMarket(NewTwitActivityAbs.this);
							}
						}).show();
			}
		}
	}

	protected void sendToBuffer() {
		// The warning appears only while its preference, default true, is set and there are
		// attachments for Twitter's own photo service; ticking the checkbox stores false so later
		// Buffer sends skip it.
		if (AppPreferences.getBoolean(R.string.key_buffer_no_images_confirm, true) && ComposeTweetHelper.hasTwitterAttachments(composeTwit.getAttachments())) {
			new ConfirmDialog.Builder(this)
			.setTitle(R.string.buffer_title)
			.setMessage(R.string.buffer_no_attachments_message)
			.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
				
				@Override
				public void onConfirm() {
					// With an existing Buffer session the post is sent at once; otherwise the
					// Buffer sign-in screen opens and sending continues in onActivityResult under
					// REQUEST_BUFFER.
					if (BufferApi.hasSession())
        			sendTwit(true, false);
        			else
        				startActivityForResult(new Intent(NewTwitActivityAbs.this, BufferActivity.class), REQUEST_BUFFER);
			}
			}).setShowCheckbox(true).setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					AppPreferences.putBoolean(R.string.key_buffer_no_images_confirm, !isChecked);					
				}
			}).show();
		}
		else if (BufferApi.hasSession())
			sendTwit(true, false);
		else
			startActivityForResult(new Intent(this, BufferActivity.class), REQUEST_BUFFER);
	}

	/**
	 * Builds a Draft from the current text, attachments, reply id and checked accounts and stores
	 * it. A null return from the drafts list means nothing is sent and the screen stays open;
	 * otherwise the send task starts with the chosen place and location and the screen closes.
	 */
	protected void sendTwit(boolean sendToBuffer, boolean isMultipleTwit) {
		Draft draft = new Draft();
		draft.setText(composeTwit.getText());
		draft.setAttachments(composeTwit.getAttachments());
		draft.setReplyStatusId(replyStatusId);
		draft.setSheduledAccountIds(accounts.getCheckedAccountIds());		
		draft = DraftsDataList.getInstance().add(draft);
		if (draft != null) {
			SendAsyncTask send = new SendAsyncTask();
			send.isSendNow = true;
			send.place = accounts.getSelectedPlace();
			send.location = accounts.getLocation();
			send.toBuffer = sendToBuffer;
			send.multiTweet = isMultipleTwit;
			send.execute(draft);
			finish();
		}
	}

	/**
	 * The argument decides whether the long-post option is offered; either choice logs an
	 * analytics event and sends, the multi-post choice setting the multiTweet flag.
	 */
	protected void showLongTwitDialog(boolean isLongTwitAvailable) {
		new LongTwitDialogBuilder(this, isLongTwitAvailable)
				.setListener(new OnLongTwitListener() {

					@Override
					public void onTwitLonger() {
						FlurryAgent.onEvent("TWITLONGER_POST");
						sendTwit(false, false);
					}

					@Override
					public void onMultipleTwit() {
						FlurryAgent.onEvent("MULTIPLE_TWIT_POST");
						sendTwit(false, true);
					}
				}).show();
	}

	/**
	 * Loads a draft into the editor and removes it from the drafts list, so it exists only on
	 * screen until saved or sent again.
	 */
	protected void onDraftSelected(Draft draft) {
		composeTwit.setText(draft.getText());
		replyStatusId = draft.getReplyStatusId();
		composeTwit.getAttachments().clear();
		composeTwit.getAttachments().addAll(draft.getAttachments());
		File tempDir = FilesHelper.getTempDir();
		// Each attachment file is copied to a temp file named by its index and the attachment is
		// repointed there, so the screen works on its own copies.
		for (int i=0; i<composeTwit.getAttachments().size(); i++) {
			Attachment attachment = composeTwit.getAttachments().get(i);
			File in = new File(attachment.getFilePath());
			File out = new File(tempDir, "compose_from_draft_attachment_" + String.valueOf(i));
			FilesHelper.copyFile(in, out);
			attachment.updateFilePath(out.getPath());
		}
		composeTwit.notifyOnAllChanged();
		// -1000 marks a draft scheduled for when the network becomes available
		if (draft.getSheduledTime()>0 || draft.getSheduledTime() == -1000L) {
			accounts.uncheckedAll();
			for(long accId : draft.getSheduledAccountIds()) {
				accounts.setAccountChecked(accId, true);
			}
			accountsView.setAccounts(accounts);
		}
		setHeaderText(replyStatusId > 0 ? R.string.title_reply : R.string.new_tweet);
		DraftsDataList.getInstance().delete(draft);
	}

	private void handleIntent(Intent intent) {
		// Each handled intent builds fresh account and compose state, so content already on screen
		// is replaced; onNewIntent relies on this.
		replyStatusId = intent.getLongExtra(
				"com.handmark.tweetcaster.reply_status_id", 0);

		accounts = new AccountsWrapper();
		// When Facebook needs authorization, its checkbox is cleared until login succeeds; success
		// loads the account info and checks Facebook in both the view and the account model,
		// failure shows a toast.
		accounts.setOnFacebookAuthorizationIsNecessaryListener(new AccountsWrapper.OnFacebookAuthorizationIsNecessaryListener() {
			
			@Override
			public void onAuthorizationIsNecessery() {
				accountsView.setFacebookChecked(false);
				FacebookApi.login(NewTwitActivityAbs.this, new FacebookApi.LoginCallback() {
					
					@Override
					public void onLoginComplite(boolean success) {
						if (success) {
							FlurryAgent.onEvent("FACEBOOK_LOGIN_SUCCESS");
							accounts.loadFacebookInfo();
							accountsView.setFacebookChecked(true);
							accounts.getFacebookAccount().setChecked(true);
						}
						else
							Toast.makeText(getApplicationContext(), R.string.toast_failed_to_login_to_facebook, Toast.LENGTH_SHORT).show();
						
					}
				});
			}
		});
		accountsView.setAccounts(accounts);

		composeTwit = new ComposeTwit();
		String mention = intent
				.getStringExtra("com.handmark.tweetcaster.mention");
		// Text extras are applied in order and each non-null one replaces the previous: a single
		// mention, then a mention list, then plain text. Example: mention "bob" gives "@bob ", and
		// list ["@a", "b"] gives "@a @b ".
		if (mention != null)
			composeTwit.setText((mention.startsWith("@") ? "" : "@")
					+ mention + " ");

		ArrayList<String> mentions = intent
				.getStringArrayListExtra("com.handmark.tweetcaster.mentions");
		if (mentions != null && mentions.size() > 0) {
			String string = "";
			for (String mention1 : mentions) {
				string += (mention1.startsWith("@") ? "" : "@") + mention1 + " ";
			}
			composeTwit.setText(string);
		}

		String text = intent.getStringExtra("com.handmark.tweetcaster.text");
		if (text != null)
			composeTwit.setText(text);

		Uri imageUri = intent.getParcelableExtra("com.handmark.tweetcaster.image");
		if (imageUri != null)
			onAddAttachment(imageUri, true);
		// Length changes refresh the post button, and an attachment change that leaves none calls
		// the isAttachmentsEmpty hook.
		composeTwit.addOnChangeListener(new ComposeTwit.OnChangeListener() {
			@Override
			public void onTextChanged(int cursorPosition) {
			}

			@Override
			public void onLengthChanged() {
				setPostButtonEnabled();
			}

			@Override
			public void onAttachmentsChanged(boolean isCountChanged) {
				if ((composeTwit.getAttachments().size() == 0))
					isAttachmentsEmpty();
			}
		});
		composeView.setComposeTwit(composeTwit, text == null);

		setPostButtonEnabled();
		setHeaderText(replyStatusId > 0 ? R.string.title_reply
				: R.string.new_tweet);

		// The account's signature is appended only when the screen starts with no text and no
		// attachments, with no trailing space.
		if (composeTwit.getText().length() == 0
				&& composeTwit.getAttachments().size() == 0) {
			String signature = SignatureManager.getSignatureBySessionId(Sessions.getCurrent().getUserId());
			if (signature.length()>0)
				insertStringToPosition(signature, composeTwit.getText().length(), false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	protected abstract void setHeaderText(int resid);
	
	/**
	 * Shown at most while its preference is true, on Honeycomb or later, and when Twitter-hosted
	 * attachments exist; "that's ok" turns the notice off for good, while the positive button
	 * opens the external services settings.
	 */
	private final AccountsView.OnFacebookEnabledListener onFacebookEnabledListener = new AccountsView.OnFacebookEnabledListener() {
		
		@Override
		public void onFacebookEnabled() {
			if (composeTwit != null && accounts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && AppPreferences.getBoolean(R.string.key_fb_twitter_images_info, true) && ComposeTweetHelper.hasTwitterAttachments(composeTwit.getAttachments())) {
				new ConfirmDialog.Builder(NewTwitActivityAbs.this)
						.setTitle(R.string.title_info)
						.setMessage(R.string.toast_fb_and_twitter_image_service_info)
						.setPositiveButtonLabel(R.string.label_image_settings)
						.setNegativeButtonLabel(R.string.label_thats_ok)
						.setOnCancelListener(new OnCancelListener() {
							
							@Override
							public void onCancel() {
								AppPreferences.putBoolean(R.string.key_fb_twitter_images_info, false);
							}
						})
						.setOnConfirmListener(new OnConfirmListener() {
							
							@Override
							public void onConfirm() {
								startActivity(new Intent("prefs.external_services", null, NewTwitActivityAbs.this, PrefsActivity.class));
							}
						}).show();
			}
		}
	};

	protected abstract ComposeTwitView getComposeView();

	/**
	 * The post button is enabled when there is any text or at least one attachment.
	 */
	protected void setPostButtonEnabled() {
		if (postButton != null)
			postButton.setEnabled(composeTwit.getText().length() > 0
					|| composeTwit.getAttachments().size() > 0);
	}

	protected abstract AccountsView getAccountsView();

	/**
	 * Checks run in order: no enabled account gives a toast; checked Twitter accounts with
	 * multiple Twitter-hosted attachments give a dialog to edit attachments or open image
	 * settings; Facebook checked with Twitter-hosted attachments, and the warning not turned off,
	 * asks for confirmation; otherwise post runs directly.
	 */
	protected void postClick() {
		if (!accounts.isAllDisabled()) {
			if (!accounts.isContainsCheckedTwitterAccounts() || !ComposeTweetHelper.hasManyTwitterAttachments(composeTwit.getAttachments())) {
				if (accounts.isFacebookEnabled() && accounts.getFacebookAccount().isChecked() && AppPreferences.getBoolean(R.string.key_facebook_no_attachments_confirm, true) && ComposeTweetHelper.hasTwitterAttachments(composeTwit.getAttachments())) {
					new ConfirmDialog.Builder(this)
							.setTitle(R.string.facebook_title)
							.setMessage(R.string.facebook_no_attachments_message)
							.setOnConfirmListener(new OnConfirmListener() {

								@Override
								public void onConfirm() {
									post();
								}
							}).setShowCheckbox(true).setOnCheckedChangeListener(new OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									AppPreferences.putBoolean(R.string.key_facebook_no_attachments_confirm, !isChecked);
									
								}
							})
							.show();
				} else
					post();
			} else {
				new ConfirmDialog.Builder(this)
						.setTitle(R.string.title_info)
						.setMessage(R.string.twitter_photo_service_and_many_photo)
						.setPositiveButtonLabel(R.string.label_update_attachments)
						.setNegativeButtonLabel(R.string.label_image_settings)
						.setOnCancelListener(new OnCancelListener() {
							
							@Override
							public void onCancel() {
								startActivity(new Intent("prefs.external_services", null, NewTwitActivityAbs.this, PrefsActivity.class));
							}
						})
						.setOnConfirmListener(new OnConfirmListener() {

							@Override
							public void onConfirm() {
								showAttachmentsView();
							}
						}).show();
			}
		} else
			Toast.makeText(getApplicationContext(),
					R.string.toast_please_select_t_or_f, Toast.LENGTH_LONG)
					.show();
	}
	
	/**
	 * Hook for showing the attachments editor; empty here.
	 */
	protected void showAttachmentsView() {}

	private void post() {
		
		// Lowers the stored counter by one per post, starting from a default of 3, so the first
		// post stores 2.
		int counter = AppPreferences.getInt("rate_dialog_counter", 3) - 1;
		AppPreferences.putInt("rate_dialog_counter", counter);
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active or connecting network the user may save the post as a draft scheduled for
		// network availability, after which the screen closes.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
			builder.setTitle(R.string.label_send)
			.setMessage(R.string.network_is_unavailable_post_later)
			.setOnConfirmListener(new OnConfirmListener() {
				
				@Override
				public void onConfirm() {
					handleSaveOrScheduleDraft(null, true);
					Toast.makeText(getApplicationContext(), R.string.toast_twit_sheduled,
							Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			builder.show();
		} else {
		// Hashtags and mentions are recorded for autocomplete without their leading symbol; "#news
		// @bob" adds "news" and "bob".
		Pattern p = Pattern.compile("#(\\w+)");		
		List<String> matches = RegexHelper.extractPattern(composeTwit.getText(), p);		
		for (String match : matches) {
			Sessions.getCurrent().addAutocompliteHashtag(match.substring(1));
		}
		p = Pattern.compile("@\\w+");		
		matches = RegexHelper.extractPattern(composeTwit.getText(), p);
		for (String match : matches) {
			Sessions.getCurrent().addAutocompliteMention(match.substring(1));
		}
		// Posts of 140 counted characters or fewer, or posts with no Twitter account checked, are
		// sent directly; longer ones open the long-post dialog, which offers the long-post option
		// only when no Twitter-hosted attachments exist.
		if (ComposeTweetHelper.getRealTweetLength(composeTwit.getText(), composeTwit.getAttachments()) <= 140 || !accounts.isContainsCheckedTwitterAccounts())
			sendTwit(false, false);
		else
			showLongTwitDialog(!ComposeTweetHelper.hasTwitterAttachments(composeTwit.getAttachments()));
		}
	}

	protected void insertString(String str) {
		insertStringToPosition(str, composeView.getCursorPosition(), true);
	}

	/**
	 * Inserts "#" with no trailing space so the word can continue, then forces suggestions at the
	 * returned position, which is -1 when the symbol was appended at the end; forceUsernames does
	 * the same with "@".
	 */
	protected void forceHashtags() {
		int position = insertStringToPosition("#",
				composeView.getCursorPosition(), false);
		autoCompleteView.forceShow(composeTwit.getText(), position);
	}

	protected void forceUsernames() {
		int position = insertStringToPosition("@",
				composeView.getCursorPosition(), false);
		autoCompleteView.forceShow(composeTwit.getText(), position);
	}

	/**
	 * At or past the end, value is appended after a separating space when the text is not empty
	 * and lacks a trailing one, and -1 is returned. Otherwise it is spliced in with spaces added
	 * only where missing, and the position after it is returned: "hello world", position 5, "#x"
	 * with space2After gives "hello #x world" and 14-6=8.
	 */
	private int insertStringToPosition(String value, int position,
			boolean space2After) {
		int cursorPosition = -1;
		if (position >= composeTwit.getText().length()) {
			String text = composeTwit.getText();
			composeTwit.setText(text
					+ (text.length() > 0 && !text.endsWith(" ") ? " " : "")
					+ value + (space2After ? " " : ""));
		} else {
			String head = composeTwit.getText().substring(0, position);
			String tail = composeTwit.getText().substring(position);
			composeTwit.setText(head + (head.endsWith(" ") ? "" : " ") + value
					+ (space2After && !tail.startsWith(" ") ? " " : "") + tail);
			cursorPosition = composeTwit.getText().length() - tail.length();
		}
		composeTwit.notifyOnTextChanged(cursorPosition);
		return cursorPosition;
	}

	protected boolean isTakePhotoSupported() {
		return Helper.isIntentAvailable(this,
				MediaStore.ACTION_IMAGE_CAPTURE);
	}
	
	protected boolean isTakeVideoSupported() {
		return Helper.isIntentAvailable(this,
				MediaStore.ACTION_VIDEO_CAPTURE);
	}

	/**
	 * Saves without a schedule, reports it with a toast and closes the screen.
	 */
	protected void saveDraft() {
		handleSaveOrScheduleDraft(null);
		Toast.makeText(getApplicationContext(),
				R.string.toast_draft_saved, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * The draft is saved and the screen closed only once a date and time are chosen; dismissing
	 * the picker keeps the screen open.
	 */
	protected void sheduleSend() {
		OnSelectListener listener = new OnSelectListener() {
			@Override
			public void onSelect(Calendar dateTime) {
				handleSaveOrScheduleDraft(dateTime);

				Toast.makeText(getApplicationContext(),
						R.string.toast_twit_sheduled, Toast.LENGTH_SHORT).show();
				finish();
			}
		};

		new SelectDateAndTimeDialogBuilder(this).setSelectListener(listener)
				.show();
	}

	protected void handleSaveOrScheduleDraft(Calendar dateTime) {
		handleSaveOrScheduleDraft(dateTime, false);
	}

	/**
	 * Account ids are stored only for scheduled drafts. byNetwork overrides any chosen time with
	 * -1000. A previously saved draft is replaced rather than duplicated, and the returned entry
	 * is kept for later saves and for alreadySaved.
	 */
	protected void handleSaveOrScheduleDraft(Calendar dateTime, boolean byNetwork) {
		Draft draft = new Draft();
		draft.setText(composeTwit.getText());
		draft.setAttachments(composeTwit.getAttachments());
		draft.setReplyStatusId(replyStatusId);
		if (dateTime != null) {
			draft.setSheduledTime(dateTime.getTimeInMillis());
			draft.setSheduledAccountIds(accounts.getCheckedAccountIds());			
			FlurryAgent.onEvent("SCHEDULE_TWEET");
		}
		if (byNetwork) {
			draft.setSheduledTime(-1000L);
			draft.setSheduledAccountIds(accounts.getCheckedAccountIds());						
			FlurryAgent.onEvent("SCHEDULE_TWEET_FOR_NETWORK_AVAILABLE");
		}

		savedDraft = savedDraft != null ? DraftsDataList.getInstance().replace(
				draft, savedDraft) : DraftsDataList.getInstance().add(draft);
	}

	protected boolean isComposeTwitEmpty() {
		return (composeTwit.getText().length() == 0 && composeTwit
				.getAttachments().size() == 0);
	}

	/**
	 * True only when the last saved draft is still in the drafts list and its text and
	 * attachments, compared in order with equals, match the screen.
	 */
	protected boolean alreadySaved() {
		if (savedDraft == null || !DraftsDataList.getInstance().contains(savedDraft))
			return false;
		if (savedDraft.getText().equals(composeTwit.getText())) {
			if (savedDraft.getAttachments().size() == composeTwit
					.getAttachments().size()) {
				for (int i = 0; i < composeTwit.getAttachments().size(); i++) {
					if (!savedDraft.getAttachments().get(i)
							.equals(composeTwit.getAttachments().get(i)))
						return false;
				}
				return true;
			}
		}
		return false;
	}

	protected boolean isComposeTwitContainsAttachments() {
		return composeTwit.getAttachments().size() > 0;
	}

	/**
	 * Last draft stored from this screen, or null if none has been saved.
	 */
	private Draft savedDraft;

	protected void forceHideAutocompliteView() {
		autoCompleteView.forceHide();
	}
}
