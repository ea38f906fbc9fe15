/*
 * Resolves app directories on external storage when it is mounted, falls back to a
 * Handmark/Tweetcaster folder on the storage root and then to internal storage, and copies files
 * or content URIs. The private getFilesDir and getCacheDir pick the base directory. The public
 * getters add a named subfolder through getDir and return the base itself if the subfolder cannot
 * be made. getSavedImagesDir differs: it uses a TweetCaster folder on external storage and returns
 * null instead of falling back.
 */
package com.handmark.utils;

import android.net.Uri;
import android.os.Environment;

import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.TweetCasterApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilesHelper {

    /**
     * Creates the folder with its parents if missing and returns null if that fails, so callers
     * fall through to internal storage.
     */
    private static File getExternalTweetcasterDir() {
        File root = Environment.getExternalStorageDirectory();
        File dir =  new File(root, "Handmark/Tweetcaster");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                dir = null;
            }
        }
        return dir;
    }

    private static File getFilesDir() {
        String state = null;
        try {
            // A NullPointerException here is logged and reported; a null state then counts as not
            // mounted.
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Helper.reportError(e, null);
        }

        File dir = null;
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            dir = null;
            try {
                dir = TweetCasterApplication.getApplication().getExternalFilesDir(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Helper.reportError(e, null);
            }

            if (dir == null) {
                dir = getExternalTweetcasterDir();
            }

            if (dir != null) {
                return dir;
            }
        }

        // Reached when storage is not mounted or when neither external choice could be made.
        return TweetCasterApplication.getApplication().getFilesDir();
    }

    private static File getCacheDir() {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Helper.reportError(e, null);
        }

        File dir = null;
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                dir = TweetCasterApplication.getApplication().getExternalCacheDir();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Helper.reportError(e, null);
            }

            if (dir == null) {
                dir = getExternalTweetcasterDir();
            }

            if (dir != null) {
                return dir;
            }
        }

        return TweetCasterApplication.getApplication().getCacheDir();
    }

    /**
     * Makes one level only, so root must already exist. A new folder gets an empty .nomedia file
     * so media scanners skip it, and a failure to write that file is only logged. Returns null
     * when the folder is missing and cannot be made.
     */
    private static File getDir(File root, String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                return null;
            } else {
                try {
                    new File(dir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dir;
    }

    public static File getSavedImagesDir() {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Helper.reportError(e, null);
        }

        File dir = null;
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(), "TweetCaster");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    dir = null;
                }
            }
        }

        return dir;
    }

    public static File getAttachmentsDir() {
        File dir = getDir(getFilesDir(), "attachments");
        if (dir == null) {
            dir = getCacheDir();
        }

        return dir;
    }

    public static File getTempDir() {
        File dir = getDir(getCacheDir(), "temp");
        if (dir == null) {
            dir = getCacheDir();
        }

        return dir;
    }

    public static File getImageCacheDir() {
        File dir = getDir(getCacheDir(), "image-cache");
        if (dir == null) {
            dir = getCacheDir();
        }

        return dir;
    }

    public static int getImageCacheMaxSize() {
        File myCacheDir = getCacheDir();
        File appCacheDir = TweetCasterApplication.getApplication().getCacheDir();

        // The limit is smaller when the cache lives in internal storage, found by comparing with
        // the app's internal cache dir: 3072 there, 40960 on external storage.
        return myCacheDir.equals(appCacheDir) ? 3072 : 40960;
    }

    public static void copyFile(Uri source, File target) {
        copyFile(source, null, target);
    }

    public static void copyFile(File source, File target) {
        copyFile(null, source, target);
    }

    /**
     * Exactly one source is non-null, and a URI is opened through the content resolver. Copies in
     * 1024-byte chunks until read returns -1. An IOException is logged and reported but not
     * thrown, so the caller cannot tell a failed or partial copy; both streams close in finally
     * either way.
     */
    private static void copyFile(Uri sourceUri, File sourceFile, File target) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            if (sourceUri != null) {
                in = new BufferedInputStream(TweetCasterApplication.getApplication().getContentResolver().openInputStream(sourceUri));
            } else {
                in = new BufferedInputStream(new FileInputStream(sourceFile));
            }
            out = new BufferedOutputStream(new FileOutputStream(target));

            byte[] buffer = new byte[1024];
            int readedBytes;
            while((readedBytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, readedBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Helper.reportError(e, null);
        } finally {
            Helper.closeStream(in);
            Helper.closeStream(out);
        }
    }
}
