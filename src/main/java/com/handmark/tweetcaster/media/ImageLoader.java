/*
 * Runs image lookups that missed the memory cache as UrlLoaderPool tasks. Each task tries the disk
 * file named by the callback's cache key and downloads on a miss. It stores any bitmap in the
 * memory cache under that key, then hands the result, possibly null, to the callback's onResolved.
 */
package com.handmark.tweetcaster.media;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.utils.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageLoader {
	
	private static class LoaderTask extends UrlLoaderPool.UrlLoaderPoolTask<Bitmap> {
		private final ImageCache.ImageCacheCallback callback;

		protected LoaderTask(String url, ImageCache.ImageCacheCallback callback) {
			super(url);
			this.callback = callback;
		}

		/**
		 * An OutOfMemoryError clears the whole memory cache to free heap and yields null; other
		 * exceptions are logged with the url and also yield null.
		 */
		protected Bitmap doInBackground() {
			Bitmap bitmap = null;
			try {
				// Load file from disk cache if possible.
				File file = ImageCache.fileFromUrl(callback.getCacheKey(getUrl()));
				bitmap = ImageCache.loadFromFile(file);
				// Load file from the network if the file is not found in disk.
				if (bitmap == null) {
					bitmap = download(getUrl(), file, callback);
				}
				if (bitmap != null) {
					ImageCache.putToMemoryCache(callback.getCacheKey(getUrl()), bitmap);
				}
			} catch (OutOfMemoryError ex) {
				ImageCache.evictMemoryCache();
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.log("url=" + getUrl());
				Crashlytics.logException(e);
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			callback.onResolved(getUrl(), result);
		}
	}

	public static void loadImage(String url, ImageCache.ImageCacheCallback callback) {
		// onQueued runs on the caller's thread before the task is added to the pool.
		callback.onQueued(url);
		UrlLoaderPool.addTask(new LoaderTask(url, callback));
	}

	@Nullable
	static Bitmap download(@NonNull String url, @NonNull File file, @NonNull ImageCache.ImageCacheCallback callback) {
		try {
			File cluster = file.getParentFile();
			if (cluster != null && !cluster.exists()) {
				cluster.mkdirs();
			}
			BitmapHelper.DownloadResult dr = BitmapHelper.download(callback.getDownloadUrl(url), file, callback.needOauth(), callback.getPixelLimit());
			if (dr != null && dr.bitmap != null) {
				Bitmap bitmap = dr.bitmap;
				// A non-null result replaces the downloaded bitmap, which is recycled at once and
				// must not be used afterwards.
				Bitmap result = callback.postProcess(url, bitmap);
				if (result != null) {
					bitmap.recycle();
					bitmap = result;
				}
				// When the file differs from the bitmap, because it was subsampled or
				// post-processed, the bitmap is rewritten as lossless PNG. Later loadFromFile
				// calls, which never subsample, then get the same image.
				if (dr.scale > 1 || result != null) {
					OutputStream output = null;
					try {
						output = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
						output.close();
						output = null;
					} finally {
						Helper.closeStream(output);
					}
				}
				// Counted only after a successful download; failed or rejected downloads leave the
				// counter unchanged.
				ImageCache.requestFileCacheCleanup();
				return bitmap;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
