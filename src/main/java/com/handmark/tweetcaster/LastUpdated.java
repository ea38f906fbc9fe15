/*
 * Holds a timestamp in milliseconds that can optionally be persisted under a preference key.
 * update sets it to the current time and saves it when there is a key. The keyed constructor
 * restores the saved value, or uses the current time when nothing is stored. The keyless
 * constructor starts at 0 and never saves.
 */
package com.handmark.tweetcaster;

import com.handmark.tweetcaster.preference.AppPreferences;

public class LastUpdated {
    private final String prefKey;
    private long value;

    public LastUpdated(String key) {
        prefKey = key;

        if (prefKey != null) {
            try {
                value = AppPreferences.getLong(prefKey, System.currentTimeMillis());
            } catch (ClassCastException ex) {
                ex.printStackTrace();
                value = System.currentTimeMillis();
            }
        }
    }

    public LastUpdated() {
        this.value = 0L;
        this.prefKey = null;
    }

    public void update() {
        this.value = System.currentTimeMillis();
        save();
    }

    private void save() {
        if (prefKey != null) {
            AppPreferences.putLong(prefKey, value);
        }
    }

    public long getValue() {
        return value;
    }
}
