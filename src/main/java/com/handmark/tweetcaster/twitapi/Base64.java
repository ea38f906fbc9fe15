package com.handmark.tweetcaster.twitapi;

import java.io.UnsupportedEncodingException;

public final class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static String encodeString(String text) {
        try {
            return new String(encode(text.getBytes("UTF-8")), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decodeString(String text) {
        try {
            return new String(android.util.Base64.decode(text, android.util.Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
