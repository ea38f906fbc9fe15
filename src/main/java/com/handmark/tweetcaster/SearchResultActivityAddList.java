/*
 * Picks one of five modes from the launching intent's action, searches users for the typed text,
 * and shows the results in a list whose row taps and bottom buttons depend on that mode. A search
 * runs only when the text field is non-empty, and it replaces and destroys any previous adapter.
 * In select-users mode the rows get checkboxes, and the save button is enabled only while at least
 * one row is checked. Saving adds the checked users to the intent's list one request at a time
 * through a callback chain. Find-user mode returns the tapped user's screen name to the caller as
 * the activity result.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.PageDataList;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.dialogs.AddUsersToListDialogBuilder;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.GoHomeHelper;

import java.util.ArrayList;

public class SearchResultActivityAddList extends BaseActivity {
    
    /**
     * Intent actions that setMode maps to modes; a missing or unrecognised action falls back to
     * searching lists, so ACTION_SEARCH_LISTS is never compared directly.
     */
    public static final String ACTION_FIND_USER = "find_user";
    public static final String ACTION_SEARCH_LISTS = "search_lists";
    public static final String ACTION_SELECT_USERS = "select_users";
    public static final String ACTION_FOLLOW_USERS = "follow_users";
    public static final String ACTION_FIND_USERS_AND_FOLLOWERS = "find_users_and_followers";
    /**
     * Long extra read only when the action is select users; it defaults to 0 when absent.
     */
    public static final String EXTRA_NAME_LIST_ID = "list_id";
    
    private enum Mode {
        SEARCH_LISTS, SELECT_USERS, FIND_USER, FOLLOW_USERS, FIND_USERS_AND_FOLLOWERS
    }

    private ListView list;
    private TextView searchTip;
    private EditText text;
    /**
     * Null until the first search; startSearch destroys the previous instance before assigning a
     * new one.
     */
    private FollowersAdapter adapter;
    private Mode mode;
    /**
     * Target list for addMembers and its callback chain, set only in select-users mode.
     */
    private long listId;
    
    @Override
    protected void create1(Bundle savedInstanceState) {
        super.create1(savedInstanceState);
        
        setContentView(R.layout.search_result_add_list);
        // Must run before the item click handler and the mode switch below, because both branch on
        // mode.
        setMode(getIntent().getAction());
        
        list = (ListView) findViewById(R.id.listview);
        text = (EditText) findViewById(R.id.search_text);
        searchTip = (TextView) findViewById(R.id.search_tip);

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returning false on empty text leaves the editor action unconsumed, so the
                // default handling still runs; true consumes it after searching.
                if(isSearchStringNotEmpty()) {
                    startSearch();
                    hideSoftKeyboard();
                    searchTip.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if(isSearchStringNotEmpty()) {
                    startSearch();
                    hideSoftKeyboard();
                    searchTip.setVisibility(View.GONE);
                }
            }
        });

        if(is_premium) {
            findViewById(R.id.ad).setVisibility(View.GONE);
        }

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GoHomeHelper(SearchResultActivityAddList.this).goHome();
                finish();
            }
        });
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no adapter before startSearch, so any clicked row implies adapter
                // is already set.
                TwitUser user = (TwitUser) adapter.getItem(position);
                if (user != null) {
                    // Select-users and follow-users modes both open the plain profile; only
                    // find-users-and-followers opens the follower screen, and only find-user ends
                    // the activity.
                    switch (mode) {
                    case SEARCH_LISTS:
                        openUserListsActivity(user);
                        break;
                        
                    case SELECT_USERS:
                        openProfile(user);
                        break;
                        
                    case FIND_USER:
                        selectUser(user);
                        break;
                    
                    case FOLLOW_USERS: {
                        openProfile(user);
                        break;
                    }
                    
                    case FIND_USERS_AND_FOLLOWERS: {
                        openProfileFF(user);
                        break;
                    }
                    }
                }
            }
        });
        
        // Every mode except select users hides the save/cancel bar; select users wires those
        // buttons and starts with save disabled until checkedListener reports a checked row.
        switch (mode) {
        case SEARCH_LISTS:
            findViewById(R.id.buttons).setVisibility(View.GONE);
            
            text.setHint(R.string.search_lists_by_user);
            searchTip.setText(R.string.lists_search_tip);
            break;
            
        case SELECT_USERS:
            text.setHint(R.string.search_for_users);
            searchTip.setText(R.string.users_search_tip);
            
            ((Button) findViewById(R.id.list_save_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMembers();
                }
            });
            ((Button) findViewById(R.id.list_save_btn)).setEnabled(false);
            
            ((Button) findViewById(R.id.list_cancel_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            break;
            
        // No hint or tip is set here, so the layout's own text stays in place.
        case FIND_USER:
            findViewById(R.id.buttons).setVisibility(View.GONE);
            
            break;
            
        case FOLLOW_USERS: {
            findViewById(R.id.buttons).setVisibility(View.GONE);
            
            break;
        }
        
        case FIND_USERS_AND_FOLLOWERS: {
            findUsersAndFollowersMode();
            break;
        }
        }
    }

	/**
	 * Passes screen name, name, image URL and id to the follower screen under the same key prefix
	 * that openProfile and selectUser use.
	 */
	protected void openProfileFF(TwitUser user) {
        Intent i = new Intent(SearchResultActivityAddList.this, AccountTFollower.class);
        
        i.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
        i.putExtra("com.handmark.tweetcaster.name", user.name);
        i.putExtra("com.handmark.tweetcaster.profile_image_url", user.profile_image_url);
        i.putExtra("com.handmark.tweetcaster.user_id", user.id);
        startActivity(i);
	}

    /**
     * A null action and any unknown string both end in SEARCH_LISTS; listId is read only for
     * select users, so it stays 0 in every other mode.
     */
    private void setMode(String action) {
        if (action != null && action.equals(ACTION_SELECT_USERS)) {
            mode = Mode.SELECT_USERS;
            listId = getIntent().getLongExtra(EXTRA_NAME_LIST_ID, 0);
        } else if (action != null && action.equals(ACTION_FIND_USER)) {
            mode = Mode.FIND_USER;
        } else if (action != null && action.equals(ACTION_FOLLOW_USERS)) {
        	mode = Mode.FOLLOW_USERS;
        } else if (action != null && action.equals(ACTION_FIND_USERS_AND_FOLLOWERS)) {
        	mode = Mode.FIND_USERS_AND_FOLLOWERS;
        } else {
            mode = Mode.SEARCH_LISTS;
        }
    }

    /**
     * Swaps the save/cancel bar for the go-to-timeline bar, whose button behaves like the home
     * button.
     */
    private void findUsersAndFollowersMode() {
        findViewById(R.id.buttons).setVisibility(View.GONE);
        findViewById(R.id.buttons_timeline).setVisibility(View.VISIBLE);
        findViewById(R.id.go_to_timeline).setOnClickListener(goToTimeLineClick);
    }
    
    /**
     * Attached to the adapter only in select-users mode; the save button stays enabled exactly
     * while count is nonzero, so unchecking the last user (count 0) disables it again.
     */
    private FollowersAdapter.OnCheckedElementsChangedListener checkedListener = new FollowersAdapter.OnCheckedElementsChangedListener() {
        
        @Override
        public void onCheckedElementsChanged(int count) {
            if (count == 0) {
                findViewById(R.id.list_save_btn).setEnabled(false);
            } else {
                findViewById(R.id.list_save_btn).setEnabled(true);
            }
        }
    };
    
    private View.OnClickListener goToTimeLineClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
           new GoHomeHelper(SearchResultActivityAddList.this).goHome();
           finish();
        }
    };
    
    @Override
    public void onPause() {
        super.onPause();
        // Destroys the adapter only when the activity is really finishing, so a plain pause such
        // as backgrounding keeps the results.
        if (this.isFinishing() && adapter != null) {
            adapter.Destroy();
        }
    }
    
    private void openUserListsActivity(TwitUser user) {
		// The current account id is stored as a string and parsed here, so a non-numeric id would
		// throw NumberFormatException before the user is saved.
		long account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
		Tweetcaster.kernel.db.createOrUpdateUser(account_id, user);
    	
        Intent intent = new Intent(this, UserListsActivity.class);
        intent.putExtra("user_name", user.screen_name);
        startActivity(intent);
    }
    
    private void openProfile(TwitUser user) {
        Intent intent = new Intent();
        intent.setClass(this, AccountProfile.class);
        intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
        startActivity(intent);
    }
    
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    /**
     * The raw text is sent untrimmed, so a string of spaces passes isSearchStringNotEmpty and is
     * searched.
     */
    private void startSearch() {
        PageDataList<TwitUser> data = Tweetcaster.kernel.getCurrentSession()
                .searchUsers(text.getText().toString());
        if (adapter != null) {
            adapter.Destroy();
        }
        
        // Follow-users mode gets the QuickFollowFollowersAdapter subclass; it is stored in the
        // FollowersAdapter field so the code below and the click handler treat both kinds alike.
        if (mode == Mode.FOLLOW_USERS) {
        	adapter = new QuickFollowFollowersAdapter(data, this);
        } else {
        	adapter = new FollowersAdapter(data, this);
        }
        
        // Only select users shows checkboxes, all unchecked at first, and reports checked-count
        // changes to checkedListener.
        if (mode == Mode.SELECT_USERS) {
            adapter.show_checkbox = true;
            adapter.unchecked_default = true;
            adapter.setOnCheckedElementsChangedListener(checkedListener);
        }
        
        list.setAdapter(adapter);
    }

    private boolean isSearchStringNotEmpty() {
        return text.getText().length() != 0;
    }

    /**
     * Queue of user ids still to be added, shared by addMembers and callback_members; its head is
     * the id of the request in flight.
     */
    private final ArrayList<Long> ids = new ArrayList<Long>();

    /**
     * Sends only the first checked id, and the callback sends the rest; ids.get(0) would throw on
     * an empty list, which the save button avoids by staying disabled at count 0.
     */
    private void addMembers() {
        ids.clear();
        ids.addAll(adapter.getCheckedUserIds());
        Tweetcaster.kernel.getCurrentSession().addListMember(
                null, null, String.valueOf(listId), ids.get(0).toString(), true,
                SearchResultActivityAddList.this, callback_members);
    }
    
    // Adds the checked users one at a time; the summary dialog follows the last one.
    private final SessionBase.TwitSerivceCallbackResultData<com.handmark.twitapi.TwitList> callback_members = new SessionBase.TwitSerivceCallbackResultData<com.handmark.twitapi.TwitList>() {

        // With ids [A, B, C]: A is sent first, then each success removes the head and sends the
        // next (B, then C), and the dialog opens when one id remains. A failed result ends the
        // chain with no further requests and no dialog.
        public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
            if (result.success) {
                if (ids.size() > 1) {
                    ids.remove(0);
                    Tweetcaster.kernel.getCurrentSession().addListMember(null, null,
                            String.valueOf(listId), ids.get(0).toString(), true,
                            SearchResultActivityAddList.this, callback_members);
                } else {
                    // The count shown is the adapter's current checked total, not a tally of
                    // successful requests.
                    new AddUsersToListDialogBuilder(
                            SearchResultActivityAddList.this,
                            Long.parseLong(result.data.id),
                            AddUsersToListDialogBuilder.Mode.AFTER_USERS_ADDED,
                            adapter.getCheckedUserIds().size()).show();
                    
                    FollowersActivity.flag_users_changed = true;
                }
            }
        };
    };
    
    /**
     * Caches the user in the local database under the current account, then hands the screen name
     * back to the caller with RESULT_OK and closes.
     */
    private void selectUser(TwitUser user) {
    	long account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
		Tweetcaster.kernel.db.createOrUpdateUser(account_id, user);
        setResult(RESULT_OK, new Intent().putExtra("com.handmark.tweetcaster.name", user.screen_name));
        finish();
    }
}
