/*
 * Builds the phone layout of the tweet compose screen on top of NewTwitActivityAbs. create1
 * inflates the layout and wires a ViewSwitcher that opens the drafts list and the attachments
 * panel from two toggle buttons. It then sets up the hashtag, people and voice buttons before
 * handing control to super.create1. The toolbar menu routes send, draft, schedule and buffer
 * actions to base-class methods. Results from the user picker and the speech recognizer return
 * through onActivityResult and are inserted into the text. Back, tapping the text field, picking a
 * draft and pausing all close any open panel through viewSwitcher.switchNothing().
 */
package com.handmark.tweetcaster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.tweetcaster.composeTwit.ComposeTwitView;
import com.handmark.tweetcaster.composeTwit.ComposeTwitViewPhone;
import com.handmark.tweetcaster.composeTwit.CounterView;
import com.handmark.tweetcaster.composeTwit.NewTwitActivityAbs;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsView;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsViewPhone;
import com.handmark.tweetcaster.composeTwit.attachments.AttachmentsView;
import com.handmark.tweetcaster.composeTwit.attachments.AttachmentsViewPhone;
import com.handmark.tweetcaster.composeTwit.attachments.PhotoAttachment;
import com.handmark.tweetcaster.composeTwit.drafts.Draft;
import com.handmark.tweetcaster.composeTwit.drafts.DraftsView;
import com.handmark.tweetcaster.composeTwit.drafts.DraftsViewPhone;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.tweetcaster.dialogs.MessageDialog;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.AviaryIntegrator;
import com.handmark.utils.Helper;
import com.handmark.utils.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

public class NewTwitActivity extends NewTwitActivityAbs {

	/**
	 * Dialog id passed to showDialog from three places; onCreateDialog builds the add-attachment
	 * menu for it and hands every other id to the base class.
	 */
	private static final int DIALOG_ADD_ATTACHMENTS = 45667;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int REQUEST_USERS = 3;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 8;

	/**
	 * Kept as a field so showDrafts can check it; it stays null until initViewSwitcher has run,
	 * which is why showDrafts tests it.
	 */
	private ToggleButton draftsButton;

	private ViewSwitcher viewSwitcher;
	private Toolbar toolbar;
	/**
	 * Runs when the attachments toggle is checked. If nothing is attached yet, it opens the
	 * add-attachment dialog and toggles the button back, returning true only in that case.
	 */
	private final ViewSwitcher.SpecialCheckedListener attachmentSpListr = new ViewSwitcher.SpecialCheckedListener() {

		@Override
		public boolean onCheckedTrue(CompoundButton button) {
			boolean result = false;
			if (!isComposeTwitContainsAttachments()) {
				showDialog(DIALOG_ADD_ATTACHMENTS);
				button.toggle();
				result = true;
			}
			return result;
		}
	};

	/**
	 * Codes carried by the add-attachment menu items and dispatched by dialogClickLIstener; the
	 * two camera codes appear only when the device supports them.
	 */
	private static final int DIALOG_ITEM_TAKE_PHOTO = 1;
	private static final int DIALOG_ITEM_TAKE_VIDEO = 2;
	private static final int DIALOG_ITEM_GALLERY_PHOTO = 3;
	private static final int DIALOG_ITEM_GALLERY_VIDEO = 4;
	private final MenuDialog.OnItemSelectedListener dialogClickLIstener = new MenuDialog.OnItemSelectedListener() {

		@Override
		public void onItemSelected(MenuItemDetails item) {
			if (item.code == DIALOG_ITEM_TAKE_PHOTO) {
				pictureFromCameraClick();
			} else if (item.code == DIALOG_ITEM_TAKE_VIDEO) {
				videoFromCameraClick();
			} else if (item.code == DIALOG_ITEM_GALLERY_PHOTO) {
				pictureFromGalleryClick();
			} else if (item.code == DIALOG_ITEM_GALLERY_VIDEO) {
				videoFromGalleryClick();
			}
		}
	};

