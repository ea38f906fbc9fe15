/*
 * Derives a key that changes every rotate minutes. The current time is split into windows of that
 * length, and the window number, written as decimal text and followed by the secret, is hashed
 * with SHA-1 into 20 bytes.
 */
package com.handmark.tweetvision;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RotatingSharedKey {
	private String secret;
	private int rotate;

	public RotatingSharedKey(String _secret, int _rotate) {
		secret = _secret;
		rotate = _rotate;
	}

    public byte[] generate(long keyNumber) {
        try {
        	MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        	byte[] input = (Long.valueOf(keyNumber).toString() + secret).getBytes("UTF-8");
        	return sha1.digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA1 is not available -- perhaps security extensions are missing?");
        } catch (UnsupportedEncodingException e) {
        	throw new RuntimeException("UTF-8 is missing?");
        }
    }

	public long getKeyNumber(long time) {
		// For rotate 5 a window is 300000 ms, so time 900000 gives key number 3; a rotate of 0
		// throws ArithmeticException.
		return time /(60 * 1000L * rotate);
	}

	public byte[] getCurrentKey() {
		return generate(getKeyNumber(System.currentTimeMillis()));
	}

	public int getRotate() {
		return rotate;
	}

}
