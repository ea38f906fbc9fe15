/*
 * Converts a UUID to and from a 16-byte big-endian array, and builds a short URL-safe Base64
 * string from those bytes. toNetworkBytes writes the most significant long first and then the
 * least significant one, each starting with its high byte. fromNetworkBytes reads the same layout
 * back, so the two methods round-trip. toBase64URIString passes the output of toNetworkBytes to
 * Android's Base64 with padding and line wrapping turned off.
 */
package com.solnodor.v8sdk.gcm.redirect.identifier;

import android.util.Base64;

import java.util.UUID;

public class UUIDUtility {
    /**
     * Returns a byte array containing the two longs in big-endian byte order.
     */
    public static byte[] toNetworkBytes(UUID uuid) {
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        byte[] buffer = new byte[16];

        int i = 0;
        // Each shift moves the wanted byte into the low 8 bits, and the mask and cast keep only
        // those bits. For example, msb 0x0123456789ABCDEF gives buffer[0]=0x01 through
        // buffer[7]=0xEF.
        buffer[i++] = (byte) ((msb >> 56) & 0xFF);
        buffer[i++] = (byte) ((msb >> 48) & 0xFF);
        buffer[i++] = (byte) ((msb >> 40) & 0xFF);
        buffer[i++] = (byte) ((msb >> 32) & 0xFF);
        buffer[i++] = (byte) ((msb >> 24) & 0xFF);
        buffer[i++] = (byte) ((msb >> 16) & 0xFF);
        buffer[i++] = (byte) ((msb >> 8) & 0xFF);
        buffer[i++] = (byte) ((msb >> 0) & 0xFF);
        buffer[i++] = (byte) ((lsb >> 56) & 0xFF);
        buffer[i++] = (byte) ((lsb >> 48) & 0xFF);
        buffer[i++] = (byte) ((lsb >> 40) & 0xFF);
        buffer[i++] = (byte) ((lsb >> 32) & 0xFF);
        buffer[i++] = (byte) ((lsb >> 24) & 0xFF);
        buffer[i++] = (byte) ((lsb >> 16) & 0xFF);
        buffer[i++] = (byte) ((lsb >> 8) & 0xFF);
        buffer[i++] = (byte) ((lsb >> 0) & 0xFF);

        return buffer;
    }

    public static UUID fromNetworkBytes(byte[] bytes) {
        // Any length other than 16 is rejected before reading. A null array fails here with a
        // NullPointerException.
        if (bytes.length != 16) throw new IllegalArgumentException("Byte array length != 16");

        long msb = 0;
        long lsb = 0;
        int i = 0;
        // Casting a negative byte to long sign-extends it, and the mask clears those copied bits.
        // For example, 0x80 becomes 0xFFFFFFFFFFFFFF80L, and the mask keeps only 0x80 in its slot,
        // so the bytes already OR'd in stay intact.
        msb |= (((long) bytes[i++]) << 56) & 0xFF00000000000000L;
        msb |= (((long) bytes[i++]) << 48) & 0x00FF000000000000L;
        msb |= (((long) bytes[i++]) << 40) & 0x0000FF0000000000L;
        msb |= (((long) bytes[i++]) << 32) & 0x000000FF00000000L;
        msb |= (((long) bytes[i++]) << 24) & 0x00000000FF000000L;
        msb |= (((long) bytes[i++]) << 16) & 0x0000000000FF0000L;
        msb |= (((long) bytes[i++]) << 8) & 0x000000000000FF00L;
        msb |= (((long) bytes[i++])) & 0x00000000000000FFL;
        lsb |= (((long) bytes[i++]) << 56) & 0xFF00000000000000L;
        lsb |= (((long) bytes[i++]) << 48) & 0x00FF000000000000L;
        lsb |= (((long) bytes[i++]) << 40) & 0x0000FF0000000000L;
        lsb |= (((long) bytes[i++]) << 32) & 0x000000FF00000000L;
        lsb |= (((long) bytes[i++]) << 24) & 0x00000000FF000000L;
        lsb |= (((long) bytes[i++]) << 16) & 0x0000000000FF0000L;
        lsb |= (((long) bytes[i++]) << 8) & 0x000000000000FF00L;
        lsb |= (((long) bytes[i++])) & 0x00000000000000FFL;

        return new UUID(msb, lsb);
    }

    /**
     * Returns a string representation of a UUID in URL and filename safe Base64 format.
     */
    public static String toBase64URIString(UUID uuid) {
        // The 16 bytes encode to 22 characters with no padding, using '-' and '_' instead of '+'
        // and '/'.
        return Base64.encodeToString(UUIDUtility.toNetworkBytes(uuid), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
