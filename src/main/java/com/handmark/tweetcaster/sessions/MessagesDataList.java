/*
 * Keeps direct messages for one account in the database and shows them as threads read back by
 * onFetchData. A refresh fetches inbox messages, and optionally sent messages, newer than the
 * latest stored ones and stores them. It then adds the number of unread new inbox messages to a
 * notification counter kept in preferences. Streamed messages, marking read, adding and deleting
 * change the database directly and notify listeners. Changes to the unread count are also posted
 * through handler to the one OnUnreadedCountChangedListener.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MessagesDataList extends DataList {

	private final long accId;
	private final TwitService apiWrapper;
	/**
	 * Only one listener is kept; setting another replaces it.
	 */
	private OnUnreadedCountChangedListener unreadedCountChangedListener = null;
	/**
	 * New unread messages counted since the last dropNotifCount, stored under "notif_messages_"
	 * plus the account id.
	 */
	private int notifCount;
	private final Runnable notifyUnreadedCountChangedRunnable = new Runnable() {
		@Override
		public void run() {
			if (unreadedCountChangedListener != null)
				unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.MESSAGES);
		}
	};

	MessagesDataList(final long accId, final TwitService apiWrapper) {
		// There is no paging, so loading the next page starts out as finished (NO_DATA_TO_LOADING).
		loadNextState = NO_DATA_TO_LOADING;
		this.accId = accId;
		this.apiWrapper = apiWrapper;
		notifCount = AppPreferences.getInt("notif_messages_" + accId, 0);
	}

	@Override
	public void refresh() {
		// The public refresh fetches only the inbox and runs as a background task.
		refresh(true, false);
	}

	/**
	 * With fromTask true the work runs on the calling thread and the return value says whether new
	 * unread inbox messages arrived; otherwise the task is started and false is returned. It also
	 * returns false when a refresh is already running.
	 */
	boolean refresh(final boolean onlyInbox, final boolean fromTask) {
		if (getRefreshState() != LOADING_IN_PROGRESS) {
			refreshState = LOADING_IN_PROGRESS;
			notifyOnChangeListeners();
			Task<Boolean> task = new Task<Boolean>(null) {
				@Override
				public Boolean onWork() throws TwitException {
					boolean result = false;
					try {
						// The request starts one below the latest stored id so that the stored
						// message comes back too. Example: a latest stored id of 1000 gives
						// sinceId 999, and if the last returned message has id 1000 it is removed
						// below. With nothing stored the id is 0 and stays 0.
						long inboxSinceId = DatabaseHelper.getLatestInboxMessageId(accId);
						if (inboxSinceId > 0)
							inboxSinceId -= 1;
						long outboxSinceId = DatabaseHelper.getLatestOutboxMessageId(accId);
						if (outboxSinceId > 0)
							outboxSinceId -= 1;
						// At most 50 messages are requested for each box.
						final ArrayList<TwitMessage> inbox = apiWrapper.getMessages(inboxSinceId, 0, 50);
						final ArrayList<TwitMessage> outbox;
						if (!onlyInbox) {
							outbox = apiWrapper.getSentMessages(outboxSinceId, 0, 50);
						} else {
							outbox = null;
						}
						refreshState = HAS_DATA_TO_LOADING;
						// Drops the boundary message that is already stored, and only when
						// something had been stored before.
						if (inboxSinceId > 0 && (inbox.size() > 0) && (inbox.get(inbox.size() - 1).id == (inboxSinceId + 1))) {
							inbox.remove(inbox.size() - 1);
						}
						// When this per-account flag is set, it is cleared and every fetched
						// message is stored as read, so that batch adds nothing to the unread
						// count.
						final boolean asReaded = AppPreferences.getBoolean(R.string.key_first_messages_prefix, accId, false);
						if (asReaded) {
							AppPreferences.putBoolean(R.string.key_first_messages_prefix, accId, false);
							for (TwitMessage msg : inbox) {
								msg.readed = true;
							}
						}

						DatabaseHelper.putMessages(accId, inbox);

						if (outbox != null) {
							if (outboxSinceId > 0 && (outbox.size() > 0) && (outbox.get(outbox.size() - 1).id == (outboxSinceId + 1))) {
								outbox.remove(outbox.size() - 1);
							}

							if (asReaded) {
								for (TwitMessage msg : outbox) {
									msg.readed = true;
								}
							}

							DatabaseHelper.putMessages(accId, outbox);
						}

						latestRefreshTime = System.currentTimeMillis();
						// Only unread inbox messages are counted; sent messages never add to the
						// notification counter.
						int unreadedCount = 0;
						if (inbox != null) {
							for (TwitMessage msg : inbox) {
								if (!msg.readed) {
									++unreadedCount;
								}
							}
						}
						increaseNotifCount(unreadedCount);
						if (unreadedCount > 0)
							handler.post(notifyUnreadedCountChangedRunnable);
						if (unreadedCount > 0) {
							result = true;
						} else {
							result = false;
						}
					} catch (final TwitException e) {
						refreshState = ERROR_LOADING;
						refreshError = e;
					}
					notifyOnChangeListeners();
					return result;
				}
			};
			if (fromTask) { // if in task, do work in current thread
				try {
					return task.onWork();
				} catch (TwitException e) {
					e.printStackTrace();
				}
			} else { // start task
				task.execute();
			}
		}

		return false; // if refresh is already in progress then we assume that
						// we not have any new messages
	};

	public void addMessageFromStreaming(TwitMessage message) {
		// Each streamed message adds exactly one to the counter, and listeners are notified with
		// true.
		DatabaseHelper.putMessageFromStreaming(message);
		increaseNotifCount(1);
		handler.post(notifyUnreadedCountChangedRunnable);
		notifyOnChangeListeners(true);
	}

	public void markMessagesAsReaded(final long userId) {
		// Marking messages read leaves notifCount unchanged; only dropNotifCount resets it.
		DatabaseHelper.markMessagesAsRead(accId, userId);
		handler.post(notifyUnreadedCountChangedRunnable);
		notifyOnChangeListeners();
	}

	public void add(final TwitMessage item) {
		DatabaseHelper.putMessage(accId, item);
		notifyOnChangeListeners();
	}

	public void delete(final TwitMessage item) {
		DatabaseHelper.deleteMessage(item.id);
		notifyOnChangeListeners();
	}

	@Override
	public void onFetchData(final ArrayList<DataListItem> data) {
		final ArrayList<TwitMessagesThread> messages = DatabaseHelper.fetchMessagesThreads(accId);
		for (TwitMessagesThread m : messages)
			data.add(new DataListItem.MessagesThread(m));
	}

	public TwitMessage fetchLatestInboxMessage() {
		return DatabaseHelper.fetchLatestInboxMessage(accId);
	}

	public ArrayList<TwitMessage> fetchOutboxMessages() {
		return DatabaseHelper.fetchOutboxMessages(accId);
	}

	/**
	 * Filters in memory by a case-insensitive text match; a null or empty query returns all
	 * messages.
	 */
	public ArrayList<TwitMessage> fetchMessagesFilteredByString(final String query) {
		final ArrayList<TwitMessage> messages = DatabaseHelper.fetchAllMessages(accId);

		if ((query != null) && (query.length() > 0)) {
			final Iterator<TwitMessage> iter = messages.iterator();
			while (iter.hasNext()) {
				final TwitMessage message = iter.next();
				if (!StringUtils.containsIgnoreCase(message.text, query))
					iter.remove();
			}
		}

		return messages;
	}

	public ArrayList<TwitMessage> fetchMessagesThread(final long userId) {
		return DatabaseHelper.fetchMessagesThread(accId, userId);
	}

	/**
	 * Read from the database on every call, unlike getNotifCount, which returns the stored
	 * counter.
	 */
	public int getUnreadedMessagesCount() {
		return DatabaseHelper.getUnreadedMessagesCount(accId);
	}

	public void setOnUnreadedCountChangedListener(OnUnreadedCountChangedListener listener) {
		this.unreadedCountChangedListener = listener;
	}

	public void removeOnUnreadedCountChangedListener(OnUnreadedCountChangedListener listener) {
		// Clears the listener only if it is the current one, so an older caller cannot remove a
		// newer listener.
		if (this.unreadedCountChangedListener == listener)
			unreadedCountChangedListener = null;
	}

	public int getNotifCount() {
		return notifCount;
	}

	private void increaseNotifCount(final int addCount) {
		// Each change is written to preferences at once; the constructor reads the value back.
		notifCount += addCount;
		saveNotifCount();
	}

	public void dropNotifCount() {
		notifCount = 0;
		saveNotifCount();
	}

	private void saveNotifCount() {
		AppPreferences.putInt("notif_messages_" + accId, notifCount);
	}
}
