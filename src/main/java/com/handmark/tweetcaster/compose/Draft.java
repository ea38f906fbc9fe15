/*
 * Plain data holder for a saved tweet draft: text, reply target, attachments, a schedule time and
 * the accounts to send from. id and createdTime are fixed at construction; the no-argument
 * constructor uses id -1 and the current time. The list setters copy the given elements into the
 * draft's own lists, while the getters return those lists themselves.
 */
package com.handmark.tweetcaster.compose;

import java.util.ArrayList;

public class Draft {
	/**
	 * Schedule value meaning "send when the network is available"; positive values are read as a
	 * time in milliseconds.
	 */
	public static final int BY_NETWORK_AVAILABLE = -1000;
	
	private final long id;
	private final long createdTime;

	private String text = "";
	private long replyStatusId = 0;
	private final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * 0 means not scheduled; DraftsDataList schedules or unschedules only when this value is
	 * positive.
	 */
	private long sheduledTime = 0;
	private final ArrayList<Long> sheduledAccountIds = new ArrayList<Long>();

	public Draft(long id, long createdTime) {
		this.id = id;
		this.createdTime = createdTime;
	}

	public Draft() {
		this(-1, System.currentTimeMillis());
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setReplyStatusId(long replyStatusId) {
		this.replyStatusId = replyStatusId;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments.clear();
		this.attachments.addAll(attachments);
	}

	public void setSheduledTime(long sheduledTime) {
		this.sheduledTime = sheduledTime;
	}

	public void setSheduledAccountIds(ArrayList<Long> sheduledAccountIds) {
		this.sheduledAccountIds.clear();
		this.sheduledAccountIds.addAll(sheduledAccountIds);
	}

	public long getId() {
		return id;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public String getText() {
		return text;
	}

	public long getReplyStatusId() {
		return replyStatusId;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public long getSheduledTime() {
		return sheduledTime;
	}

	public ArrayList<Long> getSheduledAccountIds() {
		return sheduledAccountIds;
	}

}
