/*
 * Base screen for composing a tweet. Subclasses supply the views, edit text and title, and this
 * class ties them to a ComposeTwit model, an AccountsWrapper, a DraftsStore and an AutoCompleter.
 * create1 stores the subclass views and create then uses them, so create1's fields must be set
 * first. Posting runs from postClick through photo-hosting, long-text and Facebook-image dialogs
 * to postInternal, which either schedules the draft for when the network returns or calls
 * sendTwit, which stores a draft and passes its id to SendSheduledTweetsService. Picked, captured
 * and edited media, plus YouTube and Buffer sign-ins, return through onActivityResult and are
 * routed by request code; savedDraft lets repeated saves replace one stored draft.
 */
package com.handmark.tweetcaster.composeTwit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.buffer.BufferApi;
import com.handmark.facebook.FacebookApi;
import com.handmark.services.fileHosting.Service;
import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.BufferActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SendSheduledTweetsService;
import com.handmark.tweetcaster.YoutubeAuthActivity;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsView;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsWrapper;
import com.handmark.tweetcaster.composeTwit.attachments.PhotoAttachment;
import com.handmark.tweetcaster.composeTwit.attachments.VideoAttachment;
import com.handmark.tweetcaster.composeTwit.drafts.Draft;
import com.handmark.tweetcaster.composeTwit.drafts.DraftsStore;
import com.handmark.tweetcaster.composeTwit.drafts.DraftsView;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.dialogs.LongTwitDialogBuilder;
import com.handmark.tweetcaster.dialogs.SaveDraftAndExitDialogBuilder;
import com.handmark.tweetcaster.dialogs.SelectDateAndTimeDialogBuilder;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.SignatureManager;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.AviaryIntegrator;
import com.handmark.utils.Helper;
import com.handmark.utils.PhotoOrientationHelper;
import com.handmark.utils.RegexHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Subclasses implement the abstract getters called from create1; getPostButton and getDraftsView
 * may return null because every use of them is null-checked.
 */
public abstract class NewTwitActivityAbs extends BaseActivity {

	/**
	 * Boolean intent extra: when true, create and onNewIntent open the drafts list after the
	 * compose state is rebuilt.
	 */
	public static final String EXTRA_OPEN_DRAFTS = "EXTRA_OPEN_DRAFTS"; 
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they must stay
	 * distinct so the switch picks the right branch. The gallery code serves both image and video
	 * picks, which are told apart by MIME type.
	 */
	private static final int REQUEST_FROM_GALLERY = 1; 
	private static final int REQUEST_FROM_CAMERA = 2;
	private static final int REQUEST_FROM_CAMERA_VIDEO = 5;
	private static final int REQUEST_AVIARY = 43456;
	private static final int REQUEST_AVIARY_EDIT = 9987;
	
	private static final int REQUEST_BUFFER = 7;
	private static final int REQUEST_PICK_YOUTUBE_ACCOUNT = 2821;

	private ComposeTwit composeTwit;
	private ComposeIntentData intentData;
	private AutoCompleter autoCompleter;
	private AutoCompleteView autoCompleteView;
	private AccountsWrapper accounts;
	private View postButton;
	private DraftsStore draftsStore;
	
	/**
	 * Holds media while an outside activity runs: the new photo sent to the editor under
	 * REQUEST_AVIARY, reattached if editing is cancelled, or the video waiting on YouTube sign-in
	 * under REQUEST_PICK_YOUTUBE_ACCOUNT.
	 */
	private Uri addedUri;
	/**
	 * Attachment being edited under REQUEST_AVIARY_EDIT; onActivityResult swaps it for the edited
	 * image.
	 */
	private PhotoAttachment editedAttachment;

	private DraftsView draftsView;
	private ComposeTwitView composeView;
	private AccountsView accountsView;
	
	/**
	 * Last draft stored by handleSaveOrScheduleDraft; later saves replace it in the store instead
	 * of adding another, and alreadySaved compares the editor against it.
	 */
	private Draft savedDraft;
	
	private ProgressDialog progressDialog;
	private BufferApi buffer;
	/**
	 * Suffix for cache copies of gallery images, incremented after each pick so a second pick
	 * writes attachment2 instead of overwriting attachment1.
	 */
	private int tempFileIndex = 1;

	/**
	 * Stores the subclass views and wires the post button, autocomplete strip and Facebook
	 * listener; initIntentDependentData later calls accountsView and composeView without null
	 * checks.
	 */
	@Override
	protected void create1(Bundle savedInstanceState) {
		postButton = initPostButton();
		autoCompleteView = initAutoCompleteView();

		draftsView = getDraftsView();
		composeView = getComposeView();
		accountsView = getAccountsView();
		accountsView.setOnFacebookEnabledListener(onFacebookEnabledListener);
	}
	
