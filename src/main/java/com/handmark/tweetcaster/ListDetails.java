/*
 * Shows one list's owner, name, description, privacy and counts, and offers actions on that list.
 * The list id comes from the intent. If the id is zero but a slug and owner name are given, the
 * current session looks the list up and callback_list stores the resolved id. displayNewData
 * reloads the list and its owner from the local db, fills the header, info and header button, and
 * shows or hides actions depending on whether the current user owns or follows the list.
 * Subscribe, unsubscribe and delete go through the session, and their callbacks either redraw from
 * the db or close the screen.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

public class ListDetails extends BaseActivity {
	
	/**
	 * Owner of the list, loaded from the db in displayNewData. It stays null until a nonzero
	 * list_id has been displayed, and the unfollow and share handlers read it.
	 */
	TwitUser user;
	/**
	 * Loaded from the db by list_id and account_id on each displayNewData call; most click
	 * handlers dereference it.
	 */
	TwitList list;
	/**
	 * Zero means the list is not known yet, and displayNewData does nothing while it is zero.
	 */
	long list_id;
	/**
	 * Stays 0 when there is no current session, and that 0 is what fetchList then receives.
	 */
	long account_id = 0;

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.list_details);
		// getLongExtra yields 0 when the extra is absent, which selects the slug and owner lookup
		// below.
		list_id = getIntent().getLongExtra("com.handmark.tweetcaster.list_id", 0);
		String slug = getIntent().getStringExtra("com.handmark.tweetcaster.slug");
		String owner_name = getIntent().getStringExtra("com.handmark.tweetcaster.owner_name");
		// The remote lookup runs only when the id is missing, both name extras are present and a
		// session exists. Otherwise list_id stays 0 and the screen is never filled.
		if(list_id == 0 && slug != null && owner_name != null && Tweetcaster.kernel.getCurrentSession() != null){
			Tweetcaster.kernel.getCurrentSession().getList(null, slug, owner_name, null, true, this, callback_list);	
		}
		
		// Listeners are attached once here. displayNewData later changes only the visibility and
		// text of these views.
		findViewById(R.id.members).setOnClickListener(membersClick);
		findViewById(R.id.followers).setOnClickListener(followersClick);
		findViewById(R.id.button_timeline).setOnClickListener(timelineClick);
		findViewById(R.id.make_own).setOnClickListener(makeOwnClick);
		findViewById(R.id.add_to_existing).setOnClickListener(addToExistingClick);
		findViewById(R.id.list_multiple).setOnClickListener(multipleClick);
		findViewById(R.id.list_merge).setOnClickListener(mergeClick);
		findViewById(R.id.list_share).setOnClickListener(shareClick);
		findViewById(R.id.list_color).setOnClickListener(colorClick);
	}

	/**
	 * Runs each time the activity becomes visible, so returning from ListEdit or another screen
	 * shows whatever the db now holds.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		displayNewData();        
    }
	private View.OnClickListener membersClick = new View.OnClickListener() {
        public void onClick(View v)
        {
        	onSubscribers(false);
        }
    };
    
    private View.OnClickListener followersClick = new View.OnClickListener() {
        public void onClick(View v)
        {
        	onSubscribers(true);
        }
    };
    
    private View.OnClickListener timelineClick = new View.OnClickListener() {
        public void onClick(View v)
        {
        	Intent intent = new Intent();
			intent.setClass(ListDetails.this, ListsTimeline.class);
			// ListsTimeline takes an array of ids; here it holds just this one list.
			intent.putExtra("com.handmark.tweetcaster.list_ids", new long[] { list_id } );
		    startActivity(intent);
        }
    };
    
    /**
     * Applies the looked-up list only on success and only while the activity is not finishing, so
     * a closing screen's views are not touched. On failure list_id stays 0.
     */
    private SessionBase.TwitSerivceCallbackResultData<TwitList> callback_list = 
	    new SessionBase.TwitSerivceCallbackResultData<TwitList>() {
		public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
			if(result.success && !isFinishing()){
				// The API id is a decimal string, for example "12345" becomes 12345L.
				list_id = Long.parseLong(result.data.id);
				displayNewData();
			}
		}
	};
	
	
	/**
	 * Subscribes by id alone, with owner and slug passed as null.
	 */
	private View.OnClickListener followClick = new View.OnClickListener() {
        public void onClick(View v)
        {
        	SessionBase.TwitSerivceCallbackResultData<TwitList> callback = 
        	    new SessionBase.TwitSerivceCallbackResultData<TwitList>() {
				public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
					// Redraws whether or not the call succeeded. following_boolean in the db then
					// decides which header button appears.
					displayNewData();
				}
			};
			Tweetcaster.kernel.getCurrentSession().listFollow(null, null, list_id, true, 
					ListDetails.this, callback);
        }
    };
    
    private View.OnClickListener unfollowClick = new View.OnClickListener() {
        public void onClick(View v)
        {
        	SessionBase.TwitSerivceCallbackResultData<TwitList> callback = 
        	    new SessionBase.TwitSerivceCallbackResultData<TwitList>() {
				public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
					displayNewData();
				}
			};
			// Unlike subscribe, unsubscribe passes the owner screen name and slug along with the
			// id.
			Tweetcaster.kernel.getCurrentSession().listUnfollow(user.screen_name, list.slug, list_id, true, 
					ListDetails.this, callback);
        }
    };
    
    private View.OnClickListener makeOwnClick = new View.OnClickListener() {
        public void onClick(View v)
        {
        	ListMakeOwn.openMakeOwn(ListDetails.this,Long.parseLong(list.id));
        }
    };
    
    private View.OnClickListener addToExistingClick = new View.OnClickListener() {
        public void onClick(View v)
        {
        	ListMakeOwn.openAddToExisting(ListDetails.this, Long.parseLong(list.id));
        }
    };
    
    private View.OnClickListener deleteClick = new View.OnClickListener() {
        public void onClick(View v)
        {
        	// The list name is HTML-escaped before being inserted into the formatted message that
        	// Html.fromHtml parses, so characters like < or & in a name show literally.
        	CharSequence message = Html.fromHtml(String.format(getString(R.string.delete_list_message), TextUtils.htmlEncode(list.name)));
            new ConfirmDialog.Builder(ListDetails.this)
                .setIcon(R.drawable.dialog_icon_block)
                .setTitle(R.string.title_remove)
                .setMessage(message)
                .setOnConfirmListener( new ConfirmDialog.OnConfirmListener() {
                	public void onConfirm() {
                		// Deletion identifies the list by owner screen name and slug, not by id.
                		Tweetcaster.kernel.getCurrentSession().deleteList(
	       	        			list.user.screen_name, list.slug, true, ListDetails.this, 
	       	        			deleteCallback);
                	}
                })
	            .show();
        }
    };
    
    private SessionBase.TwitSerivceCallbackResultData<TwitList> deleteCallback = 
	    new SessionBase.TwitSerivceCallbackResultData<TwitList>() {
		// The screen closes only after a successful delete; a failure leaves it open.
		public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
			if(result.success)
				finish();
		}
	};
	
	private View.OnClickListener multipleClick = new View.OnClickListener() {
        public void onClick(View arg0)
        {
        	TwitListOptionsDialogBuilder.onSelectMultipleLists(
        		ListDetails.this, 
        		list);
        }
    };
    
    private View.OnClickListener mergeClick = new View.OnClickListener() {
        public void onClick(View arg0)
        {
        	// Toggles the merge state, then updates the button label and color button locally to
        	// match the branch displayNewData would choose, without reloading.
        	if(TwitListOptionsDialogBuilder.isMergedToTimeline(list)){
        		TwitListOptionsDialogBuilder.onRemoveFromTimeline(list, ListDetails.this);
        		((Button)findViewById(R.id.list_merge)).setText(R.string.merge_into_timeline);
        		findViewById(R.id.list_color).setVisibility(View.GONE);
        	}else{
        		TwitListOptionsDialogBuilder.onMergeToTimeline(list, ListDetails.this);
        		((Button)findViewById(R.id.list_merge)).setText(R.string.remove_from_timeline);
        		findViewById(R.id.list_color).setVisibility(View.VISIBLE);
        	}
        }
    };
    
    private View.OnClickListener shareClick = new View.OnClickListener() {
        public void onClick(View arg0)
        {
        	TwitListOptionsDialogBuilder.onShare(
        		list.slug, 
        		user.screen_name,
        		ListDetails.this);
        }
    };
    
    private View.OnClickListener colorClick = new View.OnClickListener() {
        public void onClick(View arg0)
        {
        	TwitListOptionsDialogBuilder.colorCodeListClick(
    			ListDetails.this, list.id, null);
        }
    };
	
	/**
	 * Nothing is drawn until list_id is known. Once callback_list resolves an id it calls this
	 * method again.
	 */
	private void displayNewData(){
		if(list_id != 0){
		
		// account_id is refreshed from the session user's id string and is used to pick the cached
		// list.
		if(Tweetcaster.kernel.getCurrentSession() != null)
			account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
		list = Tweetcaster.kernel.db.fetchList(list_id, account_id);
		
		// The owner is fetched by the owner id stored on the cached list.
		user = Tweetcaster.kernel.db.fetchUser(Long.parseLong(list.user.id));
	    
	    displayUserInfo();
	    displayListInfo();
	    displayHeaderButton();
	    
	    // True only when a session exists and its user id string equals the list owner's id.
	    boolean my_list = Tweetcaster.kernel.getCurrentSession() != null
	    		&& Tweetcaster.kernel.getCurrentSession().user.id.equals(list.user.id);
	    
	    if(my_list){
	    	// A new edit listener is set on every redraw; ListEdit receives the numeric list id.
	    	findViewById(R.id.list_edit_btn).setOnClickListener(new View.OnClickListener() 
		        {
		            public void onClick(View v)
		            {	
		            	Intent intent = new Intent();
		    			intent.setClass(ListDetails.this, ListEdit.class);
		    			intent.putExtra("com.handmark.tweetcaster.list_id", Long.parseLong(list.id));
		    		    startActivity(intent);
		            }
		        });
	    }else{
	    	findViewById(R.id.list_edit_btn).setVisibility(View.GONE);
	    }
	    
	    // Copying or adding to an existing list is offered only for lists owned by someone else.
	    findViewById(R.id.make_own).setVisibility(my_list ? View.GONE : View.VISIBLE);
	    findViewById(R.id.add_to_existing).setVisibility(my_list ? View.GONE : View.VISIBLE);
	    
	    // Multiple-list and merge actions appear for own or followed lists, and the color action
	    // appears only while the list is merged into the timeline.
	    if(my_list || list.following_boolean){
	    	findViewById(R.id.list_multiple).setVisibility(View.VISIBLE);
	    	findViewById(R.id.list_merge).setVisibility(View.VISIBLE);
	    	
	    	if(TwitListOptionsDialogBuilder.isMergedToTimeline(list)){
	    		((Button)findViewById(R.id.list_merge)).setText(R.string.remove_from_timeline);
	    		findViewById(R.id.list_color).setVisibility(View.VISIBLE);
	    	}else{
	    		((Button)findViewById(R.id.list_merge)).setText(R.string.merge_into_timeline);
	    		findViewById(R.id.list_color).setVisibility(View.GONE);
	    	}
	    	
	    }else{
	    	findViewById(R.id.list_multiple).setVisibility(View.GONE);
	    	findViewById(R.id.list_merge).setVisibility(View.GONE);
	    	findViewById(R.id.list_color).setVisibility(View.GONE);
	    }
		}
	}
	
    /**
     * Fills the owner header; tapping the avatar opens AccountProfile by screen name.
     */
    private void displayUserInfo()
    {
    	ImageView icon = (ImageView)findViewById(R.id.header_image_profile);
		Tweetcaster.displayUserImage(user.getMediumPhoto(), icon, false);

        TextView textView = (TextView)findViewById(R.id.header_screenname_text);
        textView.setText("@" + user.screen_name);
        
        textView = (TextView)findViewById(R.id.header_fullname_text);
        textView.setText(user.name);
        
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
	    		intent.setClass(ListDetails.this, AccountProfile.class);
	    		intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
	    	    startActivity(intent);
            }
        });        
        
    }
    
    private void displayListInfo()
    {
    	TextView t;
    	
    	t = (TextView)findViewById(R.id.name);    	 
        t.setText(list.name);
        
        t = (TextView) findViewById(R.id.description_list);
        // The description view is hidden when the description is null or empty.
        if(list.description != null && !list.description.equals("")){
        	t.setVisibility(View.VISIBLE);
        	t.setText(list.description);
        }else{
        	t.setVisibility(View.GONE);
        }
        
        ImageView is_lock_icon = (ImageView)findViewById(R.id.is_lock_icon);
        // A mode of exactly "private" shows the lock icon.
        if(list.mode.equals("private")){
        	is_lock_icon.setVisibility(View.VISIBLE);
        } else{
        	is_lock_icon.setVisibility(View.GONE);
        }
        
        // Missing counts are replaced with "0" on the list object itself before Helper.getNum
        // formats them.
        if(list.subscriber_count == null || list.subscriber_count.equals(""))
        	list.subscriber_count = "0";
        
        if(list.member_count == null || list.member_count.equals(""))
        	list.member_count = "0";
        
        ((TextView)findViewById(R.id.subscriber_count_list)).setText(
    			Helper.getNum(list.subscriber_count));
        ((TextView)findViewById(R.id.member_count_list)).setText(
        		Helper.getNum(list.member_count));
    }
    
    /**
     * Ownership is checked before follow state, so the owner always gets the remove button, a
     * follower gets unsubscribe and anyone else gets subscribe.
     */
    private void displayHeaderButton(){
    	Button button = (Button)findViewById(R.id.header_button);
    	
    	if(Tweetcaster.kernel.getCurrentSession() != null
    			&& Tweetcaster.kernel.getCurrentSession().user.id.equals(list.user.id)){
    		button.setText(R.string.title_remove);
    		button.setOnClickListener(deleteClick);
    	}else if(list.following_boolean){
    		button.setText(R.string.title_unsubscribe);
            button.setOnClickListener(unfollowClick);
    	}else{
    		button.setText(R.string.title_subscribe);
    		button.setOnClickListener(followClick);    		
    	}
    }
    /**
     * true opens the list's subscribers and false opens its members. Returns without acting while
     * the list is not loaded.
     */
    void onSubscribers(boolean is_subscribers){
		if(list == null)
			return;
		Intent intent = new Intent();
		intent.setClass(this, FollowersActivity.class);
		intent.putExtra("com.handmark.tweetcaster.list_id", Long.parseLong(list.id));
		intent.putExtra("com.handmark.tweetcaster.is_subscribers", is_subscribers);
	    startActivity(intent);
	}
}
