package com.handmark.tweetcaster.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Runs;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings › Display; a new theme or font size reaches the timeline. */
@RunWith(RobolectricTestRunner.class)
public class PrefsDisplayFragmentTest {

    /** Opens Settings › Display and taps the row with this key, as the user does in its list; returns the dialog it shows. */
    private static AlertDialog tapDisplayRow(String key) throws Exception {
        Activity prefs = Runs.start(PrefsActivity.getOpenIntent(RuntimeEnvironment.getApplication(), PrefsActivity.DISPLAY));
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentByTag("frg");
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static int themeOf(Activity activity) throws Exception {
        return (Integer) ContextThemeWrapper.class.getMethod("getThemeResId").invoke(activity);
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aNewThemeRecreatesTheOpenTimelineWithIt() throws Exception {
        Runs.signIn("themer");
        ActivityController<TimelineActivity> timeline = Robolectric.buildActivity(TimelineActivity.class).setup();
        assertEquals(R.style.TwitcasterPlainLight, themeOf(timeline.get()));
        TimelineActivity before = timeline.get();

        AlertDialog themes = tapDisplayRow("theme");
        themes.getListView().performItemClick(null, 4, 4);
        themes.dismiss(); // the list posts its dismiss to the dialog's window, which Robolectric never attaches
        Runs.settle();

        timeline.pause().resume();
        Runs.settle();
        assertNotSame(before, timeline.get());
        assertEquals(R.style.TwitcasterMatteBlack, themeOf(timeline.get()));
    }

    @Test
    public void aLargerFontSizeEnlargesTheTweetsInTheTimeline() throws Exception {
        String[] token = Runs.servers().signIn("reader");
        new TwitService(token[0], token[1]).statusUpdate("Small print", 0, null, null, null, null, null);
        Runs.signIn("reader");

        AlertDialog fontSize = tapDisplayRow(RuntimeEnvironment.getApplication().getString(R.string.key_font_size_options));
        ((SeekBar) fontSize.findViewById(R.id.seek_bar)).setProgress(100);
        fontSize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Runs.settle();

        Activity timeline = Runs.start(TimelineActivity.class, new Intent());
        assertTrue(Runs.waitFor(() -> textView(timeline.getWindow().getDecorView(), "Small print") != null, 10000));
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15 * 1.5f, timeline.getResources().getDisplayMetrics()),
                textView(timeline.getWindow().getDecorView(), "Small print").getTextSize(), 0.01);
    }
}
