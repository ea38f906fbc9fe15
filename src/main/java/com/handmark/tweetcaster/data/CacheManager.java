/*
 * Caches images by URL, keyed by the decimal string of the URL's hashCode. Each entry keeps a soft
 * reference to the decoded drawable, its URL, and an optional ".dat" file on external storage
 * holding the URL line followed by the raw image bytes. The constructor indexes existing files
 * without decoding them. getImage decodes from disk lazily, and putImage writes the file and then
 * decodes it through getImage. Both methods synchronize on the instance around the shared table.
 */
package com.handmark.tweetcaster.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class CacheManager {
	public CacheManager(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			base_cache_dir = new File(Environment.getExternalStorageDirectory(), "Handmark/Tweetcaster");	    		
    	}
		// base_cache_dir stays null when external storage is not mounted; then nothing is indexed
		// and getDataCacheDir returns null.
		if (base_cache_dir != null) {
			if (!base_cache_dir.exists()) base_cache_dir.mkdirs();
			images_cache_dir = new File(base_cache_dir, "images");
			if (!images_cache_dir.exists()) images_cache_dir.mkdirs();
			
			File[] files = images_cache_dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String name = files[i].getName();
					if (name.endsWith(".dat")) {
						ImageCacheEntity ice = new ImageCacheEntity();
						ice.file = files[i];
						// Removing the four-character ".dat" suffix yields the hash key; the URL
						// stays null until the file is read.
						images.put(name.substring(0, name.length()-4), ice);
					}
				}
			}
		}	
	}
    
	/**
	 * With in_memory_only set, the disk is not touched, so a cleared soft reference gives null.
	 */
	synchronized BitmapDrawable getImage(String url, boolean in_memory_only) {
		try {
			ImageCacheEntity ice = images.get(String.valueOf(url.hashCode()));
			if (ice!=null) {
				if (!in_memory_only) {
					if (ice.image == null || ice.image.get() == null) {
						if (ice.file!=null && ice.file.exists()) {
							DataInputStream stream = null;
							try {
								stream = new DataInputStream(new FileInputStream(ice.file));
								ice.url = stream.readLine();
								// Only files over 16 KB are downsampled, using a bounds-only pass
								// first.
								if (ice.file.length()>0x4000) {
									BitmapFactory.Options opts = new BitmapFactory.Options();
									opts.inSampleSize = 1;
									opts.inJustDecodeBounds = true;
									BitmapFactory.decodeStream(stream, null, opts);
	
									// Adjust the options to shrink the image if needed
									if (!opts.mCancel && opts.outHeight != -1 && opts.outWidth != -1) {
										int power = 1;
										while ((opts.outHeight >> power) > 256 && (opts.outWidth >> power) > 256) power++;
	
										// This steps back one power if a side falls below 128, but
										// not below power 1, so a large image is always at least
										// halved.
										if (((opts.outHeight >> power) < 128 || (opts.outWidth >> power) < 128) && power > 1) power--;
										opts.inSampleSize = 1 << power;
										opts.inDither = false;
										opts.inJustDecodeBounds = false;
	
										// Decode bitmap with inSampleSize set
										stream.close();
										stream = new DataInputStream(new FileInputStream(ice.file));
										stream.readLine();
										Bitmap image = BitmapFactory.decodeStream(stream, null, opts);
										if (image != null) ice.image = new SoftReference<BitmapDrawable>(new BitmapDrawable(image));
									}
								} else {
									Bitmap image = BitmapFactory.decodeStream(stream);
									if (image != null) ice.image = new SoftReference<BitmapDrawable>(new BitmapDrawable(image));
								}
							} catch(Exception ex) {
								ex.printStackTrace();
							}
							if (stream != null) try { stream.close(); } catch(Exception ex) { ex.printStackTrace(); }
						}
					}
					// The entry is dropped when the file is missing or will not decode, so later
					// lookups miss cleanly.
					if (ice.image == null) {
						images.remove(String.valueOf(url.hashCode()));
						return null;
					}
				}
				
				// The URL comparison rejects a different URL that shares the same hash.
				return !url.equals(ice.url) ? null : ice.image==null || ice.image.get()==null ? null : ice.image.get();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;		
	}
	
	synchronized BitmapDrawable putImage(String url, InputStream data) {
		ImageCacheEntity ice = images.get(String.valueOf(url.hashCode()));
		if (ice!=null) {
			// Replacing an entry deletes its old file and clears its bitmap.
			if (ice.file!=null && ice.file.exists()) ice.file.delete();
			ice.file = null;
			if (ice.image != null) {
				ice.image.clear();
			}
		} else {
			ice = new ImageCacheEntity();
		}
		ice.url = url;
		
		// Without a cache directory, the image lives only behind the soft reference.
		if (images_cache_dir==null || !images_cache_dir.exists()) {
			Bitmap image = BitmapFactory.decodeStream(data);
			if (image != null) ice.image = new SoftReference<BitmapDrawable>(new BitmapDrawable(image));
		} else {
			DataOutputStream stream = null;
			try {
				File file = new File(images_cache_dir, String.valueOf(url.hashCode())+".dat");
				stream = new DataOutputStream(new FileOutputStream(file));
					stream.writeBytes(url+"\n");
					
					byte buf[] = new byte[4096];
					while (true) {
						int n = data.read(buf);
						if (n==-1) break;
	            		stream.write(buf, 0, n);
					}
					
				// The file is recorded only after a complete copy; on an exception it stays null.
				ice.file = file;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			if (stream != null) try { stream.close(); } catch(Exception ex) { ex.printStackTrace(); }
		}
		images.put(String.valueOf(url.hashCode()), ice);
		
		// After a disk write the image is still null, so getImage decodes it from the new file.
		return ice.image == null || ice.image.get() == null ? getImage(url, false) : ice.image.get();
	}
	
	public File getDataCacheDir(String name) {
		return base_cache_dir!=null ? new File(base_cache_dir, name) : null;
	}
	
	private Hashtable<String,ImageCacheEntity> images = new Hashtable<String,ImageCacheEntity>();

	private File base_cache_dir = null;	
	private File images_cache_dir = null;
	
	class ImageCacheEntity {
		SoftReference<BitmapDrawable> image;
		String url;
		File file;
	}
}
