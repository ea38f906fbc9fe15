/*
 * Binds a ComposeTwit model to an EditText, a remaining-length TextView and an AttachmentsView,
 * and keeps them in sync in both directions. Typing reaches the model through the TextWatcher,
 * which calls setText. Model events come back through twitChangeListener, which rewrites the edit
 * box, refreshes the attachments or recomputes the remaining count as 140 minus
 * ComposeTweetHelper's real length. setComposeTwit must be called before any edit, since both
 * callbacks read composeTwit.
 */
package com.handmark.tweetcaster.compose;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.R;

public class ComposeTwitView {

	private ComposeTwit composeTwit;

	private final EditText edit;
	private final TextView lenght;
	private final AttachmentsView attachments;

	public ComposeTwitView(EditText edit, TextView lenght,
			AttachmentsView attachments) {
		this.edit = edit;
		this.lenght = lenght;
		this.attachments = attachments;
	}

	/**
	 * setCursorToEnd maps to cursor code -1 (end) or 0 (start). The listeners are registered on
	 * every call, so binding twice adds the watcher twice.
	 */
	public void setComposeTwit(ComposeTwit composeTwit, boolean setCursorToEnd) {
		this.composeTwit = composeTwit;
		setTextAndCursor(composeTwit.getText(), setCursorToEnd ? -1 : 0);
		attachments.setComposeTwit(composeTwit);
		// For example, a real length of 25 shows 115, and an overlong tweet shows a negative
		// number.
		lenght.setText(String.valueOf(140
				- ComposeTweetHelper.getRealTweetLength(composeTwit.getText(),
						composeTwit.getAttachments())));
		composeTwit.addOnChangeListener(twitChangeListener);
		edit.addTextChangedListener(watcher);
	}

	/**
	 * cursorPos 0 means the start; -1 or any value past the text means the end; any other value is
	 * used as is.
	 */
	private void setTextAndCursor(String text, int cursorPos) {
		// Once the watcher is registered, this setText also fires it, which writes the same text
		// back into composeTwit and refreshes the length.
		edit.setText(text);
		if (cursorPos == 0) {
			// move the selection away and back to put the cursor at the start
			edit.setSelection(Math.min(1, edit.length()));
			edit.extendSelection(0);
			edit.setSelection(0);
		} else if (cursorPos == -1 || cursorPos > edit.length()) {
			edit.setSelection(edit.length());
		} else {
			edit.setSelection(cursorPos);
		}
	}

	// =========== Callback ==============

	private ComposeTwit.OnChangeListener twitChangeListener = new ComposeTwit.OnChangeListener() {

		@Override
		public void onTextChanged(int cursorPos) {
			// Rewrites the whole edit box from the model; notifyOnAllChanged passes -1, so the
			// cursor lands at the end.
			setTextAndCursor(composeTwit.getText(), cursorPos);
		}

		@Override
		public void onAttachmentsChanged(boolean added) {
			attachments.notifyDataChanged();
			if (added) {
				Toast.makeText(
						edit.getContext().getApplicationContext(),
						R.string.toast_attachment_added,
						Toast.LENGTH_SHORT).show();
				attachments.animate();
			}
		}

		@Override
		public void onLengthChanged() {
			lenght.setText(String.valueOf(140
					- ComposeTweetHelper.getRealTweetLength(
							composeTwit.getText(), composeTwit.getAttachments())));
		}
	};

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Copies the full text on every change rather than the changed range. setText fires
			// only onLengthChanged, not onTextChanged, so the edit box is not rewritten while
			// typing.
			composeTwit.setText(edit.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public int getCursorPosition() {
		return edit.getSelectionStart();
	}

}
