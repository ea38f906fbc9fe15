package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.handmark.tweetcaster.R;

/**
 * Language: the "force_english" switch. Open screens pick the new locale up when they resume.
 */
@SuppressWarnings("deprecation")
public class PrefsLangFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_lang);
    }
}
