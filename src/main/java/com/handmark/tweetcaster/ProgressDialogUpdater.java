/*
 * Shows session progress as the message of a progress dialog, adding one to progress, so
 * onProgress(0, 5) formats 1 and 5 into processing_progress.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;

import com.handmark.tweetcaster.sessions.OnProgressListener;

/**
 * Обновление прогресса, процессинг n элементов
 */
public class ProgressDialogUpdater implements OnProgressListener {

	private final ProgressDialog progressDialog;

	public ProgressDialogUpdater(final ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	@Override
	public void onProgress(final int progress, final int total) {
		// Updates are skipped once the dialog is no longer showing.
		if (progressDialog.isShowing()) {
			progressDialog.setMessage(progressDialog.getContext().getString(R.string.processing_progress, progress + 1,
					total));
		}
	}
}
