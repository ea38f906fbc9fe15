/*
 * Offers save, delete or cancel for an unsent draft through one inflated layout that is shared by
 * every dialog. create records the draft to save and wraps the view in a new AlertDialog; it must
 * run before any button is tapped, since the click handler dismisses that dialog. Save stores the
 * draft, shows a toast and finishes the activity. Delete finishes the activity without saving, and
 * cancel only closes the dialog.
 */
package com.handmark.tweetcaster.composeTwit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.drafts.Draft;
import com.handmark.tweetcaster.composeTwit.drafts.DraftsStore;

public class SaveDraftAndExitDialogBuilder {
	private final Activity activity;
	private final DraftsStore draftsStore;
	private Dialog dialog;
	private final View view;
	private Draft draftForSave;
	
	public SaveDraftAndExitDialogBuilder(Activity activity, DraftsStore draftsStore) {
		this.activity = activity;
		this.draftsStore = draftsStore;
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		view = inflater.inflate(R.layout.dialog_draft, null);
		view.findViewById(R.id.save).setOnClickListener(listener);
		view.findViewById(R.id.delete).setOnClickListener(listener);
		view.findViewById(R.id.cancel).setOnClickListener(listener);
	}
	
	/**
	 * Each call builds a new dialog around the same view and replaces the draft that save will
	 * store.
	 */
	public Dialog create(Draft draftForSave) {
		this.draftForSave = draftForSave;
		
		dialog = new AlertDialog.Builder(activity).setView(view).create();
		return dialog;
	}
	private final View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Every button closes the dialog before acting, cancel included.
			dialog.dismiss();
			switch (v.getId()) {

			case R.id.save:
				draftsStore.add(draftForSave);
				Toast.makeText(activity.getApplicationContext(), R.string.toast_draft_saved, Toast.LENGTH_SHORT).show();
				// falls through: saving also closes the screen
			case R.id.delete:
				activity.finish();
				break;
				
			case R.id.cancel:
				
				break;
			}
		}
	};
}
