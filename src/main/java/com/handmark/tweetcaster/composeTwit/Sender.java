/*
 * Runs the posting of a composed tweet as a chain of steps: shorten long URLs, get a YouTube token
 * when one is needed, upload attachments, shorten overlong text through TwitLonger, then post to
 * each checked Twitter account, Facebook or Buffer. Each step is an AsyncTask that stores its
 * result in a field and calls executeNextStep. selectNextStep picks the first step whose result is
 * still missing, so steps run one at a time in a fixed priority. Progress and errors go to an
 * OnProgressListener, and COMPLETE or any error clears the per-send state through dropData.
 */
package com.handmark.tweetcaster.composeTwit;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Pair;

import com.flurry.android.FlurryAgent;
import com.handmark.buffer.BufferApi;
import com.handmark.flurry.FlurryEventSender;
import com.handmark.services.fileHosting.FileHostingService;
import com.handmark.services.fileHosting.Service;
import com.handmark.services.shortenUrl.ShortUrl;
import com.handmark.services.shortenUrl.ShortenUrlService;
import com.handmark.services.shortenUrl.ShortingUrlsAsynkTask;
import com.handmark.services.twitLonger.TwitLongerService;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.YoutubeAuthActivity;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsWrapper;
import com.handmark.tweetcaster.composeTwit.accounts.FacebookAccount;
import com.handmark.tweetcaster.composeTwit.accounts.TwitterAccount;
import com.handmark.tweetcaster.composeTwit.attachments.UploadAttachmentsAsyncTask;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.GeoPlace;
import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;

public class Sender {
    public enum Type {NORMAL, REPLY}
    /**
     * Declaration order is not run order. selectNextStep decides the order, and GET_YOUTUBE_TOKEN
     * runs before UPLOAD_ATTACHMENTS.
     */
    public enum SendStep {START, SHORTING_URLS, UPLOAD_ATTACHMENTS, SHORTING_TWIT, POST_FACEBOOK, POST_TWITTER, COMPLETE, POST_BUFFER, GET_YOUTUBE_TOKEN}

    private final Context context;

    public interface OnProgressListener {
        /**
         * progress and max are 0 for a plain step change. They carry counts during URL shortening,
         * uploads and posting to several Twitter accounts.
         */
        void onStep(SendStep step, int progress, int max);

        void onError(SendStep step);
    }

    /**
     * One-based index of the Twitter account being posted to. It drives the "n of max" progress
     * and stays 0 until the first Twitter post.
     */
    private int currentPostTwitter = 0;
    /**
     * Number of checked Twitter accounts, read once before the first Twitter post. It has to be
     * read then because each successful post unchecks its account.
     */
    private int checkedAccounts = 0;

    private AccountsWrapper accounts;
    private ComposeTwit composeTwit;

    /**
     * Each of these results stays null until its step finishes. A null value is what makes
     * selectNextStep schedule that step.
     */
    private ArrayList<ShortUrl> shortUrls;
    private ArrayList<String> attachmentUrls;
    private String shortTwit;
    private Type type;
    private long replyStatusId;
    /**
     * When true, Twitter and Facebook are skipped and only Buffer is posted to.
     */
    private boolean to_buffer = false;
    private boolean sent_buffer = false;
    private final boolean retweet;
    private boolean multiple_tweet = false;

    /**
     * Rebuilt for each Twitter account in multiple-tweet mode. It hands out the text chunks one by
     * one.
     */
    private TwitTextSplitter twit_splitter = null;

    public Sender(Context context, ComposeIntentData intentData) {
        this.context = context;
        type = initType(intentData.type);
        replyStatusId = intentData.statusId;
        // An empty retweet string means this is not a retweet. The flag changes the analytics
        // event and where attachment links go in the text.
        retweet = intentData.retweet.length() != 0;
    }

    private Type initType(String type_str) {
        // Only the exact string "reply" gives REPLY; every other value gives NORMAL.
        return type_str.equals("reply") ? Type.REPLY : Type.NORMAL;
    }

    public Type getType() {
        return type;
    }

    /**
     * Setting an id always switches the sender to reply mode, whatever type the intent gave.
     */
    public void setReplyStatusId(long replyStatusId) {
        this.replyStatusId = replyStatusId;
        type = Type.REPLY;
    }

