/*
 * Holds one tweet draft: its text, creation time, attachments, an optional reply target, a
 * schedule time and the accounts it should be sent from. sheduledTime has three meanings: a
 * positive value is a timed schedule, SHEDULE_TIME_FOR_NETWORK_AVAILABLE means send when the
 * network returns, and anything else means not scheduled. Attachment files are copied into an
 * "attachments" directory and named from the id and the attachment's index. So id must hold its
 * final value before saveAttachmentFiles runs, and must still match when deleteAttachmentFiles
 * runs.
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import android.content.Context;
import android.net.Uri;

import com.handmark.tweetcaster.composeTwit.attachments.Attachment;
import com.handmark.utils.Helper;

import java.io.File;
import java.util.ArrayList;

public class Draft {

	/**
	 * A negative value stored in sheduledTime; isSheduled is false for it because it is not
	 * greater than 0.
	 */
	public static final int SHEDULE_TIME_FOR_NETWORK_AVAILABLE = -1000;

	/**
	 * Id of a draft that has not been stored yet; DraftsDataHelper.createDraft overwrites it with
	 * the inserted row id.
	 */
	public static final int EMPTY_ID = -1;

	/**
	 * Public and mutable so that the data helper can assign the row id after insert.
	 */
	public int id;

	private final String text;
	private final long createdTime;
	private final ArrayList<Attachment> attachments;

	private long replyStatusId;
	private long sheduledTime;

	/**
	 * Never null; setSheduledAccountIds replaces the contents rather than the reference, so the
	 * caller's list is not kept.
	 */
	private ArrayList<Long> sheduledAccountIds;

	public Draft(int id, String text, ArrayList<Attachment> attachments) {
		this(id, text, attachments, System.currentTimeMillis());
	}

	public Draft(int id, String text, ArrayList<Attachment> attachments, long createdTime) {
		this.id = id;
		this.text = text;
		this.attachments = attachments;
		this.createdTime = createdTime;
		// 0 means "not a reply", which is what isReply tests.
		replyStatusId = 0;
		sheduledTime = 0;
		sheduledAccountIds = new ArrayList<Long>();
	}

	public Draft(String text, ArrayList<Attachment> attachments) {
		this(EMPTY_ID, text, attachments);
	}

	public Draft(String text, ArrayList<Attachment> attachments, long createdTime) {
		this(EMPTY_ID, text, attachments, createdTime);
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public long getReplyStatusId() {
		return replyStatusId;
	}

	public void setReplyStatusId(long replyStatusId) {
		this.replyStatusId = replyStatusId;
	}

	public boolean isReply() {
		return replyStatusId != 0;
	}

	public void setSheduledTime(long sheduledTime) {
		this.sheduledTime = sheduledTime;
	}

	public long getSheduledTime() {
		return sheduledTime;
	}

	public boolean isSheduled() {
		return sheduledTime > 0;
	}
	
	public boolean isSheduledForNetworkAvailable() {
		return sheduledTime == SHEDULE_TIME_FOR_NETWORK_AVAILABLE;
	}
	
	public void setSheduledAccountIds(ArrayList<Long> accounts) {
		sheduledAccountIds.clear();
		sheduledAccountIds.addAll(accounts);
	}

	public ArrayList<Long> getSheduledAccountIds() {
		return sheduledAccountIds;
	}

	/**
	 * Copies each attachment's content to attachments/<id>_<index> and points the attachment at
	 * that local file. For example, id 7 with two attachments gives files 7_0 and 7_1. Nothing is
	 * copied if getDir returns null.
	 */
	public void saveAttachmentFiles(Context context) {
		File attachmentsDir = Helper.getDir(Helper.getFilesDir(context), "attachments");
		if (attachmentsDir != null) {
			for (int i = 0; i < attachments.size(); i++) {
				Attachment attachment = attachments.get(i);
				File file = new File(attachmentsDir, String.valueOf(id) + "_" + String.valueOf(i));
				Helper.saveUriToFile(context, attachment.getUri(), file);
				attachment.setUrl(Uri.fromFile(file));
			}
		}
	}
	
	/**
	 * Rebuilds the same names from id and list position, so the attachment count and order must be
	 * unchanged since saving.
	 */
	public void deleteAttachmentFiles(Context context) {
		File attachmentsDir = Helper.getDir(Helper.getFilesDir(context), "attachments");
		if (attachmentsDir != null) {
			for (int i = 0; i < attachments.size(); i++) {
				File file = new File(attachmentsDir, String.valueOf(id) + "_" + String.valueOf(i));
				file.delete();
			}
		}
	}
}
