/*
 * Builds a multipart/form-data body by writing boundary-delimited parts straight to an output
 * stream, which is either supplied by the caller or an internal byte buffer. Each setParameter
 * call appends one part: a boundary line, a Content-Disposition header, an optional Content-Type
 * header, a blank line, then the content and CRLF. finish writes the closing delimiter and belongs
 * after the last part. getData calls finish and returns the bytes only when the internal
 * ByteArrayOutputStream is in use. Strings are encoded with String.getBytes(), so in the platform
 * default charset.
 */
package com.handmark.tweetcaster.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MultipartMessage {
	public static final String BOUNDARY = "---------------------------gc0p4Jq0M2Yt08jU534c0p";
	private final OutputStream outputStream;
	
	public MultipartMessage() { 
		this(new ByteArrayOutputStream());
	}
	public MultipartMessage(final OutputStream outputStream) { 
		this.outputStream = outputStream;
	}
	
	private void write(final String s) throws IOException {
		outputStream.write(s.getBytes());
	}
	private void writeNewline() throws IOException {
		write("\r\n");
	}
	private void writeBoundary() throws IOException {
		write("--");
		write(BOUNDARY);
	}
	/**
	 * Begins with CRLF to end the boundary line; the header line stays open so the file variant
	 * can append a filename attribute before its own CRLF.
	 */
	private void writeName(final String name) throws IOException {
		writeNewline();
		write("Content-Disposition: form-data; name=\"");
		write(name);
		write("\"");
	}
	
	/**
	 * Returns true only when at least one content byte was copied, so an empty stream still
	 * produces a part but reports false.
	 */
	public boolean setParameter(final String name, final String filename, final InputStream is, int maxsize) throws IOException {
		writeBoundary();
		writeName(name);
		
		write("; filename=\"");
		write(filename);
		write("\"");
		writeNewline();

		write("Content-Type: ");
		// The filename extension after the last dot, lowercased, selects the Content-Type; any other value falls
		// back to application/octet-stream.
		switch (filename.substring(filename.lastIndexOf('.') + 1).toLowerCase()) {
			case "jpg": case "jpeg": write("image/jpeg"); break;
			case "png": write("image/png"); break;
			case "gif": write("image/gif"); break;
			case "3gp": write("video/3gp"); break;
			case "mp4": write("video/mp4"); break;
			default: write("application/octet-stream"); break;
		}
		writeNewline();
		writeNewline();
		
		int size = 0;
		int i;
		byte[] buffer = new byte[512 * 1024];
		// Reading stops at end of stream or when one more full buffer could pass maxsize; with
		// maxsize 1 MiB and a 512 KiB buffer, at most two reads happen, and any remaining bytes
		// are not written.
		while (size + buffer.length <= maxsize) {
			i = is.read(buffer, 0, buffer.length);
			if (i < 0) { break; }
			outputStream.write(buffer, 0, i);
			size += i;
		}
		outputStream.flush();
		writeNewline();
		return size > 0;
	}
	/**
	 * Caps the copy at 100 MiB (200 full buffers) and drops the boolean result.
	 */
	public void setParameter(final String name, final String filename, final InputStream is) throws IOException {
		setParameter(name, filename, is, 100 * 1024 * 1024);
	}
	
	/**
	 * A text part; the Content-Type header is written only when mediaType is non-empty, and the
	 * blank line after the headers is always written.
	 */
	public void setParameter(final String name, final String value, final String mediaType) throws IOException {
		writeBoundary();
		writeName(name);
		writeNewline();
		
		if(!TextUtils.isEmpty(mediaType)) {
			write("Content-Type: ");
			write(mediaType);
			writeNewline();
		}
		writeNewline();
		
		write(value);
		writeNewline();
	}
	public void setParameter(final String name, final String value) throws IOException {
		setParameter(name, value, "");
	}
	/**
	 * The closing delimiter is the boundary followed by "--".
	 */
	public void finish() throws IOException {
		writeBoundary();
		write("--");
		writeNewline();
	}
	/**
	 * Returns null when the message writes to a caller-supplied stream, though the closing
	 * boundary is still written to it.
	 */
	public byte[] getData() throws IOException { 
		finish();
		return outputStream instanceof ByteArrayOutputStream 
				? ((ByteArrayOutputStream)outputStream).toByteArray() 
				: null;
	}
}
