/*
 * Holds the text of a new status plus optional media ids, attachment URL, reply target, place and
 * location. The append methods set one field each and return this so calls can be chained. The
 * fields are package-private, so other code in this package can read them.
 */
package com.handmark.tweetcaster.sessions;

import java.util.ArrayList;

public class NewStatusData {
	final String text;
	ArrayList<String> mediaIds;
	String attachmentUrl;
	String placeId;
	String lat, lon;
	/**
	 * Stays 0 unless appendReplyToStatus is called.
	 */
	long replyToStatus = 0;

	public NewStatusData(final String text) {
		this.text = text;
	}

	public NewStatusData appendMediaIds(final ArrayList<String> mediaIds) {
		this.mediaIds = mediaIds;
		return this;
	}

	public NewStatusData appendAttachmentUrl(final String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
		return this;
	}

	public NewStatusData appendReplyToStatus(final long replyToStatus) {
		this.replyToStatus = replyToStatus;
		return this;
	}

	public NewStatusData appendPlaceId(final String placeId) {
		this.placeId = placeId;
		return this;
	}

	public NewStatusData appendLocation(final String lat, final String lon) {
		this.lat = lat;
		this.lon = lon;
		return this;
	}
}
