/*
 * Holds the text and attachment list of a tweet being composed, and passes change events on to
 * registered listeners. Callers change the attachment list directly through getAttachments and
 * then call one of the notify methods. setText and every notify method end by firing
 * onLengthChanged, so the remaining-length display can refresh.
 */
package com.handmark.tweetcaster.compose;

import java.util.ArrayList;

public class ComposeTwit {

	private String text = "";
	private final ArrayList<Attachment> attachments = new ArrayList<Attachment>();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		notifyOnLengthChanged();
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * pos is passed through as the cursor position that listeners should restore;
	 * notifyOnAllChanged sends -1.
	 */
	public void notifyOnTextChanged(int pos) {
		for (OnChangeListener listener : onChangeListeners)
			listener.onTextChanged(pos);
		notifyOnLengthChanged();
	}

	private void notifyOnLengthChanged() {
		for (OnChangeListener listener : onChangeListeners)
			listener.onLengthChanged();
	}

	public void notifyOnAttachmentsChanged() {
		for (OnChangeListener listener : onChangeListeners)
			listener.onAttachmentsChanged(false);
		notifyOnLengthChanged();
	}

	public void notifyOnAttachmentAdded() {
		for (OnChangeListener listener : onChangeListeners)
			listener.onAttachmentsChanged(true);
		notifyOnLengthChanged();
	}

	/**
	 * Each inner call already fires onLengthChanged, so listeners get that event three times from
	 * one call.
	 */
	public void notifyOnAllChanged() {
		notifyOnAttachmentsChanged();
		notifyOnTextChanged(-1);
		notifyOnLengthChanged();
	}

	// ============ Observer ============
	public interface OnChangeListener {
		public void onTextChanged(int cursorPos);

		public void onAttachmentsChanged(boolean added);

		public void onLengthChanged();
	}

	/**
	 * There is no removal method, so a listener stays registered for this object's lifetime; a
	 * listener added twice fires twice.
	 */
	private final ArrayList<OnChangeListener> onChangeListeners = new ArrayList<OnChangeListener>();

	public void addOnChangeListener(OnChangeListener listener) {
		onChangeListeners.add(listener);
	}
}
