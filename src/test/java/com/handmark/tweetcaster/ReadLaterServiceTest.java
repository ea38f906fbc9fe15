package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.handmark.tweetcaster.preference.PrefsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** Read later; sign in to Instapaper, Pocket or Readability and save a page there. */
@RunWith(RobolectricTestRunner.class)
public class ReadLaterServiceTest {

    private static final String PAGE = "http://news.example/story";

    @Before
    public void startServers() {
        Runs.servers();
    }

    private static boolean saved(String service, String user) {
        return Runs.waitFor(() -> Runs.servers().services.readLater.stream()
                .anyMatch(s -> Arrays.asList(service, user, PAGE).equals(Arrays.asList(s).subList(0, 3))), 10000);
    }

    /** Settings › Read later, the row of the service tapped: its sign-in dialog. */
    private static View signInDialog(FragmentActivity prefs, int keyId) throws Exception {
        Preference row = ((PreferenceFragment) prefs.getFragmentManager().findFragmentByTag("frg")).findPreference(prefs.getString(keyId));
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        Runs.settle();
        return ((DialogFragment) prefs.getSupportFragmentManager().findFragmentByTag("askCredentialsDialog")).getView();
    }

    /** The page open in the in-app browser, its read-later menu item picked. */
    private static Activity readLater(int itemId) throws Exception {
        Activity web = Runs.start(WebActivity.getOpenIntent(RuntimeEnvironment.getApplication(), PAGE));
        ((Toolbar) web.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(itemId, 0);
        return web;
    }

    @Test
    public void instapaperSignedInInSettingsSavesThePageOpenInTheBrowser() throws Exception {
        FragmentActivity prefs = (FragmentActivity) Runs.start(PrefsActivity.getOpenIntent(RuntimeEnvironment.getApplication(), PrefsActivity.READ_LATER));
        View dialog = signInDialog(prefs, R.string.key_instapaper_screen);
        ((EditText) dialog.findViewById(R.id.username)).setText("ina");
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        dialog.findViewById(R.id.button_ok).performClick();
        Runs.settle();
        Preference row = ((PreferenceFragment) prefs.getFragmentManager().findFragmentByTag("frg")).findPreference(prefs.getString(R.string.key_instapaper_screen));
        assertEquals("ina", row.getSummary().toString());

        readLater(R.id.menu_read_later_instapaper);
        assertTrue(saved("instapaper", "ina"));
        assertTrue(Runs.waitFor(() -> "Saved to Instapaper".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void pocketSignsInOnItsPageAndSavesThePage() throws Exception {
        Activity pocket = Runs.follow(readLater(R.id.menu_read_later_pocket));
        assertEquals(PocketActivity.class, pocket.getClass());

        WebView page = (WebView) pocket.findViewById(R.id.WebView01);
        assertTrue(Runs.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 10000));
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String redirect = authorize.getHeaderField("Location");
        authorize.disconnect();
        shadowOf(page).getWebViewClient().onPageFinished(page, redirect);

        assertTrue(saved("pocket", "pocketuser"));
        assertTrue(Runs.waitFor(pocket::isFinishing, 10000));
        assertEquals("Saved to Pocket", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readabilityAsksAgainAfterAFailedSignInThenSavesThePage() throws Exception {
        FragmentActivity prefs = (FragmentActivity) Runs.start(PrefsActivity.getOpenIntent(RuntimeEnvironment.getApplication(), PrefsActivity.READ_LATER));
        View dialog = signInDialog(prefs, R.string.key_readability_screen);
        ((EditText) dialog.findViewById(R.id.username)).setText("rita");
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(Runs.waitFor(() -> dialog.findViewById(R.id.invalid).getVisibility() == View.VISIBLE, 10000));

        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(Runs.waitFor(() -> prefs.getSupportFragmentManager().findFragmentByTag("askCredentialsDialog") == null, 10000));

        readLater(R.id.menu_read_later_readability);
        assertTrue(saved("readability", "rita"));
    }
}
