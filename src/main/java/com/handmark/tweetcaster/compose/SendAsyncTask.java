/*
 * Sends each queued draft in the background. For each draft it shortens long links, fetches a
 * YouTube token when a video needs one, uploads attachments and builds the final text. Text that
 * is too long goes to TwitLonger unless multiTweet is set. It then posts to Buffer, or to the
 * scheduled Twitter accounts and to Facebook. Every stage calls publishProgress with a
 * SendProgressInfo, and onProgressUpdate turns that into notifications on the UI thread, deleting
 * the draft once it completes. A failed stage publishes an error and moves on to the next draft.
 * The public fields are read during doInBackground, so set them before execute.
 */
package com.handmark.tweetcaster.compose;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;

import com.flurry.android.FlurryAgent;
import com.handmark.buffer.BufferApi;
import com.handmark.facebook.FacebookApi;
import com.handmark.services.ServicesHelper;
import com.handmark.services.ShortenUrlService;
import com.handmark.services.TwitLongerService;
import com.handmark.services.fileHosting.FileHostingService;
import com.handmark.services.fileHosting.Service;
import com.handmark.services.fileHosting.UploadFileException;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.YoutubeAuthActivity;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.NewStatusData;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.GeoPlace;
import com.handmark.twitapi.TwitException;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilesHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.RegexHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SendAsyncTask extends AsyncTask<Draft, SendProgressInfo, Void> {

	/**
	 * Static, so it is shared by every instance. Only tasks with isByNetwork set raise it, and it
	 * stays raised from onPreExecute until onPostExecute.
	 */
	public static boolean sendByNetworkInProgress = false;
	public boolean isByNetwork = false;
	/**
	 * When true, every progress step posts a notification. When false, only errors and completion
	 * do.
	 */
	public boolean isSendNow = false;
	/**
	 * The place and location are attached only when both geo preferences allow it and no scheduled
	 * account's cached user has geo disabled.
	 */
	public GeoPlace place = null;
	public Location location = null;
	/**
	 * When true, the text is sent to Buffer instead of to Twitter and Facebook.
	 */
	public boolean toBuffer = false;
	/**
	 * When true, over-long text is split into numbered tweets by splitTweet instead of being
	 * posted to TwitLonger.
	 */
	public boolean multiTweet = false;

	private final PowerManager.WakeLock wakeLock;
	private final Context context;

	public SendAsyncTask() {
		super();

		FacebookApi.init();
		context = TweetCasterApplication.getApplication();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TweetCasterWakeLock");
		// Because the lock is not reference-counted, the single release in onPostExecute frees it
		// however many times it was acquired.
		wakeLock.setReferenceCounted(false);
	}

	@Override
	protected void onPreExecute() {
		if (isByNetwork) {
			sendByNetworkInProgress = true;
		}
		// The timeout is 5 * 60 * 1000 = 300000 ms, so the lock lapses on its own after five
		// minutes even if sending is still running.
		wakeLock.acquire(5 * 60 * 1000);
	}

	@Override
	protected void onPostExecute(Void result) {
		if (isByNetwork) {
			sendByNetworkInProgress = false;
		}
		wakeLock.release();
	}

	@Override
	protected void onProgressUpdate(SendProgressInfo... progress) {
		// Only the first element is read, because every publishProgress call in this class passes
		// a single object.
		SendProgressInfo progressInfo = progress[0];

		String title;
		String text;
		Intent intent;

		if (progressInfo.isError) {
			// A failure notification opens the compose screen with the drafts extra set. Since the
			// draft is not deleted on error, it can be retried from there.
			intent = new Intent(context, Helper.getComposeActivityClass());
			intent.putExtra("com.handmark.tweetcaster.open_drafts", true);

			title = context.getString(R.string.failed_to_send_tweet);
			text = progressInfo.draft.getText();
		}
		else {

			intent = new Intent(context, Helper.getMainActivityClass());

			switch (progressInfo.step) {
			case SendProgressInfo.STEP_START:
				title = context.getString(R.string.posting_tweet);
				text = "";
				break;
			case SendProgressInfo.STEP_SHORTING_URLS:
				title = context.getString(R.string.posting_tweet);
				text = context.getString(R.string.shorting_urls_progress);
				if (progressInfo.maxProgress != 0) {
					text = appendProgressInfo(text, progressInfo.progress, progressInfo.maxProgress);
				}
				break;
			case SendProgressInfo.STEP_UPLOAD_ATTACHMENTS:
				title = context.getString(R.string.posting_tweet);
				text = context.getString(R.string.upload_attachments_progress);
				if (progressInfo.maxProgress != 0) {
					text = appendProgressInfo(text, progressInfo.progress, progressInfo.maxProgress);
				}
				break;
			case SendProgressInfo.STEP_SHORTING_TWIT:
				title = context.getString(R.string.posting_tweet);
				text = context.getString(R.string.shorting_twit_progress);
				break;
			case SendProgressInfo.STEP_POST_FACEBOOK:
				title = context.getString(R.string.posting_tweet);
				text = context.getString(R.string.posting_facebook_progress);
				break;
			case SendProgressInfo.STEP_POST_TWITTER:
				title = context.getString(R.string.posting_tweet);
				text = context.getString(R.string.posting_progress);
				if (progressInfo.maxProgress != 0) {
					text = appendProgressInfo(text, progressInfo.progress, progressInfo.maxProgress);
				}
				break;
			case SendProgressInfo.STEP_POST_BUFFER:
				title = context.getString(R.string.posting_tweet);
				text = context.getString(R.string.adding_buffer_progress);
				if (progressInfo.maxProgress != 0) {
					text = appendProgressInfo(text, progressInfo.progress, progressInfo.maxProgress);
				}
				break;
			// The default branch handles STEP_COMPLITE and any other unmatched step. It removes
			// the sent draft from DraftsDataList here, on the UI thread.
			default:
				title = context.getString(R.string.tweet_posted_successfully);
				text = progressInfo.draft.getText();
				DraftsDataList.getInstance().delete(progressInfo.draft);
				break;
			}
		}

		// Intermediate steps are shown only when isSendNow is set. Errors and completion are
		// always shown.
		if (progressInfo.isError || progressInfo.step == SendProgressInfo.STEP_COMPLITE || isSendNow) {

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(R.drawable.notification_icon);
			builder.setTicker(title + "  " + text);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(title);
			builder.setContentText(text);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			builder.setContentIntent(contentIntent);

			builder.setAutoCancel(true);

			Notification notification = builder.build();
			// The id comes from the hash of the draft id, so each new notification for a draft
			// replaces the previous one for that draft.
			final int notifId = Long.valueOf(progressInfo.draft.getId()).hashCode();
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notifId, notification);

			// A success notification is cancelled after 2000 ms. The Handler belongs to the UI
			// thread, because onProgressUpdate runs there.
			if (!progressInfo.isError && progressInfo.step == SendProgressInfo.STEP_COMPLITE) {
				final NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						notificationManager.cancel(notifId);
					}
				}, 2000);
			}
		}
	}

	/**
	 * For example, a label with progress 2 and max 3 becomes the label, four spaces, then "2", the
	 * of_separator string and "3".
	 */
	private String appendProgressInfo(String text, int progress, int maxProgress) {
		String progressInfo = text + "    " + progress + " " + context.getString(R.string.of_separator) + " "
				+ maxProgress;

		return progressInfo;
	}

	@Override
	protected Void doInBackground(Draft... draftList) {
		for (Draft draft : draftList) {
			// check do we send tweet to Facebook (account id -1 stands for Facebook)
			boolean toFacebook = false;
			Iterator<Long> iterator = draft.getSheduledAccountIds().iterator();
			while (iterator.hasNext()) {
				if (iterator.next() == -1L) {
					toFacebook = true;
					iterator.remove();
				}
			}

			publishProgress(SendProgressInfo.start(draft));

			// Returns null when the text has no long URLs, and doConstructTweetText then leaves
			// the links as they are.
			ArrayList<Pair<String, String>> shortedUrls = doShortUrls(draft);

			String youtubeToken = null;
			// A token is fetched only when YouTube is the configured video service and the draft
			// has video attachments. Without a token the draft fails before anything is uploaded.
			if (ServicesHelper.getVideoServiceService() == Service.YOUTUBE
					&& ComposeTweetHelper.hasVideoAttachments(draft.getAttachments())) {
				youtubeToken = doGetYoutubeToken();
				if (youtubeToken == null) {
					publishProgress(SendProgressInfo.error(draft));
					continue;
				}
			}

			ArrayList<String> uploadedAttachments = null;
			if (draft.getAttachments() != null && draft.getAttachments().size() > 0) {
				uploadedAttachments = doUploadAttachments(draft, youtubeToken);
				if (uploadedAttachments == null) {
					publishProgress(SendProgressInfo.error(draft));
					continue;
				}
			}

			String tweetText = doConstructTweetText(draft.getText(), shortedUrls, uploadedAttachments);
			String twitLonderText = null;

			// The length test uses the original draft text and attachments, not tweetText.
			// TwitLonger is used only when there are Twitter accounts and multiTweet is off, and
			// its returned text replaces tweetText for Twitter alone.
			if (ComposeTweetHelper.getRealTweetLength(draft.getText(), draft.getAttachments()) > 140 && 
					draft.getSheduledAccountIds().size() > 0 && !multiTweet) {
				twitLonderText = doShortTweet(draft, tweetText);
				if (twitLonderText == null) {
					publishProgress(SendProgressInfo.error(draft));
					continue;
				}
			}

			// On the Buffer path, the Twitter and Facebook branches below are skipped entirely.
			if (toBuffer) {
				boolean result = doSendToBuffer(draft, tweetText);
				if (!result) {
					publishProgress(SendProgressInfo.error(draft));
					continue;
				}
			}

			if (!toBuffer) {
				if (draft.getSheduledAccountIds().size() > 0) {
					
					if(twitLonderText == null){
						twitLonderText = tweetText;
					}
					
					boolean result = doSendToTwitter(draft, twitLonderText, uploadedAttachments);
					if (!result) {
						publishProgress(SendProgressInfo.error(draft));
						continue;
					}
				}
				// Facebook always receives tweetText rather than the TwitLonger text.
				// doSendToFacebook returns nothing, so it cannot fail the draft here.
				if (toFacebook) {
					doSendToFacebook(draft, tweetText, uploadedAttachments);
				}
			}

			publishProgress(SendProgressInfo.complite(draft));

		}

		return null;
	}

	/**
	 * Only URLs the shortening service reports as long are shortened. A first 0/0 update shows the
	 * step without a counter, and a per-URL counter is shown only when there is more than one URL.
	 * A URL whose shortening throws is paired with itself, so its text is left as it was.
	 */
	private ArrayList<Pair<String, String>> doShortUrls(Draft draft) {
		ArrayList<Pair<String, String>> result = null;

		ShortenUrlService service = ServicesHelper.getShortenUrlService();
		ArrayList<String> extractedUrls = new ArrayList<String>();
		List<String> tmp = RegexHelper.extractUrl(draft.getText());
		for (String url : tmp) {
			if (service.isLongUrl(url)) {
				extractedUrls.add(url);
			}
		}

		if (extractedUrls.size() > 0) {
			publishProgress(SendProgressInfo.shortingUrls(draft, 0, 0));

			result = new ArrayList<Pair<String, String>>(extractedUrls.size());

			for (int i = 0; i < extractedUrls.size(); ++i) {
				if (extractedUrls.size() > 1) {
					publishProgress(SendProgressInfo.shortingUrls(draft, i + 1, extractedUrls.size()));
				}

				String url = extractedUrls.get(i);
				try {
					String shortUrl = service.getShortUrl(url);
					result.add(new Pair<String, String>(url, shortUrl));
				}
				catch (ShortenUrlService.ShortenUrlException e) {
					e.printStackTrace();
					result.add(new Pair<String, String>(url, url));
				}
			}
		}

		return result;
	}

	/**
	 * Exchanges the stored refresh token for a token pair and returns its second element. A null
	 * pair or any exception yields null, which fails the draft.
	 */
	private String doGetYoutubeToken() {
		String youtubeToken = null;

		String refreshToken = AppPreferences.getString(R.string.key_youtube_refresh_token, null);

		try {
			Pair<String, String> tokens = YoutubeAuthActivity.getGoogleTokens(null, refreshToken);
			if (tokens != null) {
				youtubeToken = tokens.second;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return youtubeToken;
	}

	/**
	 * Uploads with the first scheduled account's session, or with the current session when there
	 * is none. The other scheduled accounts are passed as additional owners. Attachments that are
	 * neither images nor videos are skipped. Any UploadFileException discards results already
	 * collected and returns null.
	 */
	private ArrayList<String> doUploadAttachments(Draft draft, String youtubeToken) {
		publishProgress(SendProgressInfo.uploadAttachments(draft, 0, 0));

		Session uploadSession = null;
		if (draft.getSheduledAccountIds().size() > 0) {
			uploadSession = Sessions.getSession(draft.getSheduledAccountIds().get(0));
		}
		else {
			uploadSession = Sessions.getCurrent();
		}

		if (uploadSession == null) {
			return null;
		}

		FileHostingService photoService = ServicesHelper.getPhotoService(uploadSession);
		FileHostingService videoService = ServicesHelper.getVideoService(uploadSession, youtubeToken);
		ArrayList<String> result = null;

		ArrayList<Long> additionalOwners = new ArrayList<Long>();
		for (long accId : draft.getSheduledAccountIds()) {
			if (accId != uploadSession.getUserId()) {
				additionalOwners.add(accId);
			}
		}

		result = new ArrayList<String>();
		try {
			for (int i = 0; i < draft.getAttachments().size(); ++i) {
				if (draft.getAttachments().size() > 1) {
					publishProgress(SendProgressInfo.uploadAttachments(draft, i + 1, draft.getAttachments().size()));
				}

				Attachment attachment = draft.getAttachments().get(i);
				// 1000 - image, 2000 - video
				if (attachment.getType() == 1000) {
					// quality -1 means the original image is uploaded
					if (attachment.getQuality() != -1) {
						// Every resized image is written to the same temp file name. If
						// saveQualitiedImage returns false, the original file is uploaded instead.
						File file = new File(FilesHelper.getTempDir(), "upload.tmp");
						boolean resized = attachment.saveQualitiedImage(file);
						String url = photoService.upload(resized ? file.getPath() : attachment.getFilePath(), additionalOwners);
						result.add(url);
					}
					else {
						String url = photoService.upload(attachment.getFilePath(), additionalOwners);
						result.add(url);
					}
				}
				else if (attachment.getType() == 2000) {
					String url = videoService.upload(attachment.getFilePath(), additionalOwners);
					result.add(url);
				}
			}
		}
		catch (UploadFileException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	private String doConstructTweetText(String text, ArrayList<Pair<String, String>> shorterUrls,
			ArrayList<String> attachmentUrls) {
		String tweetText = text;
		if (shorterUrls != null) {
			for (Pair<String, String> p : shorterUrls) {
				tweetText = tweetText.replace(p.first + "/", p.second);
				tweetText = tweetText.replace(p.first, p.second);
			}
		}

		if (attachmentUrls != null) {
			for (String s : attachmentUrls) {
				if (s.contains("http://")) {
					if (tweetText.length() != 0) {
						tweetText += " ";
					}
					tweetText += s;
				}
			}
		}

		return tweetText;
	}

	/**
	 * Posts the full text under the current session's screen name. Returns the text from
	 * TwitLonger, or null after any exception.
	 */
	private String doShortTweet(Draft draft, String tweetText) {
		String twitLonger = null;

		publishProgress(SendProgressInfo.shortingTweet(draft));

		try {
			twitLonger = TwitLongerService.post(Sessions.getCurrent().getUserScreenName(), tweetText);
		}
		catch (Exception e) {
			e.printStackTrace();
			twitLonger = null;
		}

		return twitLonger;
	}

	private boolean doSendToBuffer(Draft draft, String text) {
		boolean result = false;

		FlurryAgent.onEvent("BUFFER_NEW");
		publishProgress(SendProgressInfo.buffer(draft));

		// Only a completed send counts as success. With no session, or when getProfiles returns
		// false, nothing is sent and false is returned.
		try {
			if (BufferApi.hasSession()) {
				if (BufferApi.getProfiles()) {
					BufferApi.send(text);
					result = true;
				}
			}
		}
		catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Location is turned off if any scheduled account's cached user has geo disabled; accounts
	 * missing from the cache leave it unchanged. Each account posts all statuses in order. The
	 * first TwitException stops the loop and returns false, and statuses already posted by earlier
	 * accounts stay posted. Accounts without a session are skipped.
	 */
	private boolean doSendToTwitter(Draft draft, String statusText, ArrayList<String> attachmentUrls) {
		publishProgress(SendProgressInfo.twitter(draft, 0, 0));

		boolean postLocation = AppPreferences.getBoolean(R.string.key_location_services, true)
				&& AppPreferences.getBoolean(R.string.key_compose_geo, false);

		for (long id : draft.getSheduledAccountIds()) {
			Session session = Sessions.getSession(id);
			if (session != null) {
				TwitUser user = session.getUserFromCache(id);
				if (user != null && !user.geo_enabled) {
					postLocation = false;
				}
			}
		}

		ArrayList<String> mediaIds = null;
		if (attachmentUrls != null) {
			mediaIds = new ArrayList<String>();
			for (String s : attachmentUrls) {
				if (!s.contains("http://")) {
					mediaIds.add(s);
				}
			}
		}
		
		ArrayList<NewStatusData> statusDataList = new ArrayList<NewStatusData>();
		if (multiTweet) {
			ArrayList<String> statusList = splitTweet(statusText, draft.getReplyStatusId() > 0, mediaIds != null && mediaIds.size()  > 0);
			for (String s : statusList) {
				statusDataList.add(new NewStatusData(s));
			}
		}
		else {
			statusDataList.add(new NewStatusData(statusText));
		}
		
		// Media ids go only on the last status. With multiTweet, that is the final numbered part.
		statusDataList.get(statusDataList.size() - 1).appendMediaIds(mediaIds);
		
		// The reply id, place and location are added to every status, not only the first.
		for (NewStatusData statusData : statusDataList) {
			if (draft.getReplyStatusId() > 0) {
				statusData.appendReplyToStatus(draft.getReplyStatusId());
			}
			if (postLocation && place != null) {
				statusData.appendPlaceId(place.id);
			}
			if (postLocation && location != null) {
				statusData.appendLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
			}

		}

		boolean result = true;

		try {
			for (int i = 0; i < draft.getSheduledAccountIds().size(); ++i) {
				FlurryAgent.onEvent(draft.getReplyStatusId() > 0 ? "REPLY" : "NEW TWEET");
				if (draft.getSheduledAccountIds().size() > 1) {
					publishProgress(SendProgressInfo.twitter(draft, i + 1, draft.getSheduledAccountIds().size()));
				}

				long userId = draft.getSheduledAccountIds().get(i);

				Session session = Sessions.getSession(userId);
				if (session != null) {
					for (NewStatusData statusData : statusDataList) {
						session.newStatus(statusData);
					}
				}
			}
		}
		catch (TwitException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Chunks are at most 140 characters, or 117 when there is media. For a reply whose text starts
	 * with a mention, the mention is repeated at the head of every chunk.
	 */
	private ArrayList<String> splitTweet(String text, boolean startWithRespond, boolean hasMedia) {
		ArrayList<String> result = new ArrayList<String>();
		
		int maxTweetLength = 140 - (hasMedia ? 23 : 0);
		
		String respondText = null;
		
		// The mention runs from "@" through the ASCII letters, digits and underscores that follow.
		// For example, "@bob_1, hi" gives "@bob_1". A lone "@" followed by another character gives
		// no mention.
		if (startWithRespond && text.startsWith("@") && text.length() > 1) {
			int i = 1;
			for (; i < text.length(); ++i) {
				if (!Helper.isASCIILetterOrDigit(text.charAt(i)) && text.charAt(i) != '_') {
					break;
				}
			}
			
			if (i != 1) {
				respondText = text.substring(0, i);
			}
		}
		
		if (respondText != null) {
			text = text.substring(respondText.length()).trim();
		}
		
		String chunkText = respondText != null ? respondText: "";
		for (String word : text.split(" ")) {
			int wordLength = word.length();
			List<String> urls = RegexHelper.extractUrl(word);
			if (urls.size() > 0) {
				// A word containing a URL is counted as 23 characters if it starts with "https",
				// otherwise 22, whatever its real length.
				wordLength = word.startsWith("https") ? 23 : 22;
			}

			// The chunk is flushed before a word would bring its length plus one space, the word
			// and 6 more characters to maxTweetLength or above. For example, with no media, a
			// 110-character chunk and a 23-character word give 140, which flushes the chunk.
			if (chunkText.length() + 1 + wordLength + 6 >= maxTweetLength) {
				result.add(chunkText);
				chunkText = respondText != null ? respondText : "";
			}

			if (chunkText.length() != 0) {
				chunkText += " ";
			}
			chunkText += word;
		}
		
		// The last chunk is kept unless it holds nothing beyond the mention prefix.
		if (!chunkText.equals(respondText != null ? respondText : "")) {
			result.add(chunkText);
		}
		
		ListIterator<String> it = result.listIterator();
		while (it.hasNext()) {
			// After next(), nextIndex() is the 1-based position of that element. With three
			// chunks, the suffixes are " (1/3)", " (2/3)" and " (3/3)".
			it.set(it.next() + " (" + it.nextIndex() + "/" + result.size() + ")");
		}
		
		return result;
	}

	/**
	 * Logs an analytics event and posts the text to the Facebook feed. The first link-form
	 * attachment is used as the image, or null when there is none.
	 */
	private void doSendToFacebook(Draft draft, String text, ArrayList<String> attachmentUrls) {
		FlurryAgent.onEvent("FACEBOOK_POST");
		publishProgress(SendProgressInfo.facebook(draft));

		String imageUrl = null;
		if (attachmentUrls != null) {
			for (String s : attachmentUrls) {
				if (s.contains("http://")) {
					imageUrl = s;
					break;
				}
			}
		}

		FacebookApi.postFeed(text, imageUrl);
	}

}
