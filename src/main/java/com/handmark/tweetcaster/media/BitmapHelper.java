/*
 * Downloads an image to a file and decodes it with power-of-two subsampling, and also measures,
 * rounds the corners of, or centre-crops a bitmap. download streams the HTTP body into the given
 * file and reads only the image bounds from that file. It then picks a sample size with getScale
 * and decodes the file again at that size. The file keeps the full downloaded bytes while the
 * returned bitmap may be smaller, which DownloadResult.scale reports. A non-200 response gives
 * null, and an undecodable body is deleted before null is returned.
 */
package com.handmark.tweetcaster.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapHelper {
	/**
	 * Pairs the decoded bitmap with the sample size used, so a caller can tell that the file on
	 * disk holds a larger image than the bitmap when scale is above 1.
	 */
	public static class DownloadResult {
		public final Bitmap bitmap;
		public final int scale;
		public DownloadResult(@NonNull Bitmap bitmap, int scale) {
			this.bitmap = bitmap;
			this.scale = scale;
		}
	}

	@Nullable
	public static DownloadResult download(@NonNull String url, @NonNull File file, boolean needOauth, int pixelLimit) throws IOException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 4000 ms; a stall surfaces as an IOException thrown out of this
			// method.
			connection.setReadTimeout(4000);
			connection.setConnectTimeout(4000);
	        if (needOauth) {
	        	// The Authorization value is computed from the original url and set before any
	        	// redirect is followed.
	        	connection.setRequestProperty("Authorization", Sessions.getCurrent().getVerifyCredentialsSignature(url));
	        }
	        // May return a different connection object; the finally block disconnects whichever
	        // one this variable holds at the end.
	        connection = Helper.followSecureRedirect(connection);
	        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		        OutputStream output = new FileOutputStream(file);
		        try {
		        	copyStream(connection.getInputStream(), output);
		        } catch (IOException e) {
		        	// A download cut off midway leaves no partial file to be served later.
		        	Helper.closeStream(output);
		        	file.delete();
		        	throw e;
		        }
		        // First pass reads only width and height; a body that is not an image leaves them
		        // non-positive, which the next check rejects.
		        BitmapFactory.Options originalOptions = getBitmapOptions(file);
		        if (originalOptions.outWidth > 0 && originalOptions.outHeight > 0) {
			        int scale = getScale(originalOptions, pixelLimit);
			        BitmapFactory.Options optionsForOpen = new BitmapFactory.Options();
			        optionsForOpen.inSampleSize = scale;
			        // Decodes the file a second time, now with pixels, at 1/scale of each side.
			        InputStream input = new FileInputStream(file);
			        Bitmap bitmap = BitmapFactory.decodeStream(input, null, optionsForOpen);
			        input.close();
			        if (bitmap != null) {
			        	return new DownloadResult(bitmap, scale);
			        }
		        }
				// Reached when the bounds are invalid or decoding failed, so no unreadable file
				// remains in the cache.
				file.delete();
	        }
        } finally {
        	if (connection != null) {
        		connection.disconnect();
        	}
        }
        // Also reached for any response code other than 200, in which case the file is never
        // opened for writing.
        return null;
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1, then closes both streams, so callers must not
	 * reuse them afterwards.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		final byte[] buffer = new byte[1024];
		while (true) {
			int len = input.read(buffer);
			if (len == -1) {
				break;
			}
			output.write(buffer, 0, len);
		}
		input.close();
		output.close();
	}

	private static BitmapFactory.Options getBitmapOptions(File file) throws IOException {
		BitmapFactory.Options result = new BitmapFactory.Options();
		result.inJustDecodeBounds = true;
		InputStream input = new FileInputStream(file);
		BitmapFactory.decodeStream(input, null, result);
		input.close();
		return result;
	}
	
	/**
	 * Doubles scale while halving once more would still leave the longer side above limit.
	 * Example: 6000x4000 with limit 2560 gives 6000/2=3000>2560, so scale 2; then 6000/4=1500
	 * stops, and the bitmap is 3000x2000. A 5000-pixel side stays at scale 1, since 2500 is under
	 * the limit.
	 */
	private static int getScale(BitmapFactory.Options options, int limit) {
		int size = Math.max(options.outWidth, options.outHeight);
		int scale = 1;
		while (size / (scale * 2) > limit) {
			scale *= 2;
		}
		return scale;
	}
	
	@SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {
		// From KitKat a bitmap's allocation can be larger than its pixel data when its memory is
		// reused, so the allocation size is what gets reported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return bitmap.getAllocationByteCount();
		}
		return bitmap.getByteCount();
	}
	
	@Nullable
	public static Bitmap getRoundedBitmap(@Nullable Bitmap b, float roundRadius){
		if (b == null || b.getWidth() <= 0 || b.getHeight() <= 0) {
			return null;
		}
		try {
	        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();
	        paint.setAntiAlias(true);
	        paint.setColor(0xff424242);
	        Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());	
	        // The opaque rounded rectangle acts as a mask: with SRC_IN the source is drawn only
	        // where the mask has alpha, leaving the corners transparent; the grey colour itself
	        // never shows.
	        canvas.drawRoundRect(new RectF(rect), roundRadius, roundRadius, paint );
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(b, rect, rect, paint);
	        return bitmap;
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
		return null;
	}
	
	@Nullable
	public static Bitmap getSquaredBitmap(@Nullable Bitmap bitmap) {
		if (bitmap != null && bitmap.getWidth() != bitmap.getHeight()) {
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// Centre-crops along the longer side. Example: 300x200 gives size 200, x = 50, y = 0.
			// A square or null bitmap is returned as the same object.
			int x = size == bitmap.getWidth() ? 0 : (bitmap.getWidth() - size) / 2;
			int y = size == bitmap.getHeight() ? 0 : (bitmap.getHeight() - size) / 2;
			bitmap = Bitmap.createBitmap(bitmap, x, y, size, size);
		}
		return bitmap;
	}
}
