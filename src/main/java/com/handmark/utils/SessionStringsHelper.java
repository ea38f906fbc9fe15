/*
 * Copies localized text from the app's string resources into fields of a session object,
 * overwriting whatever those fields held. The text covers dialog titles for attention, protocol
 * and network errors, retry, cancel and ok button labels, a long-processing title and the
 * rate-limit message.
 */
package com.handmark.utils;

import android.content.Context;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.data.SessionBase;

public class SessionStringsHelper
{
	public static void customizeStrings(SessionBase session, Context context)
	{
		session.title_attention = context.getString(R.string.title_attention);
		session.title_protocol_error = context.getString(R.string.title_protocol_error);
		session.title_network_error = context.getString(R.string.title_network_error);
		session.label_retry = context.getString(R.string.label_retry);
		session.label_cancel = context.getString(R.string.label_cancel);
		session.label_ok = context.getString(R.string.label_ok);

		session.title_processing_long = context.getString(R.string.title_processing_long);
		session.rate_limit_message = context.getString(R.string.rate_limit_message);
	}
}
