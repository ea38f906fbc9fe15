package com.handmark.tweetcaster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.handmark.tweetcaster.composeTwit.ComposeIntentData;
import com.handmark.tweetcaster.composeTwit.ComposeTwit;
import com.handmark.tweetcaster.composeTwit.Sender;
import com.handmark.tweetcaster.composeTwit.Sender.OnProgressListener;
import com.handmark.tweetcaster.composeTwit.Sender.SendStep;
import com.handmark.tweetcaster.composeTwit.accounts.AccountsWrapper;
import com.handmark.tweetcaster.composeTwit.drafts.Draft;
import com.handmark.tweetcaster.composeTwit.drafts.DraftsDataHelper;
import com.handmark.twitapi.GeoPlace;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class SendSheduledTweetsService extends Service {
	
	public static final String EXTRA_NAME_MULTI_TWIT = "multitwit";
	public static final String EXTRA_NAME_TO_BUFFER = "tobuffer";
	public static final String EXTRA_NAME_LOCATION = "location";
	public static final String EXTRA_NAME_PLACE = "place";
	public static final String ACTION_SEND_NETWORK_AVAILABLE = "send_network_available";
	public static final String ACTION_SEND_NOW = "send_now";
	public static final String ACTION_CANCEL_NOTIFICATION = "cancel_notification";
	private Handler handler;

	/**
	 * What-code of the Handler message that moves a network batch on to its next draft; the
	 * Handler ignores messages with any other value.
	 */
	private static final int nextMessage = 2323232;
	
	/**
	 * True from the start of a network batch until sendNextDraft finds the list empty; while it is
	 * true, later network starts only update lastNetworkStartId.
	 */
	private boolean sendByNetworkInProgress = false;
	
	/**
	 * Start id handed to stopSelf when the batch ends, so the stop covers the newest network start
	 * and not just the first one.
	 */
	private int lastNetworkStartId;
	
	public static void schedule(Context context, long draftId, long timeInMilliseconds) {
		Intent intent = new Intent(context, SendSheduledTweetsService.class);
		intent.setData(Uri.parse("draft://"+draftId));
		PendingIntent pIntent = PendingIntent.getService(
	    		context,
	    		0,
	    		intent,
	    		0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC, timeInMilliseconds, pIntent);
		
	}
	
	/**
	 * Builds an Intent equal to the one in schedule (same component and data), so the
	 * PendingIntent matches and only that draft's alarm is cancelled.
	 */
	public static void unschedule(Context context, long draftId) {
		Intent intent = new Intent(context, SendSheduledTweetsService.class);
		intent.setData(Uri.parse("draft://"+draftId));
		PendingIntent pIntent = PendingIntent.getService(
	    		context,
	    		0,
	    		intent,
	    		0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleStart(intent, startId);
		// START_NOT_STICKY: a killed service is not restarted with a null intent; later alarms
		// still start it again.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent, startId);
	}
	
	/**
	 * Dispatches on the action; a null intent, or one without any of the three actions such as the
	 * alarm intent from schedule, is handled as a timed send.
	 */
	private void handleStart(Intent intent, int startId){
		if(intent!=null && intent.getAction()!=null && intent.getAction().equals(ACTION_SEND_NETWORK_AVAILABLE)){
			handleStartForSheduleByNetworkAvailable(startId);
		} else if(intent!=null && intent.getAction()!=null && intent.getAction().equals(ACTION_SEND_NOW)){
			handleStartForSendNow(intent, startId);
		} else if(intent!=null && intent.getAction()!=null && intent.getAction().equals(ACTION_CANCEL_NOTIFICATION)){
			handleStartForCancelNotification(intent, startId);
		} else {
			handleStartForSheduleByTime(intent, startId);
		}
	}
	
	private void handleStartForSheduleByNetworkAvailable(final int startId){
		// Only one network batch runs at a time. A repeat start joins the running batch, which
		// ends with the newest startId.
		if(sendByNetworkInProgress){
			lastNetworkStartId = startId;
		} else {
			sendByNetworkInProgress = true;
			lastNetworkStartId = startId;
			// Fetched once. The same list object is captured by the Handler and the batch
			// listener, which remove its head after each attempt, so the list itself records how
			// far the batch has got.
			final ArrayList<Draft> drafts = getDraftsSheduledByNetwork();
			// The listener posts nextMessage instead of calling sendNextDraft directly, so the
			// next send starts after the current callback returns. Reading lastNetworkStartId when
			// the message arrives picks up any start that joined mid-batch.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==nextMessage){
						sendNextDraft(drafts, lastNetworkStartId);
					}
					super.handleMessage(msg);
				}
			};
			// Only the first draft is sent directly; each later one is sent through the handler
			// message.
			sendNextDraft(drafts, startId);
		}
	}
	
	private void handleStartForSheduleByTime(Intent intent, int startId) {
		long draftId = getDraftId(intent);
		if(draftId>=0){
			Draft draft = fetchDraft(draftId);
			// With no draft for this id, no listener would ever call stopSelf, so this start is
			// stopped here.
			if(draft!=null){
				ComposeIntentData compData = new ComposeIntentData(new Intent());
				Sender sender = new Sender(SendSheduledTweetsService.this, compData);
				if(draft.isReply()){
					sender.setReplyStatusId(draft.getReplyStatusId());
				}
				sender.setOnProgressListener(createListener(draft, startId));
				AccountsWrapper accounts = new AccountsWrapper(SendSheduledTweetsService.this, 0);
				// Every account is unchecked first so the tweet goes only to the accounts saved
				// with the draft.
				accounts.uncheckedAll();
				for(Long accId : draft.getSheduledAccountIds()){
					accounts.setAccountChecked(accId, true);
				}
				ComposeTwit twit = new ComposeTwit(SendSheduledTweetsService.this, compData);
				twit.fromDraft(draft);
				// Timed sends always pass false for both flags, while send-now reads them from the
				// intent extras.
				sender.send(accounts, twit, false, false);
			} else {
				stopSelf(startId);
			}
		} else {
			stopSelf(startId);
		}
	}
	
	private void handleStartForSendNow(Intent intent, int startId) {
		long draftId = getDraftId(intent);
		if(draftId>=0){
			Draft draft = fetchDraft(draftId);
			if(draft!=null){
				ComposeIntentData compData = new ComposeIntentData(new Intent());
				Sender sender = new Sender(SendSheduledTweetsService.this, compData);
				if(draft.isReply()){
					sender.setReplyStatusId(draft.getReplyStatusId());
				}
				sender.setOnProgressListener(createListenerSendNow(draft, startId));
				GeoPlace place = null;
				// Only the place id travels in the intent; a GeoPlace holding just that id is
				// rebuilt here.
				String placeId = intent.getStringExtra(EXTRA_NAME_PLACE);
				if(placeId!=null){
					place = new GeoPlace();
					place.id = placeId;
				}
				AccountsWrapper accounts = 
						new AccountsWrapper(SendSheduledTweetsService.this, 0, (Location)intent.getParcelableExtra(EXTRA_NAME_LOCATION), place);
				accounts.uncheckedAll();
				for(Long accId : draft.getSheduledAccountIds()){
					accounts.setAccountChecked(accId, true);
				}
				ComposeTwit twit = new ComposeTwit(SendSheduledTweetsService.this, compData);
				twit.fromDraft(draft);
				// Both extras default to false when absent.
				sender.send(accounts, twit,intent.getBooleanExtra(EXTRA_NAME_TO_BUFFER, false), 
						intent.getBooleanExtra(EXTRA_NAME_MULTI_TWIT, false));
			}
		}
	}
	
	private void handleStartForCancelNotification(Intent intent, int startId) { 
		int draftId = (int)getDraftId(intent);
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel(draftId);
		
		stopSelf(startId);
	}
	
	private long getDraftId(Intent intent){
		long result = 0;
		try {
			String param = intent.getData().toString();
			if(param!=null){
				param = param.substring(param.lastIndexOf("/"));
				param = param.substring(1);
				result = Long.parseLong(param);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * Sends the head of the list; the batch listener removes that head on success and on error
	 * alike, so each draft is tried once per batch. An empty list ends the batch: the flag is
	 * cleared and the service is stopped with the given start id.
	 */
	private void sendNextDraft(ArrayList<Draft> drafts, int startId){
		if(drafts.size() == 0){
			sendByNetworkInProgress = false;
			stopSelf(startId);
		} else {
			Draft draft = drafts.get(0);
			ComposeIntentData compData = new ComposeIntentData(new Intent());
			Sender sender = new Sender(SendSheduledTweetsService.this, compData);
			if(draft.isReply()){
				sender.setReplyStatusId(draft.getReplyStatusId());
			}
			sender.setOnProgressListener(createListener(drafts));
			AccountsWrapper accounts = new AccountsWrapper(SendSheduledTweetsService.this, 0);
			accounts.uncheckedAll();
			for(Long accId : draft.getSheduledAccountIds()){
				accounts.setAccountChecked(accId, true);
			}
			ComposeTwit twit = new ComposeTwit(SendSheduledTweetsService.this, compData);
			twit.fromDraft(draft);
			sender.send(accounts, twit, false, false);			
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Listener for a single timed send: COMPLETE is the only step it acts on. Success notifies,
	 * deletes the draft and stops; an error keeps the draft and shows a notification that opens
	 * the drafts screen.
	 */
	private OnProgressListener createListener(final Draft draft, final int startId) {
		return new OnProgressListener() {
			@Override
			public void onStep(SendStep step, int progress, int maxProgress) {
				if(step == SendStep.COMPLETE){
					showNotification(draft.getId(), getString(R.string.tweet_posted_successfully), draft.getText());
 					deleteDraft(draft);
 					stopSelf(startId);
				}
			}
			
			@Override
			public void onError(SendStep step) {
				showNotification(draft.getId(), getString(R.string.failed_to_send_tweet), draft.getText(), false, true);
				stopSelf(startId);
			}
		};
	}
	
	/**
	 * Works on drafts.get(0), which is the draft sendNextDraft just sent. This listener never
	 * calls stopSelf; sendNextDraft stops the service once the list is empty.
	 */
	private OnProgressListener createListener(final ArrayList<Draft> drafts) {
		return new OnProgressListener() {
			@Override
			public void onStep(SendStep step, int progress, int maxProgress) {
				if(step == SendStep.COMPLETE){
					Draft currentDraft = drafts.get(0);
					showNotification(currentDraft.getId(), getString(R.string.tweet_posted_successfully), currentDraft.getText());
 					deleteDraft(currentDraft);
 					drafts.remove(0);
 					handler.sendEmptyMessage(nextMessage);
				}
			}
			
			@Override
			public void onError(SendStep step) {
				Draft currentDraft = drafts.get(0);
				showNotification(currentDraft.getId(), getString(R.string.failed_to_send_tweet), currentDraft.getText(), false, true);
				drafts.remove(0);
				handler.sendEmptyMessage(nextMessage);
			}
		};
	}
	
	/**
	 * Each step re-posts the notification under the draft id, so the progress text replaces itself
	 * instead of stacking.
	 */
	private OnProgressListener createListenerSendNow(final Draft draft, final int startId) {
		return new OnProgressListener() {	
			private String appendProgressInfo(String progressTxt, int progress, int maxProgress){
				// Joins the text, four spaces, progress, the of_separator string and maxProgress;
				// progress 2 of 5 gives "<text>    2 <sep> 5".
				return progressTxt+"    " + progress +" "+getString(R.string.of_separator)+" "+maxProgress;
			}
			
			@Override
			public void onStep(SendStep step, int progress, int maxProgress) {
				String txt = "";
				switch (step) {
				case START:
					showNotification(draft.getId(), getString(R.string.posting_tweet), txt);
					break;
				case SHORTING_URLS:
					txt = getString(R.string.shorting_urls_progress);
					// maxProgress 0 means no count is known, so only the step text is shown.
					if(maxProgress!=0){
						txt = appendProgressInfo(txt, progress, maxProgress);
					}
					showNotification(draft.getId(), getString(R.string.posting_tweet), txt);
					break;
				case UPLOAD_ATTACHMENTS:
					txt = getString(R.string.upload_attachments_progress);
					if(maxProgress!=0){
						txt = appendProgressInfo(txt, progress, maxProgress);
					}
					showNotification(draft.getId(), getString(R.string.posting_tweet), txt);
					break;
				case SHORTING_TWIT:
					txt = getString(R.string.shorting_twit_progress);
					showNotification(draft.getId(), getString(R.string.posting_tweet), txt);
					break;
				case POST_FACEBOOK:
					txt = getString(R.string.posting_facebook_progress);
					showNotification(draft.getId(), getString(R.string.posting_tweet), txt);
					break;
				case POST_TWITTER:
					txt = getString(R.string.posting_progress);
					if(maxProgress!=0){
						txt = appendProgressInfo(txt, progress, maxProgress);
					}
					showNotification(draft.getId(), getString(R.string.posting_tweet), txt);
					break;
				case POST_BUFFER:
					txt = getString(R.string.adding_buffer_progress);
					if(maxProgress!=0){
						txt = appendProgressInfo(txt, progress, maxProgress);
					}
					showNotification(draft.getId(), getString(R.string.posting_tweet), txt);
					break;
				case COMPLETE:
					// This is the only caller that passes autocancel true: the success
					// notification is removed about two seconds later.
					showNotification(draft.getId(), getString(R.string.tweet_posted_successfully), draft.getText(), true, false);
 					deleteDraft(draft);
 					stopSelf(startId);
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onError(SendStep step) {
				showNotification(draft.getId(), getString(R.string.failed_to_send_tweet), draft.getText(), false, true);
				stopSelf(startId);
			}
		};
	}
	
	private void showNotification(int id, String title, String text){
		showNotification(id, title, text, false, false);
	}

	/**
	 * Request code 0 and flags 0 are used, and extras are not part of PendingIntent matching, so
	 * an existing PendingIntent for the same activity is returned as it is.
	 */
	private void showNotification(int id, String title, String text, boolean autocancel, boolean openNewTwitActivity) {
		Intent intent = null;
		if(openNewTwitActivity){
			intent = new Intent(this, Helper.getNewTwitActivityClass());
			intent.putExtra("EXTRA_OPEN_DRAFTS", true);
		} else {
			intent = new Intent(this, Helper.getMainActivityClass());
		}
		
		PendingIntent pIntent = PendingIntent.getActivity(
				this,
	    		0,
	    		intent,
	    		0);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setTicker(title+"  "+text);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setContentIntent(pIntent);
		// Tapping always dismisses the notification; the autocancel parameter controls only the
		// timed removal below.
		builder.setAutoCancel(true);
		Notification notification = builder.build();
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.notify(id, notification);
		
		// Remove the notification again shortly after it was shown
		if(autocancel){
			Intent cancelIntent = new Intent(this, SendSheduledTweetsService.class);
			cancelIntent.setAction(ACTION_CANCEL_NOTIFICATION);
			// The id in the data URI keeps each notification's cancel alarm distinct, so several
			// can be pending at once.
			cancelIntent.setData(Uri.parse("notid://"+id));
			PendingIntent cancelPIntent = PendingIntent.getService(
		    		this,
		    		0,
		    		cancelIntent,
		    		0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.RTC, System.currentTimeMillis()+2000, cancelPIntent);
		}
	}
	
	/**
	 * Returns an empty list on SQLException, which makes sendNextDraft end the batch at once.
	 */
	private ArrayList<Draft> getDraftsSheduledByNetwork(){
		ArrayList<Draft> result = new ArrayList<Draft>();
		try {
			DraftsDataHelper dataHelper = new DraftsDataHelper(SendSheduledTweetsService.this);
			dataHelper.open();
			result = dataHelper.fetchDraftsSheduleByNetwork();
			dataHelper.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Null when the draft is absent or on SQLException; callers treat null as nothing to send.
	 */
	private Draft fetchDraft(long id){
		Draft result = null;
		try {
			DraftsDataHelper dataHelper = new DraftsDataHelper(SendSheduledTweetsService.this);
			dataHelper.open();
			result = dataHelper.fetchDraft(id);
			dataHelper.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * An SQLException is logged and swallowed, so callers go on to stop the service either way.
	 */
	private void deleteDraft(Draft draft){
		try {
			DraftsDataHelper dataHelper = new DraftsDataHelper(SendSheduledTweetsService.this);
			dataHelper.open();
			dataHelper.deleteDraft(draft, SendSheduledTweetsService.this);
			dataHelper.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

}
