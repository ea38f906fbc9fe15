/*
 * Downloads full-size bitmaps on the UrlLoaderPool and hands each result to a caller-supplied
 * callback on the main thread. In the background the callback first maps the requested URL to the
 * actual download URL; a null there skips the download. The download goes through a temp file
 * whose numbered name is reserved from a shared set, so concurrent tasks never write the same
 * file.
 */
package com.handmark.tweetcaster.media;

import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.utils.FilesHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class MediaLoader {

    /**
     * Indexes of temp files in use, guarded by synchronizing on the set itself.
     */
    private static final Set<Integer> tempIndexes = new HashSet<>();

    /**
     * Pixel limit passed to every download.
     */
    private static final int pixelLimit = 2560;

    public interface MediaLoaderCallback {
        /**
         * @param url from load method
         * @return url to download image by
         */
        String getDownloadUrlInBackground(String url);

        void onResolved(String url, Bitmap bitmap);
    }

    /**
     * A null callback queues nothing. A request for a URL already in the pool joins it, so only
     * the first task's callback supplies the download URL.
     */
    public static void load(String url, boolean needOauth, MediaLoaderCallback callback) {
        if (callback != null) {
            UrlLoaderPool.addTask(new LoaderTask(url, needOauth, callback));
        }
    }

    private static class LoaderTask extends UrlLoaderPool.UrlLoaderPoolTask<Bitmap> {

        private final boolean needOauth;
        private final MediaLoaderCallback callback;

        protected LoaderTask(String url, boolean needOauth, MediaLoaderCallback callback) {
            super(url);
            this.needOauth = needOauth;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground() {
            String url = callback.getDownloadUrlInBackground(getUrl());
            if (url != null) {
                // Reserved inside the null check and released in finally, so every reserved index
                // is freed, even on error.
                int index = getFileIndex();
                try {
                    File tempDir = FilesHelper.getTempDir();
                    File tempFile = new File(tempDir, "MediaLoader_image" + index);

                    BitmapHelper.DownloadResult result
                            = BitmapHelper.download(url, tempFile, needOauth, pixelLimit);

                    if (result != null) {
                        return result.bitmap;
                    }
                } catch (IOException | OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.log("url=" + url);
                    Crashlytics.logException(e);
                } finally {
                    releaseFileIndex(index);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            callback.onResolved(getUrl(), result);
        }
    }

    /**
     * Picks the lowest free index: with 0 and 1 taken it returns 2, and once 0 is released the
     * next call returns 0.
     */
    private static int getFileIndex() {
        synchronized (tempIndexes) {
            int index = 0;
            while (tempIndexes.contains(index)) {
                ++index;
            }

            tempIndexes.add(index);
            return index;
        }
    }

    private static void releaseFileIndex(int index) {
        synchronized (tempIndexes) {
            tempIndexes.remove(index);
        }
    }
}
