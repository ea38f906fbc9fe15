/*
 * Sends compose drafts in the background, one after another: for each draft it drops the Facebook
 * pseudo-account, shortens long URLs, uploads attachments and builds the final text. It then posts
 * either to Buffer or to each scheduled Twitter account, and afterwards to Facebook. Each stage
 * reports a SendProgressInfo through publishProgress, and onProgressUpdate turns it into a posting
 * notification on the UI thread, deleting the draft once completion arrives. A partial wake lock
 * is held from onPreExecute to onPostExecute. The public flags (isByNetwork, isSendNow, toBuffer,
 * multiTweet, place, location) must be set before execute, because the background and progress
 * steps read them.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.util.Pair;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.services.BufferService;
import com.handmark.tweetcaster.services.FacebookService;
import com.handmark.tweetcaster.services.FileHostingService;
import com.handmark.tweetcaster.services.ShortenUrlService;
import com.handmark.tweetcaster.services.TwitLongerService;
import com.handmark.tweetcaster.sessions.NewStatusData;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.GeoPlace;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.ComposeTweetHelper;
import com.handmark.tweetcaster.utils.FilesHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.RegexHelper;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class SendAsyncTask extends AsyncTask<ComposeDraft, SendAsyncTask.SendProgressInfo, Void> {
	
	/**
	 * Shared by every instance; it is set in onPreExecute and cleared in onPostExecute only when
	 * isByNetwork is true, so it reflects a running network-triggered send.
	 */
	public static boolean sendByNetworkInProgress = false;

	/**
	 * Acquired with a timeout in onPreExecute and released once in onPostExecute.
	 */
	private final PowerManager.WakeLock wakeLock;
	public boolean isByNetwork = false;
	/**
	 * When false, onProgressUpdate shows notifications only for errors and completion; when true,
	 * every intermediate step is shown as well.
	 */
	public boolean isSendNow = false;
	/**
	 * Added to each status only when geo posting is confirmed in doSendToTwitter.
	 */
	public GeoPlace place = null;
	public Location location = null;
	public boolean toBuffer = false;
	/**
	 * When true, over-long text is split into numbered tweets instead of being shortened through
	 * TwitLonger, and any tweet length goes straight to doSendToTwitter.
	 */
	public boolean multiTweet = false;
	private final Context context;
	
	public SendAsyncTask() { 
		FacebookService.init();
		this.context = TweetCasterApplication.getApplication(); 
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TweetCasterWakeLock");
		// Without reference counting, the single release in onPostExecute drops the lock even if
		// acquire ran more than once.
		wakeLock.setReferenceCounted(false);
	}
	
	/**
	 * Returns this so the flag can be chained onto the constructor before execute.
	 */
	public SendAsyncTask toBuffer() {
		toBuffer = true;
		return this;
	}
	
	public SendAsyncTask multiTweet() {
		multiTweet = true;
		return this;
	}

	@Override
	protected void onPreExecute() {
		if(isByNetwork)
			sendByNetworkInProgress=true;

		// The 300000 ms timeout (five minutes) lets the lock lapse by itself if the send runs
		// longer or onPostExecute never runs.
		wakeLock.acquire(300000);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(isByNetwork)
			sendByNetworkInProgress=false;
		
		wakeLock.release();
	}

	@Override
	protected void onProgressUpdate(SendProgressInfo... progress) {
		final SendProgressInfo progressInfo = progress[0];
		// Intermediate steps are silent unless isSendNow is set; errors and completion always
		// notify.
		if(!progressInfo.isError && progressInfo.step != SendProgressInfo.STEP_COMPLITE && !isSendNow)
		{
			return;
		}

		Intent contentIntent;
		// On error the notification opens the drafts list, where the draft still exists because it
		// is deleted only on completion.
		if (progressInfo.isError) {
			contentIntent = ActivitiesHelper.getOpenComposeDraftsIntent(context);
		} else {
			contentIntent = ActivitiesHelper.getOpenMainActivityIntent(context);
		}

		String title = context.getString(progressInfo.isError ? R.string.failed_to_send_tweet 
				: (progressInfo.step == SendProgressInfo.STEP_COMPLITE ? R.string.tweet_posted_successfully : R.string.posting_tweet));
		// The draft text stays as the body for errors and completion; intermediate steps replace
		// it below.
		String text = progressInfo.draft.getText();
		
		if (!progressInfo.isError && progressInfo.step != SendProgressInfo.STEP_COMPLITE) {
			switch (progressInfo.step) {
				case SendProgressInfo.STEP_SHORTING_URLS:
					text = constructProgressInfo(context.getString(R.string.shorting_urls_progress), progressInfo.progress, progressInfo.maxProgress);
					break;
				case SendProgressInfo.STEP_SHORTING_TWIT:
					text = context.getString(R.string.shorting_twit_progress);
					break;
				case SendProgressInfo.STEP_START:
					text = "";
					break;
				case SendProgressInfo.STEP_UPLOAD_ATTACHMENTS:
					text = constructProgressInfo(context.getString(R.string.upload_attachments_progress), progressInfo.progress, progressInfo.maxProgress);
					break;
				case SendProgressInfo.STEP_POST_BUFFER:
					text = constructProgressInfo(context.getString(R.string.adding_buffer_progress), progressInfo.progress, progressInfo.maxProgress);
					break;
				case SendProgressInfo.STEP_POST_TWITTER:
					text = constructProgressInfo(context.getString(R.string.posting_progress), progressInfo.progress, progressInfo.maxProgress);
					break;
				case SendProgressInfo.STEP_POST_FACEBOOK:
					text = context.getString(R.string.posting_facebook_progress);
					break;
			}
		}

		NotificationManagerHelper.showPostingProgressNotification(progressInfo.draft.getId(), contentIntent, title, text);
		
		// Only a successful completion removes the draft, so failed drafts remain available in
		// ComposeDraftsDataList.
		if (!progressInfo.isError && progressInfo.step == SendProgressInfo.STEP_COMPLITE) {
			ComposeDraftsDataList.getInstance().delete(progressInfo.draft);
			
			// This Handler is created on the UI thread, where onProgressUpdate runs, so the hide
			// call runs there 2000 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NotificationManagerHelper.hidePostingComliteNotification(progressInfo.draft.getId());
				}
			}, 2000);
			
		}
	}

	/**
	 * Example: info "Posting", progress 2, maxProgress 3 gives "Posting    2 of 3" with the
	 * localized separator; the initial (0, 0) calls have maxProgress 0 and return info alone.
	 */
	private String constructProgressInfo(String info, int progress, int maxProgress) {
		if (maxProgress > 0) {
			return info + "    " + progress + " " + context.getString(R.string.of_separator) + " " + maxProgress;
		}
		return info;
	}
	
	@Override
	protected Void doInBackground(ComposeDraft... params) {	
		// Any failing stage publishes an error and continues with the next draft, so one bad draft
		// does not stop the rest.
		for (ComposeDraft draft: params)
		{
			// drop the facebook pseudo-account (-1) from the list and remember it
			boolean isFacebook = false;
			// Iterator removal avoids ConcurrentModificationException, and it edits the draft's
			// own list, so every later step sees only real Twitter account ids.
			Iterator<Long> iter = draft.getSheduledAccountIds().iterator();
			while (iter.hasNext()) {
				Long accId = iter.next();
				if (accId == -1) {
					isFacebook = true;
					iter.remove();
				}
			}
			
			publishProgress(SendProgressInfo.start(draft));
			
			// Null when no URL in the text counts as long for the chosen service.
			ArrayList<Pair<String, String>> shortUrls = doShortUrls(draft);

			ArrayList<String> uploadedAttachmentsUrls = null;
			if (draft.getAttachments() != null && draft.getAttachments().size() > 0) {
				uploadedAttachmentsUrls = doUploadAttachments(draft);
				// A null result means the upload failed or no session exists; nothing has been
				// posted yet when the draft is abandoned.
				if (uploadedAttachmentsUrls == null) {
					publishProgress(SendProgressInfo.error(draft));
					continue;
				}
			}

			// The quote link is not part of this text; getTweetTextAndQuoteUrl adds it where the
			// target needs it inline.
			String fullTweetText = doConstructTweetText(draft.getText(), shortUrls, uploadedAttachmentsUrls);
			String quoteLink = null;
			if (draft.getQuoteStatusId() > 0) {
				quoteLink = TweetHelper.getUrl(draft.getQuoteUserName(), draft.getQuoteStatusId());
			}
			
			// The Buffer path skips both Twitter and Facebook.
			if (toBuffer) {
				if (!doSendToBuffer(draft, getTweetTextAndQuoteUrl(fullTweetText, quoteLink))) {
					publishProgress(SendProgressInfo.error(draft));
					continue;
				}
			} else {
				// If only the Facebook pseudo-account was scheduled, this list is empty and
				// Twitter is skipped.
				if (draft.getSheduledAccountIds().size() > 0) {
					// Length is measured on the raw draft text and attachments, not the built
					// text; over 140 without multiTweet, the TwitLonger result is posted without
					// media ids or a quote attachment, since the quote link is already inline.
					int tweetLength = ComposeTweetHelper.getRealTweetLength(draft.getText(), draft.getAttachments());
					if (tweetLength > 140 && !multiTweet) {
						String shortTweetText = doShortTweet(draft, getTweetTextAndQuoteUrl(fullTweetText, quoteLink));
						if (shortTweetText == null) {
							publishProgress(SendProgressInfo.error(draft));
							continue;
						}
						
						if (!doSendToTwitter(draft, shortTweetText, null, null)) {
							publishProgress(SendProgressInfo.error(draft));
							continue;
						}
					} else {
						if (!doSendToTwitter(draft, fullTweetText, uploadedAttachmentsUrls, quoteLink)) {
							publishProgress(SendProgressInfo.error(draft));
							continue;
						}
					}
				}
			}
			
			// The Facebook result is not checked, so completion is published either way.
			if (!toBuffer && isFacebook) {
				doSendToFacebook(
						draft,
						getTweetTextAndQuoteUrl(fullTweetText, quoteLink),
						uploadedAttachmentsUrls);
			}
			
			publishProgress(SendProgressInfo.complite(draft));
		}
		
        return null;
	}
	
	/**
	 * Returns (long, short) pairs in text order, or null when nothing needs shortening; a failed
	 * shortening pairs the URL with itself so the send continues unchanged.
	 */
	private ArrayList<Pair<String, String>> doShortUrls(ComposeDraft draft) {
		ArrayList<Pair<String, String>> shortedUrls = null;
		int shortUrlService = AppPreferences.getShortenUrlService();
		
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<String> textUrlsList = RegexHelper.extractUrl(draft.getText());
    	for (String url: textUrlsList) {
    		if (ShortenUrlService.isLongUrl(shortUrlService, url)) {
    			urlList.add(url);
    		}
    	}
    	
    	if (urlList.size() > 0) {
    		// The (0, 0) call shows the step without a counter; a per-URL counter follows only
    		// when there is more than one URL.
    		publishProgress(SendProgressInfo.shortingUrls(draft, 0, 0));
    		shortedUrls = new ArrayList<Pair<String, String>>(urlList.size());
        	for (int i = 0; i < urlList.size(); i++) {
        		if (urlList.size() > 1) {
        			publishProgress(SendProgressInfo.shortingUrls(draft, i + 1, urlList.size()));
        		}
        		String longUrl = urlList.get(i);
        		try {
        			shortedUrls.add(new Pair<String, String>(
    						longUrl,
    						ShortenUrlService.getShortUrl(shortUrlService, longUrl)));
    			} catch (ShortenUrlService.ShortenUrlException e) {
    				e.printStackTrace();
    				shortedUrls.add(new Pair<String, String>(longUrl, longUrl));
    			}
        	}
    	}
    	
    	return shortedUrls;
	}
	
	/**
	 * Uses the first scheduled account's session, or the current one when none is scheduled, and
	 * returns null if neither exists. The result holds one entry per image or video in attachment
	 * order, either a hosted URL or a Twitter media id.
	 */
	private ArrayList<String> doUploadAttachments(ComposeDraft draft) {
		ArrayList<String> uploadedAttachmentsUrls = null;
		publishProgress(SendProgressInfo.uploadAttachments(draft, 0, 0));
		
		Session session = null;
		if (draft.getSheduledAccountIds().size() > 0) {
			session = Sessions.getSession(draft.getSheduledAccountIds().get(0));
		} else {
			session = Sessions.getCurrent();
		}
		if (session == null) {
			return null;
		}
		
		int imageHostingService = AppPreferences.getPhotoService();
		int videoHostingService = AppPreferences.getVideoService();
		
		// The other scheduled accounts, excluding the uploader, are passed to the Twitter upload
		// calls.
		ArrayList<Long> accIds = new ArrayList<Long>();
		for (long id: draft.getSheduledAccountIds()) {
			if (id != session.accountUserId) {
				accIds.add(id);
			}
		}
		
		// Any of the three caught exceptions abandons all uploads and returns null, so the whole
		// draft fails.
		try {
			uploadedAttachmentsUrls = new ArrayList<String>();
	    	for (int i = 0; i < draft.getAttachments().size(); i++) {
	    		if (draft.getAttachments().size() > 1) {
	    			publishProgress(SendProgressInfo.uploadAttachments(draft, i + 1, draft.getAttachments().size()));
	    		}
	    		
	    		ComposeAttachment attachment = draft.getAttachments().get(i);
	    		// image attachment
	    		if (attachment.getType() == ComposeAttachment.IMAGE) {
	    			String uploadFilePath = attachment.getFilePath();
	    			// -1: keep the original quality
	    			if (attachment.getQuality() != -1) {
	    				File qualityUploadFile = new File(FilesHelper.getTempDir(), "upload.tmp");
	    				if (attachment.saveQualitiedImage(qualityUploadFile)) {
	    					uploadFilePath = qualityUploadFile.getPath();
	    				}
	    			}
	    			
	    			// TWITTER: upload the image to twitter itself
	    			if (imageHostingService == AppPreferences.TWITTER) {
	    				uploadedAttachmentsUrls.add(
	    						session.uploadImage(uploadFilePath, accIds));
	    			} else {
	    				uploadedAttachmentsUrls.add(
	    						FileHostingService.upload(
	    								imageHostingService,
	    								session,
	    								uploadFilePath));
	    			}
	    		// video attachment
	    		} else if (attachment.getType() == ComposeAttachment.VIDEO) {
					// TWITTER_VIDEO: upload the video to twitter itself
					if (videoHostingService == AppPreferences.TWITTER_VIDEO) {
						uploadedAttachmentsUrls.add(
								session.uploadVideo(attachment.getFilePath(), accIds));
					} else {
						uploadedAttachmentsUrls.add(
								FileHostingService.upload(
										videoHostingService,
										session,
										attachment.getFilePath()));
					}
	    		}
	    	}
		} catch (FileHostingService.UploadFileException e) {
			e.printStackTrace();
			return null;
		} catch (TwitException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return uploadedAttachmentsUrls;
	}
	
	private String doConstructTweetText(String text, ArrayList<Pair<String, String>> shortUrls, ArrayList<String> uploadedAttachmentsUrls) {
		String fullTweetText = text;
		// create short url text
		if (shortUrls != null) {
			for (Pair<String, String> pair: shortUrls) {
				fullTweetText = fullTweetText.replace(pair.first + "/", pair.second);
				fullTweetText = fullTweetText.replace(pair.first, pair.second);
			}
		}
		// append uploaded attachments link
		if (uploadedAttachmentsUrls != null) {
			for (String attachmentsUrl: uploadedAttachmentsUrls) {
				if (attachmentsUrl.contains("http://")) {
					if (fullTweetText.length() != 0) {
						fullTweetText += " ";
					}
					fullTweetText += attachmentsUrl;
				}
			}
		}
		return fullTweetText;
	}
	
	private String getTweetTextAndQuoteUrl(String tweetText, String quoteLink) {
		if (quoteLink != null) {
			return tweetText + " " + quoteLink;
		}
		return tweetText;
	}
	
	/**
	 * Posts under the current session's screen name, whichever accounts are scheduled; any
	 * exception yields null, which the caller treats as failure.
	 */
	private String doShortTweet(ComposeDraft draft, String fullTweetText) {
    	String shortTweet = null;
    	publishProgress(SendProgressInfo.shortingTweet(draft));
    	try {
			shortTweet = TwitLongerService.post(
					Sessions.getCurrent().accountUserScreenName,
					fullTweetText);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return shortTweet;
	}
	
	private boolean doSendToBuffer(ComposeDraft draft, String fullTweetText) {
		boolean isOk = false;
		// The event is logged before the attempt, so it counts failed sends too.
		FlurryAgent.onEvent("BUFFER_NEW");
		publishProgress(SendProgressInfo.buffer(draft));
		try {
			// Only a completed send counts as success; with no session or no profiles nothing is
			// sent and false is returned.
			if(BufferService.hasSession() && BufferService.getProfiles()) {
				isOk = BufferService.send(fullTweetText);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isOk = false;
		}
		return isOk;
	}
	
	private boolean doSendToTwitter(ComposeDraft draft, String tweetText, ArrayList<String> uploadedAttachmentInfoList, String quoteLink) {
    	publishProgress(SendProgressInfo.twitter(draft, 0, 0));
		// Geo data is sent only if both preferences are on and no cached scheduled user has geo
		// disabled.
		boolean confirmGeo = AppPreferences.getBoolean(R.string.key_location_services, true) &&
				AppPreferences.getBoolean(R.string.key_compose_geo, false);
		
		for (long accId: draft.getSheduledAccountIds()) {
			Session session = Sessions.getSession(accId);
			if (session == null) {
				continue;
			}
			TwitUser user = session.getUserFromCache(accId);
			if (user != null && !user.geo_enabled) {
				confirmGeo = false;
			}
		}
		
		ArrayList<String> attachmentsIdList = null;
		if (uploadedAttachmentInfoList != null) {
			attachmentsIdList = new ArrayList<String>();
			for (String attachmentInfo: uploadedAttachmentInfoList) {
				if (!attachmentInfo.contains("http://")) {
					attachmentsIdList.add(attachmentInfo);
				}
			}
		}
		
		ArrayList<NewStatusData> postDataList = new ArrayList<NewStatusData>();
		
		if (multiTweet) {
			// For a reply, each part starts with the leading @name.
			ArrayList<String> tweets = splitTweet(tweetText, draft.getReplyStatusId() > 0);
			for (String tweet: tweets) {

				NewStatusData newStatusData = new NewStatusData(tweet);
				postDataList.add(newStatusData);
			}
		} else {
			NewStatusData newStatusData = new NewStatusData(tweetText);
			postDataList.add(newStatusData);
		}

    	for (NewStatusData postData: postDataList) {
    		if (draft.getReplyStatusId() > 0) {
    			postData.appendReplyToStatus(draft.getReplyStatusId());
    		}
    		if (confirmGeo && place != null) {
    			postData.appendPlaceId(place.id);
    		}
    		if (confirmGeo && location != null) {
    			postData.appendLocation(
    					String.valueOf(location.getLatitude()),
    					String.valueOf(location.getLongitude()));
    		}	
    	}
    	// Media ids and the quote attachment go only on the last part of a split tweet.
    	postDataList.get(postDataList.size() - 1).appendMediaIds(attachmentsIdList);
    	postDataList.get(postDataList.size() - 1).appendAttachmentUrl(quoteLink);
    	
    	boolean isOk = true;
		try {
			// Each account posts every part in order. A missing session marks failure but the
			// remaining accounts still post, while a TwitException stops all remaining posts.
			for (int i = 0; i < draft.getSheduledAccountIds().size(); i++) {
				FlurryAgent.onEvent(draft.getReplyStatusId() > 0 ? "REPLY" : "NEW TWEET");
				if (draft.getSheduledAccountIds().size() > 1) {
					publishProgress(SendProgressInfo.twitter(draft, i + 1, draft.getSheduledAccountIds().size()));
				}
				Session session = Sessions.getSession(draft.getSheduledAccountIds().get(i));
				if (session == null) {
					isOk = false;
				}
				if (session != null) {
					for (Iterator<NewStatusData> iter = postDataList.iterator(); iter.hasNext();) {
						NewStatusData postdata = iter.next();
						session.newStatus(postdata);
					} 
					
				}
			}
		} catch (TwitException e) {
			e.printStackTrace();
			isOk = false;
		}
		return isOk;
	}
	
	private ArrayList<String> splitTweet(String str, boolean startWithName) {
		ArrayList<String> results = new ArrayList<String>();
		
		String name = null;
		if (startWithName && str.startsWith("@") && str.length() > 1) {
			
			int i = 1;
			while (i < str.length()) {
				if (!Helper.isASCIILetterOrDigit(str.charAt(i)) && str.charAt(i) != '_') {
					break;
				}
				i++;
			}
			if (i != 1) {
				name = str.substring(0, i);
			}
		}
		
		if (name != null) {
			str = str.substring(name.length()).trim();
		}
		
		String tweet = name != null ? name : "";
		String[] words = str.split(" ");
		
		for (String word: words) {
			int length = 0;
			ArrayList<String> urls = RegexHelper.extractUrl(word);
			if (urls.size() > 0) {
				length = 23; // Twitter counts all url as 23 symbols long
			} else {
				length = word.length();
			}

			if (tweet.length() + 1 + length + 6 >= 140) {
				results.add(tweet);
				tweet = name != null ? name : "";
			}
			if (tweet.length() != 0) {
				tweet += " ";
			}
			tweet += word;
		}
		
		// The last part is kept only if it holds more than the bare name.
		if (!tweet.equals(name != null ? name : "")) {
			results.add(tweet);
		}
		
		ListIterator<String> iter = results.listIterator();
		while (iter.hasNext()) {
			String tw = iter.next();
			// After next(), nextIndex is the 1-based position, so three parts get "(1/3)", "(2/3)"
			// and "(3/3)".
			tw += " (" + iter.nextIndex() + "/" + results.size() + ")";
			iter.set(tw);
		}
		
		return results;
	}
	
	private void doSendToFacebook(ComposeDraft draft, String fullTweetText, ArrayList<String> uploadedAttachmentInfoList) {
		FlurryAgent.onEvent("FACEBOOK_POST");
		publishProgress(SendProgressInfo.facebook(draft));
		
		String imageUrl = null;
		if (uploadedAttachmentInfoList != null) {
			for (String attachmentInfo: uploadedAttachmentInfoList) {
				if (attachmentInfo.contains("http://")) {
					imageUrl = attachmentInfo;
					break;
				}
			}
		}
			
		FacebookService.postFeed(
				fullTweetText,
				imageUrl);
	}

	/**
	 * Each factory sets the draft and a step; only error() sets isError, leaving step at 0.
	 */
	public static class SendProgressInfo {

		public ComposeDraft draft = null;
		public int step = 0;
		/**
		 * Progress is 1-based; maxProgress 0 makes constructProgressInfo show no counter.
		 */
		public int progress = 0;
		public int maxProgress = 0;
		public boolean isError = false;

		public static final int STEP_COMPLITE = 1;
		public static final int STEP_START = 2;
		public static final int STEP_SHORTING_URLS = 3;
		public static final int STEP_UPLOAD_ATTACHMENTS = 4;
		public static final int STEP_SHORTING_TWIT = 5;
		public static final int STEP_POST_FACEBOOK = 6;
		public static final int STEP_POST_TWITTER = 7;
		public static final int STEP_POST_BUFFER = 8;

		public static SendProgressInfo error(ComposeDraft draft) {
			SendProgressInfo pi = new SendProgressInfo();
			pi.draft = draft;
			pi.isError = true;
			return pi;
		}
		
		public static SendProgressInfo start(ComposeDraft draft) {
			SendProgressInfo pi = new SendProgressInfo();
			pi.draft = draft;
			pi.step = STEP_START;
			return pi;
		}

		public static SendProgressInfo shortingUrls(ComposeDraft draft, int progress, int maxProgress) {
			SendProgressInfo pi = new SendProgressInfo();
			pi.draft = draft;
			pi.step = STEP_SHORTING_URLS;
			pi.progress = progress;
			pi.maxProgress = maxProgress;
			return pi;
		}

		public static SendProgressInfo uploadAttachments(ComposeDraft draft, int progress, int maxProgress) {
			SendProgressInfo pi = new SendProgressInfo();
			pi.draft = draft;
			pi.step = STEP_UPLOAD_ATTACHMENTS;
			pi.progress = progress;
			pi.maxProgress = maxProgress;
			return pi;
		}

		public static SendProgressInfo shortingTweet(ComposeDraft draft) {
			SendProgressInfo pi = new SendProgressInfo();
			pi.draft = draft;
			pi.step = STEP_SHORTING_TWIT;
			return pi;
		}
		
		public static SendProgressInfo buffer(ComposeDraft draft) {
			SendProgressInfo pi = new SendProgressInfo();
			pi.draft = draft;
			pi.step = STEP_POST_BUFFER;
			return pi;
		}

		public static SendProgressInfo twitter(ComposeDraft draft, int progress, int maxProgress) {
			SendProgressInfo pi = new SendProgressInfo();
			pi.draft = draft;
			pi.step = STEP_POST_TWITTER;
			pi.progress = progress;
			pi.maxProgress = maxProgress;
			return pi;
		}

		public static SendProgressInfo facebook(ComposeDraft draft) {
			SendProgressInfo pi = new SendProgressInfo();
			pi.draft = draft;
			pi.step = STEP_POST_FACEBOOK;
			return pi;
		}

		public static SendProgressInfo complite(ComposeDraft draft) {
			SendProgressInfo pi = new SendProgressInfo();
			pi.draft = draft;
			pi.step = STEP_COMPLITE;
			return pi;
		}
	}
}
