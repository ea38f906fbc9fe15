/*
 * Handles a tap on a link in a tweet, according to the saved URL option preference. The preference
 * either opens an options dialog or runs one action directly: open, open through the reading
 * service's mobile page, copy, or save to a read-later service. The dialog resolves the short link
 * to its full form in the background for display, and it can save the chosen action so later taps
 * skip the dialog. All paths end in onUrlAction, which maps a button or menu id to the actual
 * intent, clipboard write or post.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.services.TwitLongerService;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.List;

public class TweetUrlActionsHelper {
    public static void doUrlAction(final FragmentActivity activity, View anchor, boolean center, final TwitStatus tweet, final String url){
        // The option values "0" to "4" must match the values that the dialog's "always" checkbox
        // writes. Any other value does nothing.
        switch (AppPreferences.getString(R.string.key_url_options, "0")) {
            case "0":
                UrlOptionsDialogFragment.show(activity, url, tweet.id);
                break;
            case "1":
                onUrlAction(R.id.url_open_btn, activity, tweet, url);
                break;
            case "4":
                onUrlAction(R.id.url_readability_btn, activity, tweet, url);
                break;
            case "2":
                onUrlAction(R.id.url_copy_btn, activity, tweet, url);
                break;
            case "3":
                final int readLaterService = AppPreferences.getReadLaterService();
                // A configured read-later service (a value above 0) receives the link directly.
                // Otherwise the user picks a service from a popup, which is centered on the anchor
                // when center is true.
                if (readLaterService > 0) {
                    ReadLaterHelper.post(readLaterService, activity, url,
                            TweetHelper.getTextWithExpandedUrls(tweet), tweet.id);
                    break;
                }
                final PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onUrlAction(item.getItemId(), activity, tweet, url);
                        return true;
                    }
                };
                if (center) {
                    CenteredPopupMenu popupMenu = new CenteredPopupMenu(activity, anchor);
                    popupMenu.inflate(R.menu.read_later_services);
                    popupMenu.setOnMenuItemClickListener(menuItemClickListener);
                    popupMenu.show();
                } else {
                    PopupMenu popupMenu = new PopupMenu(activity, anchor);
                    popupMenu.inflate(R.menu.read_later_services);
                    popupMenu.setOnMenuItemClickListener(menuItemClickListener);
                    popupMenu.show();
                }
                break;
        }
    }

    public static class UrlOptionsDialogFragment extends NoTitleDialogFragment {
        private static final String ARG_URL = "com.handmark.tweetcaster.url";
        private static final String ARG_TWEET_ID = "com.handmark.tweetcaster.tweet_id";

        /**
         * Only the URL and the tweet id go into the arguments, so the dialog can be rebuilt from
         * them after recreation. The tweet itself is looked up again in onCreate.
         */
        public static void show(FragmentActivity fragmentActivity, String url, long tweet_id){
            final UrlOptionsDialogFragment dialogFragment = new UrlOptionsDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            args.putLong(ARG_TWEET_ID, tweet_id);
            dialogFragment.setArguments(args);
            dialogFragment.show(fragmentActivity.getSupportFragmentManager(), "urlOptionsDialog");
        }

        private String url;
        /**
         * Text shown in the dialog; it starts as url and is replaced by the expanded form once
         * resolved. Actions always use url, not this value.
         */
        private String showedUrl;
        private TwitStatus tweet;
        private TextView urlView;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            showedUrl = url = getArguments().getString(ARG_URL);
            // The tweet may not be in the current session's cache and can then be null;
            // onUrlAction accepts a null tweet.
            tweet = Sessions.getCurrent().getTweetFromCache(getArguments().getLong(ARG_TWEET_ID));


            AsyncTask<String, Void, String> resolveTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String expanded = null;
                    try {
                        // Failures are printed and yield null, so the original URL stays on
                        // screen.
                        expanded = Helper.getLongUrl(params[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return expanded;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Skips results that arrive after the fragment was detached. If the view is
                    // not created yet, onCreateView later shows showedUrl.
                    if (isAdded()) {
                        if (!TextUtils.isEmpty(s)) {
                            showedUrl = s;
                        }
                        if (urlView != null) {
                            urlView.setText(showedUrl);
                        }
                    }
                }
            };

            AsyncTaskCompat.executeParallel(resolveTask, url);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.url_options_dialog_fragment, container, false);

            urlView = (TextView) view.findViewById(R.id.url_text);

            urlView.setText(showedUrl);

            final CheckBox alwaysCheckbox = (CheckBox) view.findViewById(R.id.always_chkbox);

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With "always" checked, the pressed button's action is saved as the default,
                    // so the next doUrlAction runs it without this dialog.
                    if (alwaysCheckbox.isChecked()) {
                        switch (v.getId()) {
                            case R.id.url_open_btn:
                                AppPreferences.putString(R.string.key_url_options, "1");
                                break;
                            case R.id.url_readability_btn:
                                AppPreferences.putString(R.string.key_url_options, "4");
                                break;
                            case R.id.url_copy_btn:
                                AppPreferences.putString(R.string.key_url_options, "2");
                                break;
                            case R.id.instapaper_btn:
                                AppPreferences.putString(R.string.key_url_options, "3");
                                break;
                        }
                    }
                    // The read-later button does not act by itself; it opens a service menu, and
                    // the dialog is dismissed only after a service is chosen.
                    if (v.getId() == R.id.instapaper_btn){
                        final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                        popupMenu.inflate(R.menu.read_later_services);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                onUrlAction(item.getItemId(), getActivity(), tweet, url);
                                dismiss();
                                return true;
                            }
                        });
                        popupMenu.show();
                    } else {
                        onUrlAction(v.getId(), getActivity(), tweet, url);
                        dismiss();
                    }
                }
            };

            view.findViewById(R.id.url_open_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.url_readability_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.url_copy_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.instapaper_btn).setOnClickListener(clickListener);

            // The reading-service button is shown only when the external browser preference is on.
            ViewHelper.setVisibleOrGone(view.findViewById(R.id.url_readability_btn), AppPreferences.isUseExternalBrowser());
            return view;
        }
    }

    /**
     * Ids that match no case are ignored. Read-later posts send empty text and tweet id 0 when the
     * tweet is null.
     */
    private static void onUrlAction(int id, FragmentActivity activity, TwitStatus tweet, String url) {
        switch (id) {
            case R.id.url_open_btn:
                FlurryAgent.onEvent("URL_OPEN");

                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }

                // The checks run in order: links of the long-tweet service open in
                // TwitlongerActivity, twitter.com links go to the system viewer, playable YouTube
                // links go to the standalone player, and other links go to the external browser or
                // the in-app WebActivity.
                if (TwitLongerService.isTwitLongerUrl(url)){
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, TwitlongerActivity.class));
                } else if (url.contains("twitter.com/")) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (getYoutubeIntent(activity, url) != null) {
                    activity.startActivity(getYoutubeIntent(activity, url));
                } else if (AppPreferences.isUseExternalBrowser() || url.contains("youtube.com/") || url.contains("youtu.be/")) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // The tweet id is passed to WebActivity only for a real status, not for a
                    // direct message or a missing tweet.
                    activity.startActivity(tweet == null || (tweet instanceof TwitMessage) ?
                            WebActivity.getOpenIntent(activity, url) :
                            WebActivity.getOpenIntent(activity, url, tweet.id));
                }
                break;
            case R.id.url_readability_btn:
                FlurryAgent.onEvent("URL_OPEN_READABILITY");
                // The scheme is added only when the URL lacks one, and the URL is then encoded
                // into the url query parameter.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://readability.com/m?url="
                        + ((url.startsWith("http://") || url.startsWith("https://")) ? "" : "http://")
                        + Helper.urlEncode(url)
                )));
                break;
            case R.id.url_copy_btn:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("URL", url));
                break;
            case R.id.menu_read_later_instapaper:
                ReadLaterHelper.post(AppPreferences.INSTAPAPER, activity, url,
                        tweet == null ? "" : TweetHelper.getTextWithExpandedUrls(tweet), tweet == null ? 0 : tweet.id);
                break;
            case R.id.menu_read_later_pocket:
                ReadLaterHelper.post(AppPreferences.POCKET, activity, url,
                        tweet == null ? "" : TweetHelper.getTextWithExpandedUrls(tweet), tweet == null ? 0 : tweet.id);
                break;
            case R.id.menu_read_later_readability:
                ReadLaterHelper.post(AppPreferences.READABILITY, activity, url,
                        tweet == null ? "" : TweetHelper.getTextWithExpandedUrls(tweet), tweet == null ? 0 : tweet.id);
                break;
        }
    }

    /**
     * Returns a player intent, or null when the internal player preference is off, no video id is
     * found, or no installed activity can handle the intent.
     */
    public static Intent getYoutubeIntent(Activity activity, String url){
        if ( !AppPreferences.getBoolean(
                R.string.key_internal_youtube,
                activity.getResources().getBoolean(R.bool.def_internal_youtube))
                ) {
            return null;
        }

        String videoId = null;
        if (url.contains("youtube.com/watch?v=")) {
            final Uri uri = Uri.parse(url);
            videoId = uri.getQueryParameter("v");
        }
        if (url.contains("youtu.be/")) {
            String vid = url.substring(url.lastIndexOf("youtu.be/")+9);
            if (vid.contains("?")) {
                vid = vid.substring(0, vid.indexOf("?"));
            }
            videoId = vid;
        }

        if (videoId == null || videoId.length() == 0) {
            return null;
        }

        final Intent i = YouTubeStandalonePlayer
                .createVideoIntent(activity, GOOGLE_KEY, videoId);

        final List<ResolveInfo> info = activity.getPackageManager().queryIntentActivities(i, 0);
        if (info == null || info.isEmpty()) {
            return null;
        }

        return i;
    }

    public static final String GOOGLE_KEY = "YOUR_GOOGLE_API_KEY";
}
