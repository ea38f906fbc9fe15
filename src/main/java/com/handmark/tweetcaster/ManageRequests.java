/*
 * Shows the current account's pending follower requests and lets the user open a requester's
 * profile. create closes the screen when there is no session. Otherwise it takes the paged user
 * list from the session and wraps it in a UserAcceptAdapter whose notifyDataSetChanged also
 * refreshes the footer count. Tapping a row with no user loads the next page when the list's
 * status allows it, and a hint text links to the requests page in the browser.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.CursorDataList;
import com.handmark.twitapi.TwitUser;

public class ManageRequests extends BaseActivity {

    /**
     * The paged request list is shared by the adapter and the click handler, which reads it by
     * list position.
     */
    private CursorDataList<TwitUser> users;
    private UserAcceptAdapter adapter;
    private TextView footer;

    @Override
    protected void create1(Bundle savedInstanceState) {
        setContentView(R.layout.manage_requests);
        findViewById(R.id.search).setOnClickListener(searchClickListener);
        findViewById(R.id.create).setOnClickListener(createClickListener);
        findViewById(R.id.home).setOnClickListener(homeClickListener);
        if (is_premium) {
            findViewById(R.id.ad).setVisibility(View.GONE);
        }
        footer = (TextView)findViewById(R.id.footer_right_text);
    }

    @Override
    public void create(Bundle savedInstanceState) {
        if (Tweetcaster.kernel.getCurrentSession() == null) {
            finish();
            return;
        }
        users = Tweetcaster.kernel.getCurrentSession().getPendingRequests();
        // The footer count is refreshed on every notifyDataSetChanged, including calls made inside
        // the adapter.
        adapter = new UserAcceptAdapter(users, this) {
        	@Override
        	public void notifyDataSetChanged() {
        		super.notifyDataSetChanged();
        		updateFooter();
        	}        	
        };        
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        TextView emptyText = (TextView) findViewById(R.id.empty_text);  
        emptyText.setText(R.string.no_requests_available);
        listView.setEmptyView(findViewById(R.id.empty));
        
        // Follower requests link, opened in the browser
		TextView tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		String hint_text = getString(R.string.follower_requests_hint);
		final SpannableStringBuilder hintTextSpannable = new SpannableStringBuilder(hint_text);
		// The clickable part runs from the first "twitter.com" in the hint text to its end, so the
		// string resource must contain that text.
		hintTextSpannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
		    	Uri uri = Uri.parse("https://mobile.twitter.com/follower_requests");
		    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    	ManageRequests.this.startActivity(intent);
			}
		}, hint_text.indexOf("twitter.com"), hint_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_hint_text.setText(hintTextSpannable);
		// LinkMovementMethod is what lets the ClickableSpan receive taps.
		tv_hint_text.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private void updateFooter() {    	    	
    	// The footer is empty for 0, uses the singular label for 1 and the plural otherwise, for
    	// example "3 " followed by the plural label.
    	switch (adapter.getCount()) {
    	case 0:
    		footer.setText("");
    		break;
    	case 1:
    		footer.setText(adapter.getCount() + " " + getString(R.string.pending_request));
    		break;
    	default:
    		footer.setText(adapter.getCount() + " " + getString(R.string.pending_requests));
    	}    	
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	System.out.println("onItemClick");
    		// A null entry is the row without a user; tapping it loads the next page only when
    		// getNextDataStatus returns 3, then redraws so the footer follows.
    		TwitUser user = users.get(position);
			if (user == null) {      
				if (users.getNextDataStatus() == 3) {
					users.fireLoadNextData(ManageRequests.this);
					adapter.notifyDataSetChanged();
				}
			} else {
				String name = user.screen_name;
				// A tap on a real user opens that user's profile by screen name.
				Intent intent = new Intent(ManageRequests.this, AccountProfile.class);
		         intent.putExtra("com.handmark.tweetcaster.screen_name", name);
		         startActivity(intent);
			}
        }
    };

    private final View.OnClickListener homeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (Tweetcaster.kernel != null && Tweetcaster.kernel.getCurrentSession() != null) {
                Intent intent = new Intent(ManageRequests.this, TimelineActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ManageRequests.this, Accounts.class);
                startActivity(intent);
            }
            // The activity finishes after either navigation target is started.
            finish();
        }
    };

    private final View.OnClickListener createClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (Tweetcaster.kernel != null  &&  Tweetcaster.kernel.getCurrentSession() != null) {
                Intent intent = new Intent(ManageRequests.this, NewTwitActivity.class);
                startActivity(intent);
            }
        }
    };

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (Tweetcaster.kernel != null  &&  Tweetcaster.kernel.getCurrentSession() != null) {
                Intent intent = new Intent(ManageRequests.this, SearchActivity.class);
                startActivity(intent);
            }
        }
    };
}
