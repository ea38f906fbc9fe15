/*
 * Sends a link to a read-later service. post checks whether the chosen service has a stored login
 * or token. If so, it submits the link in the background through ReadLaterService and toasts the
 * outcome. When credentials are missing, or the service answers that authorization is needed,
 * askCredentialsAndPost asks for them and carries the link along.
 */
package com.handmark.tweetcaster;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.widget.Toast;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.PrefsReadLaterFragment;
import com.handmark.tweetcaster.services.ReadLaterService;

public class ReadLaterHelper {

	public static void post(final int service, final FragmentActivity activity, final String url) {
		// The short form passes no title and a status id of 0.
		ReadLaterHelper.post(service, activity, url, null, 0L);
	}

	/**
	 * Service codes are AppPreferences.INSTAPAPER, READABILITY and POCKET. Any other code counts as
	 * having no credentials and goes straight to asking for them.
	 */
	public static void post(final int service, final FragmentActivity activity, final String url, final String title,
			final long statusId) {
		boolean hasCredentials;
		final String serviceName;
		switch (service) {
		case AppPreferences.INSTAPAPER:
			// Credentials count as present when the stored login or token is non-empty.
			hasCredentials = AppPreferences.getString(R.string.key_instapaper_login, "").length() > 0;
			serviceName = activity.getString(R.string.label_instapaper);
			break;
		case AppPreferences.READABILITY:
			hasCredentials = AppPreferences.getString(R.string.key_readability_login, "").length() > 0;
			serviceName = activity.getString(R.string.label_readability);
			break;
		case AppPreferences.POCKET:
			hasCredentials = AppPreferences.getString(R.string.key_pocket_access_token, "").length() > 0;
			serviceName = activity.getString(R.string.label_pocket);
			break;
		default:
			hasCredentials = false;
			serviceName = "";
			break;
		}

		if (hasCredentials) {
			// executeParallel runs the task on the shared thread pool instead of the serial queue,
			// so it does not wait behind other tasks.
			AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(final Void... params) {
					return ReadLaterService.post(service, url, title, statusId);
				}

				@Override
				protected void onPostExecute(final Integer result) {
					// Nothing is shown once the activity is finishing.
					if (!activity.isFinishing()) {
						// 2 means the service requires authorization
						if (result == 2) {
							askCredentialsAndPost(service, activity, url, title, statusId);
						} else {
							// A result of 0 is reported as success and any other code except 2 as
							// failure, both messages naming the service.
							Toast.makeText(
									activity.getApplicationContext(),
									activity.getString(result == 0 ? R.string.readlater_success
											: R.string.readlater_failed, serviceName), Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		} else {
			askCredentialsAndPost(service, activity, url, title, statusId);
		}
	}

	private static void askCredentialsAndPost(final int service, final FragmentActivity activity, final String url,
			final String title, final long statusId) {
		// Pocket gets the status id and URL but not the title; the other services get the URL and
		// title but not the status id.
		switch (service) {
		case AppPreferences.POCKET:
			activity.startActivity(PocketActivity.getOpenIntent(activity, statusId, url));
			break;
		default:
			PrefsReadLaterFragment.AskCredentialsDialogFragment.show(activity, service, url, title);
		}
	}
}
