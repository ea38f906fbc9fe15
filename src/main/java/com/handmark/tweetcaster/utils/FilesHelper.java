/*
 * Resolves the app's storage directories and copies a file or content URI into a file. External
 * storage is preferred when it is mounted, with internal storage as the fallback. The private
 * files and cache resolvers each try the app's external directory, then a shared
 * Handmark/Tweetcaster folder, then the internal directory. The public subdirectory getters build
 * on these through getDir and fall back to the bare resolved directory when the subfolder can't be
 * made. Platform failures are printed and reported to Crashlytics rather than thrown.
 */
package com.handmark.tweetcaster.utils;

import android.net.Uri;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.TweetCasterApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilesHelper {

    private static File getExternalTweetcasterDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Handmark/Tweetcaster");
        // Returns null when the folder is missing and can't be created, which tells callers to
        // fall back further.
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    private static File getFilesDir() {
        File dir = null;
        String state = null;
        try {
            // A NullPointerException from the storage query is logged and leaves state null, which
            // sends the method straight to the internal files directory.
            state = Environment.getExternalStorageState();
        } catch (final NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                dir = TweetCasterApplication.getApplication().getExternalFilesDir(null);
            } catch (final NullPointerException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            // External storage can be mounted yet give no app directory, so the shared folder is
            // tried before giving up on external storage.
            if (dir == null) dir = getExternalTweetcasterDir();
            if (dir != null) return dir;
        }
        return TweetCasterApplication.getApplication().getFilesDir();
    }

    private static File getCacheDir() {
        File dir = null;
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (final NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                dir = TweetCasterApplication.getApplication().getExternalCacheDir();
            } catch (final NullPointerException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            if (dir == null) dir = getExternalTweetcasterDir();
            if (dir != null) return dir;
        }
        return TweetCasterApplication.getApplication().getCacheDir();
    }

    private static File getDir(final File parent, final String dirName) {
        final File dir = new File(parent, dirName);
        if (dir.exists()) return dir;
        // Only one level is made with mkdir, so the parent must already exist; on failure null is
        // returned and callers use the parent itself.
        if (!dir.mkdir()) return null;
        try {
            // The .nomedia marker keeps media scanners out of the folder. It is only written when
            // the folder is first created, and failing to write it does not fail the call.
            new File(dir, ".nomedia").createNewFile();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return dir;
    }

    public static File getSavedImagesDir() {
        File dir = null;
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (final NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            // This folder sits directly under external storage, gets no .nomedia marker and has no
            // internal fallback. It is null when storage is not mounted or the folder can't be
            // made.
            dir = new File(Environment.getExternalStorageDirectory(), "TweetCaster");
            if (!dir.exists()) if (!dir.mkdirs()) dir = null;
        }
        return dir;
    }

    public static File getAttachmentsDir() {
        File dir = getDir(getFilesDir(), "attachments");
        // If the attachments subfolder can't be made, attachments go straight into the cache
        // directory instead.
        if (dir == null) dir = getCacheDir();
        return dir;
    }

    public static File getTempDir() {
        File dir = getDir(getCacheDir(), "temp");
        if (dir == null) dir = getCacheDir();
        return dir;
    }

    public static File getImageCacheDir() {
        File dir = getDir(getCacheDir(), "image-cache");
        if (dir == null) dir = getCacheDir();
        return dir;
    }

    public static int getImageCacheMaxSize() {
        // The smaller limit applies when the cache resolved to the app's internal cache directory,
        // found by comparing the two File paths.
        return getCacheDir().equals(TweetCasterApplication.getApplication().getCacheDir()) ? 3072 : 40960;
    }

    public static void copyFile(final Uri in, final File out) {
        copyFile(in, null, out);
    }

    public static void copyFile(final File in, final File out) {
        copyFile(null, in, out);
    }

    private static void copyFile(final Uri inUri, final File inFile, final File out) {
        BufferedInputStream di = null;
        BufferedOutputStream dos = null;
        try {
            // The public overloads pass one source and null for the other; a non-null URI wins and
            // is read through the content resolver.
            di = new BufferedInputStream(inUri != null ? TweetCasterApplication.getApplication().getContentResolver().openInputStream(inUri) : new FileInputStream(inFile));
            dos = new BufferedOutputStream(new FileOutputStream(out));
            final byte[] buf = new byte[1024];
            int len;
            while ((len = di.read(buf)) != -1) dos.write(buf, 0, len);
        } catch (final IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            // Both streams are closed whether or not the copy finished, including when opening the
            // output failed after the input was open.
            Helper.closeStream(di);
            Helper.closeStream(dos);
        }
    }
}
