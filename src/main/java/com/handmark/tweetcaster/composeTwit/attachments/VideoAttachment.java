/*
 * Video attachment whose preview is the frame MediaMetadataRetriever returns for the video. It
 * returns null below API level 10 or when the retriever fails.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import java.io.FileNotFoundException;

public class VideoAttachment extends Attachment {

	public VideoAttachment(Uri uri, ContentResolver resolver) {
		super(uri, resolver);
	}

	@Override
	protected Bitmap getPreviewSourceBitmap(Context context) throws FileNotFoundException {
		if (Build.VERSION.SDK_INT >= 10) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// Any runtime failure while reading the frame is printed and yields null. The
			// retriever is released in every case, and an error during release is printed too.
			try {
				retriever.setDataSource(context, getUri());
				return retriever.getFrameAtTime();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} finally {
				try {
					retriever.release();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}
}
