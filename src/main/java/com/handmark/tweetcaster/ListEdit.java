/*
 * Form for creating a new list or editing an existing one, covering name, description and a mode
 * spinner. The is_new_list extra, read as a string and parsed as a boolean, picks the mode.
 * Editing loads the list and owner from the db and prefills the fields. Saving validates the
 * input, then calls createList or updateList. On success an edit shows a toast and closes, while a
 * create opens the add-users dialog, first adding added_user_id to the list when that extra is
 * present.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.dialogs.AddUsersToListDialogBuilder;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

public class ListEdit extends BaseActivity {
	
	/**
	 * Null when creating a new list.
	 */
	TwitList list;
	TwitUser user;
	EditText list_name_edit;
	EditText list_description_edit;
	boolean new_list;
	/**
	 * Static, but reloaded from R.array.list_modes on every create. Spinner positions index into
	 * this array.
	 */
	private static String[] mStrings;
	Spinner list_spinner_mode;
	
	/**
	 * Optional user to add to the list right after it is created.
	 */
	String added_user_id = null;

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.list_edit);
		
		mStrings = getResources().getStringArray(R.array.list_modes);
		
		TextView list_full_name_tv = (TextView) findViewById(R.id.list_text);
		list_name_edit = (EditText) findViewById(R.id.list_name_edit);
		list_description_edit = (EditText) findViewById(R.id.list_description_edit);
		list_spinner_mode = (Spinner) findViewById(R.id.list_spinner_mode);
		ArrayAdapter<String> adapter =
		        new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list_spinner_mode.setAdapter(adapter);
		ImageView is_lock_icon = (ImageView)findViewById(R.id.is_lock_icon);
		
		// Boolean.parseBoolean returns true only for the text "true" in any case, so a missing
		// extra (null) means edit mode.
		new_list = Boolean.parseBoolean(getIntent().getStringExtra("com.handmark.tweetcaster.is_new_list"));
		added_user_id = getIntent().getStringExtra("com.handmark.tweetcaster.added_user_id");
		
		if(new_list){
			list_full_name_tv.setText(R.string.title_new_list);
			is_lock_icon.setVisibility(View.GONE);
			// New lists default to position 1, the public mode, since the save code treats
			// position 0 as private.
			list_spinner_mode.setSelection(1);
			// A list that does not exist yet has no members to show, and the save button reads
			// Next because a dialog follows creation.
			findViewById(R.id.list_members).setVisibility(View.GONE);
			((Button)findViewById(R.id.list_save_btn)).setText(R.string.next);
		}else{
			long list_id = getIntent().getLongExtra("com.handmark.tweetcaster.list_id", 0);
			// Unlike ListDetails, the cached list is fetched with account id 0.
			list = Tweetcaster.kernel.db.fetchList(list_id, 0);
			user = Tweetcaster.kernel.db.fetchUser(Long.parseLong(list.user.id));
			
			list_full_name_tv.setText(list.full_name);
			list_name_edit.setText(list.name);
			list_description_edit.setText(list.description);
			// Private lists keep the spinner at its default position 0; all others are set to
			// position 1.
			if(list.mode.equals("private")){
				is_lock_icon.setVisibility(View.VISIBLE);
	        } else{
	        	is_lock_icon.setVisibility(View.GONE);
	        	list_spinner_mode.setSelection(1);
	        }
			
			((Button)findViewById(R.id.list_members)).setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v)
	            {	
	            	openMembers();
	            }
	        });
		}
		((Button)findViewById(R.id.list_save_btn)).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
    			SaveListDetails();
            }
        });
    	
		((Button)findViewById(R.id.list_cancel_btn)).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
    			finish();
            }
        });
	}
	
	protected void SaveListDetails() {
		String temp_name = list_name_edit.getText().toString();
	    String temp_description = list_description_edit.getText().toString();
	    int checkRes = Helper.checkListFields(temp_name, temp_description);
	    
		// A result of -1 means the fields are valid. Any other value is a string resource id shown
		// as a toast.
		if (checkRes != -1) {
		  Toast.makeText(getApplicationContext(), checkRes, Toast.LENGTH_SHORT).show();
		} else {
			SessionBase.TwitSerivceCallbackResultData<TwitList> callback = 
			    new SessionBase.TwitSerivceCallbackResultData<TwitList>() {
				public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
					if(result.success){
						// RESULT_OK is set before any follow-up step, so it holds even if adding a
						// user later fails.
						setResult(RESULT_OK);
						// The callback is shared by create and update and branches on new_list.
						// Only a create reaches the add-users steps.
						if(new_list){
							if(added_user_id == null){
								AddUsersToListDialogBuilder addDialog = 
									new AddUsersToListDialogBuilder(
										ListEdit.this, 
										Long.parseLong(result.data.id), 
										AddUsersToListDialogBuilder.Mode.AFTER_CREATED);
						    	addDialog.show();
							}else{
								// The new list's id string from the create result identifies where
								// the user is added.
								addUserToList(result.data.id, added_user_id);								
							}
						}else{
							showUpdateToastAndFihish();
						}
					}
				}
			};
			
			// spinner position 0 is the private mode
			if(new_list){
				Tweetcaster.kernel.getCurrentSession().createList(
						temp_name, 
						list_spinner_mode.getSelectedItemPosition() == 0, 
						temp_description, 
						true, 
						ListEdit.this,
						callback
				);
			}else{
				// Update identifies the list by owner screen name and slug. The name is read again
				// from the field, giving the same text as temp_name.
				Tweetcaster.kernel.getCurrentSession().updateList(user.screen_name, list.slug, 
						list_name_edit.getText().toString(),
					    list_spinner_mode.getSelectedItemPosition() == 0, temp_description, 
					    true, ListEdit.this, callback);
			}
		}		
	}
	
	private void showUpdateToastAndFihish(){
		Toast.makeText(getApplicationContext(), R.string.title_new_updated,
		        Toast.LENGTH_SHORT).show();
		finish();
	}
	
	private void openMembers(){
		Intent intent = new Intent();
		intent.setClass(this, FollowersActivity.class);
		intent.putExtra("com.handmark.tweetcaster.list_id", Long.parseLong(list.id));
		intent.putExtra("com.handmark.tweetcaster.is_subscribers", false);
	    startActivity(intent);
	}
	
	/**
	 * Adds a single member and, on success, opens the add-users dialog in its after-users-added
	 * mode. On failure nothing is shown and the form stays open.
	 */
	private void addUserToList(String listId, String userId){
		SessionBase.TwitSerivceCallbackResultData<TwitList> callback_members = 
    	    new SessionBase.TwitSerivceCallbackResultData<TwitList>() {
			public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
				if(result.success){
					AddUsersToListDialogBuilder addDialog = 
						new AddUsersToListDialogBuilder(
							ListEdit.this, 
							Long.parseLong(result.data.id), 
							AddUsersToListDialogBuilder.Mode.AFTER_CREATED_AND_USERS_ADDED,
							1);
					addDialog.show();
				}
			}
		};
 	  
 	  // Owner and slug are passed as null, so the list is identified by its id string.
 	  Tweetcaster.kernel.getCurrentSession().addListMember(
 			  null, null, listId, userId, true, ListEdit.this, 
 			  callback_members);
	}
}
