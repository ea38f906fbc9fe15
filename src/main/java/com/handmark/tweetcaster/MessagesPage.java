/*
 * Shows direct-message conversations grouped by the other user. It merges the current session's
 * received and sent message lists into one adapter, sorted with the MessagesUserInfo comparator
 * and then reversed. displayData moves the shared events listener onto the current session's
 * lists, builds the adapter and may start refreshes; later list changes reach displayNewData on
 * the UI thread. Pull-to-refresh calls update, which refreshes received messages through the
 * update controller's callback, and onUpdateFinish stops the refresh indicator. When a session
 * exists, the tab counter shows the database's unread count rather than the number passed in.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.MessagesUserInfo;
import com.handmark.tweetcaster.tabletui.MessagesUserInfoAdapter;
import com.handmark.utils.CheckPremiumHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;
import java.util.Collections;

public class MessagesPage extends BasePageWithUpdateController 
						  implements AdapterView.OnItemClickListener{
	private PullToRefresh listView;
	private MessagesUserInfoAdapter adapter;
	private MessageDataList outcomingMessages;
	private MessageDataList incomingMessages;
	/**
	 * Passed as the last argument of both refresh calls. displayData loads it from a per-account
	 * preference, and update clears it after the first received refresh, so only that refresh
	 * carries it.
	 */
	private boolean isFirstReceiveMessages = false;
	
	/**
	 * One listener is registered on both lists. displayData and onDestroy remove it again before
	 * the lists are replaced or the page goes away.
	 */
	private BaseDataList.EventsListener messageslistener = new BaseDataList.EventsListener() {
		
		@Override
		public void onChange(final boolean isAfterStreaming) {
			// Events can arrive after the activity has gone or is finishing, so nothing is posted
			// then. Otherwise the work is moved onto the UI thread, because the adapter is touched
			// there.
			if(getActivity()==null || getActivity().isFinishing())
				return;
    		getActivity().runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				displayNewData();
    			}
    		});
		}
	};
	
    
	@Override
	protected UpdateController createUpdater(Activity activity,
			UpdateCallback updateCallback) {
		return Tweetcaster.createMessagesUpdater(activity, updateCallback);
	}

	public MessagesPage(Activity activity,TextView tabTextTitle) {
		super(activity, R.layout.messages, tabTextTitle);
		listView = (PullToRefresh)getView().findViewById(R.id.messages_list);
		listView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				update();
			}
		});
		listView.setListViewOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Whenever scrolling changes state with the first row visible, the new-items
				// notification is cleared.
				if(view.getFirstVisiblePosition()==0)
					getUpdateController().resetNotification();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		((TextView)getView().findViewById(R.id.empty_text)).setText(R.string.title_no_messages);
		listView.setEmptyView(getView().findViewById(R.id.empty));
		listView.setDependsOnLongPoll(true);
		
		if (CheckPremiumHelper.isAppPremium())
			getView().findViewById(R.id.footer).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void displayData() {
		// The listener is detached from the previous session's lists first, so it does not stay
		// attached to lists that are no longer shown.
		if(incomingMessages!=null)
			incomingMessages.removeEventsListener(messageslistener);
		if(outcomingMessages!=null)
			outcomingMessages.removeEventsListener(messageslistener);
		
		outcomingMessages = Sessions.getCurrent().messagesSent;
		incomingMessages = Sessions.getCurrent().messagesReceived;
		outcomingMessages.addEventsListener(messageslistener);
		incomingMessages.addEventsListener(messageslistener);
		adapter = new MessagesUserInfoAdapter(getActivity(), MessagesUserInfoAdapter.ItemViewType.PHONE);
		if(incomingMessages!=null && outcomingMessages!=null)
			adapter.setData(createDataForAdapter());
		// The per-account preference says whether this is the first message fetch for that user.
		// The flag goes to the sent refresh here and to the received refresh in update(). update()
		// clears the in-memory flag, so the stored flag is read again to clear it, and later launches
		// refresh normally.
		if(AppPreferences.getBoolean(R.string.key_autoupdate, true) || AppPreferences.getBoolean(R.string.key_refresh_launch, true)){
			// The key is the prefix plus the user id, so each account keeps its own first-fetch
			// flag.
			String prefName = getActivity().getString(R.string.key_first_messages_prefix)+Sessions.getCurrent().getUser().id;
			// The stored value replaces the field only when the key exists; otherwise the field
			// keeps its current value.
			if(AppPreferences.contains(prefName))
				isFirstReceiveMessages = AppPreferences.getBoolean(prefName, false);
			// The sent list is refreshed with no callback, unlike the received list in update(),
			// which reports through the update controller.
			outcomingMessages.refresh(getActivity(), null, false,isFirstReceiveMessages);
			update();
			if(AppPreferences.getBoolean(prefName, false))
				AppPreferences.putBoolean(prefName, false);
		}
		listView.setAdapter(adapter);
		getUpdateController().displayNewItemsCountFromService();
	}



	@Override
	public void displayNewData(boolean isAfterStreaming) {
		// adapter stays null until displayData has run, so early change events do nothing.
		if(Sessions.getCurrent()!=null && adapter!=null){
			adapter.setData(createDataForAdapter());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean isFilterNotSupported() {
		return true;
	}

	@Override
	public void onUpdateFinish() {
		listView.onRefreshComplete();
	}
	
	/**
	 * Builds one entry per conversation partner, keyed by user id: the sender for received
	 * messages and the recipient for sent ones. Both directions of a conversation therefore end up
	 * in one MessagesUserInfo. Only items with status 0 and a non-null twit count. Example: two
	 * messages from user 7 and one sent to 7 give a single entry holding three messages.
	 */
	private ArrayList<MessagesUserInfo> createDataForAdapter(){
		LongSparseArray<MessagesUserInfo>  data = new LongSparseArray<MessagesUserInfo>();
		if(incomingMessages!=null){
			ArrayList<MessageDataList.MessageData> messages = incomingMessages.fetchMessages();
			for(MessageDataList.MessageData messageData:messages){
				if(messageData.status == 0 && messageData.twit!=null){//Just display not destroyed message (delete from UI)
					MessagesUserInfo messagesUserInfo = new MessagesUserInfo(messageData.twit.sender);
					messagesUserInfo.setOtherMessage(messageData.twit);
					// The first received message from a sender creates the entry. Later ones only
					// add messages, so the stored other-message comes from the first such item in
					// fetch order.
					if(data.indexOfKey(messageData.twit.sender_id)<0)
						data.put(messageData.twit.sender_id, messagesUserInfo);
					data.get(messageData.twit.sender_id).addMessage(messageData.twit);
				}
			}
		}
		if(outcomingMessages!=null){
			ArrayList<MessageDataList.MessageData> messages = outcomingMessages.fetchMessages();
			for(MessageDataList.MessageData messageData:messages){
				if(messageData.status == 0 && messageData.twit!=null){//Just display not destroyed message (delete from UI)
					MessagesUserInfo messagesUserInfo = new MessagesUserInfo(messageData.twit.recipient);
					messagesUserInfo.setYouMessage(messageData.twit);
					// A new partner takes the freshly built info. For an existing entry, its
					// you-message is replaced only when this sent message's date is later, so the
					// newest sent message is kept.
					if(data.indexOfKey(messageData.twit.recipient_id)<0)
						data.put(messageData.twit.recipient_id, messagesUserInfo);
					else{
						//We need fetch last send message for GROUP BY
						if(data.get(messageData.twit.recipient_id).getDateLastYouMessage() < messagesUserInfo.getDateLastYouMessage())
							data.get(messageData.twit.recipient_id).setYouMessage(messageData.twit);//Fetch last send message
					}
					data.get(messageData.twit.recipient_id).addMessage(messageData.twit);
				}
			}
		}
		// Sorting with the comparator and then reversing yields the comparator's descending order.
		ArrayList<MessagesUserInfo> exportData = Helper.convertToList(data);
		Collections.sort(exportData, MessagesUserInfo.comparatorMessagesUserInfo);
		Collections.reverse(exportData);
		return exportData;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessagesUserInfo info = (MessagesUserInfo)parent.getAdapter().getItem(position);
		if(info!=null){
			ThreadActivity.open(getActivity(), info.getUser());
			getUpdateController().resetNotification();
		}
	}

	@Override
	public void update() {
		// update does nothing until displayData has bound the lists.
		if(incomingMessages!=null){
			super.update();
			incomingMessages.refresh(getActivity(), getUpdateController().getDataListCallback(), false, isFirstReceiveMessages);
			// Cleared after the first received refresh, so later refreshes pass false.
			if(isFirstReceiveMessages )
				isFirstReceiveMessages = false;
		}
	}

	@Override
	public void onDestroy() {
		if(incomingMessages!=null)
			incomingMessages.removeEventsListener(messageslistener);
		if(outcomingMessages!=null)
			outcomingMessages.removeEventsListener(messageslistener);
		// Detaching the adapter releases the list's hold on the data built for this page.
		listView.setAdapter(null);
	}

	@Override
	public void jumpToTop() {
	    if (listView != null)
	    	listView.setSelection(0);
	    getUpdateController().resetNotification();
	}
	
	@Override
	protected void setNewCounterValue(int numberNew) {
		if(Sessions.getCurrent()!=null){
			// The counter uses the unread count stored for the current user and ignores numberNew.
			// numberNew is used only when there is no session.
			int unreadValue = DbHelper.getUnreadedMassagesCount(Sessions.getCurrent().getUser().id);
			super.setNewCounterValue(unreadValue);
		}
		else
			super.setNewCounterValue(numberNew);
	}
}
