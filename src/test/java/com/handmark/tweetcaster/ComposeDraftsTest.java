package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drafts, saved from the compose menu or on leaving, listed and reopened. */
@RunWith(RobolectricTestRunner.class)
public class ComposeDraftsTest {

    @Test
    public void savedDraftsAreListedAndOneReopensInTheEditor() throws Exception {
        Runs.signIn("drafter");
        Activity first = Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        ((EditText) first.findViewById(R.id.compose_text)).setText("Half-written thought");
        ((Toolbar) first.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_save_draft, 0);
        assertTrue(first.isFinishing());
        assertEquals(first.getString(R.string.toast_draft_saved), ShadowToast.getTextOfLatestToast());

        FragmentActivity second = (FragmentActivity) Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        ((EditText) second.findViewById(R.id.compose_text)).setText("Second idea");
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Runs.settle();
        DialogFragment leave = (DialogFragment) second.getSupportFragmentManager().findFragmentByTag("saveDraftAndExitDialog");
        assertEquals("Schedule tweet", ((TextView) leave.getView().findViewById(R.id.shedule)).getText().toString());
        leave.getView().findViewById(R.id.save).performClick();
        assertTrue(second.isFinishing());

        Activity drafts = Runs.start(ActivitiesHelper.getOpenComposeDraftsIntent(RuntimeEnvironment.getApplication()));
        ListView list = (ListView) drafts.findViewById(R.id.drafts_list);
        assertTrue(((ToggleButton) drafts.findViewById(R.id.button_draft)).isChecked());
        assertEquals(2, list.getCount());
        int position = ((ComposeDraft) list.getItemAtPosition(0)).getText().equals("Second idea") ? 0 : 1;
        assertEquals("Half-written thought", ((ComposeDraft) list.getItemAtPosition(1 - position)).getText());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        assertEquals("Second idea", ((EditText) drafts.findViewById(R.id.compose_text)).getText().toString());
        assertEquals(1, ComposeDraftsDataList.getInstance().fetch().size());
    }
}
