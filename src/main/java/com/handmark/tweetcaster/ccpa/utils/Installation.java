package com.handmark.tweetcaster.ccpa.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A random id made on first use and kept in a file of the app, so it lasts until the app's data
 * is cleared.
 */
public class Installation {
    private static final String FILE_NAME = "INSTALLATION";
    private static String id;

    public static synchronized String id(Context context) {
        if (id == null) {
            File file = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!file.exists()) {
                    write(file);
                }
                id = read(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return id;
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int length = 0;
            while (length < bytes.length) {
                int count = in.read(bytes, length, bytes.length - length);
                if (count < 0) {
                    break;
                }
                length += count;
            }
            return new String(bytes, 0, length, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void write(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
