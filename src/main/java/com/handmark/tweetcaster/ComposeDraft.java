/*
 * Holds one unsent post in memory: its text, the status it replies to or quotes, its attachments,
 * and an optional schedule with the accounts to post from. Only the id and creation time are fixed
 * at construction. Every other field starts empty or zero and is filled through setters. The two
 * lists belong to the draft and are replaced by copying, but the getters hand out the live lists.
 */
package com.handmark.tweetcaster;

import java.util.ArrayList;

public class ComposeDraft {
    /**
     * Marks a draft that posts when the network returns rather than at a clock time. It is
     * negative, so checks for a real time (greater than zero) skip it.
     */
    public static final int BY_NETWORK_AVAILABLE = -1000;

    private final long id;
    private final long createdTime;
    private String text = "";
    private long replyStatusId = 0;
    private long quoteStatusId = 0;
    private String quoteUserName = "";
    private final ArrayList<ComposeAttachment> attachments = new ArrayList<>();
    /**
     * Milliseconds since the epoch when positive, zero when unscheduled, or BY_NETWORK_AVAILABLE.
     */
    private long sheduledTime = 0;
    private final ArrayList<Long> sheduledAccountIds = new ArrayList<>();

    public ComposeDraft(long id, long createdTime) {
        this.id = id;
        this.createdTime = createdTime;
    }

    public ComposeDraft() {
        // Id -1 marks a draft that has not been stored yet, and the creation time is now.
        this(-1, System.currentTimeMillis());
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReplyStatusId(long replyStatusId) {
        this.replyStatusId = replyStatusId;
    }

    public void setQuoteStatusId(long quoteStatusId) {
        this.quoteStatusId = quoteStatusId;
    }

    public String getQuoteUserName() {
        return quoteUserName;
    }

    public void setQuoteUserName(String quoteUserName) {
        this.quoteUserName = quoteUserName;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the draft. A null
     * list throws.
     */
    public void setAttachments(ArrayList<ComposeAttachment> attachments) {
        this.attachments.clear();
        this.attachments.addAll(attachments);
    }

    public void setSheduledTime(long sheduledTime) {
        this.sheduledTime = sheduledTime;
    }

    public void setSheduledAccountIds(ArrayList<Long> ids) {
        this.sheduledAccountIds.clear();
        this.sheduledAccountIds.addAll(ids);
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

    public long getQuoteStatusId() {
        return quoteStatusId;
    }

    public ArrayList<ComposeAttachment> getAttachments() {
        return attachments;
    }

    public long getSheduledTime() {
        return sheduledTime;
    }

    public ArrayList<Long> getSheduledAccountIds() {
        return sheduledAccountIds;
    }
}
