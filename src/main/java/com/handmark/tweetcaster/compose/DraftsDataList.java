/*
 * Process-wide store of drafts backed by DatabaseHelper, with attachment files kept in the
 * attachments directory under the draft id, an underscore and the list index. add inserts the row,
 * copies the attachment files, stores their new paths and schedules sending. delete removes the
 * row and the files and unschedules. Only delete notifies listeners, so add on its own does not
 * refresh observers.
 */
package com.handmark.tweetcaster.compose;

import com.handmark.tweetcaster.SendSheduledTweetsService;
import com.handmark.tweetcaster.datalists.DataListObserver;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.utils.FilesHelper;

import java.io.File;
import java.util.ArrayList;

public class DraftsDataList extends DataListObserver {

	private static DraftsDataList instance = new DraftsDataList();

	public static DraftsDataList getInstance() {
		return instance;
	}

	public void delete(Draft draft) {
		DatabaseHelper.deleteDraft(draft.getId());
		deleteAttachmentsFiles(draft.getId(), draft.getAttachments());
		if(draft.getSheduledTime() > 0)
			SendSheduledTweetsService.unschedule(draft.getId());
		notifyOnChangeListeners();
	}

	public Draft add(Draft draft) {
		// Attachment files are saved after the insert because their names need the new id;
		// updateDraftAttachments then stores the rewritten paths.
		long id = DatabaseHelper.addDraft(draft);
		saveAttachmentsFiles(id, draft.getAttachments());
		DatabaseHelper.updateDraftAttachments(id, draft.getAttachments());
		if(draft.getSheduledTime() > 0)
			SendSheduledTweetsService.schedule(id, draft.getSheduledTime());
		// Returns the stored copy, so the caller gets the new id instead of the unsaved draft's
		// -1.
		return DatabaseHelper.fetchDraft(id);
	}

	/**
	 * The new draft gets a new id. Listeners are notified by the delete, after the new draft is
	 * stored.
	 */
	public Draft replace(Draft oldDraft, Draft newDraft) {
		Draft added = add(newDraft);
		delete(oldDraft);
		return added;
	}

	public boolean contains(Draft draft) {
		// Checks by id against the database, not by object identity.
		return DatabaseHelper.fetchDraft(draft.getId()) != null;
	}

	public ArrayList<Draft> fetch() {
		return DatabaseHelper.fetchDrafts();
	}
	
	// =============== attachments ==============
	
	public void saveAttachmentsFiles(long draftId, ArrayList<Attachment> attachments) {
		File attDir = FilesHelper.getAttachmentsDir();
		for (int i = 0; i < attachments.size(); ++i) {
			Attachment att = attachments.get(i);
			// For example, the third attachment of draft 42 is copied to a file named 42_2.
			File file = new File(attDir, String.valueOf(draftId) + "_"
					+ String.valueOf(i));
			FilesHelper.copyFile(new File(att.getFilePath()), file);
			// Changes the caller's Attachment so it points at the copy.
			att.updateFilePath(file.getPath());
		}
	}
	
	private void deleteAttachmentsFiles(long draftId, ArrayList<Attachment> attachments) {
		File attDir = FilesHelper.getAttachmentsDir();
		// Rebuilds the same names from the index, so the list order must match the order used when
		// the files were saved; the delete result is ignored, so a missing file is skipped.
		for (int i = 0; i < attachments.size(); ++i) {
			File file = new File(attDir, String.valueOf(draftId) + "_"
					+ String.valueOf(i));
			file.delete();
		}
	}
}
