/*
 * Reads how far a photo is rotated and undoes that rotation on a bitmap or on the file itself.
 * Orientation comes from the EXIF tag for file URIs and from the media store's orientation column
 * for content URIs, and is returned in degrees. fixOrientation rotates by those degrees. The
 * decode and resave helpers chain the lookup and the rotation.
 */
package com.handmark.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoOrientationHelper {
	
	/**
	 * @return orientation degree, supported rotate: 0, 90, 180, 270.
	 */
	public static int getOrientation(ContentResolver cr, Uri photoUri) {
		int orientation = 0;
	    try{
		    // A URI with no scheme throws here and is caught below, which gives 0.
		    if(photoUri.getScheme().equals(ContentResolver.SCHEME_FILE)){
				return getOrientatinFromExif(photoUri);
		    }else if(photoUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
				return getOrientationFromProvider(cr, photoUri);
		    }
		}catch(Throwable t){
			t.printStackTrace();
			Helper.reportError(t, null);
		}
		// Reached for schemes other than file and content.
		return orientation;
	}
	
	private static int getOrientationFromProvider(ContentResolver cr,
			Uri photoUri) {
		int orientation = 0;
		Cursor cursor = null;
	    try{
			cursor = cr.query(photoUri, new String[]{
					MediaStore.Images.ImageColumns.ORIENTATION}, 
					null, 
					null, 
					null);
			// If no row matches, the orientation stays at 0.
			if (cursor.moveToFirst()) {
				orientation = cursor.getInt(0);
			}
		}finally{
			if(cursor != null){
		    	cursor.close();
			}
		}
	    return orientation;
	}

	private static int getOrientatinFromExif(Uri photoUri) throws IOException {
		int orientation = 0;
		String pathName = null;
		
		File photoFile = new File(photoUri.getPath());
		pathName = photoFile.getAbsolutePath();
		
	    ExifInterface exif = new ExifInterface(pathName);
	    // A missing tag reads as normal, which maps to 0 degrees.
	    int orientationExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
	    		ExifInterface.ORIENTATION_NORMAL);
	    // Flipped and transposed EXIF values match no case and give 0.
	    switch(orientationExif){
	    case ExifInterface.ORIENTATION_NORMAL:
	    	orientation = 0;
	    	break;
	    case ExifInterface.ORIENTATION_ROTATE_90:
	    	orientation = 90;
	    	break;
	    case ExifInterface.ORIENTATION_ROTATE_180:
	    	orientation = 180;
	    	break;
	    case ExifInterface.ORIENTATION_ROTATE_270:
	    	orientation = 270;
	    	break;
	    }
		return orientation;
	}

	/**
	 * Fix photo orientation by rotate bitmap.
	 */
	public static Bitmap fixOrientation(Bitmap source, int orientation) {
		if(orientation != 0){
			try{
				Matrix matrix = new Matrix();
				// Rotation is clockwise in degrees; for example, 90 turns a 400x300 bitmap into
				// 300x400.
				matrix.postRotate(orientation);
				
				source = Bitmap.createBitmap(source, 0, 0, 
						source.getWidth(), source.getHeight(), matrix, true);
			}catch(Throwable t){
				t.printStackTrace();
				Helper.reportError(t, null);
			}
		}
		return source;
	}

	/**
	 * Fix photo orientation and decode bitmap.
	 */
	public static Bitmap decodeBitmapFixOrientation(InputStream is, ContentResolver cr, Uri photoUri) {
		// The stream is read but not closed here, so the caller keeps ownership of it.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		int orientation = PhotoOrientationHelper.getOrientation(cr, photoUri);
		return fixOrientation(bitmap, orientation);
	}

	/**
	 * Fix photo orientation by rotating the bitmap and saving it back to the file as JPEG.
	 */
	public static void resaveFixOrientation(File photoFile) {
		InputStream is = null;
		OutputStream os = null;
		Uri photoUri = Uri.fromFile(photoFile);
		try{
			int orientation = PhotoOrientationHelper.getOrientatinFromExif(photoUri);
			// Files with no rotation are left untouched.
			if(orientation != 0){
				is = new BufferedInputStream(new FileInputStream(photoFile), 1024);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				// Closed before the same file is opened for writing, because opening it for
				// writing truncates it.
				Helper.closeStream(is);
				if(bitmap != null) {
					bitmap = fixOrientation(bitmap, orientation);
					
					os = new DataOutputStream(new FileOutputStream(photoFile));
					// compress writes pixel data only, so the rewritten file has no rotation tag
					// and a later EXIF read gives 0.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
			Helper.reportError(t, null);
		}finally{
			Helper.closeStream(is);
			Helper.closeStream(os);
		}
	}
	
}
