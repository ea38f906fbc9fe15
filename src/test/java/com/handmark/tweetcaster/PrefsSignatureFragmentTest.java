package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.sessions.Sessions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tweet signature, set in Settings › Signature, starts every new tweet. */
@RunWith(RobolectricTestRunner.class)
public class PrefsSignatureFragmentTest {

    @Test
    public void theSignatureSetInSettingsIsPostedWithANewTweet() throws Exception {
        Runs.signIn("signer");
        FragmentActivity prefs = (FragmentActivity) Runs.start(PrefsActivity.getOpenIntent(
                RuntimeEnvironment.getApplication(), PrefsActivity.SIGNATURE));
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentByTag("frg");
        Preference preference = fragment.getPreferenceScreen().getPreference(0);
        assertEquals("@signer (signer)", preference.getTitle().toString());
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Runs.settle();
        DialogFragment dialog = (DialogFragment) prefs.getSupportFragmentManager().findFragmentByTag("signatureDialog");
        ((EditText) dialog.getView().findViewById(R.id.signature_text)).setText("^sg");
        dialog.getView().findViewById(R.id.button_ok).performClick();
        assertEquals("^sg", preference.getSummary().toString());

        Activity compose = Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        EditText text = (EditText) compose.findViewById(R.id.compose_text);
        assertEquals("^sg", text.getText().toString());
        text.setText("Off to lunch " + text.getText());
        ((android.support.v7.widget.Toolbar) compose.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_send, 0);
        assertTrue(Runs.waitFor(() -> ComposeActivityTest.lastTweetOf("signer") != null, 10000));
        assertEquals("Off to lunch ^sg", ComposeActivityTest.lastTweetOf("signer").text);
    }
}
