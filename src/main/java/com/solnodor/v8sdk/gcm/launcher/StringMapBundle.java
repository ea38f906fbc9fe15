/*
 * Keeps a String-to-String map and an equivalent Bundle side by side. Each constructor stores the
 * form it is given as is and builds the other by copying every entry, so later edits to one are
 * not seen in the other.
 */
package com.solnodor.v8sdk.gcm.launcher;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that holds a String:String map and the Bundle equivalent.
 */
public class StringMapBundle {
    public final Map<String, String> map;
    public final Bundle bundle;

    public StringMapBundle(Map<String, String> map) {
        this.map = map;
        this.bundle = stringMapToBundle(map);
    }

    public StringMapBundle(Bundle bundle) {
        this.map = bundleToStringMap(bundle);
        this.bundle = bundle;
    }

    private Bundle stringMapToBundle(Map<String, String> map) {
        Bundle mapBundle = new Bundle();

        for (String key : map.keySet()) {
            mapBundle.putString(key, map.get(key));
        }

        return mapBundle;
    }

    private Map<String, String> bundleToStringMap(Bundle bundle) {
        Map<String, String> stringMap = new HashMap<>();

        for (String key : bundle.keySet()) {
            // getString yields null for values that are not Strings, so such keys land in the map
            // with null values.
            stringMap.put(key, bundle.getString(key));
        }

        return stringMap;
    }
}
