/*
 * Background task that uploads each attachment in order, photos to one hosting service and videos
 * to the other, and returns the collected upload results. Photos not at ORIGINAL quality are first
 * resized into a temporary file on external storage. If resizing fails, the original Uri is sent
 * instead.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.handmark.services.fileHosting.FileHostingService;
import com.handmark.services.fileHosting.UploadFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadAttachmentsAsyncTask extends AsyncTask<Attachment, Integer, ArrayList<String>> {
	private int attachmentsCount;
	private final FileHostingService photoService;
	private final FileHostingService videoService;

	public UploadAttachmentsAsyncTask(FileHostingService photoService, FileHostingService videoService) {
		this.photoService = photoService;
		this.videoService = videoService;
	}

	public int getAttachmentsCount() {
		return attachmentsCount;
	}

	@Override
	protected ArrayList<String> doInBackground(Attachment... params) {
		final List<Attachment> attachmentsList = Arrays.asList(params);

		final ArrayList<String> result = new ArrayList<>();

		attachmentsCount = attachmentsList.size();

		try {
			for (final Attachment attachment : attachmentsList) {
				// On cancellation, returns whatever has been uploaded so far.
				if (isCancelled()) return result;

				if (attachmentsCount > 1) {
					// Progress is the 1-based position of the current attachment and is published
					// only when there is more than one attachment.
					publishProgress(attachmentsList.indexOf(attachment) + 1);
				}
				if(attachment instanceof PhotoAttachment) {
					Uri uri = null;
					if(((PhotoAttachment)attachment).getQuality() == Quality.ORIGINAL) {
						uri = attachment.getUri();
					}
					else {
						File file = new File(Environment.getExternalStorageDirectory(), "tmp.tmp");
						if(((PhotoAttachment) attachment).resizeImageToFile(file)) {
							uri = Uri.fromFile(file);
						}
						else {
							uri = attachment.getUri();
						}
					}
					result.add(photoService.upload(uri, ""));
				}
				else if(attachment instanceof VideoAttachment) {
					result.add(videoService.upload(attachment.getUri()));
				}
			}

			return result;

		} catch (UploadFileException ex) {
			ex.printStackTrace();
			cancel(true);
		}

		return result;
	}
}
