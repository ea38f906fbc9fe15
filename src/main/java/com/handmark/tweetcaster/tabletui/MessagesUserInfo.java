/*
 * Summarizes a conversation with one user for a thread list. Callers set the latest message from
 * the other user and from you, and add the thread's messages. getMaxDate and getLatestMessage
 * derive the newest of those two set messages, and the static comparator orders threads by that
 * date. getMessages returns the collected messages newest first, and getNewCount counts the unread
 * ones sent by the thread's user.
 */
package com.handmark.tweetcaster.tabletui;

import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessagesUserInfo {

	/**
	 * Orders threads ascending by getMaxDate, so the oldest activity comes first.
	 */
	public static Comparator<MessagesUserInfo> comparatorMessagesUserInfo = new Comparator<MessagesUserInfo>() {
		@Override
		public int compare(MessagesUserInfo item1, MessagesUserInfo item2) {
			Long maxTimeItem1 = item1.getMaxDate();
			Long maxTimeItem2 = item2.getMaxDate();
			return maxTimeItem1.compareTo(maxTimeItem2);
		}
	};

	private TwitUser user;

	public TwitMessage messageOther;
	public TwitMessage messageYou;

	private ArrayList<TwitMessage> messages = new ArrayList<TwitMessage>();

	/**
	 * Orders messages by created_at ascending; getMessages reverses the result.
	 */
	private Comparator<TwitMessage> comparator = new Comparator<TwitMessage>() {
		@Override
		public int compare(TwitMessage m1, TwitMessage m2) {
			return Long.valueOf(m1.created_at).compareTo(m2.created_at);
		}
	};

	public MessagesUserInfo(TwitUser user) {
		this.user = user;
	}

	public void setYouMessage(TwitMessage message) {
		this.messageYou = message;
	}

	public void setOtherMessage(TwitMessage message) {
		this.messageOther = message;
	}

	public TwitUser getUser() {
		return user;
	}

	public long getDateLastMessage() {
		// Returns 0 when no message from the other user was set.
		return messageOther == null ? 0 : messageOther.created_at;
	}

	public long getDateLastYouMessage() {
		return messageYou == null ? 0 : messageYou.created_at;
	}

	public void addMessage(TwitMessage message) {
		if(message != null)
			messages.add(message);
	}

	public ArrayList<TwitMessage> getMessages() {
		// Sorts the internal list in place and returns it, not a copy, so callers see and can
		// change this object's state. For example, times 5, 9, 7 come back as 9, 7, 5.
		Collections.sort(messages, comparator);
		Collections.reverse(messages);
		return messages;
	}

	public long getMaxDate() {
		// Returns 0 when neither message is set. For example, other at 100 and yours at 150 gives
		// 150.
		long max = 0;
		if (messageOther != null) max = messageOther.created_at;
		if (messageYou != null && messageYou.created_at > max) max = messageYou.created_at;
		return max;
	}

	TwitMessage getLatestMessage() {
		TwitMessage message = null;
		if (messageOther != null) message = messageOther;
		if (messageYou != null) message = messageYou;
		// When both are set, the later one wins, and equal times pick messageOther; if only one is
		// set, the lines above already chose it.
		if (messageOther != null && messageYou != null) {
			if (messageYou.created_at > messageOther.created_at) {
				message = messageYou;
			} else {
				message = messageOther;
			}
		}
		return message;
	}

	public int getNewCount() {
		int result = 0;
		// Counts unread messages whose sender is this thread's user; the user must be non-null
		// here.
		for(TwitMessage message : messages)
			if(message.sender_id == user.id && !message.readed)
				result++;
		return result;
	}
}
