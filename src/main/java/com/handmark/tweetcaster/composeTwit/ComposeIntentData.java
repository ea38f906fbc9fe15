/*
 * Reads the composer's launch options from an Intent: the reply type and target, the replied
 * status id, retweet text and account id. For ACTION_SEND it also reads the shared text and image.
 * When a value is absent, each string field becomes "" and the uri becomes Uri.EMPTY, so callers
 * test length or compare with Uri.EMPTY instead of checking for null.
 */
package com.handmark.tweetcaster.composeTwit;

import android.content.Intent;
import android.net.Uri;

import com.handmark.utils.Helper;

/**
 * Data from which ComposeTwit must be constructed
 */
public class ComposeIntentData {
	public static final String TYPE_REPLY = "reply";
	
	public String type;
	public final String to;
	public long statusId;
	public final String retweet;
	public final long accountId;
	
	public final String sharedText;
	public final Uri sharedUri;
	
	public ComposeIntentData(Intent intent) {
		type = intent.getStringExtra("com.handmark.tweetcaster.type");
		if (type == null) {
			type = "";
		}
		
		String to = intent.getStringExtra("com.handmark.tweetcaster.to");
		if (to == null) {
			to = "";
		}
		this.to = to;
		
		// Missing ids default to 0.
		statusId = intent.getLongExtra("com.handmark.tweetcaster.in_reply_to_status_id", 0);
		
		String retweet = intent.getStringExtra("com.handmark.tweetcaster.retweet");
		if (retweet == null) {
			retweet = "";
		}
		this.retweet = retweet;
		
		accountId = intent.getLongExtra("com.handmark.tweetcaster.account_id", 0);
		
		// Shared content is read only for ACTION_SEND; every other action gets empty values.
		if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
			sharedText = getSharedText(intent);
			sharedUri = getSharedImageUri(intent);
		} else {
			sharedText = "";
			sharedUri = Uri.EMPTY;
		}
	}
	
	private String getSharedText(Intent intent) {
		String sharedText;
		if ((intent.getType() == null) || 
			intent.getType().startsWith("text/")) {
				try {
					String subject = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
					Object obj = intent.getExtras().get(Intent.EXTRA_TEXT);
					// A missing EXTRA_TEXT makes toString throw, which lands in the catch and
					// yields "". With subject "News" and text "x" the result is "News - x".
					sharedText = obj.toString();
					if (subject != null && subject.length() != 0) {
						sharedText = subject + " - " + sharedText;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Helper.reportError(e, null);
					sharedText = "";
				}
		} else {
			sharedText = "";
		}
		return sharedText;
	}
	
	private Uri getSharedImageUri(Intent intent) {
		Uri sharedUri;
		if ((intent.getType() == null) || 
			intent.getType().startsWith("image/") ||
			intent.getType().startsWith("text/")) {
				try {
					// Text types are also checked for an attached stream; a missing stream becomes
					// Uri.EMPTY.
					sharedUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
					if (sharedUri == null) {
						sharedUri =  Uri.EMPTY;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sharedUri = Uri.EMPTY;
				}
		} else {
			sharedUri = Uri.EMPTY;
		}
		return sharedUri;
	}
}
