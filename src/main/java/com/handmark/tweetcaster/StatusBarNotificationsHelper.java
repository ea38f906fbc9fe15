/*
 * Posts status-bar notifications about one account's new activity. showNotifications joins the
 * counts in a NotificationInfo into a one-line summary. It starts from a builder that
 * createBaseConfiguredBuilder sets up with a tap intent and with moreNotifConfig's per-account
 * vibration, sound and LED choices. On API 16 and up it then adds one expanded style, chosen in
 * the order messages, mentions, single tweet, several tweets; each append method reads the first
 * usable items straight from the session's cached lists and may add reply, retweet or favorite
 * actions. showCustomNotifications instead posts a separate notification for each recent timeline
 * status written by a user listed in CustomNotificationsHelper.users.
 */
package com.handmark.tweetcaster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.handmark.media.ImageCache;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.tabletui.FirstActivity;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.CustomNotificationsHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;
import com.handmark.utils.Zipper;

import java.util.ArrayList;

public class StatusBarNotificationsHelper {

    /**
     * Nothing is posted when all three counts are zero.
     */
    public static void showNotifications(final Context context, final Session session, final NotificationInfo notifInfo) {
        if (notifInfo.getFullCount() == 0) return;

        // Parts are joined with ", " only when something precedes them, e.g. 3 tweets and 1
        // mention give the plural tweets string, then ", ", then the singular mention string; a
        // count of exactly 1 uses the string without a number.
        String message = "";
        if (notifInfo.countTweets != 0) {
            if (notifInfo.countTweets > 1) {
                message += context.getString(R.string.notification_new_tweets, notifInfo.countTweets);
            } else {
                message += context.getString(R.string.notification_new_tweet);
            }
        }
        if (notifInfo.countMentions != 0) {
            if (!message.equals("")) {
                message += ", ";
            }
            if (notifInfo.countMentions > 1) {
                message += context.getString(R.string.notification_new_mentions, notifInfo.countMentions);
            } else {
                message += context.getString(R.string.notification_new_mention);
            }
        }
        if (notifInfo.countMessages != 0) {
            if (!message.equals("")) {
                message += ", ";
            }
            if (notifInfo.countMessages > 1) {
                message += context.getString(R.string.notification_new_messages, notifInfo.countMessages);
            } else {
                message += context.getString(R.string.notification_new_message);
            }
        }


        NotificationCompat.Builder notifBuilder = createBaseConfiguredBuilder(context, session.getUser(), message);
        // Expanded styles and actions need Jelly Bean, so earlier devices get only the title and
        // summary text. Messages win over mentions, and tweets are expanded only when both are
        // zero: a lone tweet gets big text and several get an inbox list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (notifInfo.countMessages > 0) {
                appendMessageAndMoreInfo(context, notifBuilder, session, notifInfo.getFullCount());
            } else if (notifInfo.countMentions > 0) {
                appendMentionAndMoreInfo(context, notifBuilder, session, notifInfo.getFullCount());
            } else if (notifInfo.countTweets == 1) {
                appendTweetInfo(context, notifBuilder, session);
            } else if (notifInfo.countTweets > 1) {
                appendTweetsInfo(context, notifBuilder, session, notifInfo.getFullCount());
            }
        }

        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the account id's hash, so each account keeps a single notification that every
        // later post replaces.
        mManager.notify(Long.valueOf(session.getUser().id).hashCode(), notifBuilder.build());
    }

    /**
     * Shows the first received direct message that has text, with the sender's avatar if
     * ImageCache returns one, and adds a reply action; nothing is added when no such message
     * exists.
     */
    private static void appendMessageAndMoreInfo(final Context context, final NotificationCompat.Builder notifBuilder, final Session session, final int fullEventsCount) {

        TwitMessage tMessage = null;
        for (MessageDataList.MessageData item : session.messagesReceived.fetchMessages()) {
            if (item.twit != null && item.twit.text != null) {
                tMessage = item.twit;
                break;
            }
        }

        if (tMessage != null) {
            Bitmap largeIconBitmap = ImageCache.getImageFromMemoryOrFile(UserHelper.getDensitiesAvatarUrl(tMessage.sender));

            if (largeIconBitmap != null) {
                notifBuilder.setLargeIcon(largeIconBitmap);
            }

            NotificationCompat.BigTextStyle nStyle = new NotificationCompat.BigTextStyle();
            nStyle.bigText(TweetHelper.getSpannableText(tMessage));
            nStyle.setBigContentTitle(context.getString(R.string.new_message_from_, tMessage.sender.name));
            // The summary counts the other events, e.g. 4 events in total pass 3 to the summary
            // string.
            if (fullEventsCount > 1) {
                nStyle.setSummaryText(context.getString(R.string.notification_summary_more, fullEventsCount - 1));
            }
            notifBuilder.setStyle(nStyle);

            Intent mIntent;
            // The tablet UI opens FirstActivity with the account, the sender and an open-dm flag;
            // otherwise ThreadActivity builds the intent for the conversation with the sender.
            if (AppPreferences.isTabletUI()) {
                mIntent = new Intent(context, FirstActivity.class);
                mIntent.putExtra("com.handmark.tweetcaster.account_id", session.getUser().id);
                mIntent.putExtra("com.handmark.tweetcaster.screen_name", tMessage.sender.screen_name);
                mIntent.putExtra("com.handmark.tweetcaster.user_id", tMessage.sender.id);
                mIntent.putExtra("com.handmark.tweetcaster.open_dm", true);
            } else {
                mIntent = ThreadActivity.getOpenIntent(context, session.getUser().id, tMessage.sender);
            }
            // The "_dm" suffix gives this PendingIntent a request code that differs from the plain
            // account-id hash used by the content intent, so FLAG_UPDATE_CURRENT does not match
            // and overwrite that one's extras.
            int reqCode = (String.valueOf(session.getUser().id) + "_dm").hashCode();
            PendingIntent pIntentMessage = PendingIntent.getActivity(context, reqCode, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notifBuilder.addAction(R.drawable.dialog_icon_reply, context.getString(R.string.reply_to_, tMessage.sender.name), pIntentMessage);
        }
    }

    /**
     * Same pattern for mentions: the first mention with text that isn't zipped gets big text, the
     * author's avatar and three actions. Reply opens ShareSelectorActivity, while retweet and
     * favorite are broadcasts to NotificationsRecevier.
     */
    private static void appendMentionAndMoreInfo(final Context context, final NotificationCompat.Builder notifBuilder, final Session session, final int fullEventsCount) {

        TwitStatus tStatus = null;
        for (TweetData item : session.mentions.fetchTweets()) {
            if (item.twit != null && item.twit.text != null && !Zipper.isTwitZipped(item.twit)) {
                tStatus = item.twit;
                break;
            }
        }

        if (tStatus != null) {
            Bitmap largeIconBitmap = ImageCache.getImageFromMemoryOrFile(UserHelper.getDensitiesAvatarUrl(tStatus.user));

            if (largeIconBitmap != null) {
                notifBuilder.setLargeIcon(largeIconBitmap);
            }

            NotificationCompat.BigTextStyle nStyle = new NotificationCompat.BigTextStyle();
            nStyle.bigText(TweetHelper.getSpannableText(tStatus));
            nStyle.setBigContentTitle(context.getString(R.string.new_mention_from_, tStatus.user.name));
            if (fullEventsCount > 1) {
                nStyle.setSummaryText(context.getString(R.string.notification_summary_more, fullEventsCount - 1));
            }
            notifBuilder.setStyle(nStyle);

            // The extras prefill a reply addressed to this mention's author and linked to its
            // status id.
            Intent rIntent = new Intent(context, ShareSelectorActivity.class);
            rIntent.putExtra("com.handmark.tweetcaster.account_id", session.getUser().id);
            rIntent.putExtra("com.handmark.tweetcaster.to", tStatus.user.screen_name);
            rIntent.putExtra("com.handmark.tweetcaster.type", "reply");
            rIntent.putExtra("com.handmark.tweetcaster.in_reply_to_status_id", tStatus.id);
            rIntent.setAction("reply");
            PendingIntent pIntentReply = PendingIntent.getActivity(context, (Long.valueOf(session.getUser().id)).hashCode(), rIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifBuilder.addAction(R.drawable.dialog_icon_reply, context.getString(R.string.title_reply), pIntentReply);

            Intent rtIntent = new Intent(context, NotificationsRecevier.class);
            rtIntent.putExtra("com.handmark.tweetcaster.account_id", session.getUser().id);
            rtIntent.putExtra("com.handmark.tweetcaster.tweet_id", tStatus.id);
            // These PendingIntents all use the account-id request code, and the action is part of
            // Intent matching, so the retweet and favorite broadcasts stay distinct instead of one
            // replacing the other's extras.
            rtIntent.setAction("retweet");
            PendingIntent pIntentRetweet = PendingIntent.getBroadcast(context, (Long.valueOf(session.getUser().id)).hashCode(), rtIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifBuilder.addAction(R.drawable.dialog_icon_retweet, context.getString(R.string.notification_action_retweet), pIntentRetweet);

            Intent fIntent = new Intent(context, NotificationsRecevier.class);
            fIntent.putExtra("com.handmark.tweetcaster.account_id", session.getUser().id);
            fIntent.putExtra("com.handmark.tweetcaster.tweet_id", tStatus.id);
            fIntent.setAction("favorite");
            PendingIntent pIntentFavorite = PendingIntent.getBroadcast(context, (Long.valueOf(session.getUser().id)).hashCode(), fIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifBuilder.addAction(R.drawable.dialog_icon_favorites, context.getString(R.string.notification_action_favorite), pIntentFavorite);

        }
    }

    /**
     * Used for exactly one new tweet: expands the first usable timeline status as "name: text"
     * under the app name and account handle, with no large icon or actions.
     */
    private static void appendTweetInfo(final Context context, final NotificationCompat.Builder notifBuilder, final Session session) {

        TwitStatus tStatus = null;
        for (TweetData item : session.timeline.fetchTweets()) {
            if (item.twit != null && item.twit.text != null && !Zipper.isTwitZipped(item.twit)) {
                tStatus = item.twit;
                break;
            }
        }

        if (tStatus != null) {
            NotificationCompat.BigTextStyle nStyle = new NotificationCompat.BigTextStyle();
            nStyle.bigText(tStatus.user.name + ": " + TweetHelper.getSpannableText(tStatus));
            nStyle.setBigContentTitle(context.getString(R.string.app_name) + " @" + session.getUser().screen_name);
            notifBuilder.setStyle(nStyle);
        }
    }

    /**
     * Collects usable timeline statuses until it has six or has reached fullEventsCount, whichever
     * comes first, and shows one inbox line for each. It is reached from showNotifications only
     * with no messages or mentions, so fullEventsCount is then the tweet count.
     */
    private static void appendTweetsInfo(final Context context, final NotificationCompat.Builder notifBuilder, final Session session, final int fullEventsCount) {

        ArrayList<TwitStatus> statuses = new ArrayList<TwitStatus>();
        for (TweetData item : session.timeline.fetchTweets()) {
            if (item.twit != null && item.twit.text != null && !Zipper.isTwitZipped(item.twit)) {
                statuses.add(item.twit);
                if (statuses.size() == 6 || statuses.size() == fullEventsCount) {
                    break;
                }
            }
        }

        if (statuses.size() != 0) {
            NotificationCompat.InboxStyle nStyle = new NotificationCompat.InboxStyle();
            nStyle.setBigContentTitle(context.getString(R.string.app_name) + " @" + session.getUser().screen_name);
            for (TwitStatus status : statuses) {

                nStyle.addLine(status.user.name + ": " + TweetHelper.getSpannableText(status));

            }
            // Example: 10 new tweets show 6 lines and a summary of 4 more, while 3 new tweets show
            // 3 lines and no summary. If fewer usable statuses were found than were counted, the
            // gap also goes into the summary.
            int moreCount = fullEventsCount - statuses.size();
            if (moreCount > 0) {
                nStyle.setSummaryText(context.getString(R.string.notification_summary_more, moreCount));
            }
            notifBuilder.setStyle(nStyle);
        }
    }

    /**
     * Shared base for showNotifications: tapping opens the main activity for this account,
     * clearing activities above it, and the notification dismisses itself.
     */
    private static NotificationCompat.Builder createBaseConfiguredBuilder(final Context context, TwitUser accUser, final String message) {
        Intent intent = new Intent(context, Helper.getMainActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.handmark.tweetcaster.account_id", accUser.id);
        // The request code is the account-id hash used with FLAG_UPDATE_CURRENT, so later
        // notifications for the same account refresh this intent's extras rather than creating a
        // second intent.
        PendingIntent pIntent = PendingIntent.getActivity(context, (Long.valueOf(accUser.id)).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
        notifBuilder.setSmallIcon(R.drawable.notification_icon);
        notifBuilder.setContentText(message);
        notifBuilder.setContentTitle(context.getString(R.string.app_name) + " @" + accUser.screen_name);
        notifBuilder.setContentIntent(pIntent);
        notifBuilder.setAutoCancel(true);

        // High priority is set only on this shared builder; showCustomNotification does not set
        // it.
        notifBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        moreNotifConfig(context, accUser.id, notifBuilder);
        return notifBuilder;
    }

    /**
     * Reads the account's own preference file, "notifications_" plus its id, so each account keeps
     * separate alert settings.
     */
    private static void moreNotifConfig(final Context context, final long accId, final NotificationCompat.Builder notifBuilder) {
        int defaults = 0;
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("notifications_" + accId, Context.MODE_PRIVATE);

        // When the keys are unset, vibration defaults to on and sound and LED default to off.
        if (prefs.getBoolean(context.getString(R.string.key_bn_vibration), true)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        // A stored ringtone URI is used as a custom sound; with sound on but no ringtone stored,
        // the system default sound is used.
        if (prefs.getBoolean(context.getString(R.string.key_bn_sound), false)) {
            String ringtone = prefs.getString(context.getString(R.string.key_alert_ringtone), null);
            if (ringtone != null) {
                notifBuilder.setSound(Uri.parse(ringtone));
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        // setDefaults runs after the sound branch, so DEFAULT_SOUND is included only when no
        // custom ringtone was set.
        notifBuilder.setDefaults(defaults);

        if (prefs.getBoolean(context.getString(R.string.key_bn_led), false)) {
            int led_color = Color.GREEN;
            String led_color_option = prefs.getString(context.getString(R.string.key_led_color_option), "0");
            // Options "0" to "4" pick a color; any other stored value leaves green.
            switch (led_color_option) {
                case "0":
                    led_color = Color.GREEN;
                    break;
                case "1":
                    led_color = 0xFF0018FF;
                    break;
                case "2":
                    led_color = Color.RED;
                    break;
                case "3":
                    led_color = 0xFF00B4FF;
                    break;
                case "4":
                    led_color = Color.YELLOW;
                    break;
            }

            // setLights takes on-time and off-time in milliseconds. Option "1" and unknown values
            // give 300 ms on and 1000 ms off, while "3" blinks fastest at 50 on and 150 off.
            int led_duration = 300;
            int led_interval = 1000;
            String led_blink_option = prefs.getString(context.getString(R.string.key_led_blink_option), "1");
            switch (led_blink_option) {
                case "0":
                    led_duration = 600;
                    led_interval = 1500;
                    break;
                case "1":
                    led_duration = 300;
                    led_interval = 1000;
                    break;
                case "2":
                    led_duration = 150;
                    led_interval = 500;
                    break;
                case "3":
                    led_duration = 50;
                    led_interval = 150;
                    break;
            }

            notifBuilder.setLights(led_color, led_duration, led_interval);
        }
    }

    /**
     * Posts one notification per status: its id and request code both come from the status id's
     * hash, so different statuses get separate notifications and separate tap intents.
     */
    private static void showCustomNotification(final Context context, final long accId, final TwitStatus tweet) {
        int notifId = Long.valueOf(tweet.id).hashCode();
        String message = context.getString(R.string.text_new_tweet_from) + tweet.user.screen_name + ": " + TweetHelper.getSpannableText(tweet);

        Intent intent = new Intent(context, Helper.getMainActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.handmark.tweetcaster.account_id", accId);
        intent.putExtra("com.handmark.tweetcaster.tweet_id", tweet.id);
        // Unlike the base tap intent, this one also carries the status id and the
        // ignore_tweet_marker flag.
        intent.putExtra("com.handmark.tweetcaster.ignore_tweet_marker", true);
        PendingIntent pIntent = PendingIntent.getActivity(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
        notifBuilder.setSmallIcon(R.drawable.notification_icon);
        notifBuilder.setContentTitle(context.getString(R.string.app_name));
        notifBuilder.setContentText(message);
        // Big text repeats the whole message so it can expand beyond one line.
        notifBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notifBuilder.setContentIntent(pIntent);
        notifBuilder.setAutoCancel(true);

        moreNotifConfig(context, accId, notifBuilder);

        // The large icon is the author's avatar when ImageCache returns one; otherwise only the
        // small icon shows.
        Bitmap largeIconBitmap = ImageCache.getImageFromMemoryOrFile(UserHelper.getDensitiesAvatarUrl(tweet.user));

        if (largeIconBitmap != null) {
            notifBuilder.setLargeIcon(largeIconBitmap);
        }

        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.notify(notifId, notifBuilder.build());
    }

    /**
     * Nothing is posted while sleep mode is active for the account, when count is zero, or when no
     * users are watched.
     */
    public static void showCustomNotifications(final Context context, final Session session, final int count) {
        if (SleepModeHelper.isActiveSleepMode(context, session.getUser().id) || count == 0 || CustomNotificationsHelper.users.size() == 0)
            return;

        ArrayList<TwitStatus> statuses = new ArrayList<TwitStatus>();
        // Takes the first count usable timeline statuses, skipping any without text or that are
        // zipped.
        for (TweetData item : session.timeline.fetchTweets()) {
            if (item.twit != null && item.twit.text != null && !Zipper.isTwitZipped(item.twit)) {
                statuses.add(item.twit);
                if (statuses.size() == count) {
                    break;
                }
            }
        }

        // Each watched user is checked against every collected status, so one user can trigger
        // several notifications, and they are posted grouped by user rather than in timeline
        // order.
        for (long notifyUserId : CustomNotificationsHelper.users) {
            for (TwitStatus tweet : statuses) {
                if (tweet.user.id == notifyUserId) {
                    showCustomNotification(context, session.getUser().id, tweet);
                }
            }

        }
    }

    /**
     * Mutable tallies of new tweets, mentions and direct messages for one account, filled in by
     * the caller before showNotifications.
     */
    public static final class NotificationInfo {
        public int countTweets = 0;
        public int countMentions = 0;
        public int countMessages = 0;

        /**
         * A zero sum makes showNotifications return without posting; the sum also feeds the "more"
         * counts in the expanded styles.
         */
        public int getFullCount() {
            return countTweets + countMentions + countMessages;
        }
    }
}
