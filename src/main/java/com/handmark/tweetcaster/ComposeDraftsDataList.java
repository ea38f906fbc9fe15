/*
 * Stores drafts in the database through one shared instance, and also copies attachment files and
 * sets or clears alarms for scheduled drafts. Adding stores the draft first so its new id can name
 * the attachment copies, then records the updated paths and reads the draft back. Deleting removes
 * the row, the files and any alarm, then notifies observers. Add does not notify.
 */
package com.handmark.tweetcaster;

import com.handmark.tweetcaster.datalists.DataListObserver;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.utils.FilesHelper;

import java.io.File;
import java.util.ArrayList;

public class ComposeDraftsDataList extends DataListObserver {
    private static ComposeDraftsDataList instance = new ComposeDraftsDataList();

    public static ComposeDraftsDataList getInstance() {
        return instance;
    }

    public void delete(ComposeDraft draft) {
        DatabaseHelper.deleteDraft(draft.getId());
        deleteAttachmentsFiles(draft.getId(), draft.getAttachments());
        // Only positive times have an alarm. Zero and the network sentinel have none to cancel.
        if (draft.getSheduledTime() > 0) {
            AlarmManagerHelper.unscheduleDraft(draft.getId());
        }
        notifyOnChangeListeners();
    }

    /**
     * Order matters. The id from addDraft names the files, saveAttachmentsFiles points each
     * attachment at its copy, and only then are the paths written, so the stored paths lead to the
     * copies.
     */
    public ComposeDraft add(ComposeDraft draft) {
        long id = DatabaseHelper.addDraft(draft);
        saveAttachmentsFiles(id, draft.getAttachments());
        DatabaseHelper.updateDraftAttachments(id, draft.getAttachments());
        if (draft.getSheduledTime() > 0) {
            AlarmManagerHelper.scheduleDraft(id, draft.getSheduledTime());
        }
        // Returns the stored form rather than the argument, so the result carries the new id.
        return DatabaseHelper.fetchDraft(id);
    }

    /**
     * The new draft is stored before the old one is removed, so an exception while adding leaves
     * the old draft in place. Listeners are notified once, by delete.
     */
    public ComposeDraft replace(ComposeDraft oldDraft, ComposeDraft newDraft) {
        ComposeDraft added = add(newDraft);
        delete(oldDraft);
        return added;
    }

    public boolean contains(ComposeDraft draft) {
        return DatabaseHelper.fetchDraft(draft.getId()) != null;
    }

    public ArrayList<ComposeDraft> fetch() {
        return DatabaseHelper.fetchDrafts();
    }

    public void saveAttachmentsFiles(long draftId, ArrayList<ComposeAttachment> attachments) {
        File dir = FilesHelper.getAttachmentsDir();
        for (int i = 0; i < attachments.size(); i++) {
            ComposeAttachment attachment = attachments.get(i);
            // Files are named draftId_index, e.g. draft 42's second attachment becomes "42_1".
            // deleteAttachmentsFiles rebuilds the same names from the list size.
            File file = new File(dir, String.valueOf(draftId) + "_" + String.valueOf(i));
            FilesHelper.copyFile(new File(attachment.getFilePath()), file);
            // Changes the caller's attachment objects in place.
            attachment.updateFilePath(file.getPath());
        }
    }

    private void deleteAttachmentsFiles(long draftId, ArrayList<ComposeAttachment> attachments) {
        File dir = FilesHelper.getAttachmentsDir();
        for (int i = 0; i < attachments.size(); i++) {
            new File(dir, String.valueOf(draftId) + "_" + String.valueOf(i)).delete();
        }
    }
}
