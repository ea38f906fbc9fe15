/*
 * Binds a ComposeTwit to an EditText, a remaining-length label and an attachments view, and keeps
 * them in sync in both directions. Typing flows through the TextWatcher into ComposeTwit.setText.
 * Model-driven edits come back through the OnChangeListener, which rewrites the field and moves
 * the cursor. setComposeTwit fills the views first and registers both listeners last, so that
 * initial fill does not echo back into the model.
 */
package com.handmark.tweetcaster.composeTwit;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.attachments.AttachmentsView;

public abstract class ComposeTwitView {
	TextWatcher watcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//Update twit model when edittext chabges
			composeTwit.setText(edit.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable e) {			
			
		}
		
	};
	
	
	private ComposeTwit composeTwit;
	private ComposeTwit.OnChangeListener twitChangeListener = new ComposeTwit.OnChangeListener() {

		@Override
		public void onTextChanged(int newPosition) {
			// edit.setText here fires the watcher, which sends the same text back through
			// composeTwit.setText; that only raises onLengthChanged, so the cycle stops.
			setTextAndCursor(composeTwit.getText(), newPosition);
		}

		@Override
		public void onAttachmentsChanged(boolean add) {
			attachments.notifyDataChanged();
			if (add){
				isAttachmentAdded();
			}
		}

		@Override
		public void onLengthChanged() {
			lenght.setText(String.valueOf(composeTwit.invertLength()));
		}
	};
	private final Activity activity;
	private final EditText edit;
	private final TextView lenght;
	private final AttachmentsView attachments;
	
	public ComposeTwitView(Activity activity, EditText edit, TextView lenght, AttachmentsView attachments) {
		this.activity = activity;
		this.edit = edit;
		this.lenght = lenght;
		this.attachments = attachments;
	}

	public void setComposeTwit(ComposeTwit composeTwit) {
		this.composeTwit = composeTwit;
		
		// Retweets open with the cursor at the start; everything else opens with it at the end.
		if (composeTwit.isRetweet()){
			setTextAndCursor(composeTwit.getText(), 0);
		}else{
			setTextAndCursor(composeTwit.getText(), -1);
		}
		
		attachments.setComposeTwit(composeTwit);
		
		lenght.setText(String.valueOf(composeTwit.invertLength()));
		
		composeTwit.addOnChangeListener(twitChangeListener);
	
		//Adding listener for making model and edittext synchronized
		edit.addTextChangedListener(watcher);		
	}

	protected void isAttachmentAdded(){
		android.widget.Toast.makeText(activity.getApplicationContext(),R.string.toast_attachment_added,Toast.LENGTH_SHORT).show();
	}
	
	private void setTextAndCursor(final String text, final int cursor) {
	
		edit.setText(text);
	
		// For position 0 the selection spans one character, is extended back to 0, and then
		// collapses to 0.
		if (cursor == 0){
			edit.setSelection(1);
			edit.extendSelection(0);
			edit.setSelection(0);			
		}else if (cursor == -1 || cursor > edit.length()) {
			edit.setSelection(edit.length());
		} else {
			edit.setSelection(cursor);
		}
	}

	protected AttachmentsView getAttachmentsView() {
		return attachments;
	}
	
	public int getCursorPosition(){
		return edit.getSelectionStart();
	}
}