	@Override
	protected void create(Bundle savedInstanceState) {
		
		// Attaches a watcher to the subclass EditText; its suggestions go to autoCompleteView,
		// built in create1.
		autoCompleter = initAutoCompleter();
		
		draftsStore = initDraftsStore();
		
		if (draftsView != null)
			draftsView.setDraftsStore(draftsStore);

		// Builds intentData, accounts and composeTwit; addSignatureIfNeeded needs composeTwit to
		// exist.
		initIntentDependentData(getIntent());
		addSignatureIfNeeded();
		
		if (getIntent().getBooleanExtra(EXTRA_OPEN_DRAFTS, false))
			showDrafts();

	}

	
	/**
	 * Routes the store's empty notification to the onDraftsStoreEmpty hook.
	 */
	private DraftsStore initDraftsStore() {
		DraftsStore result = new DraftsStore(this);
		result.setOnEmptyListener(new DraftsStore.OnEmptyListener() {
			@Override
			public void onEmpty() {
				onDraftsStoreEmpty();
			}
		});
		return result;
	}

	/**
	 * Loads the draft into the editor, restores reply data so later sends and saves carry the
	 * reply id again, and then deletes it from the store. The draft then exists only in the editor
	 * until it is sent or saved anew; savedDraft is not changed here.
	 */
	protected void onDraftSelected(Draft draft) {
		composeTwit.fromDraft(draft);
		
		if (draft.isReply()) {
			intentData.statusId = draft.getReplyStatusId();
			intentData.type = "reply";
			setHeaderText();
		}
		
		if (draft.isSheduled() || draft.isSheduledForNetworkAvailable()) {
			// limit the choice of accounts to the ones saved with the draft
			accounts.uncheckedAll();
			
			for (Long accId : draft.getSheduledAccountIds())
				accounts.setAccountChecked(accId, true);
			accountsView.setAccounts(accounts);
		}

		draftsStore.delete(draft, this);
	}
	
	/**
	 * Hook for subclasses when the store has no drafts left; empty here.
	 */
	protected void onDraftsStoreEmpty() {
	}
	

	/**
	 * Hook called when an attachment change leaves no attachments; empty by default.
	 */
	protected void isAttachmentsEmpty() {
	}
	
	
	/**
	 * Rebuilds all per-intent state: intent data, a new AccountsWrapper for the active account, a
	 * new ComposeTwit, and refreshed views, post button and title. intentData must be set before
	 * getActiveAccountId reads it, and composeTwit before setPostButtonEnabled runs.
	 */
	private void initIntentDependentData(Intent intent) {
		intentData = new ComposeIntentData(intent);
		accounts = new AccountsWrapper(this, getActiveAccountId());
		accounts.setOnFacebookAuthorizationIsNecessaryListener(new AccountsWrapper.OnFacebookAuthorizationIsNecessaryListener() {
			@Override
			public void onAuthorizationIsNecessery() {
				openFacebookActivity();
			}
		});
		
		accountsView.setAccounts(accounts);

		composeTwit = initComposeTwit();
		composeView.setComposeTwit(composeTwit);

		setPostButtonEnabled();
		setHeaderText();
	}
	
	/**
	 * Only an empty message gets a signature, so text already placed by ComposeTwit is kept; the
	 * signature is looked up for the current session user, not for the account chosen in
	 * intentData, and an empty signature adds nothing.
	 */
	private void addSignatureIfNeeded(){
		if (composeTwit.isEmpty()) {
			long current_account_id = Sessions.getCurrent().getUser().id;
			String signature = SignatureManager.getSignatureBySessionId(current_account_id);
			if(signature.length() > 0){
				composeTwit.insertSignature(signature);
			}
		}
	}
	
	/**
	 * Only the type "reply" selects the reply title; every other type gets the new-tweet title.
	 */
	private void setHeaderText() {
		if (intentData.type.equals("reply")) 
			setHeaderText(R.string.title_reply);
		else
			setHeaderText(R.string.new_tweet);
	}
	
	protected abstract void setHeaderText(int title_resourse_id);

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		initIntentDependentData(intent);
		addSignatureIfNeeded();
		
