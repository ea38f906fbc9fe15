/*
 * Keeps a long-lived connection to the Twitter user stream and reads length-prefixed JSON messages
 * from it. Each message goes to the current session: following lists, direct messages, timeline
 * tweets or mentions. Notifications are posted to the main thread. After an ended stream, an error
 * or a bad response, the thread waits 30 seconds and reconnects. It stops only when interruptStop
 * was called or LongPoll no longer holds the current account's session.
 */
package com.handmark.tweetcaster.streaming;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.NotificationManagerHelper;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.json.Json;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

class PollThread extends Thread {
    private static final String URL = "https://userstream.twitter.com/1.1/user.json";
    private static final String[] URL_PARAMS = new String[] { "delimited=length", "with=followings" };
    /**
     * The query string is built from the same parameters that are passed separately to the
     * authorization header.
     */
    private static final String CONNECTION_URL = URL + "?" + TextUtils.join("&", URL_PARAMS);
    /**
     * Bound to the main looper, so notification work runs on the UI thread, not on this one.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because another thread, through LongPoll.stop, writes it while this thread reads
     * it.
     */
    private volatile boolean shouldStop = false;

    PollThread() {
        super("Tweetcaster.LongPollThread");
    }

    void interruptStop() {
        // The flag is set before the interrupt, so the next isBreakWork check, after the
        // interrupted sleep, sees it and exits.
        shouldStop = true;
        interrupt();
    }

    private boolean isBreakWork() {
        if (shouldStop) {
            return true;
        }
        // On an account switch this thread stops LongPoll itself. LongPoll.stop accepts the call
        // because this thread is the registered pollThread.
        if (!LongPoll.sessionIsCurrent()) {
            LongPoll.stop();
            return true;
        }

        return false;
    }

