/*
 * Turns a string into a lowercase hex digest with MD5 or SHA-1 through MessageDigest.
 */
package com.solnodor.v8sdk.gcm;

import android.support.annotation.NonNull;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * @exclude
 */
public class Hasher {
    public static @NonNull String md5(@NonNull String valueToHash) {
        return new Hasher().hash(valueToHash, Algorithms.MD5);
    }

    public static @NonNull String sha1(@NonNull String valueToHash) {
        return new Hasher().hash(valueToHash, Algorithms.SHA_1);
    }

    private @NonNull String hash(@NonNull String valueToHash, @NonNull String algorithmString) {
        // Starts as the input, so any failure returns the original string unhashed rather than
        // null.
        String hashedValue = valueToHash;

        try {
            // Create hash with the requested algorithm
            MessageDigest digest = MessageDigest.getInstance(algorithmString);
            // getBytes() uses the platform default charset, so the digest depends on that
            // encoding.
            digest.update(valueToHash.getBytes());
            byte[] hash = digest.digest();

            BigInteger bi = new BigInteger(1, hash);
            // Signum 1 reads the bytes as unsigned, and the width is two hex digits per byte so
            // leading zeros survive. For example, a 16-byte MD5 gives "%032x".
            hashedValue = String.format("%0" + (hash.length << 1) + "x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashedValue;
    }

    public interface Algorithms {
        String MD5 = "MD5";
        String SHA_1 = "SHA-1";
    }
}
