/*
 * Photo attachment that reads its image through the ContentResolver. It gets the image size, draws
 * an orientation-corrected preview, and writes a resized JPEG for upload at its chosen Quality.
 * The quality is fixed lazily from the image size unless the resize menu sets it.
 * resizeImageToFile first downsamples by a power of two while decoding, then scales the largest
 * side to exactly the quality size and corrects orientation.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.handmark.utils.Helper;
import com.handmark.utils.PhotoOrientationHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoAttachment extends Attachment {

	private Quality _quality;

	public PhotoAttachment(Uri uri, ContentResolver resolver) {
		super(uri, resolver);
	}

	public Quality getQuality() {
		// The first call picks the default from the image's largest side: ORIGINAL for a 700 px
		// photo, HIGH for a 1000 px one.
		if(_quality == null) {
			_quality = Quality.getDefaultQuality(getImageSize());
		}
		return _quality;
	}

	public void setQuality(Quality quality) {
		this._quality = quality;
	}

	public int getImageSize() {
		// Returns 0 when the Uri cannot be opened. Decoding only the bounds reads the dimensions
		// without allocating pixels.
		int result = 0;
		try {
			InputStream inputStream = getContentResolver().openInputStream(this.getUri());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			Helper.closeStream(inputStream);
			result = Math.max(options.outWidth, options.outHeight);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean resizeImageToFile(File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);

			Bitmap bitmap = getFirstScaledBitmap();
			bitmap = getSecondScaledBitmap(bitmap);

			// Writes JPEG at quality 90. Any failure along the way, including running out of
			// memory, is caught as a Throwable; the stream is then closed and false is returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			bitmap.recycle();
			fos.flush();
			fos.close();
			return true;
		}
		catch (Throwable e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}

		return false;
	}

	private Bitmap getFirstScaledBitmap() throws FileNotFoundException {
		Quality quality = this.getQuality();
		int width_tmp, height_tmp;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream boundsStream = getContentResolver().openInputStream(this.getUri());
		BitmapFactory.decodeStream(boundsStream, null, options);
		Helper.closeStream(boundsStream);
		width_tmp = options.outWidth;
		height_tmp = options.outHeight;
		int scale = 1;

		// Keeps halving while both halves stay at or above the quality size, which gives the
		// largest power-of-two inSampleSize. For example, 4000x3000 with HIGH (720) goes to
		// 2000x1500, then 1000x750, then stops because 500 is below 720, so scale is 4.
		while (true) {
			if (width_tmp / 2 < quality.getSize()
					|| height_tmp / 2 < quality.getSize())
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		InputStream bitmapStream = getContentResolver().openInputStream(this.getUri());
		try {
			return BitmapFactory.decodeStream(bitmapStream, null, o2);
		} finally {
			Helper.closeStream(bitmapStream);
		}
	}

	private Bitmap getSecondScaledBitmap(Bitmap bitmap) {
		Quality quality = this.getQuality();
		final int bitmapSize = Math.max(bitmap.getHeight(), bitmap.getWidth());
		// Scales so the largest side equals the quality size while keeping the aspect ratio. For
		// example, 1000x750 at 720 becomes 720x540.
		int newWidth = bitmap.getWidth() * quality.getSize() / bitmapSize;
		int newHeight = bitmap.getHeight() * quality.getSize() / bitmapSize;
		bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		// Orientation is read from the original Uri and applied after scaling.
		int orientation = PhotoOrientationHelper.getOrientation(this.getContentResolver(), this.getUri());
		return PhotoOrientationHelper.fixOrientation(bitmap, orientation);
	}

	@Override
	protected Bitmap getPreviewSourceBitmap(Context context) throws FileNotFoundException {
		Bitmap bitmap = null;

		// Reads through a 1 KB buffered stream. An OutOfMemoryError while decoding is reported and
		// yields a null preview, which the view replaces with a placeholder.
		InputStream dis = new BufferedInputStream(getContentResolver().openInputStream(this.getUri()), 1024);
		try {
			bitmap = PhotoOrientationHelper.decodeBitmapFixOrientation(dis, getContentResolver(), this.getUri());
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			Helper.reportError(ex, null);
		}
		Helper.closeStream(dis);
		return bitmap;

	}
}
