/*
 * Keeps a two-level image cache: an LruCache of bitmaps sized in kilobytes, in front of files
 * spread over 16 numbered subdirectories. resolve serves memory hits at once and hands misses to
 * ImageLoader, which checks the file, downloads if needed and fills the memory cache; resolveSync
 * does a similar lookup on the calling thread. Each downloaded file bumps a counter persisted in
 * preferences. When the counter reaches maxFiles, a single background thread deletes files until
 * about 80% remain. File names are a reversible escaping of the cache key, so cleanup can map a
 * file back to its memory entry.
 */
package com.handmark.tweetcaster.media;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.FilesHelper;
import com.handmark.tweetcaster.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageCache {
	/**
	 * Number of cluster subdirectories; fileFromUrl and cleanup both rely on names 0 to 15.
	 */
	private static final int FILE_CLUSTERS = 16;
	private static final int AVERAGE_FILE_SIZE = 10;
	private static final int maxFiles;
	private static final File fileCacheDir;
	private static final int memoryCacheSize;
	private static final LruCache<String, Bitmap> memoryCache;
	/**
	 * Estimated count of files on disk, shared across threads; it is set to the real count only
	 * when a cleanup has listed every cluster.
	 */
	private static final AtomicInteger fileCount;
	private static final String PREF_FILES = "ImageCache.files";
	/**
	 * One permit, so at most one cleanup thread runs; requests arriving meanwhile are dropped, not
	 * queued.
	 */
	private static final Semaphore cleanupSemaphore = new Semaphore(1);
	
	/**
	 * Default hooks for one lookup. Subclasses override them to change the cache key, the download
	 * URL, the size limit, OAuth or post-processing; the key and the download URL can differ.
	 */
	public static class ImageCacheCallback {
		protected void onResolved(String url, Bitmap result) {}
		protected void onQueued(String url) {}
		protected String getCacheKey(String url) {
			return url;
		}
		/**
		 * Return the URL for the actual downloading
		 * @param url the URL requested to resolve
		 * @return an url for the actual downloading, aka the real URL of image
		 */
		@Nullable
		protected String getDownloadUrl(String url) {
			return url;
		}
		/**
		 * Post-process the downloaded bitmap
		 * @param url the URL requested to resolve
		 * @param bitmap image downloaded from network
		 * @return alternative bitmap to replace the downloaded one, or null to use the original bitmap
		 */
		@Nullable
		protected Bitmap postProcess(String url, Bitmap bitmap) {
			return null;
		}
		/**
		 * Passed to BitmapHelper.download as the limit on the longer side used to choose the
		 * sample size.
		 */
		protected int getPixelLimit() {
			return 2560;
		}
		protected boolean needOauth() {
			return false;
		}
	}
    
	static {
		int maxImageCacheSize = FilesHelper.getImageCacheMaxSize();
		maxFiles = maxImageCacheSize / AVERAGE_FILE_SIZE;
		fileCacheDir = FilesHelper.getImageCacheDir();
		ActivityManager am = (ActivityManager) TweetCasterApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		// memoryClass is in megabytes, so memoryClass / 8 * 1024 is an eighth of the app heap in
		// kilobytes, matching sizeOf; with integer division 64 gives 8192 and 60 gives 7168. The
		// result is also capped at 80% of the disk cache limit.
		memoryCacheSize = Math.min(memoryClass / 8 * 1024, (int) (maxImageCacheSize * 0.8));
		memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Charges each entry in whole kilobytes, rounded down.
				return BitmapHelper.getBitmapSize(bitmap) / 1024;
			}
		};
		// Restored from preferences so the estimate survives restarts; every change below writes
		// it back.
		fileCount = new AtomicInteger(AppPreferences.getInt(PREF_FILES, 0));
	}
	
	public static void resolve(String url, @NonNull ImageCacheCallback callback) {
		if (url != null) {
			// A hit calls back synchronously on the caller's thread; a miss goes through
			// ImageLoader, which reports onQueued and resolves later.
			Bitmap bitmap = memoryCache.get(callback.getCacheKey(url));
			if (bitmap != null) {
				callback.onResolved(url, bitmap);
			} else {
				ImageLoader.loadImage(url, callback);
			}
		} else {
			// A null url still completes the request, with a null bitmap.
			callback.onResolved(null, null);
		}
	}

    @Nullable
    public static Bitmap getImageFromMemoryOrFile(String url) {
        // Uses url itself as both the memory key and the file name, so it finds entries only for
        // callbacks whose getCacheKey returns the url unchanged; it never downloads.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null){
            bitmap = loadFromFile(fileFromUrl(url));
        }
        return bitmap;
    }
	
	/**
	 * Blocks on disk and network. It looks up by getCacheKey, as resolve does, and never adds the
	 * result to the memory cache.
	 */
	@Nullable
	public static Bitmap resolveSync(@NonNull String url, @NonNull ImageCacheCallback callback) {
		Bitmap bitmap = memoryCache.get(callback.getCacheKey(url));
		if (bitmap == null) {
			// Memory and file lookups use the cache key, while the download uses the original url,
			// which ImageLoader passes through getDownloadUrl.
			File file = fileFromUrl(callback.getCacheKey(url));
			bitmap = loadFromFile(file);
			bitmap = bitmap != null ? bitmap : ImageLoader.download(url, file, callback);
		}
		return bitmap;
	}
	
	@Nullable
	static Bitmap loadFromFile(File file) {
		Bitmap bitmap = null;
		if (file.exists()) {
			InputStream input = null;
			try {
				try {
					input = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(input);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
					Crashlytics.logException(ex);
				}
			} finally {
				Helper.closeStream(input);
			}
		}
		return bitmap;
	}
	
	/**
	 * Called once per file written by a download. Cleanup starts only at or above maxFiles, and
	 * only if no other cleanup holds the semaphore.
	 */
	static void requestFileCacheCleanup() {
		int count = fileCount.incrementAndGet();
		AppPreferences.putInt(PREF_FILES, count);
		if (count >= maxFiles && cleanupSemaphore.tryAcquire()) {
			new Thread() {
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
					try {
						// First pass spares files whose image is still in memory; if that frees
						// too few, a second pass deletes regardless.
						if (!fileCacheCleanup(true)) {
							fileCacheCleanup(false);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Crashlytics.logException(ex);
					} finally {
						cleanupSemaphore.release();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Deletes files until the count drops to 80% of maxFiles, starting at a random cluster so
	 * repeated cleanups spread over all directories. Example: maxFiles 1000 and count 1000 give
	 * max 800 and toRemove 200. If toRemove is zero or less, the first deletion already ends the
	 * scan. Returns whether enough files were removed.
	 */
	private static boolean fileCacheCleanup(boolean checkMemory) {
		int count = fileCount.get();
		int max = (int) (maxFiles * 0.8);
		int toRemove = count - max;
		int realCount = 0;
		int removed = 0;
		boolean done = false;
		int start = (int) (Math.random() * FILE_CLUSTERS);
		int i = 0;
		for (; i < FILE_CLUSTERS && !done; ++i) {
			String clusterName = String.valueOf((start + i) % FILE_CLUSTERS);
			File cluster = new File(fileCacheDir, clusterName);
			if (cluster.exists()) {
				String[] filenames = cluster.list();
				if (filenames == null || filenames.length == 0) {
					continue;
				}
				realCount += filenames.length;
				for (int j = 0; j < filenames.length && !done; ++j) {
					String filename = filenames[j];
					if (checkMemory) {
						String url = urlFromFilename(filename);
						// Maps the file name back to its key; a truncated name decodes to a
						// shorter string, so such a file never matches and is deleted in the first
						// pass.
						if (memoryCache.get(url) != null) {
							continue;
						}
					}
					new File(cluster, filename).delete();
					if (++removed >= toRemove) {
						done = true;
					}
				}
			}
		}
		// i reaches FILE_CLUSTERS when every cluster was listed, including when done is set inside
		// the last one, so realCount then covers the whole disk cache.
		if (i == FILE_CLUSTERS) {
			// all clusters scanned, so the real file count is known
			fileCount.set(realCount - removed);
			AppPreferences.putInt(PREF_FILES, realCount - removed);
		} else {
			// stopped early after enough files were removed
			int newCount = fileCount.addAndGet(-removed);
			AppPreferences.putInt(PREF_FILES, newCount);
		}
		return done;
	}
	
	static void evictMemoryCache() {
		memoryCache.evictAll();
	}

	static void putToMemoryCache(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	/**
	 * Clears memory and disk, recreates the empty directory and resets the persisted count to 0.
	 */
	public static void evictAll() {
		memoryCache.evictAll();
		removeDir(fileCacheDir);
		fileCacheDir.mkdir();
		fileCount.set(0);
		AppPreferences.putInt(PREF_FILES, 0);
	}

	private static void removeDir(File dir) {
		if (dir.exists()) {
			try {
				// Renaming first frees the cache path at once, so evictAll can recreate it while
				// rm -r removes the renamed copy in a separate process that is not awaited.
				File deleted = new File(dir.getParentFile(), "deleted" + System.nanoTime());
				dir.renameTo(deleted);
				String deleteCmd = "rm -r " + deleted.getAbsolutePath();
				Runtime runtime = Runtime.getRuntime();
				java.lang.Process process = runtime.exec(deleteCmd);
				Helper.closeStream(process.getOutputStream());
				Helper.closeStream(process.getInputStream());
				Helper.closeStream(process.getErrorStream());
			} catch (IOException ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			}
		}
	}
	
	static File fileFromUrl(String url) {
		// Math.abs of Integer.MIN_VALUE stays negative, but MIN_VALUE % 16 is 0, so the cluster is
		// always 0 to 15.
		String clusterName = String.valueOf(Math.abs(url.hashCode()) % FILE_CLUSTERS);
		return new File(new File(fileCacheDir, clusterName), filenameFromUrl(url));
	}
	
	private static final char[] hex = "0123456789ABCDEF".toCharArray();
	
	private static String filenameFromUrl(String url) {
		StringWriter sw = new StringWriter();
		// Input stops once 246 chars are written; the last append adds at most 5 and the suffix 4,
		// so a name never exceeds 254 chars.
		for (int i = 0; i < url.length() && sw.getBuffer().length() < 246; ++i) {
			char c = url.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == '-' || c == '.') {
				sw.append(c);
			} else if (c == ':') {
				sw.append('=');
			} else if (c == '/') {
				sw.append(';');
			} else {
				sw.append('%');
				sw.append(hex[(c >> 12) & 0xF]);
				sw.append(hex[(c >> 8) & 0xF]);
				sw.append(hex[(c >> 4) & 0xF]);
				sw.append(hex[(c >> 0) & 0xF]);
			}
		}
		sw.append(".tmp");
		return sw.toString();
	}
	
	private static String urlFromFilename(String filename) {
		StringWriter sw = new StringWriter();
		// Skips the ".tmp" suffix; '%' is decoded only when its four hex digits lie before that
		// suffix.
		for (int i = 0; i < filename.length() - 4; ++i) {
			char c = filename.charAt(i);
			if (c == '%' && i < filename.length() - 8) {
				sw.append((char) Integer.parseInt(filename.substring(i + 1, i + 5), 16));
				i += 4;
			} else if (c == '=') {
				sw.write(':');
			} else if (c == ';') {
				sw.write('/');
			} else {
				sw.write(c);
			}
		}
		return sw.toString();
	}
}
