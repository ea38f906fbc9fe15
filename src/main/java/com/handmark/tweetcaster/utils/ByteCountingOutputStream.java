/*
 * An OutputStream that discards every byte and only counts them. For example, size() returns 10
 * after write(buf, 0, 10).
 */
package com.handmark.tweetcaster.utils;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

public final class ByteCountingOutputStream extends OutputStream {
    private long size;

    @Override
    public void write(int b) throws IOException {
        size++;
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException {
        size += len;
    }

    public long size() {
        return size;
    }
}
