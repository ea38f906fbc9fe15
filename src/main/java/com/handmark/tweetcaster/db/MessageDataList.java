/*
 * Loads direct messages for one account through a Session, stores them in an ITweetStorage and
 * builds display rows back from that storage. refresh and loadMore derive since_id or max_id from
 * the newest or oldest stored message. requestData then issues a received or sent request, and its
 * callback stores the page, updates state and notifies listeners and the caller. The public calls
 * and the asynchronous callback share state and operation: loadMore sets operation to 0 and
 * refresh sets it to 1, and the callback reads it to decide whether an empty page means the end.
 */
package com.handmark.tweetcaster.db;

import android.app.Activity;
import android.util.Log;

import com.handmark.tweetcaster.sessions.Session;
import com.handmark.twitapi.TwitMessage;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class MessageDataList extends BaseDataList {
	private static final String TAG = "TwitterLib.MessageDataList";
	
	public static final int STATE_NONE = -1;
	public static final int STATE_HASMORE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_ALLDONE = 3;
	
	private ITweetStorage dataHelper;
	/**
	 * Public so views can read it; requestData sets STATE_LOADING and the callback moves it to
	 * HASMORE, ERROR or ALLDONE.
	 */
	public int state = STATE_HASMORE;
	/**
	 * 0 after loadMore, 1 after refresh; only an empty page while it is 0 ends paging.
	 */
	private int operation = 0;
	private Session session;

	private final long timeline_type;
	private final long account_id;
	
	public MessageDataList(long timeline_type, long account_id, Session session, ITweetStorage dataHelper)
	{
		this.timeline_type = timeline_type;
		this.account_id = account_id;
		this.session = session;
		this.dataHelper = dataHelper;
	}

	
	private static final String DEFAULT_COUNT = "50";

	
	private void requestData(Activity context, long since_id, long max_id, final DataListCallback callback, long gap_to_remove, boolean transparent, final boolean asReaded) {

		state = STATE_LOADING;
				
		Session.SessionCallback<ArrayList<TwitMessage>> sessionCallback = new Session.SessionCallback<ArrayList<TwitMessage>>() {

			@Override
			public void ready(Session.SessionResult<ArrayList<TwitMessage>> result) {
				int count = 0;
				if (!result.success) {
					state = STATE_ERROR;
				} else {
					state = STATE_HASMORE;
					if (result.data.size() != 0) {
						// refresh asks from latest minus one, so the newest stored message comes
						// back as the last element and is dropped here. Example: latest 500 gives
						// since_id 499 and real_since_id 500, and a trailing item with id 500 is
						// removed.
						if (since_id != 0) {
							long real_since_id = since_id + 1;
							if (real_since_id == result.data.get(result.data
									.size() - 1).id) {
								result.data.remove(result.data.size() - 1);
							}
						}
						long t1 = System.currentTimeMillis();
						// Marking happens before storage so the read flag is saved with the
						// messages.
						if (asReaded) {
							for (TwitMessage msg : result.data) {
								msg.readed = true;
							}
						}
						addMessagesInternal(result.data);
						long t2 = System.currentTimeMillis();
						Log.i(TAG, "createOrUpdateMessages=" + (t2 - t1));

					}
					// An empty refresh keeps STATE_HASMORE; only an empty older page from loadMore
					// stops further paging.
					if (result.data.size() == 0 && operation == 0) {
						state = STATE_ALLDONE;
					}
				}
				if (result.data != null) {
					count = result.data.size();
				}

				fireOnChange();

				updateComplete(callback, count, result.data);

			}

		};

		// timeline type 1 is received messages, 2 is sent messages
		if(timeline_type == 1)
			session.getReceivedMessages(since_id, max_id, DEFAULT_COUNT, transparent, context, sessionCallback);
		else if(timeline_type == 2)
			session.getSentMessages(since_id, max_id, DEFAULT_COUNT, transparent, context, sessionCallback);

	}
	
	
	private void updateComplete(DataListCallback callback, int tweet_count, ArrayList<TwitMessage> arrayList) {
		if(callback != null)
			callback.updateComplete(tweet_count, null, arrayList);
	}
	
	public void loadMore(Activity context, final DataListCallback callback, boolean notify) {
		// LOADING, ERROR and ALLDONE all block here, and the caller still gets updateComplete with
		// a zero count.
		if (state != STATE_HASMORE) {
			Log.i(TAG, "loadMore state!=STATE_HASMORE state="+state);
			updateComplete(callback, 0, null);
			return;
		}
		
		long oldest_tweet = dataHelper.getOldestMessage(account_id, timeline_type == 1);
		long max_id = 0;
		// Subtracting one leaves the oldest stored message out of the older page; with nothing
		// stored, max_id 0 requests the newest page.
		if (oldest_tweet != 0)
			max_id = oldest_tweet - 1;
		requestData(context, 0, max_id, callback, 0, true, false);
		operation = 0;
		if (notify)
			fireOnChange();
	}

	

	public void refresh(Activity context, final DataListCallback callback) {
		refresh(context, callback, true, false);
	}
		
	public void refresh(Activity context, final DataListCallback callback, final boolean asReaded) {
		refresh(context, callback, true, asReaded);
	}

	
	public void refresh(Activity context, final DataListCallback callback, boolean transparent, final boolean asReaded) {
		// Unlike loadMore, only an in-flight load blocks, so refresh also retries after ERROR or
		// ALLDONE.
		if (state == STATE_LOADING) {
			Log.i(TAG, "refresh state==STATE_LOADING");
			updateComplete(callback, 0, null);
			return;
		}		
		long latest_tweet = dataHelper.getLatestMessage(account_id, timeline_type == 1); 
		long since_id = 0;
		if (latest_tweet != 0)
			since_id = latest_tweet - 1;
		requestData(context, since_id, 0, callback, 0, transparent, asReaded);
		operation = 1;
	}

	public static class MessageData {
		public MessageDataList dataList;
		public TwitMessage twit;
		public int status;
		public int original_position;
	}
	
	
	public ArrayList<MessageData> fetchMessages()
	{
		long t1 = System.currentTimeMillis();
		
		ArrayList<TwitMessage> tweets = dataHelper.fetchMessageList(account_id, timeline_type == 1);
		
		ArrayList<MessageData> data = new ArrayList<MessageData>();

		for(int i=0; i<tweets.size(); i++)
		{
			TwitMessage t = tweets.get(i);
			MessageData td = new MessageData();
			td.dataList = this;
			td.twit = t;
			td.status = 0;
			td.original_position = i;
			data.add(td);
		}
		
		// One trailing marker row follows the messages while more can load, with status 5 in
		// HASMORE and 2 in LOADING; it carries the last message, or an empty TwitMessage when none
		// are stored.
		if (state == STATE_HASMORE || state == STATE_LOADING) {
			MessageData td = new MessageData();
			td.dataList = this;
			if (state == STATE_HASMORE)
				td.status = 5;
			else
				td.status = 2;
			if(tweets.size()>0)
				td.twit = tweets.get(tweets.size()-1);
			else
				td.twit = new TwitMessage();
			data.add(td);
		}
		
		long t2 = System.currentTimeMillis();
		
		Log.i(TAG, "fetchMessages="+(t2-t1)+" size="+data.size());
		return data;
		
	}
	

	private void addMessagesInternal(ArrayList<TwitMessage> messages) {
		// Throwable is caught so a storage failure is reported while the callback still fires
		// onChange and updateComplete.
		try {
			dataHelper.createOrUpdateMessages(messages, account_id);
		} catch (Throwable e) {
			e.printStackTrace();
			Helper.reportError(e, null);
		}
	}
	

	public void addMessages(ArrayList<TwitMessage> messages, boolean isAfterStreaming) {
		addMessagesInternal(messages);
		fireOnChange(isAfterStreaming);
	}

}
