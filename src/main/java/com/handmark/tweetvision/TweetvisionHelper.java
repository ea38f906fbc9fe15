/*
 * Syncs zip terms between the local zipper and the tweetvision server, both ways, on background
 * threads. downloadTweetvisionZip fetches keywords and user ids and adds them permanently. It
 * turns user ids into screen names from the local db or a session lookup, then calls
 * completeSaveZip. saveAllZipsToTweetvision does the reverse, turning permanent screen names into
 * ids. sendZipsToServer then uploads them for every account. Both paths move on after a lookup
 * whether it succeeded or not.
 */
package com.handmark.tweetvision;

import android.app.Activity;

import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.Account;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class TweetvisionHelper {
	
	public interface DownloadTweetvisionZipCallback {
		public void invoke();
	}
	
	public static void downloadTweetvisionZip(final Activity activity, final DownloadTweetvisionZipCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					Account current_account = Tweetcaster.kernel.accountManager.getAccounts()
							.getCurrentAccount();
					// getZips blocks, which is acceptable here because this runs on a worker
					// thread. A null result ends the work without calling the callback.
					final ZipInfo zip_info = Tweetcaster.tweetVisionClient.getZips(current_account);
					if (zip_info != null) {
						// Keywords are stored at once; users follow only after their screen names
						// are resolved.
						Tweetcaster.zipper.addZipTermsForever(zip_info.keywords);
						final ArrayList<String> users = new ArrayList<String>();
						ArrayList<String> missing_users = new ArrayList<String>();
						for (String user_id : zip_info.userIds) {
							// The id is parsed as a long; a non-numeric id throws here and is
							// reported by the outer catch.
							TwitUser tu = Tweetcaster.kernel.db.fetchUser(Long.parseLong(user_id));
							if (tu != null)
								users.add(tu.screen_name);
							else
								missing_users.add(user_id);
						}
						SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitUser>> callback2 = 
								new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitUser>>() {
							@Override
							public void ready(SessionBase.TwitSerivceResultData<ArrayList<TwitUser>> result) {
								if (result.success) {
									long account_id = Long.parseLong(Tweetcaster.kernel.accountManager.getAccounts()
											.getCurrentAccount().user.id);
									Tweetcaster.kernel.db.createOrUpdateUsers(account_id, result.data);
									for (TwitUser u : result.data)
										users.add(u.screen_name);									
								}
								completeSaveZip(activity, callback, users);
							}
						};
						// The network lookup is skipped when every id was already in the local db.
						if (missing_users.size() == 0)
							completeSaveZip(activity, callback, users);
						else
							Tweetcaster.kernel.getCurrentSession().lookupUsers(missing_users, null, null, callback2);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					Helper.reportError(e, null);
				}
			}
		}.start();
	}

	public static void saveAllZipsToTweetvision() {
		new Thread() {
			@Override
			public void run() {
				// Copied into a new list so later changes to the zipper do not alter what gets
				// uploaded.
				final ArrayList<String> keywords = new ArrayList<String>(Tweetcaster.zipper.getKeywordsOnlyForever());
				final ArrayList<String> user_ids = new ArrayList<String>();
				ArrayList<String> missing_users = new ArrayList<String>();
				for (String screenname : Tweetcaster.zipper.getUsersOnlyForever()) {
					TwitUser tu = Tweetcaster.kernel.db.fetchUser(0, screenname);
					if (tu != null)
						user_ids.add(tu.id);
					else
						missing_users.add(screenname);
				}
				SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitUser>> callback = new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitUser>>() {
					@Override
					public void ready(SessionBase.TwitSerivceResultData<ArrayList<TwitUser>> result) {
						// Looked-up users are cached in the db and their ids added. On failure the
						// upload still proceeds with the ids already known.
						if (result.success) {
							Tweetcaster.kernel.db.createOrUpdateUsers(0, result.data);
							for (TwitUser tu : result.data) {
								user_ids.add(tu.id);
							}
						}
						sendZipsToServer(keywords, user_ids);
					}
				};
				if (missing_users.size() == 0)
					sendZipsToServer(keywords, user_ids);
				else		
					Tweetcaster.kernel.getCurrentSession().lookupUsers(null, missing_users, null, callback);
			}
		}.start();
	}
	
	/**
	 * The same keyword and id lists are sent for each account, with clearFirstly set. Each
	 * saveZips call blocks on the thread that called this.
	 */
	private static void sendZipsToServer(final ArrayList<String> keywords, final ArrayList<String> user_ids) {
		for (int i=0; i<Tweetcaster.kernel.accountManager.getAccounts().size(); ++i) {
			Account account = Tweetcaster.kernel.accountManager.getAccounts().get(i);
			Tweetcaster.tweetVisionClient.saveZips(account, keywords, user_ids, true);
		}
	}

	private static void completeSaveZip(final Activity activity, 
			final DownloadTweetvisionZipCallback callback, 
			final ArrayList<String> users) {
		Tweetcaster.zipper.addZipTermsForever(users);
		// The callback is posted to the UI thread only while the activity is not finishing; it
		// must not be null.
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.invoke();
				}
			});
		}
	}
}