    public void send(AccountsWrapper accounts, ComposeTwit composeTwit, boolean to_buffer, boolean multiple) {
        // A non-null composeTwit means a send is still running, so repeated calls are ignored
        // until dropData clears it at completion or on error.
        if (this.composeTwit == null) {
            this.accounts = accounts;
            this.composeTwit = composeTwit;
            this.to_buffer = to_buffer;
            this.multiple_tweet = multiple;

            progressListener.onStep(SendStep.START, 0, 0);
            // Starts the chain. Every later step is started from an async callback.
            executeNextStep();
        }
    }

    private void executeNextStep() {
        SendStep nextStep = selectNextStep();
        switch (nextStep) {
            case SHORTING_URLS:
                progressListener.onStep(SendStep.SHORTING_URLS, 0, 0);
                new ShortingUrlsTask(ServicesHelper.getCurrentShortenUrlService(context))
                        .execute(composeTwit.getLongUrlsArray());
                break;
            case GET_YOUTUBE_TOKEN:
                progressListener.onStep(SendStep.GET_YOUTUBE_TOKEN, 0, 0);
                new GetYoutubeTokenTask().execute();
                break;
            case UPLOAD_ATTACHMENTS:
                progressListener.onStep(SendStep.UPLOAD_ATTACHMENTS, 0, 0);
                Session session = getUploadSession();
                FileHostingService photoService = ServicesHelper.getCurrentPhotoHostingService(context, session);
                FileHostingService videoService = ServicesHelper.getVideoService(context, session, youtubeToken);
                new UploadAttachmentsTask(photoService, videoService)
                        .execute(composeTwit.getAttachmentsArray());
                break;
            case SHORTING_TWIT:
                progressListener.onStep(SendStep.SHORTING_TWIT, 0, 0);
                new TwitLongerTask().execute(getFullTweetText());
                break;
            case POST_TWITTER:
                progressListener.onStep(SendStep.POST_TWITTER, 0, 0);
                // Only on the first Twitter post. Later posts reuse the count even though accounts
                // are unchecked as they succeed.
                if (currentPostTwitter == 0)
                    checkedAccounts = accounts.getCountCheckedAccounts();
                postNextTwitter();
                break;
            case POST_FACEBOOK:
                progressListener.onStep(SendStep.POST_FACEBOOK, 0, 0);
                // Facebook gets at most one attachment, the first uploaded URL.
                if (attachmentUrls != null && attachmentUrls.size() >= 1)
                    new PostFacebookTask(accounts.getFacebookAccount()).execute(getFullTweetText(), attachmentUrls.get(0));
                else
                    new PostFacebookTask(accounts.getFacebookAccount()).execute(getFullTweetText());
                break;
            case POST_BUFFER:
                progressListener.onStep(SendStep.POST_BUFFER, 0, 0);
                new PostBufferTask().execute(getFullTweetText());
                break;
            case COMPLETE:
                progressListener.onStep(SendStep.COMPLETE, 0, 0);
                dropData();
                break;
        }
    }

    /**
     * The first matching condition wins. Example: a 150-character text with one checked Twitter
     * account, no long URLs or attachments, not in multiple mode and not to Buffer, gives
     * SHORTING_TWIT. Once shortTwit is set it gives POST_TWITTER. After that account is unchecked,
     * it gives POST_FACEBOOK if Facebook is enabled, unlocked and checked, and otherwise COMPLETE.
     */
    private SendStep selectNextStep() {
        return composeTwit.isContainsLongUrls() && shortUrls == null ? SendStep.SHORTING_URLS
                : composeTwit.isContainsVideoAttachments() && ServicesHelper.getVideoService(context, getUploadSession(), youtubeToken)
                .getService() == Service.YOUTUBE && youtubeToken == null ? SendStep.GET_YOUTUBE_TOKEN
                : composeTwit.isContainsAttachments() && attachmentUrls == null ? SendStep.UPLOAD_ATTACHMENTS
                : composeTwit.length() > 140 && shortTwit == null && accounts.isContainsCheckedTwitterAccounts()
                && !multiple_tweet ? SendStep.SHORTING_TWIT
                : !to_buffer && accounts.isContainsCheckedTwitterAccounts() ? SendStep.POST_TWITTER
                : !to_buffer && accounts.isFacebookEnabled() && !accounts.isFacebookLocked()
                && accounts.getFacebookAccount().isChecked() ? SendStep.POST_FACEBOOK
                : to_buffer && !sent_buffer ? SendStep.POST_BUFFER
                : SendStep.COMPLETE;
    }