    @Override
    public void run() {
        do {
            try {
                if (isBreakWork()) {
                    return;
                }

                InputStream inputStream = null;
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) (new URL(CONNECTION_URL)).openConnection();
                    // A stream silent for 90 seconds raises a read timeout, an IOException, which
                    // leads to the 30-second wait and a reconnect.
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(90000);
                    con.setDoInput(true);
                    con.setUseCaches(false);
                    con.setAllowUserInteraction(false);
                    con.setRequestMethod("GET");

                    con.setRequestProperty("Authorization", Sessions.getCurrent().getAuthorizationHeader("GET", URL, new ArrayList<String>(Arrays.asList(URL_PARAMS))));
                    Helper.addConnectionClose(con);
                    int response = con.getResponseCode();
                    // Checked again after the response arrives, because the account may have
                    // changed while connecting.
                    if (isBreakWork()) {
                        return;
                    }
                    if (response == 200) {
                        inputStream = con.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        while (true) {
                            String string = null;

                            // each message is preceded by a line holding its length in bytes
                            int b;
                            // Reads one byte at a time up to a newline; the trimmed text before it
                            // is the length line.
                            while ((b = inputStream.read()) != -1) {
                                if (b == '\n') {
                                    string = bos.toString().trim();
                                    break;
                                } else {
                                    bos.write(b);
                                }
                            }

                            // Clears the line bytes, and also any partial line left when the
                            // stream ended before a newline.
                            bos.reset();

                            if (isBreakWork()) {
                                return;
                            }

                            // A null line means the stream ended, so the loop leaves and the
                            // thread reconnects. A blank line carries no message and is skipped.
                            if (string == null) {
                                break;
                            } else if (string.length() != 0) {
                                // Text that is not a number throws NumberFormatException, which
                                // the Throwable branch logs before its 30-second wait.
                                int length = Integer.parseInt(string);

                                int received = 0;
                                // Reads exactly length bytes. For example, a line "120" is
                                // followed by a 120-byte JSON message.
                                while (received < length && (b = inputStream.read()) != -1) {
                                    bos.write(b);
                                    received++;
                                }

                                // The stream ended partway through a message, which is dropped
                                // before reconnecting.
                                if (received < length) {
                                    break;
                                }

                                if (isBreakWork()) {
                                    return;
                                }

                                // One type parses every kind of message; which fields come back
                                // non-null decides how the message is handled.
                                StreamMessageWrapper wrapper = (StreamMessageWrapper) Json.read(new ByteArrayInputStream(bos.toByteArray()), StreamMessageWrapper.class);
                                if (wrapper.friends != null) {
                                    Sessions.getCurrent().updateFollowings(wrapper.friends);
                                } else if (wrapper.direct_message != null) {
                                    Sessions.getCurrent().messages.addMessageFromStreaming(wrapper.direct_message);
                                    // Notifies only for messages the signed-in account received,
                                    // not ones it sent.
                                    if (Sessions.isCurrent(wrapper.direct_message.recipient_id)) {
                                        handler.post(new NotifyUpdatesRunnable(Sessions.getCurrent(), false, false, true));
                                    }
                                } else if (wrapper.id != 0 && wrapper.user != null && wrapper.text != null) {
                                    final boolean isRetweet = wrapper.retweeted_status != null;
                                    // Since && binds tighter than ||, a tweet is added when its
                                    // author is followed, unless it is a retweet by an author with
                                    // hidden retweets. A non-retweet written by the signed-in
                                    // account is also added.
                                    if (Sessions.getCurrent().isFollowingUser(wrapper.user.id) && (!isRetweet || !Sessions.getCurrent().hideRetweetsIds.contains(wrapper.user.id)) || TweetHelper.isMyTweet(wrapper) && !isRetweet) {
                                        // Removing first means a tweet already in the timeline is
                                        // replaced, not duplicated.
                                        Sessions.getCurrent().timeline.removeTweet(wrapper.id);
                                        Sessions.getCurrent().timeline.addTweetFromStreaming(wrapper);
                                        handler.post(new NotifyUpdatesRunnable(Sessions.getCurrent(), true, false, false));
                                    }

                                    if (TweetHelper.isMention(wrapper)) {
                                        Sessions.getCurrent().mentions.addTweetFromStreaming(wrapper);
                                        handler.post(new NotifyUpdatesRunnable(Sessions.getCurrent(), false, true, false));
                                    }
                                }

                                // Empties the buffer so the next length line starts clean.
                                bos.reset();
                            }
                        }
                    } else if (response == -1) {
                        throw new IOException("Network request failed");
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (con != null) {
                        con.disconnect();
                    }
                }

                // Reached after the stream ends or a bad response; waits before reconnecting
                // unless polling should stop.
                if (!isBreakWork()) {
                    Thread.sleep(30000);
                    continue;
                }

                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                Crashlytics.logException(t);
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        } while (true);
    }

    /**
     * Posted to the main thread for each handled update; the three flags say which kind arrived.
     * Notifications appear only while the main activity is not in the foreground.
     */
    private static class NotifyUpdatesRunnable implements Runnable {
        private final Session session;
        private final boolean hasTweets;
        private final boolean hasMentions;
        private final boolean hasMessages;
        public NotifyUpdatesRunnable(Session session, boolean hasTweets, boolean hasMentions,
                                     boolean hasMessages) {
            this.session = session;
            this.hasTweets = hasTweets;
            this.hasMentions = hasMentions;
            this.hasMessages = hasMessages;
        }

        public void run() {
            if (!TweetCasterApplication.mainActivityInForeground) {
                NotificationManagerHelper.showNotifications(this.session, this.hasTweets, this.hasMentions, this.hasMessages);
            }

        }
    }

    /**
     * Adds the following-list and direct-message fields to TwitStatus, so one parse covers tweets,
     * following lists and direct messages.
     */
    public static class StreamMessageWrapper extends TwitStatus {
        public ArrayList<Long> friends;
        public TwitMessage direct_message;

        public StreamMessageWrapper() {
        }
    }
}
