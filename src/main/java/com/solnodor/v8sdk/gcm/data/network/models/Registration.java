/*
 * Holds a token and a single-valued copy of a multi-valued filter map.
 */
package com.solnodor.v8sdk.gcm.data.network.models;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Registration {

    final String gcm_token;
    final Map<String, String> filters;

    public Registration(String token, Map<String, List<String>> map) {
        this.gcm_token = token;
        filters = new HashMap<>();
        // Only the first value per key is kept, so {"k": ["a","b"]} becomes {"k": "a"}; an empty
        // value list throws IndexOutOfBoundsException.
        for (String key : map.keySet()) {
            this.filters.put(key, map.get(key).get(0));
        }
    }

}