    /**
     * Posts to one account per call. After a success afterPostTweet unchecks that account, and
     * executeNextStep comes back here for the next checked account until none remain.
     */
    private void postNextTwitter() {
        TwitterAccount account = accounts.getFirstCheckedAccount();
        // Example with three checked accounts: progress is reported as 1 of 3, 2 of 3, then 3 of
        // 3. With a single account no count is sent.
        currentPostTwitter++;
        if (checkedAccounts > 1)
            progressListener.onStep(SendStep.POST_TWITTER, currentPostTwitter, checkedAccounts);

        Location location = null;
        GeoPlace place = null;

        // Location is sent only when the account wrapper allows geo, the user ticked it, and the
        // location setting is on (it defaults to true).
        boolean locServiceEnabled = AppPreferences.getBoolean(R.string.key_location_services, true);

        if (accounts.isGeoEnabled() && accounts.isGeoChecked() && locServiceEnabled) {
            location = accounts.getLocation();
            place = accounts.getSelectedPlace();
        }

        String postText = null;
        // The TwitLonger text replaces the full text when it exists. Otherwise URLs are shortened
        // and attachment links appended.
        if (shortTwit == null) {
            postText = getFullTweetText();
        } else
            postText = shortTwit;

        // The flag tells the splitter whether the text is a reply.
        if (multiple_tweet)
            twit_splitter = new TwitTextSplitter(postText, replyStatusId != 0);

        ArrayList<String> mediaIds = getTwitterMediaIds();

        final Location resultLocation = location;
        final GeoPlace resultPlace = place;


        // Each finished post either sends the next chunk or, when no chunk is left, passes the
        // result to afterPostTweet.
        final Session.SessionCallback<TwitStatus> res_with_data = new Session.SessionCallback<TwitStatus>() {
            @Override
            public void ready(Session.SessionResult<TwitStatus> data) {
                if (multiple_tweet && twit_splitter != null && twit_splitter.hasNextChunk())
                    postNextChunks(account, resultLocation, resultPlace);
                else
                    afterPostTweet(account, data.success);
            }
        };

        switch (type) {
            case NORMAL:
                // In multiple mode the first chunk is posted without media ids. The chunks that
                // follow are posted with them in postNextChunks.
                if (multiple_tweet && twit_splitter != null && twit_splitter.hasNextChunk()) {
                    String chunk = twit_splitter.nextChunk();
                    account.post(chunk, location, place, 0, null, context, res_with_data);
                } else
                    account.post(postText, location, place, 0, mediaIds, context, res_with_data);
                break;
            case REPLY:
                if (multiple_tweet && twit_splitter != null && twit_splitter.hasNextChunk()) {
                    String chunk = twit_splitter.nextChunk();
                    account.post(chunk, location, place, replyStatusId, null, context, res_with_data);
                } else
                    account.post(postText, location, place, replyStatusId, mediaIds, context, res_with_data);
                break;
        }
    }

    /**
     * Posts chunks one after another through nested callbacks. When no chunk remains it reports
     * success straight away.
     */
    private void postNextChunks(final TwitterAccount account, final Location location,
                                final GeoPlace place) {
        if (multiple_tweet && twit_splitter != null && twit_splitter.hasNextChunk()) {
            final Session.SessionCallback<TwitStatus> res_with_data = new Session.SessionCallback<TwitStatus>() {
                @Override
                public void ready(Session.SessionResult<TwitStatus> data) {
                    if (multiple_tweet && twit_splitter != null && twit_splitter.hasNextChunk())
                        postNextChunks(account, location, place);
                    else
                        afterPostTweet(account, data.success);
                }
            };
            String chunk = twit_splitter.nextChunk();
            ArrayList<String> mediaIds = getTwitterMediaIds();
            switch (type) {
                case NORMAL:
                    account.post(chunk, location, place, 0, mediaIds, context, res_with_data);
                    break;
                case REPLY:
                    account.post(chunk, location, place, replyStatusId, mediaIds, context, res_with_data);
                    break;
            }
        } else
            afterPostTweet(account, true);
    }

    /**
     * Returns null rather than an empty list when no media ids are found.
     */
    private ArrayList<String> getTwitterMediaIds() {
        ArrayList<String> ret = null;

        if (attachmentUrls != null) {
            ret = new ArrayList<String>();
            for (String aUrl : attachmentUrls) {
                if (!aUrl.contains("http://"))
                    ret.add(aUrl);
            }
            if (ret.size() == 0)
                ret = null;
        }

        return ret;
    }

