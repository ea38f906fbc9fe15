/*
 * Static helpers that hash an id to a lowercase hex SHA-256 string and decide whether the device
 * is in the US.
 */
package com.handmark.tweetcaster.ccpa.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CCPAUtils {

    /*
     *
     * converts an id into a SHA-256 hash in hex form, or null on failure
     *
     */
    public static String getHashId(String id) {
        // Any failure, including a null id or no SHA-256 provider, ends in the outer catch and
        // leaves the result null.
        String uid = null;
        try {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            digest.reset();
            // getBytes uses the platform default charset; the 32-byte digest becomes 64 hex
            // characters.
            byte[] hash = digest.digest(id.getBytes());
            uid = bin2hex(hash);
        } catch (Exception e) {
        }
        return uid;
    }

    private static String bin2hex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data)
            hex.append(String.format("%02x", b & 0xFF));
        return hex.toString();
    }

    /**
     *  Checks the network country when a SIM is present, otherwise the locale country
     *
     */
    public static boolean isCountryUS(Context ctx){
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Every SIM state other than absent, including unknown or locked, uses the network
        // country.
        if (tm != null && tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            return tm.getNetworkCountryIso().equalsIgnoreCase("US");
        } else {
            return ctx.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("US");
        }
    }
}
