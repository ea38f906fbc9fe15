package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The about screen shows the version and opens the terms. */
@RunWith(RobolectricTestRunner.class)
public class AboutPinkActivityTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() throws Exception {
        Activity about = Runs.start(AboutPinkActivity.class, new Intent());
        assertEquals(about.getString(R.string.app_name) + " - v9.2.6",
                ((Toolbar) about.findViewById(R.id.header_toolbar)).getTitle().toString());
        about.findViewById(R.id.button_terms).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://vendor.example/terms", terms.getStringExtra("com.handmark.tweetcaster.url"));
    }
}