    /**
     * Only a success moves the chain on. A failure ends the whole send through notifyError.
     */
    private void afterPostTweet(TwitterAccount account, boolean success) {
        if (success) {
            account.setChecked(false);
            // When Twitter itself hosts the photos and more checked Twitter accounts remain, the
            // upload results are cleared. UPLOAD_ATTACHMENTS then runs again using the next
            // account's session, which getUploadSession takes from the first checked account.
            FileHostingService twitpic = ServicesHelper.getCurrentPhotoHostingService(context, getUploadSession());

            //if twitter was active twitpic uploader and exists another twitter account
            if (twitpic.getService() == Service.TWITTER && accounts.isContainsCheckedTwitterAccounts())
                attachmentUrls = null;

            // One analytics event is sent for each Twitter account posted to.
            sendFlurry();
            executeNextStep();
        } else
            notifyError(SendStep.POST_TWITTER);
    }

    private void notifyError(SendStep step) {
        progressListener.onError(step);
        dropData();
    }

    /**
     * Resets the per-send state so send can start again. type, replyStatusId, youtubeToken and the
     * splitter are kept.
     */
    private void dropData() {
        shortUrls = null;
        attachmentUrls = null;
        shortTwit = null;
        accounts = null;
        composeTwit = null;
        currentPostTwitter = 0;
        checkedAccounts = 0;
        sent_buffer = false;
    }

    private void sendFlurry() {
        switch (type) {
            case NORMAL:
                if (retweet)
                    FlurryEventSender.getRetweetFlurryEventSender().sendEvent();
                else
                    FlurryEventSender.getNewTweetFlurryEventSender().sendEvent();
                break;
            case REPLY:
                FlurryEventSender.getReplyTweetFlurryEventSender().sendEvent();
                break;
        }
    }

    /**
     * A no-op default, so steps can report before any listener is set.
     */
    private OnProgressListener progressListener = new OnProgressListener() {
        @Override
        public void onStep(SendStep step, int progress, int max) {
        }

        @Override
        public void onError(SendStep step) {
        }
    };

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    private class ShortingUrlsTask extends ShortingUrlsAsynkTask {

        public ShortingUrlsTask(ShortenUrlService service) {
            super(service);
        }

        @Override
        protected void onProgressUpdate(Integer... step) {
            // step[0] is the number of URLs done so far, reported out of the total.
            progressListener.onStep(SendStep.SHORTING_URLS, step[0], getUrlsCount());
        }

        @Override
        protected void onPostExecute(ArrayList<ShortUrl> result) {
            // A cancelled task ends the chain through notifyError instead of storing a result.
            if (isCancelled())
                onCancelled();
            else {
                shortUrls = result;
                executeNextStep();
            }
        }

        @Override
        protected void onCancelled() {
            notifyError(SendStep.SHORTING_URLS);
        }
    }

    /**
     * Uploads through the photo and video services chosen for the session of the first checked
     * Twitter account.
     */
    private class UploadAttachmentsTask extends UploadAttachmentsAsyncTask {

        public UploadAttachmentsTask(FileHostingService photoService, FileHostingService videoService) {
            super(photoService, videoService);
        }

        @Override
        protected void onProgressUpdate(Integer... step) {
            progressListener.onStep(SendStep.UPLOAD_ATTACHMENTS, step[0], getAttachmentsCount());
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (isCancelled())
                onCancelled();
            else {
                attachmentUrls = result;
                executeNextStep();
            }
        }

        @Override
        protected void onCancelled() {
            notifyError(SendStep.UPLOAD_ATTACHMENTS);
        }
    }

