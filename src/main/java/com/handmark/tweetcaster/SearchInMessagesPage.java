/*
 * Lists one account's direct messages that contain a search string, and tapping a row opens the
 * conversation with the other party. The constructor wires the list, adapter and empty view once.
 * Each displayData call then fetches the filtered messages again from that account's session.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitMessage;

public class SearchInMessagesPage extends BasePage {

	private final String query;
	private final long accId;
	
	private MessagesAdapter adapter;
	
	public SearchInMessagesPage(Activity activity, String query, long accountId) {
		super(activity, R.layout.search_in_messages_page);
		this.query = query;
		this.accId = accountId;
		adapter = new MessagesAdapter(getActivity(), MessagesAdapter.ViewType.PHONE);
		ListView lv = (ListView) getView().findViewById(R.id.list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TwitMessage message = adapter.getItem(position);
				// If the account received the message, the other party is the sender, otherwise
				// the recipient; with accId 5 and recipient_id 5, the sender's thread opens.
				MessagesThreadActivity.open(getActivity(), message.recipient_id == accId ? message.sender : message.recipient);
			}
			
		});
		TextView empty = (TextView) getView().findViewById(R.id.empty);
		empty.setText(R.string.no_results);
		lv.setEmptyView(empty);
		lv.setAdapter(adapter);
	}

	/**
	 * No listeners are registered, so nothing needs releasing.
	 */
	@Override
	protected void onDestroy() {
	}

	@Override
	public boolean isFilterNotSupported() {
		return true;
	}

	@Override
	public void displayData() {
		super.displayData();
		Session session = Sessions.getSession(accId); 
		// Without a session for the account, the adapter keeps whatever data it had.
		if (session != null) {
			adapter.setData(accId, session.getMessagesDataList().fetchMessagesFilteredByString(query));
		}
	}
}
