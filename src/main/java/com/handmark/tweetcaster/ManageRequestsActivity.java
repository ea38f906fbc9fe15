/*
 * Lists the current session's pending follower requests with a count footer, and links to the web
 * page where requests are handled. One change listener stays registered on the session's
 * pending-requests list. onResume moves it to the new list when the session changes. Every resume
 * and every list change refresh the adapter and footer through that same listener, and onDestroy
 * unregisters it.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.UsersListViewItemClickListener;
import com.handmark.tweetcaster.sessions.PendingRequestsDataList;
import com.handmark.tweetcaster.sessions.Sessions;

public class ManageRequestsActivity extends SessionWithAdActivity {

    private UsersAdapter adapter;
    private PendingRequestsDataList dataList;

    private TextView footer;

    private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {

        @Override
        public void onChange(boolean isAfterStreaming) {
            // Updates that arrive while the activity is not resumed are dropped; onResume calls
            // this listener again, so the screen catches up then.
            if(!isResumedd()) return;
            adapter.setData(dataList != null ? dataList.fetch() : null);
            final int requestsCount = dataList != null ? dataList.getRequestsCount() : 0;
            // With zero requests the footer is blank; with 3 it shows the plural string formatted
            // with 3.
            footer.setText(requestsCount > 0 ? getResources().getQuantityString(R.plurals.number_of_pending_requests, requestsCount, requestsCount) : "");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_requests_activity);
        adapter = new UsersAdapter(this, UsersAdapter.PHONE_BASE);
        adapter.setEmptyText(getString(R.string.no_requests_available));
        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        findViewById(R.id.tv_hint_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/follower_requests")));
            }
        });
        ListView lv = (ListView) findViewById(R.id.listview);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new UsersListViewItemClickListener());
        footer = (TextView) findViewById(R.id.footer);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // The listener is detached from the previous session's list first, so that list stops
        // calling back into this screen. With no current session, dataList becomes null and the
        // adapter is given null.
        if(sessionChanged) {
            // Do dataList / listeners swaps
            if(dataList != null) dataList.removeOnChangeListener(dataListOnChangeListener);
            dataList = Sessions.hasCurrent() ? Sessions.getCurrent().getPendingRequestsUsersDataList() : null;
            if(dataList != null) dataList.addOnChangeListener(dataListOnChangeListener);
        }
        // Refreshes on every resume, not only after a session change.
        dataListOnChangeListener.onChange(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dataList != null) dataList.removeOnChangeListener(dataListOnChangeListener);
    }

}