    /**
     * Posts the full text to TwitLonger under the current session's screen name. The result,
     * stored as shortTwit, is then posted in place of the full text.
     */
    private class TwitLongerTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... str) {
            String longtweet = null;
            try {
                final String twitlonger_application = "YOUR_TWITLONGER_APPLICATION";
                final String twitlonger_api_key = "YOUR_TWITLONGER_API_KEY";
                String twitcaster = Sessions.getCurrent().getUser().screen_name;
                longtweet = TwitLongerService.postLongTwit(twitcaster, str[0], twitlonger_application,
                        twitlonger_api_key);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure cancels the task, so the send ends with a SHORTING_TWIT error.
                cancel(true);
            }
            return longtweet;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled())
                onCancelled();
            else {
                shortTwit = result;
                executeNextStep();
            }
        }

        @Override
        protected void onCancelled() {
            notifyError(SendStep.SHORTING_TWIT);
        }
    }

    /**
     * Kept across sends, since dropData leaves it alone, so a later video upload skips the token
     * request.
     */
    private String youtubeToken = null;

    /**
     * Gets a YouTube access token from the stored refresh token. The second element of the
     * returned pair is taken as the access token.
     */
    private class GetYoutubeTokenTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... strs) {
            String anwser = null;
            String refreshToken = AppPreferences.getString(R.string.key_youtube_refresh_token, null);

            try {
                Pair<String, String> auth_pair = YoutubeAuthActivity.getGoogleTokens(null, refreshToken);
                anwser = auth_pair.second;
            } catch (Exception e) {
                e.printStackTrace();
                cancel(true);
            }
            return anwser;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled())
                onCancelled();
            else {
                youtubeToken = result;
                executeNextStep();
            }
        }

        @Override
        protected void onCancelled() {
            // A token failure is reported under the upload step.
            notifyError(SendStep.UPLOAD_ATTACHMENTS);
        }
    }

    /**
     * Gets one argument (the text) or two (the text and an attachment URL) and picks the post call
     * by that count.
     */
    private class PostFacebookTask extends AsyncTask<String, Integer, Boolean> {
        private final FacebookAccount account;

        public PostFacebookTask(FacebookAccount account) {
            this.account = account;
        }

        @Override
        protected Boolean doInBackground(String... text) {
            Boolean ret = false;
            if (text.length == 1)
                ret = account.post(text[0], null);
            else if (text.length == 2)
                ret = account.post(text[0], text[1]);
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            FlurryAgent.onEvent("FACEBOOK_POST");
            // The account is unchecked after a post whether or not it worked, so selectNextStep
            // does not pick Facebook again.
            account.uncheckedAfterSend();
            executeNextStep();
        }
    }

    /**
     * Sends the text to the Buffer profile that getProfiles loads. It returns false without a
     * session or profiles, and an exception cancels the task.
     */
    private class PostBufferTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;

            try {
                BufferApi buffer = new BufferApi(context);

                if (buffer.hasSession()) {
                    if (buffer.getProfiles())
                        result = buffer.send(params[0], buffer.ProfileId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                cancel(true);
            }
            return result;
        }

        protected void onPostExecute(Boolean result) {
            if (isCancelled()) {
                onCancelled();
            } else {
                FlurryAgent.onEvent("BUFFER_NEW");
                // Marks Buffer as done so the next selection gives COMPLETE.
                sent_buffer = true;
                executeNextStep();
            }
        }

        protected void onCancelled() {
            notifyError(SendStep.POST_BUFFER);
        }
    }

    /**
     * Replaces each long URL with its short form. The form with a trailing "/" is replaced first:
     * for a long URL L and short URL S, "L/" becomes "S" instead of "S/".
     */
    private String shortUrls(String text) {
        if (shortUrls != null)
            for (ShortUrl sUrl : shortUrls) {
                text = text.replace(sUrl.getLongUrl() + "/", sUrl.getShortUrl());
                text = text.replace(sUrl.getLongUrl(), sUrl.getShortUrl());
            }
        return text;
    }

    private String appendAttachments(String text) {
        if (attachmentUrls != null) {
            if (retweet)
                return appendAttachmentsForRetweets(text);
            else
                return appendAttachmentsForNormal(text);
        } else
            return text;
    }

    private String appendAttachmentsForRetweets(String text) {
        int at = text.indexOf("RT @");
        String result;

        if (at == -1)
            result = appendAttachmentsForNormal(text);
        else {
            // The prefix has no "RT @", so the recursive call falls through to
            // appendAttachmentsForNormal. When "RT @" starts the text, the prefix is empty and the
            // links come first.
            String preffix = text.substring(0, at);
            String suffix = text.substring(at);
            result = appendAttachments(preffix) + " " + suffix;
        }

        return result;
    }

    private String appendAttachmentsForNormal(String text) {
        for (String aUrl : attachmentUrls) {
            if (aUrl.contains("http://")) {
                if (text.length() != 0)
                    text += " ";
                text += aUrl;
            }
        }
        return text;
    }

    /**
     * URL shortening runs before links are appended, so the appended attachment links are never
     * rewritten.
     */
    private String getFullTweetText() {
        String text = composeTwit.getText();
        text = shortUrls(text);
        text = appendAttachments(text);
        return text;
    }

    /**
     * Uses the first checked Twitter account's session when there is one, and otherwise the
     * current session.
     */
    private Session getUploadSession() {
        return accounts.isContainsCheckedTwitterAccounts() ? accounts.getFirstCheckedAccount().getSession()
                : Sessions.getCurrent();
    }
}
