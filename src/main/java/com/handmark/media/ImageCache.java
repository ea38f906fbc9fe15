/*
 * Caches bitmaps in two levels: an in-memory LRU map sized in kilobytes, and files spread over 16
 * numbered subdirectories. resolve answers from memory on the caller's thread, otherwise queues
 * the URL on UrlLoaderPool, whose background step reads the file or downloads it and whose
 * completion step hands the bitmap to the callback. A persisted file counter starts one
 * low-priority cleanup thread when it reaches maxFiles.
 */
package com.handmark.media;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("SuspiciousNameCombination")
public class ImageCache
{
	/**
	 * Per-request hooks; the defaults use the URL as both cache key and download URL, keep the
	 * decoded bitmap unchanged, cap the longer side at 2560 pixels and send no auth header.
	 * onResolved may receive a null bitmap.
	 */
	public static class ImageCacheCallback
	{
		protected void onQueued(String url){}
		protected void onResolved(String url, Bitmap bitmap){}

		protected String getCacheKey(String url){return url;}
		protected String getDownloadUrl(String url){return url;}
		protected Bitmap postProcess(String url, Bitmap source){return null;}

		protected int getPixelLimit(){return 2560;}
		protected String getAuthHeader(){return null;}
	}

	//*********************************************************************************************
	private static final String PREF_FILES="ImageCache.files";
	/**
	 * Subdirectories named 0 to 15, chosen from the cache key's hash.
	 */
	private static final int FILE_CLUSTERS=16;
	/**
	 * Assumed file size in the cache-budget units, turning the budget into a file limit.
	 */
	private static final int AVERAGE_FILE_SIZE=10;

	//*********************************************************************************************
	private static final LruCache<String, Bitmap> memoryCache;
	/**
	 * Lets at most one cleanup thread run; a request made while one is running is dropped.
	 */
	private static final Semaphore cleanupSemaphore = new Semaphore(1);
	private static final AtomicInteger fileCount;
	private static final int maxFiles;
	private static final int memoryCacheSize;
	private static final char hex[] = "0123456789ABCDEF".toCharArray();
	private static File fileCacheDir;
	private static final UrlLoaderPool.UrlLoaderPoolCallback poolCallback;

