/*
 * Holds a mutable global flag that EventLog reads to tag each event's distribution.
 */
package com.inmobi.blend.ads.utils;

public class ConfigConstants {
    public static boolean AMAZON_DIST = false;
}
