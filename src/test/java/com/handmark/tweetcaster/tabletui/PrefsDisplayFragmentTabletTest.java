package com.handmark.tweetcaster.tabletui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Runs;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.preference.PrefsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** On a tablet, Settings › Display › phone layout turns the tablet main screen into the phone one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PrefsDisplayFragmentTabletTest {

    @Test
    public void phoneLayoutSettingRelaunchesAsThePhoneTimeline() throws Exception {
        Runs.signIn("tabphone");
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class,
                FirstActivity.getOpenIntent(RuntimeEnvironment.getApplication(), 0, 0)).setup();
        Activity display = Runs.start(PrefsActivity.getOpenIntent(first.get(), PrefsActivity.DISPLAY));
        CheckBoxPreference phoneUi = (CheckBoxPreference) ((PreferenceFragment) display.getFragmentManager()
                .findFragmentByTag("frg")).findPreference(display.getString(R.string.key_force_phone_ui));
        if (phoneUi.getOnPreferenceChangeListener().onPreferenceChange(phoneUi, true)) phoneUi.setChecked(true);

        first.pause().resume();
        assertTrue(first.get().isFinishing());
        assertEquals(TimelineActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TimelineActivity.class.getName(), ActivitiesHelper.getOpenMainActivityIntent(first.get()).getComponent().getClassName());
    }
}
