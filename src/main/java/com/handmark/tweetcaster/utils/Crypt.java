package com.handmark.tweetcaster.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts an outgoing value with AES (CBC, PKCS5 padding). The 128-bit key is the start of the
 * SHA-256 of the seed; the random IV goes in front of the cipher text, and the whole is Base64.
 */
public class Crypt {

	public static String encrypt(String seed, String text) throws Exception {
		if (text == null) return null;
		final byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
		final byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		final byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		final byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