	//*********************************************************************************************
	static
	{
		Context application = TweetCasterApplication.getApplication();

		int             fileCacheSize=40960;
		File            cacheDir=Helper.getCacheDir(application);
		// When Helper.getCacheDir resolves to the app's own cache directory the budget drops from
		// 40960 to 3072, so maxFiles becomes 307 instead of 4096.
		if (cacheDir.equals(application.getCacheDir())){fileCacheSize=3*1024;}
		maxFiles=fileCacheSize/AVERAGE_FILE_SIZE;
		{
			File dir=Helper.getDir(Helper.getCacheDir(application), "image-cache");
			if (dir!=null){fileCacheDir=dir;}
			else{fileCacheDir=cacheDir;}
		}

		ActivityManager am = ((ActivityManager)application.getSystemService(Context.ACTIVITY_SERVICE));
		int heapSize = am.getMemoryClass();
		// Memory budget in KB: one eighth of the heap class (in MB) and at most 80 percent of the
		// file budget; a 64 MB heap gives 64/8*1024=8192 KB.
		memoryCacheSize = Math.min(heapSize / 8 * 1024, (int)(fileCacheSize * 0.8));

		memoryCache = new LruCache<String, Bitmap>(memoryCacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				return BitmapHelper.getBitmapSize(value)/1024;
			}
		};
		fileCount = new AtomicInteger(AppPreferences.getInt(PREF_FILES, 0));
		poolCallback = new UrlLoaderPool.UrlLoaderPoolCallback()
		{
			@Override
			public Object doInBackground(String url, Object data)
			{
				return resolveInBackground(url, (ImageCacheCallback)data);
			}

			@Override
			public void onPostExecute(String url, Object data, Object result)
			{
				((ImageCacheCallback)data).onResolved(url, (Bitmap)result);
			}
		};
	}

	//*********************************************************************************************
	public static void resolve(String url, ImageCacheCallback callback)
	{
		// A null URL completes at once with nulls; a memory hit completes synchronously, before
		// resolve returns.
		if (url==null){callback.onResolved(null, null);}
		else
		{
			Bitmap bitmap=memoryCache.get(callback.getCacheKey(url));
			if (bitmap!=null){callback.onResolved(url, bitmap);}
			else
			{
				callback.onQueued(url);
				UrlLoaderPool.addTask(url, callback, poolCallback);
			}
		}
	}

	//*********************************************************************************************
	private static Bitmap resolveInBackground(String url, ImageCacheCallback callback)
	{
		Bitmap bitmap = null;
		try
		{
			// The file is named from the cache key while download fetches from getDownloadUrl, so
			// different download URLs can share one cached file.
			File file = fileFromUrl(callback.getCacheKey(url));
			bitmap = loadFromFile(file);
			if (bitmap == null){bitmap = download(url, file, callback);}
			if (bitmap != null){memoryCache.put(callback.getCacheKey(url), bitmap);}
		}
		catch (OutOfMemoryError e)
		{
			// On memory exhaustion the whole memory cache is dropped; the returned bitmap is
			// whatever was assigned before the error, possibly null.
			memoryCache.evictAll();
			e.printStackTrace();
		}

		return bitmap;
	}

	//*********************************************************************************************
	public static Bitmap getImageFromMemoryOrFile(String url)
	{
		// Uses the URL itself as the key, so it finds only entries cached by callbacks whose
		// getCacheKey returns the URL unchanged; a file hit is not put into memory.
		Bitmap bitmap=memoryCache.get(url);
		if (bitmap==null)
		{
			File file = fileFromUrl(url);
			bitmap=loadFromFile(file);
		}
		return bitmap;
	}

	//*********************************************************************************************
	public static Bitmap resolveSync(String url,ImageCacheCallback callback)
	{
		// Same lookup order as the background path but runs on the calling thread, network
		// download included, and does not store the result in memory.
		Bitmap bitmap = memoryCache.get(callback.getCacheKey(url));
		if (bitmap==null)
		{
			File file=fileFromUrl(callback.getCacheKey(url));
			bitmap = loadFromFile(file);
			if (bitmap==null)
			{
				bitmap = download(url, file, callback);
			}
		}
		return bitmap;
	}

	//*********************************************************************************************
	private static Bitmap loadFromFile(File file)
	{
		Bitmap bitmap = null;
		if (file.exists())
		{
			FileInputStream fs = null;
			try
			{
				fs = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fs);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				Helper.reportError(e, null);
			}
			finally
			{
				Helper.closeStream(fs);
			}
		}
		return bitmap;
	}

	//*********************************************************************************************
	private static Bitmap download(String url, File file, ImageCacheCallback callback)
	{
		Bitmap bitmap = null;
		String download_url=callback.getDownloadUrl(url);
		String auth_header=callback.getAuthHeader();
		int pixel_limit=callback.getPixelLimit();
		OutputStream os = null;
		try
		{
			File cluster = file.getParentFile();
			if (cluster!=null && !cluster.exists()){cluster.mkdirs();}

			BitmapHelper.DownloadResult resp = BitmapHelper.download(download_url, file, auth_header, pixel_limit);
			if (resp != null && resp.bitmap!=null)
			{
				bitmap = resp.bitmap;
				Bitmap postbmp = callback.postProcess(url, bitmap);
				if (postbmp!=null)
				{
					bitmap.recycle();
					bitmap = postbmp;
				}

				// The file holds the raw downloaded bytes; when the bitmap was downsampled or
				// post-processed it is rewritten as PNG so a later loadFromFile returns the same
				// image.
				if (resp.scale!=1 || postbmp != null)
				{
					os = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.close();
					os=null;
				}
				int count = fileCount.incrementAndGet();
				AppPreferences.putInt(PREF_FILES, count);

				if (count >= maxFiles)
				{
					requestFileCacheCleanup();
				}
			}
			else
			{
				bitmap=null;
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			bitmap=null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			bitmap=null;
		}
		finally
		{
			Helper.closeStream(os);
		}
		return bitmap;
	}

	//*********************************************************************************************
	private static void requestFileCacheCleanup()
	{
		// tryAcquire returns at once, so callers never wait; the permit is released only when the
		// cleanup thread finishes.
		if (!cleanupSemaphore.tryAcquire()) {return;}
		new Thread()
		{
			@Override
			public void run()
			{
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				try
				{
					// The first pass spares files whose key is still in memory; if it cannot
					// delete enough, a second pass deletes any file.
					boolean success = fileCacheCleanup(true);
					if (!success) {fileCacheCleanup(false);}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Helper.reportError(e, null);
				}
				finally
				{
					cleanupSemaphore.release();
				}
			}
		}.start();
	}

	//*********************************************************************************************
	private static boolean fileCacheCleanup(boolean not_in_cache)
	{
		int real_count = 0;
		int deleted = 0;

		int old_count = fileCount.get();
		// Deletions needed to bring the count to 80 percent of maxFiles: with maxFiles 4096 and a
		// count of 4096, 4096-3276=820. A lower count gives a target of zero or less, so the first
		// deletion ends the loop.
		int before_too_old = old_count - (int) (maxFiles * 0.8);

		boolean success = false;

		// A random starting cluster spreads deletions across clusters from one cleanup to the
		// next.
		int start_cluster = (int) (FILE_CLUSTERS * Math.random());

		int i;
		for (i = 0; i < FILE_CLUSTERS && !success; i++)
		{
			int cluster_num = (start_cluster + i) % FILE_CLUSTERS;
			String cluster_name = String.valueOf(cluster_num);
			File cluster_dir = new File(fileCacheDir, cluster_name);
			if (cluster_dir.exists())
			{
				String[] files = cluster_dir.list();
				if (files != null && files.length != 0)
				{
					real_count += files.length;
					for (int k = 0; k < files.length && !success; k++)
					{
						String file_name = files[k];
						// urlFromFilename rebuilds the cache key from the file name to test
						// whether the bitmap is still in memory.
						if (!not_in_cache || memoryCache.get(urlFromFilename(file_name)) == null)
						{
							File file = new File(cluster_dir, file_name);
							file.delete();
							if (++deleted >= before_too_old) {success = true;}
						}
					}
				}
			}
		}

		// i reaches FILE_CLUSTERS only when every cluster was listed, so real_count is then a full
		// on-disk count that replaces the counter; otherwise the counter is just reduced by the
		// deletions.
		if (i == FILE_CLUSTERS)
		{
			fileCount.set(real_count - deleted);
			AppPreferences.putInt(PREF_FILES, real_count - deleted);
		}
		else
		{
			int count = fileCount.addAndGet(-deleted);
			AppPreferences.putInt(PREF_FILES, count);
		}

		return success;
	}

	//*********************************************************************************************
	public static void evictMemory()
	{
		memoryCache.evictAll();
	}

	//*********************************************************************************************
	public static void evictAll()
	{
		memoryCache.evictAll();
		removeDir(fileCacheDir);
		fileCacheDir.mkdir();
		fileCount.set(0);
		AppPreferences.putInt(PREF_FILES, 0);
	}

	//*********************************************************************************************
	private static void removeDir(File dir)
	{
		if (dir.exists())
		{
			try
			{
				// Renaming first frees the original name, so the cache directory can be recreated
				// while rm -r deletes the renamed copy in a separate process that is not waited
				// for.
				File del_dir = new File(dir.getParentFile(), "deleted" + System.nanoTime());
				dir.renameTo(del_dir);
				String del_command = "rm -r " + del_dir.getAbsolutePath();
				Runtime runtime = Runtime.getRuntime();
				Process process = runtime.exec(del_command);
				Helper.closeStream(process.getOutputStream());
				Helper.closeStream(process.getInputStream());
				Helper.closeStream(process.getErrorStream());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Helper.reportError(e, null);
			}
		}
	}

	//*********************************************************************************************
	private static File fileFromUrl(String url)
	{
		// Cluster is the absolute hash modulo 16: a hashCode of -37 gives 37 % 16 = 5, so the file
		// goes in directory 5.
		String cluster_name = String.valueOf(Math.abs(url.hashCode()) % FILE_CLUSTERS);
		File cluster_dir = new File(fileCacheDir, cluster_name);
		return new File(cluster_dir, filenameFromUrl(url));
	}

	//*********************************************************************************************
	private static String filenameFromUrl(String url)
	{
		StringWriter sw = new StringWriter();
		for (int i = 0; i < url.length(); i++)
		{
			char c = url.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == '-' || c == '.')
			{
				sw.append(c);
			}
			else if (c == ':')
			{
				sw.append('=');
			}
			else if (c == '/')
			{
				sw.append(';');
			}
			else
			{
				sw.append('%');
				sw.append(hex[(c >> 12) & 0x0f]);
				sw.append(hex[(c >>  8) & 0x0f]);
				sw.append(hex[(c >>  4) & 0x0f]);
				sw.append(hex[(c >>  0) & 0x0f]);
			}
		}
		sw.append(".tmp");
		return sw.toString();
	}

	//*********************************************************************************************
	private static String urlFromFilename(String filename)
	{
		StringWriter sw = new StringWriter();
		// Stopping before the last four characters drops the '.tmp' suffix added by
		// filenameFromUrl.
		for (int i = 0; i < filename.length() - 4; i++)
		{
			char c = filename.charAt(i);
			// An escape is decoded only when its four hex digits lie wholly before the suffix;
			// otherwise the '%' is copied as a plain character.
			if (c == '%' && i < filename.length() - 8)
			{
				sw.append((char) Integer.parseInt(filename.substring(i + 1, i + 5), 16));
				i += 4;
			}
			else if (c == '=')
			{
				sw.write(':');
			}
			else if (c == ';')
			{
				sw.write('/');
			}
			else
			{
				sw.write(c);
			}
		}
		return sw.toString();
	}
}
