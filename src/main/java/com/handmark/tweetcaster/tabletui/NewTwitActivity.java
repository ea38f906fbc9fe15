/*
 * Tablet screen for composing a tweet, filling in the layout-specific hooks of NewTwitActivityAbs.
 * create1 binds the layout and its buttons before handing over to the base class; the getters then
 * return views, or view wrappers, built from that layout. The buttons open popup menus whose items
 * all route through menuItemAction to base-class actions such as picking media, saving drafts or
 * scheduling a send. Picking a follower or a followed user comes back through onSelectUser, which
 * inserts an @mention. The accounts view is kept so that configuration changes can be passed on to
 * it.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.ComposeTwitView;
import com.handmark.tweetcaster.composeTwit.ComposeTwitViewTablet;
import com.handmark.tweetcaster.composeTwit.CounterView;
import com.handmark.tweetcaster.composeTwit.NewTwitActivityAbs;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsView;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsViewTablet;
import com.handmark.tweetcaster.composeTwit.attachments.AttachmentsView;
import com.handmark.tweetcaster.composeTwit.attachments.AttachmentsViewTablet;
import com.handmark.tweetcaster.composeTwit.attachments.PhotoAttachment;
import com.handmark.tweetcaster.composeTwit.drafts.Draft;
import com.handmark.tweetcaster.composeTwit.drafts.DraftsView;
import com.handmark.twitapi.TwitUser;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewTwitActivity extends NewTwitActivityAbs implements SelectUserDialogFragment.OnSelectUserListener {

	private AccountsViewTablet accountsView;

	@Override
	protected void create1(Bundle savedInstanceState) {
		// The content view must be set first: every findViewById below, and those in the getters,
		// look up views in this layout.
		setContentView(R.layout.tablet_new_tweet);
		initDraftsButton();
		initAddAttachmentButton();
		initAddUsernameButton();
		initMenuButton();
		// Focus goes to the text field before the base class finishes setup.
		findViewById(R.id.twit_text).requestFocus();
		super.create1(savedInstanceState);
	}

	private void initDraftsButton() {
		findViewById(R.id.drafts_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDrafts();
			}
		});
	}
	
	@Override
	protected void showDrafts() {
		// Drafts appear as a dialog fragment over the compose screen, backed by the base class's
		// drafts store.
		DraftsFragment.newInstance(getDraftsStore()).show(getFragmentManager(), "drafts");
	}

	private void initAddUsernameButton() {
		findViewById(R.id.usernames).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offers a choice between followers and followed users; the pick is handled in
				// menuItemAction.
				createPopupMenu(v, R.menu.compose_add_username).show();
			}
		});
	}

	private void initAddAttachmentButton() {
		findViewById(R.id.add_image).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu menu = createPopupMenu(v, R.menu.compose_add_image);
				
				// Camera entries are removed rather than disabled when capturing photos or video
				// is not supported, so only the gallery options remain in that case.
				if (!isTakePhotoSupported()) {
					menu.getMenu().removeItem(R.id.compose_menu_add_image_from_camera);
				}
				if (!isTakeVideoSupported()) {
					menu.getMenu().removeItem(R.id.compose_menu_add_video_from_camera);
				}
				menu.show();
			}
		});
	}

	private void initMenuButton() {
		findViewById(R.id.menu).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu menu = createPopupMenu(v, R.menu.compose_menu);
				
				// With nothing composed, saving, scheduling and sending to the buffer are shown
				// greyed out instead of being removed.
				if (isComposeTwitEmpty()) {
					menu.getMenu().findItem(R.id.compose_menu_save_draft).setEnabled(false);
					menu.getMenu().findItem(R.id.compose_menu_shedule_draft).setEnabled(false);
					menu.getMenu().findItem(R.id.compose_menu_send_buffer).setEnabled(false);
				}
				
				menu.show();
			}
		});
	}

	private PopupMenu createPopupMenu(View v, int menuResId) {
		// Every popup built here shares menuItemAction, so the item ids from all three menu
		// resources must be handled in its single switch.
		PopupMenu pMenu = new PopupMenu(this, v);
		pMenu.getMenuInflater().inflate(menuResId, pMenu.getMenu());
		pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menu) {
				return menuItemAction(menu);
			}
		});
		return pMenu;
	}

	private boolean menuItemAction(MenuItem menu) {
		// Returning false for an unknown id leaves the click unhandled, so the popup falls back to
		// its default handling.
		boolean handled = true;
		
		switch (menu.getItemId()) {
		case R.id.compose_menu_add_image_from_gallery:
			pictureFromGalleryClick();
			break;
			
		case R.id.compose_menu_add_image_from_camera:
			pictureFromCameraClick();
			break;
			
		case R.id.compose_menu_add_video_from_gallery:
			videoFromGalleryClick();
			break;
			
		case R.id.compose_menu_add_video_from_camera:
			videoFromCameraClick();
			break;
			
		case R.id.compose_menu_usernames_followers:
			// Argument 0 opens the picker on followers and 1 opens it on followed users, matching
			// the menu item; both use the same fragment tag.
			SelectUserDialogFragment.newInstance(0).show(getFragmentManager(), "selectUserDialog");
			break;
			
		case R.id.compose_menu_usernames_following:
			SelectUserDialogFragment.newInstance(1).show(getFragmentManager(), "selectUserDialog");
			break;
			
		case R.id.compose_menu_save_draft:
			saveDraft();
			break;
			
		case R.id.compose_menu_shedule_draft:
			sheduleSend();
			break;
			
		case R.id.compose_menu_send_buffer:
			sendToBuffer();
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onSelectUser(TwitUser user) {
		// A user whose screen name is sam becomes "@sam", inserted through the base class's
		// insertString.
		insertString("@" + user.screen_name);
	}

	@Override
	protected EditText getTwitEditText() {
		return (EditText) findViewById(R.id.twit_text);
	}

	@Override
	protected DraftsView getDraftsView() {
		// Wraps the drafts button container and its count label so the drafts view can show how
		// many drafts exist.
		CounterView draftsCounter = new CounterView(findViewById(R.id.drafts_button_container), (TextView) findViewById(R.id.drafts_count));
		return new DraftsView(draftsCounter);
	}

	@Override
	protected ComposeTwitView getComposeView() {
		EditText edit = (EditText) findViewById(R.id.twit_text);
		
		TextView lenght = (TextView) findViewById(R.id.text_count);
		
		ViewGroup attachmentContainer = (ViewGroup) findViewById(R.id.attachments_container);
		// Photo edit requests from the attachment strip are sent on to the base class's
		// editPhotoAttachment.
		AttachmentsViewTablet attachments = new AttachmentsViewTablet(this, attachmentContainer);
		attachments.setOnEditPhotoAttachmentListener(new AttachmentsView.OnEditPhotoAttachmentListener() {
			
			@Override
			public void onEditPhotoAttachment(PhotoAttachment attachment) {
				editPhotoAttachment(attachment);
			}
		});
		
		return new ComposeTwitViewTablet(this, edit, lenght, attachments);
	}

	@Override
	protected AccountsView getAccountsView() {
		ToggleButton geoButton = (ToggleButton) findViewById(R.id.geo_button);
		
		ListView accountsListView = (ListView) findViewById(R.id.accounts_listview);
		
		TextView geoPlace = (TextView) findViewById(R.id.geo_place);
		
		// Kept in a field so that onConfigurationChanged can reach it.
		accountsView = new AccountsViewTablet(this, geoButton, geoPlace, accountsListView);
		
		return accountsView;
	}

	@Override
	protected View getPostButton() {
		return findViewById(R.id.send);
	}

	@Override
	protected void setHeaderText(int titleId) {
		TextView header = (TextView) findViewById(R.id.header_text);
		header.setText(titleId);
	}

	@Override
	public void onDraftSelected(Draft draft) {
		super.onDraftSelected(draft);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The accounts view exists only after getAccountsView has run, so a configuration change
		// before then is not passed on.
		if(accountsView!=null) {
			accountsView.notifyConfigurationChanged();
		}
	}

}
