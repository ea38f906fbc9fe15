/*
 * Tablet screen for writing a tweet. Its buttons, popup menus and lifecycle calls are routed to a
 * ComposeUIHelper, which does the composing work. The helper reports back through onResult with
 * string tags, which this activity handles for the header text, the post-button state and opening
 * the drafts dialog. User picks from SelectUserDialogFragment and draft picks from
 * DraftsDialogFragment also arrive in onResult, and every result is then passed on to the helper.
 * DraftsDialogFragment lists the saved drafts from ComposeDraftsDataList and returns the tapped
 * one to the host under the tag it was shown with.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.ComposeDraft;
import com.handmark.tweetcaster.ComposeDraftsAdapter;
import com.handmark.tweetcaster.ComposeDraftsDataList;
import com.handmark.tweetcaster.ComposeUIHelper;
import com.handmark.tweetcaster.NoTitleDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;

public class ComposeActivity extends SessionedActivity implements OnResultListener {
	
	/**
	 * Tags given to the two pickers and matched in onResult to tell a chosen draft from a chosen
	 * user.
	 */
	private static final String SELECT_DRAFT = "compose_draft_selected";
	private static final String SELECT_USER = "select_user_selected";
	
	private ComposeUIHelper composeHelper;
	private View postButton;
	/**
	 * Serves all three popup menus. Attachment, draft, schedule and buffer items become
	 * ComposeUIHelper action codes. The username items open a follower or following picker whose
	 * choice comes back under SELECT_USER. It returns true for every item, unknown ones included.
	 */
	private final PopupMenu.OnMenuItemClickListener menuItemClickListener = 
			new PopupMenu.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.compose_menu_add_image_from_gallery:
				composeHelper.onAction(ComposeUIHelper.GALLERY_IMAGE);
				break;
			case R.id.compose_menu_add_image_from_camera:
				composeHelper.onAction(ComposeUIHelper.CAPTURE_IMAGE);
				break;
			case R.id.compose_menu_add_video_from_gallery:
				composeHelper.onAction(ComposeUIHelper.GALLERY_VIDEO);
				break;
			case R.id.compose_menu_add_video_from_camera:
				composeHelper.onAction(ComposeUIHelper.CAPTURE_VIDEO);
				break;
			case R.id.compose_menu_usernames_followers:
				SelectUserDialogFragment.show(ComposeActivity.this, SELECT_USER, SelectUserDialogFragment.FOLLOWERS);
				break;
			case R.id.compose_menu_usernames_following:
				SelectUserDialogFragment.show(ComposeActivity.this, SELECT_USER, SelectUserDialogFragment.FOLLOWING);
				break;
			case R.id.compose_menu_save_draft:
				composeHelper.onAction(ComposeUIHelper.SAVE_DRAFT);
				break;
			case R.id.compose_menu_shedule_draft:
				composeHelper.onAction(ComposeUIHelper.POST_SHEDULE);
				break;
			case R.id.compose_menu_send_buffer:
				composeHelper.onAction(ComposeUIHelper.POST_BUFFER);
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	/**
	 * Holds the helper's last "compose_set_post_button_enabled" result; it enables the post button
	 * and the save, schedule and buffer menu items, which are rebuilt each time the menu opens.
	 */
	private boolean sendEnabled = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_compose_activity);
		postButton = findViewById(R.id.send);
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.send:
					composeHelper.onAction(ComposeUIHelper.POST);
					break;
				case R.id.add_image:
					{
						PopupMenu pMenu = new PopupMenu(ComposeActivity.this, v);
						pMenu.inflate(R.menu.compose_add_attachment);
						// The camera entries appear only if some app handles the capture intent,
						// checked on every menu open.
						pMenu.getMenu().findItem(R.id.compose_menu_add_image_from_camera).setVisible(
								Helper.isIntentAvailable(ComposeActivity.this,
										MediaStore.ACTION_IMAGE_CAPTURE));
						pMenu.getMenu().findItem(R.id.compose_menu_add_video_from_camera).setVisible(
								Helper.isIntentAvailable(ComposeActivity.this,
										MediaStore.ACTION_VIDEO_CAPTURE));
						pMenu.setOnMenuItemClickListener(menuItemClickListener);
						pMenu.show();
					}
					break;
				case R.id.usernames:
					{ 
						PopupMenu pMenu = new PopupMenu(ComposeActivity.this, v);
						pMenu.inflate(R.menu.compose_add_username);
						pMenu.setOnMenuItemClickListener(menuItemClickListener);
						pMenu.show();
					}
					break;
				case R.id.menu:
					{
						PopupMenu pMenu = new PopupMenu(ComposeActivity.this, v);
						pMenu.inflate(R.menu.compose_menu);
						pMenu.getMenu().findItem(R.id.compose_menu_save_draft).setEnabled(sendEnabled);
						pMenu.getMenu().findItem(R.id.compose_menu_shedule_draft).setEnabled(sendEnabled);
						pMenu.getMenu().findItem(R.id.compose_menu_send_buffer).setEnabled(sendEnabled);
						pMenu.setOnMenuItemClickListener(menuItemClickListener);
						pMenu.show();
					}
					break;
				default:
					break;
				}
			}
		};
		postButton.setOnClickListener(clickListener);
		findViewById(R.id.add_image).setOnClickListener(clickListener);
		findViewById(R.id.usernames).setOnClickListener(clickListener);
		findViewById(R.id.menu).setOnClickListener(clickListener);
		
		// The helper's onCreate runs before handleIntent processes the launch intent; later
		// intents reach it through onNewIntent.
		composeHelper = new ComposeUIHelper(ComposeUIHelper.TABLET, this);
		composeHelper.onCreate();
		composeHelper.handleIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		composeHelper.handleIntent(intent);
	}
	
	@Override
	public void onResult(String tag, boolean result, Object... resultData) {
		switch (tag) {
		case "compose_open_drafts":
			DraftsDialogFragment.show(this, SELECT_DRAFT);
			break;
		// resultData[0] is taken as an Integer string resource id.
		case "compose_change_header_text":
			((TextView)findViewById(R.id.header_text)).setText((Integer)resultData[0]);
			break;
		case "compose_set_post_button_enabled":
			sendEnabled = result;
			postButton.setEnabled(sendEnabled);
			break;
		case SELECT_USER:
			// The picked user arrives as a TwitUser in resultData[0] and is inserted as "@" plus
			// the screen name.
			if (result) {
				composeHelper.insertString("@" + ((TwitUser)resultData[0]).screen_name);
			}
			break;
		case SELECT_DRAFT:
			if (result) {
				composeHelper.onDraftSelected((ComposeDraft)(resultData[0]));
			}
			break;
		default:
			break;
		}
		// Runs after the switch for every tag, so the helper also sees the picker results and its
		// own results.
		composeHelper.onResult(tag, result, resultData);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		composeHelper.onConfigurationChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		composeHelper.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		composeHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The helper gets the first chance at each key; the default activity handling runs only
		// when it returns false.
		return composeHelper.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		composeHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static class DraftsDialogFragment extends NoTitleDialogFragment {

		/**
		 * Argument key for the tag sent back with the chosen draft.
		 */
		private static final String ARG_TAG = "com.handmark.tweetcaster.tag";
		
		public static void show(FragmentActivity activity, String tag) {
			Bundle args = new Bundle();
			args.putString(ARG_TAG, tag);
			DraftsDialogFragment fragment = new DraftsDialogFragment();
			fragment.setArguments(args);
			fragment.show(activity.getSupportFragmentManager(), "draftsDialog");
		}
		
		private ComposeDraftsAdapter adapter;
		private ComposeDraftsDataList dataList;
		/**
		 * Refills the adapter from the shared drafts list on each change; onCreate also calls it
		 * once to load the initial contents.
		 */
		private OnChangeListener changeListener = new OnChangeListener() {
			@Override
			public void onChange(boolean isAfterStreaming) {
				adapter.setData(dataList.fetch());
			}
		};

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			dataList = ComposeDraftsDataList.getInstance();
			// The listener is added to the shared singleton here and removed in onDestroy, so a
			// destroyed dialog no longer receives updates.
			dataList.addOnChangeListener(changeListener);
			adapter = new ComposeDraftsAdapter(ComposeDraftsAdapter.TABLET, getActivity()); 
			changeListener.onChange(false);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View result = inflater.inflate(R.layout.tablet_drafts_dialog, container, false);
			ListView listView = (ListView)result.findViewById(R.id.list);
			listView.setEmptyView(result.findViewById(R.id.empty));
			listView.setAdapter(adapter);
			// A tap returns the draft to the host activity, which must implement OnResultListener,
			// under the tag given to show (ComposeActivity uses SELECT_DRAFT); the dialog then
			// closes.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					((OnResultListener)getActivity()).onResult(
							getArguments().getString(ARG_TAG), true, adapter.getItem(position));
					dismiss();
				}
			});
			return result;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			dataList.removeOnChangeListener(changeListener);
		}

	}
	
}
