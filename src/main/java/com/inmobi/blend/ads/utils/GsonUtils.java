/*
 * Process-wide holder of one Gson; the nested holder class initializes on the first getInstance
 * call, creating the instance lazily and exactly once.
 */
package com.inmobi.blend.ads.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private final Gson gson;

    private GsonUtils() {
        gson = new Gson();
    }

    private static class GsonUtilsHolder {
        private static final GsonUtils INSTANCE = new GsonUtils();
    }

    public static GsonUtils getInstance() {
        return GsonUtilsHolder.INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
