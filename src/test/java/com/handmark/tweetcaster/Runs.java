package com.handmark.tweetcaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localservers.LocalServers;

/**
 * Runs the program under Robolectric the way Android would: starts activities from their intents,
 * lets the main looper and the program's own threads settle, and reads what the screen shows.
 */
public final class Runs {

    private Runs() {
    }

    public static LocalServers servers() {
        return LocalServers.start();
    }

    /** Idles the main looper for a while, so that the program's background work posts its results. */
    public static void settle() {
        waitFor(() -> false, 1000);
    }

    /** Idles the main looper until the condition holds; false after timeoutMillis. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Signs in through NewAccountActivity as a user would: the authorize page approves the named
     * user, and its redirect goes to the activity's WebViewClient as the browser would hand it on.
     */
    public static NewAccountActivity signIn(String screenName) throws Exception {
        servers();
        NewAccountActivity activity = start(NewAccountActivity.class, NewAccountActivity.getOpenIntent(
                RuntimeEnvironment.getApplication(), true, false));
        WebView webView = (WebView) activity.findViewById(R.id.WebView01);
        if (!waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000)) {
            throw new AssertionError("the authorize page was not loaded");
        }
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()
                + "&screen_name=" + screenName).openConnection();
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        page.disconnect();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, callback, null);
        waitFor(activity::isFinishing, 10000);
        return activity;
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        settle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The next activity the program started, started in turn; null when it started none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /**
     * Goes through a web sign-in page as a browser would: fetches the page the WebView last loaded
     * (the local server approves at once) and hands its redirect to the WebView's client,
     * shouldOverrideUrlLoading first, then onPageStarted when the client did not take it over.
     */
    public static void followWebRedirect(WebView webView) throws Exception {
        if (!waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000)) {
            throw new AssertionError("no sign-in page was loaded");
        }
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(webView, location)) client.onPageStarted(webView, location, null);
        settle();
    }

    /** Taps a view as a finger would: a touch down and up in its middle (touch listeners run, then the click). */
    public static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Picks the item with this title in the popup menu shown last (hidden items are not in it). */
    public static void clickPopupItem(String title) {
        // Taken before settling where it is already up: a popup window made meanwhile and never
        // shown would otherwise be the latest one.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            settle();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        View content = popup.getContentView();
        android.widget.ListView list = first(content, android.widget.ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getItemAtPosition(i)).getTitle()))) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Taps the list row that shows this text (a row's click goes to its list's item click listener). */
    public static void tapRow(Activity activity, String text) {
        View view = row(activity, text);
        android.widget.AbsListView list = (android.widget.AbsListView) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Long-presses the list row that shows this text (the press goes to its list's item long-click listener). */
    public static void longPressRow(Activity activity, String text) {
        View view = row(activity, text);
        android.widget.AbsListView list = (android.widget.AbsListView) view.getParent();
        int position = list.getPositionForView(view);
        list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The list row (a child of a list view) that shows this text. */
    public static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no row shows " + text);
        while (!(view.getParent() instanceof android.widget.AbsListView)) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of this class in the tree, depth first; null when there is none. */
    public static <T extends View> T first(View view, Class<T> viewClass) {
        if (viewClass.isInstance(view)) return viewClass.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), viewClass);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs each service the program started since the last call as Android would: created, then given its intent. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService((Class<android.app.Service>) Class.forName(intent.getComponent().getClassName()), intent)
                    .create().startCommand(0, 1);
        }
        settle();
    }

    /** Every text of the visible views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