		if (intent.getBooleanExtra(EXTRA_OPEN_DRAFTS, false))
			showDrafts();
	}

	/**
	 * Length changes refresh the post button, and an attachment change that leaves none calls
	 * isAttachmentsEmpty; text changes are ignored here.
	 */
	private ComposeTwit initComposeTwit() {
		ComposeTwit result = new ComposeTwit(this, intentData);
		result.addOnChangeListener(new ComposeTwit.OnChangeListener() {
			
			@Override
			public void onTextChanged(int pos) {
			}
			
			@Override
			public void onLengthChanged() {
				setPostButtonEnabled();
			}

			@Override
			public void onAttachmentsChanged(boolean is_added) {
				if(!composeTwit.isContainsAttachments())
				{
					isAttachmentsEmpty();
				}
			}
						
		});
		return result;
	}
	
	// prevent posting of empty tweets
	protected void setPostButtonEnabled() {
		// The null check covers subclasses whose layout has no post button.
		if (postButton != null)
			postButton.setEnabled( ! composeTwit.isEmpty());
	}
	
	// CLICK ON POST BUTTON
	protected void postClick() {
		// With every account disabled, a toast asks the user to choose one. When Twitter hosts
		// photos, three checks run in order, and the first match shows a dialog and stops: more
		// than 4 photos, photos with text over 140 characters, or photos going to a checked,
		// unlocked Facebook account. Every other case goes straight to postInternal.
		if (accounts.isAllDisabled())
			Toast.makeText(getApplicationContext(), R.string.toast_please_select_t_or_f, Toast.LENGTH_LONG).show();
		else {
			if (ServicesHelper.getCurrentPhotoHostingServiceService(this) == Service.TWITTER) {
				// Example: 5 photos end up here. Confirm opens the attachments view and the other
				// button opens the image service picker; nothing is posted until post is tapped
				// again.
				if (composeTwit.getPhotoAttachmentsSize() > 4) {
					new ConfirmDialog.Builder(this)
					.setTitle(R.string.title_info)
					.setMessage(R.string.twitter_photo_service_and_many_photo)
					.setPositiveButtonLabel(R.string.label_update_attachments)
					.setNegativeButtonLabel(R.string.label_image_settings)
					.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
						@Override
						public void onCancel() {
							showPopupImageService();
						}
					})
					.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							showAttachmentsView();
						}
					})
					.show();
					return;
				}
				// This passes false to the long-tweet dialog, whereas the long-text case in
				// postInternal passes true.
				if (composeTwit.isContainsPhotoAttachments() && composeTwit.length() > 140) {
					showLongTwitDialog(false);
					return;
				}
				// postFacebookAndNoImages may show a confirm about images and Facebook before
				// continuing to postInternal.
				if (composeTwit.isContainsPhotoAttachments() && accounts.isFacebookEnabled() && ! accounts.isFacebookLocked() && accounts.getFacebookAccount().isChecked()) {
					postFacebookAndNoImages();
					return;
				}
			}
			postInternal();
		}
	}
	
	/**
	 * Hook for subclasses to show their attachments panel; empty here.
	 */
	protected void showAttachmentsView() {
	}
	
	/**
	 * Single-choice list over R.array.image_services with the current service preselected. Tapping
	 * an item stores the entry at the same index of R.array.image_value and closes the dialog, so
	 * the two arrays must stay parallel.
	 */
	private void showPopupImageService(){
		String service_code = ServicesHelper.getCurrentPhotoHostingServiceCode(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = getImageServiceValue(which);
				String key = getString(R.string.key_image_service);
				AppPreferences.putString(key, value);
				if(dialog != null) dialog.dismiss();
			}
		};
		int checkedItem = getImageServicePosition(service_code);
		builder.setSingleChoiceItems(R.array.image_services, checkedItem, listener)
		.setTitle(R.string.label_image_service);
		builder.setNegativeButton(R.string.label_cancel, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Maps a list position to its stored value; the literal is returned only if getStringArray
	 * gives null.
	 */
	private String getImageServiceValue(int pos){
		String[] valueArray = getResources().getStringArray(R.array.image_value);
		return valueArray != null ? valueArray[pos] : "9";
	}
	
	/**
	 * Reverse lookup of a stored value; an unknown code preselects position 0.
	 */
	private int getImageServicePosition(String value){
		String[] valueArray = getResources().getStringArray(R.array.image_value);
		if(valueArray != null){
			for(int i=0; i<valueArray.length; i++){
				if(valueArray[i].equals(value)) return i;
			}
		}
		return 0;
	}
	
	// post internal, offer to schedule the tweet when the network is unavailable
	private void postInternal(){	
		// Each post attempt lowers rate_dialog_counter by one, starting from 3 when unset (3
		// becomes 2), even if the post is later cancelled.
		int rateCounter = AppPreferences.getInt("rate_dialog_counter", 3);
		rateCounter--;
		
		AppPreferences.putInt("rate_dialog_counter", rateCounter);
		if (isOffline()) {
			new ConfirmDialog.Builder(this)
				.setTitle(R.string.label_send)
				.setMessage(R.string.network_is_unavailable_post_later)
				.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							sheduleSendIfNoNetwork();
						}
				})
				.show();
		}
		else {
			// Tags and names are stored for autocomplete before the long-tweet dialog, so they are
			// kept even if that dialog is dismissed.
			saveHashtags(composeTwit.getText());
			saveMentions(composeTwit.getText());

			
			if (composeTwit.length() > 140
				&& accounts.isContainsCheckedTwitterAccounts())
			  showLongTwitDialog(true);
			else 
				sendTwit(false, false);
		}
	}
	
	/**
	 * The confirm appears until its checkbox is ticked once; ticking stores false, so later posts
	 * skip it. Without the dialog the post continues at once, and with it only confirm continues.
	 */
	private void postFacebookAndNoImages(){
		boolean showDialog = AppPreferences.getBoolean(R.string.key_facebook_no_images_confirm, true);
		
		if(showDialog && composeTwit.isContainsPhotoAttachments()){
			new ConfirmDialog.Builder(this)
			.setTitle(R.string.facebook_title)
			.setMessage(R.string.facebook_no_images_message)
			.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					postInternal();
				}
			})
			.setShowCheckbox(true)
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					AppPreferences.putBoolean(R.string.key_facebook_no_images_confirm, !isChecked);
				}
			})
			.show();
		} else postInternal();
	}
	
	// request to photo from camera
	protected void pictureFromCameraClick() {
		// The camera writes to a fixed image.tmp at the external storage root, which
		// REQUEST_FROM_CAMERA handling reads back, so each capture overwrites the last one.
		if (checkSD()) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
				startActivityForResult(intent, REQUEST_FROM_CAMERA);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(
						getApplicationContext(),
						R.string.failed_to_start_camera_application,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Fixed path shared by the camera request and its result handling.
	 */
	private File getTempFile(){
		return new File(Environment.getExternalStorageDirectory(), "image.tmp");
	}
	
	/**
	 * Output file for the image editor, shared by the new-photo and edit flows.
	 */
	private File getTempFileAviary(){
		return new File(Environment.getExternalStorageDirectory(), "aviary_image.tmp");
	}

	// request to video from camera
	protected void videoFromCameraClick() {
		// No output file is given here, so the video Uri arrives as the result Intent's data.
		if (checkSD()) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				startActivityForResult(intent, REQUEST_FROM_CAMERA_VIDEO);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(
						getApplicationContext(),
						R.string.failed_to_start_camera_application,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns false after a toast unless external storage is mounted; camera callers then start
	 * nothing.
	 */
	private boolean checkSD() {
		boolean result = true;
		// Check for SD card
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getApplicationContext(), R.string.toast_insert_sd_card,
					Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	// request to photo from gallery
	protected void pictureFromGalleryClick() {
		// The picked image is copied into the app cache before it is attached; see the
		// REQUEST_FROM_GALLERY case.
		try {
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			i.setType("image/*");
			startActivityForResult(i, REQUEST_FROM_GALLERY);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					R.string.failed_to_start_gallery_application,
					Toast.LENGTH_SHORT).show();
		}
	}

	// request to video from gallery
	protected void videoFromGalleryClick() {
		try {
			// Shares REQUEST_FROM_GALLERY with the image picker; the result handler checks the
			// resolved MIME type.
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			i.setType("video/*");
			startActivityForResult(i, REQUEST_FROM_GALLERY);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					R.string.failed_to_start_gallery_application,
					Toast.LENGTH_SHORT).show();
		}
	}

	// PROCESS RESULTS
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to FacebookApi first and is then routed by request code. For a result
		// that isn't OK, only a cancelled edit of a new photo does anything; other cancels are
		// dropped.
		super.onActivityResult(requestCode, resultCode, data);

		FacebookApi.onActivityResult(this, requestCode, resultCode, data);
		
		if (resultCode != RESULT_OK) {
			// editing was cancelled, attach the original photo
			if (requestCode == REQUEST_AVIARY && addedUri != null )
				composeTwit.addAttachment(new PhotoAttachment(addedUri, getContentResolver()));
		}
		else { 
			switch (requestCode) {
			case REQUEST_BUFFER:
				// The returned access code is exchanged for a token on a background thread.
				String access_code = data.getStringExtra("com.handmark.tweetcaster.access_code");
				getBufferAccessToken(access_code);
				break;
			case REQUEST_PICK_YOUTUBE_ACCOUNT:
				// Saves the YouTube credentials, then attaches the video parked in addedUri by
				// onAddVideoAttachment.
				AppPreferences.putString(R.string.key_youtube_account, data.getStringExtra("google_login"));
				AppPreferences.putString(R.string.key_youtube_refresh_token, data.getStringExtra("google_refresh_token"));
				composeTwit.addAttachment(new VideoAttachment(addedUri, getContentResolver()));
				break;	
			case REQUEST_FROM_GALLERY:
					Uri uri = data.getData();
					if (uri != null) {
						String type = data.resolveType(this);
						if (type != null) {
							// add to attachment picture
							if (type.contains("image/")) {
								// Copies the image to cache/temp/NewTwitActivityAbs_attachmentN.
								// If the folder can't be made or the copy fails, nothing is
								// attached and no message is shown.
								File image_dir = Helper.getDir(Helper.getCacheDir(this), "temp");
								if (image_dir != null) {
									File file = new File(image_dir, "NewTwitActivityAbs_attachment" + tempFileIndex);
									tempFileIndex++;
									if (Helper.saveUriToFile(this, uri, file))
										onAddPhotoAttachment(Uri.fromFile(file));
								}
							}
							// add to attachment video
							else if (type.contains("video/")) {
								// Videos are attached by their returned Uri without copying.
								onAddVideoAttachment(data.getData());
							}
						}
					}
					break;

			case REQUEST_FROM_CAMERA:
				try {
					// Fixes orientation in the temp file, then inserts it into MediaStore to get a
					// content Uri. If any step throws, the result's data Uri is attached instead
					// when one exists.
					PhotoOrientationHelper.resaveFixOrientation(getTempFile());
					String u = MediaStore.Images.Media.insertImage(getContentResolver(), getTempFile().getAbsolutePath(), null, null);
					onAddPhotoAttachment(Uri.parse(u));
				} catch (Exception e) {
					e.printStackTrace();
					if (data != null && data.getData() != null)
						onAddPhotoAttachment(data.getData());
				}
				break;    	
				
			case REQUEST_FROM_CAMERA_VIDEO:
				if (data.getData() != null) {
					onAddVideoAttachment(data.getData());
				}
				break;    		
			// The editor wrote aviary_image.tmp; its MediaStore copy is added as a new attachment,
			// and a null insert result attaches nothing.
			case REQUEST_AVIARY:
				File file = getTempFileAviary();
				try {
					String u = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null);
					if (u != null) {
						composeTwit.addAttachment(new PhotoAttachment(Uri.parse(u), getContentResolver()));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
				
			// Like the case above, but the edited image replaces editedAttachment in place.
			case REQUEST_AVIARY_EDIT:
				file = getTempFileAviary();
				try {
					String u = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null);
					if (u != null) {
						composeTwit.changeAttachment(editedAttachment, new PhotoAttachment(Uri.parse(u), getContentResolver()));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;

			default: break;
			}
		}
	}

	/**
	 * Does nothing unless the current editor plugin is installed; editedAttachment records which
	 * item the result should replace.
	 */
	protected void editPhotoAttachment(PhotoAttachment attachment) {
		if (AviaryIntegrator.isAviarySupported() && AviaryIntegrator.isAviaryPluginInstalled(this)) {
			editedAttachment = attachment;
			Intent intent = AviaryIntegrator.createAviaryIntent(attachment.getUri(), getTempFileAviary(), 100);
			startActivityForResult(intent, REQUEST_AVIARY_EDIT);
		}
	}

	
	/**
	 * With a stored YouTube refresh token the video attaches at once. Otherwise the Uri is parked
	 * in addedUri and, after confirm, sign-in runs and the result handler attaches it; if the user
	 * declines, the video is dropped.
	 */
	private void onAddVideoAttachment(Uri uri) {
		if (AppPreferences.contains(R.string.key_youtube_refresh_token))
			composeTwit.addAttachment(new VideoAttachment(uri, getContentResolver()));
		else {	//user must sign in YouTube account
			addedUri = uri;
			new ConfirmDialog.Builder(this)
			.setTitle(R.string.youtube_auth_title)
			.setMessage(R.string.youtube_auth_message)
			.setPositiveButtonLabel(R.string.sign_in)
			.setNegativeButtonLabel(R.string.label_cancel)
			.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					Intent intent = new Intent(NewTwitActivityAbs.this, YoutubeAuthActivity.class);
					startActivityForResult(intent, REQUEST_PICK_YOUTUBE_ACCOUNT);  
				}
			})
			.show();
		}
	}
	
	/**
	 * With the current editor plugin, the photo goes to the editor first and is attached from
	 * onActivityResult, unedited if editing is cancelled. Without it the photo attaches at once,
	 * and an old plugin also triggers an update prompt.
	 */
	private void onAddPhotoAttachment(Uri uri) {
		if (AviaryIntegrator.isAviarySupported() && AviaryIntegrator.isAviaryPluginInstalled(this))	{
			addedUri = uri;
			Intent intent = AviaryIntegrator.createAviaryIntent(uri, getTempFileAviary(), 100);
			startActivityForResult(intent, REQUEST_AVIARY);
		} else {
			if (AviaryIntegrator.isAviarySupported() && AviaryIntegrator.isOldAviaryPluginInstalled(this)) {
				new ConfirmDialog.Builder(this)
					.setMessage(R.string.please_update_aviary_plugin)
					.setPositiveButtonLabel(R.string.update_plugin)
					.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
							@Override
							public void onConfirm() {
								AviaryIntegrator.openAviaryInMarket(NewTwitActivityAbs.this);
							}
					})
					.show();
			}
			composeTwit.addAttachment(new PhotoAttachment(uri, getContentResolver()));
		}
	}
	
	//
	// BUFFER
	//
	private void getBufferAccessToken(final String access_code){
		// Shows progress, then exchanges the code off the UI thread. Success creates a session and
		// sends with sendTwit(true, false) on the UI thread; failure shows the failure toast. Both
		// paths dismiss the progress dialog.
		showProgressDialog();
		
		if(buffer == null) buffer = new BufferApi(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(buffer.getAccessToken(access_code)){
					buffer.createSession(buffer.AccessToken);
					sendToBufferFromSender(true);
				} else {
					showBufferStatusInUIThread(false);
				}
			}
		}).start();
	}
	
	private void sendToBufferFromSender(final boolean has_progress){
		// Skipped while the activity is finishing, so no dialog or send reaches a closing window;
		// has_progress says whether getBufferAccessToken's dialog needs dismissing.
		if(!isFinishing()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(has_progress) dismissProgressDialog();
					sendTwit(true, false);
				}
			});
		}
	}
	
	/**
	 * Same opt-out confirm as postFacebookAndNoImages, but with its own preference key.
	 */
	protected void sendToBuffer()
	{
		boolean showDialog = AppPreferences.getBoolean(R.string.key_buffer_no_images_confirm, true);
		
		if(showDialog && composeTwit.isContainsPhotoAttachments()){
			new ConfirmDialog.Builder(this)
			.setTitle(R.string.buffer_title)
			.setMessage(R.string.buffer_no_images_message)
			.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					sendToBufferInternal();
				}
			})
			.setShowCheckbox(true)
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					AppPreferences.putBoolean(R.string.key_buffer_no_images_confirm, !isChecked);
				}
			})
			.show();
		} else sendToBufferInternal();
	}
	
	/**
	 * Reuses one BufferApi. With a session it sends now; otherwise BufferActivity signs in and
	 * REQUEST_BUFFER resumes the flow.
	 */
	private void sendToBufferInternal(){
		if (buffer == null) buffer = new BufferApi(this);

		if (buffer.hasSession())
			sendToBufferFromSender(false);
		else {
			Intent intent = new Intent();
			intent.setClass(this, BufferActivity.class);
			startActivityForResult(intent, REQUEST_BUFFER);
		}
	}

	/**
	 * Unless finishing, this runs on the UI thread: it dismisses progress, finishes on success and
	 * toasts the outcome.
	 */
	private void showBufferStatusInUIThread(final boolean result){
		if(!isFinishing()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					if(result) finish();
					Toast.makeText(getApplicationContext(),
							result ? R.string.toast_sent_buffer : R.string.toast_failed_send_buffer,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	protected void showProgressDialog(){
		// Kept in a field so dismissProgressDialog can close it; a second call replaces the
		// reference.
		progressDialog = ProgressDialog.show(this, "", getText(R.string.title_processing_long));
	}
	
	protected void dismissProgressDialog(){
		if(progressDialog != null) progressDialog.dismiss();
	}
	
	
	
	protected void sendTwit(boolean to_buffer, boolean multiple_tweet) {
		Draft draft = composeTwit.toDraft();
		if (intentData.type.equals("reply"))
			draft.setReplyStatusId(intentData.statusId);
		
		draft.setSheduledAccountIds(accounts.getCheckedAccountIds());
		draft = draftsStore.add(draft, this);
		
		if (draft != null) {
			Intent intent = new Intent(this, SendSheduledTweetsService.class);
			intent.setAction("send_now");
			intent.setData(Uri.parse("draft://" + draft.getId()));
			intent.putExtra("tobuffer", to_buffer);
			intent.putExtra("multitwit", multiple_tweet);
			
			intent.putExtra("location", accounts.getLocation());
			if (accounts.getSelectedPlace() != null)
				intent.putExtra("place", accounts.getSelectedPlace().id);
			
			startService(intent);
			
			finish();
		}
	}

	/**
	 * Facebook stays unchecked until login succeeds; success reloads its info and rechecks it, and
	 * failure shows a toast.
	 */
	private void openFacebookActivity(){
		accountsView.setFacebookChecked(false);
		FacebookApi.login(this, new FacebookApi.LoginCallback() {
			
			@Override
			public void onLoginComplite(boolean result) {
				if(result){
					FlurryAgent.onEvent("FACEBOOK_LOGIN_SUCCESS");
					accounts.loadFacebookInfo();
					accountsView.setFacebookChecked(true);
				} else Toast.makeText(getApplicationContext(),
						R.string.toast_failed_to_login_to_facebook, Toast.LENGTH_SHORT)
						.show();					
			}
		});
	}
	
	// account id 0 means the current session's user
	protected long getActiveAccountId() {
		// Example: account 0 with a current session gives that user's id; with no session the 0 is
		// returned.
		return (intentData.accountId == 0L) ?
				Sessions.hasCurrent() ? Sessions.getCurrent().getUser().id : intentData.accountId : intentData.accountId;
	}
	
	protected abstract AccountsView getAccountsView();
	
	// choose between saving long twit to URL
	protected void showLongTwitDialog(boolean twitlonger_show) {
		// Both choices send through sendTwit; only the multi-tweet choice sets the multitwit extra
		// to true.
		new LongTwitDialogBuilder(this, twitlonger_show)
		.setListener(new LongTwitDialogBuilder.OnLongTwitListener() {
			@Override
			public void onTwitLonger() {
				FlurryAgent.onEvent("TWITLONGER_POST");
				sendTwit(false, false);
			}
			@Override
			public void onMultipleTwit() {
				FlurryAgent.onEvent("MULTIPLE_TWIT_POST");
				sendTwit(false, true);
			}})
		.show();
	}

	//
	// ui elements
	//
	protected abstract EditText getTwitEditText();
	
	/**
	 * If the subclass has no post button, null is returned and no listener is set.
	 */
	private View initPostButton() {
		View result = getPostButton();
		if (result != null)
			result.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postClick();
				}
			});
		return result;
	}
	
	protected abstract View getPostButton();
	
	protected abstract ComposeTwitView getComposeView();
	
	protected abstract DraftsView getDraftsView();
	
	// insert text to cursor position
	protected void insertString(String string) {
		// The position comes from the view while the text lives in composeTwit.
		composeTwit.insertStringToPosition(string, composeView.getCursorPosition());
	}

	// init popup autocomplite token
	protected AutoCompleteView initAutoCompleteView() {
		// Both views are found by id in the subclass layout, which must contain them.
		HorizontalScrollView autocompleteScroll = (HorizontalScrollView)findViewById(R.id.autocomplete_scroll);
		LinearLayout gallery = (LinearLayout) findViewById(R.id.autocomplete_layout);
		
		AutoCompleteView result = new AutoCompleteView(this, autocompleteScroll, gallery);
		result.setOnStringSelectedListener(new AutoCompleteView.OnStringSelectedListener() {
			@Override
			public void onStringSelected(String string) {
				try {
					// Replaces the range from one past the completer's start position up to its
					// cursor position; with start 0 and cursor 3 that is 1 to 3. Errors are
					// reported and swallowed so a bad index can't crash the screen.
					composeTwit.autocomplite(autoCompleter.getStartPosition() + 1, autoCompleter.getCursorPosition(), string);
				} catch (Throwable t) {
					Helper.reportError(t, null);
					t.printStackTrace();
				}
			}
		});
		return result;
	}
	
	/**
	 * After every edit, the full text and selection start go to the completer, which returns
	 * suggestions through onStrings to autoCompleteView. Exceptions are reported and swallowed so
	 * typing keeps working.
	 */
	private AutoCompleter initAutoCompleter() {
		final AutoCompleter autoCompleter = new AutoCompleter(); 
		autoCompleter.setOnStringsListener(new AutoCompleter.OnStringsListener() {
			@Override
			public void onStrings(Collection<String> strings) {
				autoCompleteView.show(strings);
			}
		});
		
		final EditText edit = getTwitEditText();
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					autoCompleter.setText(edit.getText().toString(), edit.getSelectionStart());
				} catch (Throwable t) {
					Helper.reportError(t, null);
					t.printStackTrace();
				}
			}
		});
		
		return autoCompleter;
	}
	

	// save hashtags to tokents autocomplite
	private void saveHashtags(String inputString) {
		// The first character of each match is dropped before the tag is stored for autocomplete.
		Pattern trendPattern = Pattern.compile("#(\\w+)");
		for (String hashtag : RegexHelper.extractPattern(inputString, trendPattern)) {
			Sessions.getCurrent().addAutocompliteHashtag(hashtag.substring(1));
		}
	}

	// save mentions to tokents autocomplite
	private void saveMentions(String inputString) {
		// As with hashtags, the first character of each match is dropped before storing.
		Pattern usernamePattern = Pattern.compile("@\\w+");
		for (String mention : RegexHelper.extractPattern(inputString, usernamePattern)) {
			Sessions.getCurrent().addAutocompliteMention(mention.substring(1));
		}
	}
	
	protected void forceHashtags() {
		// The position returned by the insert is where the completer is told to start suggesting,
		// without waiting for typing.
		int hashPosition = composeTwit.insertHashToPosition(composeView.getCursorPosition());
		autoCompleter.forceAutocomplete(composeTwit.getText(), hashPosition);
	}
	
	protected void forceUsernames() {
		 int AtPosition = composeTwit.insertAtToPosition(composeView.getCursorPosition());
		autoCompleter.forceAutocomplete(composeTwit.getText(), AtPosition);
	}
	
		
	
	//
	// disabled button photo camera ans video
	//
	protected boolean isTakePhotoSupported() {
		// Lets subclasses hide the capture buttons when no app handles the intent.
		return Helper.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE);
	}
	
	protected boolean isTakeVideoSupported() {
		return Helper.isIntentAvailable(this, MediaStore.ACTION_VIDEO_CAPTURE);
	}
	
	//
	// drafts
	//
	protected void saveDraft() {
		// Saves with no schedule, then toasts and closes.
		handleSaveOrScheduleDraft(null);

		Toast.makeText(getApplicationContext(), R.string.toast_draft_saved, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	protected void sheduleSend() {
		// Only a chosen date and time saves the scheduled draft and closes; dismissing the picker
		// changes nothing.
		SelectDateAndTimeDialogBuilder.OnSelectListener listener = new SelectDateAndTimeDialogBuilder.OnSelectListener() {
			
			@Override
			public void onSelect(Calendar calendar) {
				handleSaveOrScheduleDraft(calendar);
				
				Toast.makeText(getApplicationContext(), R.string.toast_twit_sheduled, Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		
		new SelectDateAndTimeDialogBuilder(this).setSelectListener(listener).show();	
	}
	
	private void sheduleSendIfNoNetwork() {
		// Reached from the offline confirm in postInternal; true marks the draft for sending once
		// the network is back.
		handleSaveOrScheduleDraft(null, true);
		Toast.makeText(getApplicationContext(), R.string.toast_twit_sheduled, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	protected void handleSaveOrScheduleDraft(Calendar calendar) {
		handleSaveOrScheduleDraft(calendar, false);
	}
	
	/**
	 * A calendar sets the scheduled time and checked accounts; the flag sets the network-wait
	 * marker and accounts, overwriting any calendar time if both are given. An existing savedDraft
	 * is replaced rather than added to, so repeated saves keep one entry, and the store's result
	 * becomes the new savedDraft.
	 */
	protected void handleSaveOrScheduleDraft(Calendar calendar, boolean isNetworkAvailable) {
		Draft draft = composeTwit.toDraft();
		if (intentData.type.equals("reply"))
			draft.setReplyStatusId(intentData.statusId);
		
		if (calendar != null) {
			draft.setSheduledTime(calendar.getTimeInMillis());
			draft.setSheduledAccountIds(accounts.getCheckedAccountIds());
			FlurryAgent.onEvent("SCHEDULE_TWEET");
		}

		if (isNetworkAvailable) {
			// marks the draft to be sent once the network is available
			draft.setSheduledTime(-1000L);
			draft.setSheduledAccountIds(accounts.getCheckedAccountIds());
			FlurryAgent.onEvent("SCHEDULE_TWEET_FOR_NETWORK_AVAILABLE");
		}
		if(savedDraft != null){
			savedDraft = draftsStore.replace(draft, savedDraft, this); 
		} else {
			savedDraft = draftsStore.add(draft, this);
		}
	}
	
	/**
	 * Exit choices on back: schedule, save, discard by finishing without saving, or cancel to
	 * stay.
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped, so the default back action does not close the screen while the dialog
		// is open.
		if (keyCode == KeyEvent.KEYCODE_BACK && isNeedShowExitDialog()) {
			showExitDialog();
			return false;
		}
		else 
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Asks only when the message isn't empty and differs from the last save.
	 */
	protected boolean isNeedShowExitDialog(){
		return ( ! composeTwit.isEmpty() && ! alreadySaved());
	}
	
	protected void showExitDialog() {
		new SaveDraftAndExitDialogBuilder(this).setActionListener(saveDraftListener).show();
	}
	
	protected boolean isComposeTwitEmpty(){
		return composeTwit.isEmpty();
	}
	
	/**
	 * Saved means savedDraft exists, is still in the store, has the same text, and has equal
	 * attachments at each index. Example: same text with one attachment added compares 1 with 2
	 * and returns false, so back offers to save.
	 */
	protected boolean alreadySaved() {
		if(savedDraft == null) return false;
		if(!draftsStore.contains(savedDraft)) return false;
		if(!savedDraft.getText().equals(composeTwit.getText())) return false;
		if(savedDraft.getAttachments().size() == composeTwit.attachmentsCount()){
			int attSize = composeTwit.attachmentsCount();
			for(int i = 0;i< attSize;i++){
				if(!savedDraft.getAttachments().get(i).equals(composeTwit.getAttachment(i))) return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (draftsStore != null)
			draftsStore.close();
	}
	
	protected boolean isComposeTwitContainsAttachments()
	{
		return composeTwit.isContainsAttachments();
	}
	
	protected void forseHideAutocompliteView()
	{
		autoCompleteView.hide();
	}
	
	/**
	 * Offline means no active network, or one that is neither connected nor connecting; a
	 * connecting network counts as online.
	 */
	private boolean isOffline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo == null || !netInfo.isConnectedOrConnecting();
	}
	
	public DraftsStore getDraftsStore(){
		return draftsStore;
	}
	
	/**
	 * Runs when Facebook is enabled and shows information only while Twitter hosts photos and
	 * photos are attached. The cancel path stores false so it stops appearing; confirm opens the
	 * service picker and leaves it on.
	 */
	private void showFBandTISDinfoDialog(){
		
		// Guards calls made before initIntentDependentData has built composeTwit and accounts.
		if (composeTwit == null  || accounts == null) return;
		boolean showDialog = AppPreferences.getBoolean(getString(R.string.key_fb_twitter_images_info), true);
		
		if(showDialog){
			Service service = ServicesHelper.getCurrentPhotoHostingServiceService(this);
				if(service.equals(Service.TWITTER) && composeTwit.isContainsPhotoAttachments()){
				new ConfirmDialog.Builder(this)
				.setTitle(R.string.title_info)
				.setMessage(R.string.toast_fb_and_twitter_image_service_info)
				.setPositiveButtonLabel(R.string.label_image_settings)
				.setNegativeButtonLabel(R.string.label_thats_ok)
				.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
					@Override
					public void onCancel() {
						AppPreferences.putBoolean(R.string.key_fb_twitter_images_info, false);
					}
				})
				.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						showPopupImageService();
					}
				})
				.show();
			}
		}
	}
	
	/**
	 * As a field initializer it exists at construction, before create1 registers it with
	 * accountsView.
	 */
	private AccountsView.OnFacebookEnabledListener onFacebookEnabledListener = new AccountsView.OnFacebookEnabledListener() {
		
		@Override
		public void onFacebookEnabled() {
			showFBandTISDinfoDialog();
		}
	};
	
	protected abstract void showDrafts();
}
