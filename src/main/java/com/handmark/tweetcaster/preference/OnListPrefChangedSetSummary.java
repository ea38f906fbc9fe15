/*
 * Shows the selected entry of a list preference as its summary whenever the preference's value
 * changes.
 */
package com.handmark.tweetcaster.preference;

import android.preference.ListPreference;
import android.preference.Preference;

class OnListPrefChangedSetSummary implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference listPref = (ListPreference) preference;
        // The new value is looked up by its index in the value list, and the entry at that index
        // supplies the display text. Returning true lets the change be stored.
        listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue((String)newValue)]);
        return true;
    }
}
