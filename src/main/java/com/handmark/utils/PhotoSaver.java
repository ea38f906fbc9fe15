/*
 * Copies an image already held in the image loader's file cache for the given url into a
 * TweetCaster folder on external storage. A toast then reports the saved path or the error
 * message, and a scanner client asks the media scanner to index the new file.
 */
package com.handmark.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Save loaded photo to device SD card 
 *
 */
public class PhotoSaver {

	/**
	 * Save photo to external storage
	 */
	public static void savePhoto(Context application_context, String url) {
		// Without mounted storage nothing is copied and only the no_sd message is shown.
		if (Environment.getExternalStorageState().equals( 
				Environment.MEDIA_MOUNTED)) { 
			File destination_dir = new File(Environment.getExternalStorageDirectory(), "TweetCaster"); 
			if (!destination_dir.exists()) { 
				destination_dir.mkdirs();
		   	}
			
			// The name is the current time in whole seconds with a .jpg extension.
			String destination_filename = (System.currentTimeMillis() / 1000) + ".jpg";
			File destination_file = new File(destination_dir, destination_filename);

			InputStream in = null;
			FileOutputStream out = null;
			// If the cached file can't be opened, the exception lands in the catch below and its
			// message is toasted.
			File cache_file = Tweetcaster.kernel.imageLoader.fileCache.getFile(url);

			try {
				in = new DataInputStream(new FileInputStream(cache_file));
				out = new FileOutputStream(destination_file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0){
					out.write(buffer, 0, len);
				}
				// Closed before the scan is requested so the file on disk is complete when
				// scanned.
				out.close();

				String messages = application_context.getText(R.string.photo_saved) + "\n" + destination_file.getAbsolutePath();
				Toast.makeText(application_context, messages, Toast.LENGTH_LONG).show();
				// The client connects in its own constructor; no reference to it is kept here.
				new MyMediaScannerClient(application_context, destination_file.getAbsolutePath());
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(application_context, ex.getMessage(), Toast.LENGTH_LONG).show();
			} finally {
				Helper.closeStream(in);
				Helper.closeStream(out);
			}
		} else {
			Toast.makeText(application_context, R.string.no_sd, Toast.LENGTH_LONG).show();	 
		}
	}
	
	/**
	 * Class for asynchronously scanning media
	 *
	 */
	private static class MyMediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

		/**
		 * The path waits here until the connection is up, then scanFile runs with a null MIME
		 * type, so the scanner infers it from the extension; disconnect follows once that scan
		 * completes.
		 */
		private String mPath;
		private MediaScannerConnection mConnection;

	    public MyMediaScannerClient(Context context, String path) {
	        mPath = path;
	        mConnection = new MediaScannerConnection(context, this);
	        mConnection.connect();
	    }

	    @Override
		public void onMediaScannerConnected() {
	        mConnection.scanFile(mPath, null);
	    }

	    @Override
		public void onScanCompleted(String path, Uri uri) {
	        mConnection.disconnect();
	    }
	}
}