	@Override
	protected void create1(Bundle savedInstanceState) {

		// If inflating the layout runs out of memory, the error is reported, the activity
		// finishes, and nothing else is wired. The inner catch covers the report itself failing
		// for the same reason.
		try {
			setContentView(R.layout.new_tweet_activity);
		}
		catch (OutOfMemoryError ex) {
			try {
				ex.printStackTrace();
				Helper.reportError(ex, null);
				this.finish();
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				Helper.reportError(e, null);
			}
			return;
		}

		// viewSwitcher is assigned before the buttons are set up because their click listeners
		// read the field; the base class setup runs only after these views exist.
		try {
			viewSwitcher = initViewSwitcher();
			initHashtagsButton();
			initUsersButton();
			initVoiceButton();

			checkFacebookEnabled();


			super.create1(savedInstanceState);
			// The hint appears once, because displayHintDialog writes the flag as false before
			// showing the message.
			if (isFirstLaunch()) {
				displayHintDialog();
			}

			View aviary_install_button = findViewById(R.id.aviary_install_button);
			aviary_install_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AviaryIntegrator.openAviaryInMarket(NewTwitActivity.this);
				}
			});

			toolbar = (Toolbar)findViewById(R.id.header_toolbar);
			toolbar.inflateMenu(R.menu.new_twit_activity);
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// Unknown menu ids return false so the event is not treated as handled.
					boolean handled = true;
					switch (menuItem.getItemId()) {
						case R.id.menu_send: {
							postClick();
							break;
						}
						case R.id.menu_add_username: {
							usersClick();
							break;
						}
						case R.id.menu_add_attachment: {
							showDialog(DIALOG_ADD_ATTACHMENTS);
							break;
						}
						case R.id.menu_save_draft: {
							saveDraft();
							break;
						}
						case R.id.menu_draft_shedule: {
							sheduleSend();
							break;
						}
						case R.id.menu_send_to_buffer: {
							sendToBuffer();
							break;
						}
						default: {
							handled = false;
							break;
						}
					}
					return handled;
				}
			});
		}
		catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			Helper.reportError(ex, null);
		}
	}

	private void checkFacebookEnabled() {
		View facebook_account_item = findViewById(R.id.facebook_account_item);
		// The Facebook item may be absent from this layout; when present, its visibility follows
		// the preference, which defaults to shown.
		if(facebook_account_item != null) {
			facebook_account_item.setVisibility(AppPreferences.getBoolean(R.string.key_facebook_enabled, true) ? View.VISIBLE:View.GONE);
		}
	}

	private boolean isFirstLaunch() {
		return AppPreferences.getBoolean("compose_first_launch_5_8", true);
	}

	private void displayHintDialog() {
		AppPreferences.putBoolean("compose_first_launch_5_8", false);
		new MessageDialog.Builder(this).setMessage(R.string.compose_tip_message)
				.show();
	}

	private ViewSwitcher initViewSwitcher() {
		ViewSwitcher result = new ViewSwitcher();

		draftsButton = (ToggleButton) findViewById(R.id.button_draft);
		View draftsList = findViewById(R.id.drafts_list);
		// The drafts toggle gets no special listener, while the attachments toggle gets
		// attachmentSpListr so an empty attachment list opens the add dialog instead.
		result.addView(draftsButton, draftsList, null);

		ToggleButton attachmentsButton = (ToggleButton) findViewById(R.id.button_attachments);
		View attachmentsList = findViewById(R.id.attachments_layout);
		result.addView(attachmentsButton, attachmentsList, attachmentSpListr);
		final EditText edit = (EditText) findViewById(R.id.text_new_tweet);
		// Whenever the switcher shows a panel, the soft keyboard and the autocomplete list are
		// hidden so they don't cover it.
		result.setOnViewVisibleListener(new ViewSwitcher.OnViewVisibleListener() {

			@Override
			public void onViewVisible() {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// hideSoftInputFromWindow is only attempted while the input method is active.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				}
				forseHideAutocompliteView();
			}
		});
		
		// Tapping the text field closes any open panel so the keyboard has room.
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewSwitcher.switchNothing();
			}
			
		});
		return result;
	}

	private void initHashtagsButton() {
		View hashtagsButton = findViewById(R.id.hashtegs_button);
		hashtagsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes panels, asks for the soft keyboard on the tweet field, then starts
				// hashtag suggestions; initUsersButton does the same with forceUsernames.
				viewSwitcher.switchNothing();
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(getTwitEditText(), InputMethodManager.SHOW_IMPLICIT);
				forceHashtags();
			}
		});
	}

	private void initUsersButton() {
		View usersButton = findViewById(R.id.people_button);
		usersButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewSwitcher.switchNothing();
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(getTwitEditText(), InputMethodManager.SHOW_IMPLICIT);
				forceUsernames();
			}
		});
	}

	@Override
	protected DraftsView getDraftsView() {
		ListView draftsList = (ListView) findViewById(R.id.drafts_list);
		TextView counterDrafts = (TextView) findViewById(R.id.counter_draft);
		View draftsButtonContainer = findViewById(R.id.button_draft_layout);
		CounterView draftsCounter = new CounterView(draftsButtonContainer, counterDrafts);
		DraftsViewPhone draftsView = new DraftsViewPhone(this, draftsList, draftsCounter);
		// Draft picks go through this class's onDraftSelected override, so the base class loads
		// the draft and then the drafts panel closes.
		draftsView.setOnDraftSelectListener(new DraftsViewPhone.OnDraftSelectListener() {

			@Override
			public void onDraftSelect(Draft draft) {
				onDraftSelected(draft);
			}
		});
		return draftsView;
	}

	@Override
	protected void showDrafts() {
		if (draftsButton != null)
			draftsButton.setChecked(true);
	}

	@Override
	protected AccountsView getAccountsView() {
		LinearLayout accountsContainer = (LinearLayout) findViewById(R.id.accounts_container);
		ToggleButton geoButton = (ToggleButton) findViewById(R.id.geo_button);
		TextView geoPlaceText = (TextView) findViewById(R.id.geo_place);
		AccountsViewPhone result = new AccountsViewPhone(this, accountsContainer, geoButton, geoPlaceText);
		return result;
	}

	@Override
	protected ComposeTwitView getComposeView() {
		// A second entry point to the same add-attachment dialog as the toolbar item.
		View addAttachment = findViewById(R.id.add_attachment_item);
		addAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ADD_ATTACHMENTS);
			}
		});

		EditText edit = (EditText) findViewById(R.id.text_new_tweet);
		TextView lenght = (TextView) findViewById(R.id.length_text);
		AttachmentsViewPhone attachments = initAttachmentsView();
		// Photo edit requests from an attachment are forwarded to the base class's
		// editPhotoAttachment.
		attachments.setOnEditPhotoAttachmentListener(new AttachmentsView.OnEditPhotoAttachmentListener() {

			@Override
			public void onEditPhotoAttachment(PhotoAttachment attachment) {
				editPhotoAttachment(attachment);
			}
		});
		return new ComposeTwitViewPhone(this, edit, lenght, attachments);
	}

	private AttachmentsViewPhone initAttachmentsView() {
		ViewGroup attachmentsContainer = (ViewGroup) findViewById(R.id.attachments_container);
		TextView counterAttachments = (TextView) findViewById(R.id.counter_attachments);
		// Unlike the drafts counter, this counter gets no container view, only the counter text.
		CounterView attachmentsCounter = new CounterView(null, counterAttachments);
		AttachmentsViewPhone attachments = new AttachmentsViewPhone(this, attachmentsContainer, attachmentsCounter);
		return attachments;
	}

	@Override
	protected Button getPostButton() {
		// The phone layout has no post button; posting starts from the toolbar's menu_send item,
		// and setPostButtonEnabled updates that item instead.
		return null;
	}

	@Override
	protected EditText getTwitEditText() {
		return (EditText) findViewById(R.id.text_new_tweet);
	}

	@Override
	protected void onDraftSelected(Draft draft) {
		super.onDraftSelected(draft);
		viewSwitcher.switchNothing();

	}

	@Override
	protected void onDraftsStoreEmpty() {
		super.onDraftsStoreEmpty();
		// When the last draft is gone, the drafts panel is hidden if it is showing;
		// isAttachmentsEmpty does the same for the attachments panel.
		viewSwitcher.hideIfVisible(R.id.button_draft);
	}

	@Override
	protected void isAttachmentsEmpty() {
		super.isAttachmentsEmpty();
		viewSwitcher.hideIfVisible(R.id.button_attachments);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are used; cancelled picks and cancelled recognition leave the
		// text unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_USERS:
					Bundle extras = data.getExtras();
					String name = extras.getString("com.handmark.tweetcaster.name");
					// The picked screen name is inserted as a mention, e.g. "someuser" becomes
					// "@someuser".
					insertString("@" + name);
					break;
				case VOICE_RECOGNITION_REQUEST_CODE:
					ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Only the first entry, the recognizer's top candidate, is inserted.
					if (matches.size() > 0) {
						insertString(matches.get(0));
					}
					break;
				default:
					break;
			}
		}
	}

	private void usersClick() {
		Intent intent = new Intent();
		intent.setClass(this, UsersActivity.class);
		intent.putExtra("com.handmark.tweetcaster.is_select_user", true);

		// Passes the current session's user id to the picker, along with the select-user flag
		// above.
		intent.putExtra("com.handmark.tweetcaster.user_id", Sessions.getCurrent().getUser().id);
		startActivityForResult(intent, REQUEST_USERS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press closes an open panel and stops there; Back reaches the base class
		// only once no panel is visible.
		if (keyCode == KeyEvent.KEYCODE_BACK && !viewSwitcher.isNothingVisible()) {
			viewSwitcher.switchNothing();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setHeaderText(int titleRes) {
		toolbar.setTitle(titleRes);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		if (id == DIALOG_ADD_ATTACHMENTS) {
			result = createAddAttachmentsDialog();
		} else {
			result = super.onCreateDialog(id);
		}
		return result;
	}

	private Dialog createAddAttachmentsDialog() {
		ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		// Gallery photo and gallery video are always offered. New photo and new video are added
		// after them only when capture is supported, so the menu has two to four items.
		menuItems.add(new MenuItemDetails(R.string.title_photo_from_gallery,
				R.drawable.dialog_icon_add_and_filter_photo,
				DIALOG_ITEM_GALLERY_PHOTO));
		menuItems.add(new MenuItemDetails(R.string.title_video_from_gallery,
				R.drawable.dialog_icon_add_video, DIALOG_ITEM_GALLERY_VIDEO));

		if (isTakePhotoSupported()) {
			menuItems.add(new MenuItemDetails(R.string.title_new_photo,
					R.drawable.dialog_icon_take_photo, DIALOG_ITEM_TAKE_PHOTO));
		}
		if (isTakeVideoSupported()) {
			menuItems.add(new MenuItemDetails(R.string.title_new_video,
					R.drawable.dialog_icon_take_and_filter_video,
					DIALOG_ITEM_TAKE_VIDEO));
		}

		return new MenuDialog.Builder(this).setTitle(R.string.add_attachment)
				.setItems(menuItems)
				.setOnItemSelectedListener(dialogClickLIstener).create();
	}

	@Override
	protected void setPostButtonEnabled() {
		// All four actions share one rule: they are disabled while isComposeTwitEmpty() is true
		// and enabled otherwise.
		toolbar.getMenu().findItem(R.id.menu_send).setEnabled(!isComposeTwitEmpty());
		toolbar.getMenu().findItem(R.id.menu_save_draft).setEnabled(!isComposeTwitEmpty());
		toolbar.getMenu().findItem(R.id.menu_draft_shedule).setEnabled(!isComposeTwitEmpty());
		toolbar.getMenu().findItem(R.id.menu_send_to_buffer).setEnabled(!isComposeTwitEmpty());
	}


	private void initVoiceButton() {
		View voice_button = findViewById(R.id.voice_button);

		// The same intent from getVoiceIntent is used both to check for a handler and to launch
		// it. With no speech recognizer installed, the button is hidden and never gets a listener.
		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(getVoiceIntent(), 0);
		if(activities.size() != 0) {
			voice_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startVoiceRecognitionActivity();
				}
			});
		} else {
			voice_button.setVisibility(View.GONE);
		}
	}

	private void startVoiceRecognitionActivity() {
		startActivityForResult(getVoiceIntent(), VOICE_RECOGNITION_REQUEST_CODE);
	}

	private Intent getVoiceIntent() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		return intent;
	}

	@Override
	public void showAttachmentsView() {
		((ToggleButton)findViewById(R.id.button_attachments)).setChecked(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the install button disappears after the user returns with
		// the plugin installed, or at once when it is unsupported.
		if(AviaryIntegrator.isAviaryPluginInstalled(this) || !AviaryIntegrator.isAviarySupported()) {
			findViewById(R.id.aviary_install_button).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open panel when the screen is left.
		viewSwitcher.switchNothing();
	}
}
