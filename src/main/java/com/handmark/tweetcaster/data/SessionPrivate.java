/*
 * Holds one signed-in account's session: it sets the OAuth token on the inherited service, builds
 * that account's cached lists (friends, followers, timeline, mentions, own tweets, lists, received
 * and sent messages), and restores saved merged lists. Almost every public method follows one
 * pattern: it queues a command on taskList whose run() makes the service call and whose ready()
 * checks result.success before copying data into result or updating local storage and the
 * session's lists. Some methods change local data before the request and undo it in ready() if the
 * request fails. The fields blocks, hide_retweets and friendsIdsString stay null until a load
 * fills them, and later edits touch them only when they are non-null.
 */
package com.handmark.tweetcaster.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.ITweetStorage;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.db.TimelineType;
import com.handmark.twitapi.AboutMe;
import com.handmark.twitapi.Base64;
import com.handmark.twitapi.PendingRequests;
import com.handmark.twitapi.ProfileBannerList;
import com.handmark.twitapi.TwitException;
import com.handmark.twitapi.TwitExceptionProtocolError;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitObjectList;
import com.handmark.twitapi.TwitRelationshipResponse;
import com.handmark.twitapi.TwitSavedSearch;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.twitapi.TwitUserList;
import com.handmark.twitapi.TwitterConsumerData;
import com.handmark.utils.DateParseHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.MultipartMessage;
import com.handmark.utils.UserListsHelper;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SessionPrivate extends SessionBase {
	
	/**
	 * The account's own profile, taken from the Account at construction; user.id is also the
	 * source of account_id and of the preferences key for friendsIdsString.
	 */
	public TwitUser user;
	
	/**
	 * Filled from saved state by MergedLists.restoreMergedLists in the constructor and written
	 * back by saveMergedLists.
	 */
	public ArrayList<DataList> dataLists = new ArrayList<DataList>();
	/**
	 * Null means the block list has not been loaded yet; updateInitialData loads it only in that
	 * case, and blockUser and unblockUser edit it only once it is loaded.
	 */
	public ArrayList<String> blocks = null;
	/**
	 * Null until getHideRetweets stores the server list; updateWantRetweets edits it only when
	 * non-null.
	 */
	public ArrayList<String> hide_retweets = null;
	public ArrayList<TwitSavedSearch> saved_searches;
	
	/**
	 * Comma-separated ids of up to 500 followed accounts, read from preferences in the constructor
	 * and replaced by updateInitialData; null when nothing is stored or the stored value cannot be
	 * read.
	 */
	public String friendsIdsString = null;
	
	public final CursorDataList<TwitUser> friends;
	public final CursorDataList<TwitUser> followers;
	
	protected static final String TAG = "TwitterLib.SessionPrivate";
	
	public DataList timeline;
	public DataList mentions;
	public DataList mytweets;
	public final UserListsHelper lists;
	public MessageDataList messages_received;	
	public MessageDataList messages_sent;
	
	/**
	 * The OAuth token is set and account_id is parsed before any list is built, because every list
	 * below is given account_id and this session; a user.id that is not a decimal number makes
	 * Long.parseLong throw here.
	 */
	public SessionPrivate(Account account, ITweetStorage db, Context context, int loadingCount, TwitterConsumerData consumerData) {
		super(db, loadingCount, consumerData);
		twitService.setOauthAuthorization(account.oauthToken, account.oauthSecret);
		user = account.user;
		account_id =Long.parseLong(user.id);
		
		friends = getUserFriends2(null, null);
		followers = getUserFollowers2(null, null);
		timeline = DataList.Factory.getTimeline(account_id, db, this);
		mentions = DataList.Factory.getMentions(account_id, db, this);
		mytweets = DataList.Factory.getUserTimeline(account_id, account_id, db, this);
		lists = new UserListsHelper(user.screen_name, account_id, db, this);
		messages_received = new MessageDataList(1L, account_id, this, db); 
		messages_sent = new MessageDataList(2L, account_id,this, db); 
		
		MergedLists.restoreMergedLists(dataLists, account_id, context, db, this);
		
		try{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// The preferences key is the Base64 of the user id and the value is the Base64 of the
			// id string, matching what updateInitialData writes; any failure while reading or
			// decoding leaves the field null instead of failing the session.
			friendsIdsString = pref.getString(Base64.encodeString(user.id), null);
			if(friendsIdsString!=null)
				friendsIdsString = Base64.decodeString(friendsIdsString);
		}catch(Exception ex){
			ex.printStackTrace();
			friendsIdsString = null;
		}
	}
	
	/**
	 * Starts the block and hidden-retweet loads only if they have not run yet, then queues a fetch
	 * of the followed ids whose result is cached in memory and in preferences.
	 */
	public void updateInitialData(final Activity activity){
		if(blocks==null)
			getBlocks(activity, null);
		if(hide_retweets==null)
			getHideRetweets(activity, null);
		taskList.addTask(new TwitServiceCommandResultData<TwitObjectList>(false, true, activity, null) {
			@Override
			protected void run() throws TwitException {
				TwitObjectList res = twitService.getFriendIds(null, null, null);
				if(res!=null && res.ids!=null){
					// Caps the list: with 1200 ids only indices 0 to 499 are joined; with 3 ids
					// all three are, giving "a,b,c" with no trailing comma.
					int len = 500;//get ids for first 500 friends
					if(res.ids.size()<len)
						len = res.ids.size();
					String ids = "";
					for(int i=0; i<len; i++){
						ids+=res.ids.get(i);
						if(i!=len-1)
							ids+=",";
					}
					friendsIdsString = ids;
					
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
					// Stored under the same Base64 key the constructor reads, so the next session
					// starts with this list before any network call.
					pref.edit().putString(Base64.encodeString(user.id), Base64.encodeString(ids)).commit();
				}
			}
			protected void ready() {}
		});
	}

	public void saveMergedLists(Context context){
		MergedLists.saveMergedLists(dataLists, Long.parseLong(user.id), context);
	}

	/**
	 * Passes since_id, max_id and count straight to the service and hands the raw message list to
	 * the callback in result.data.
	 */
	public void getReceivedMessages(final String since_id, final String max_id, final String count, boolean transparent, Activity activity, TwitSerivceCallbackResultData<ArrayList<TwitMessage>> callback){
		taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitMessage>>(false, transparent, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.getMessages(since_id, max_id, count, null);
			}
			public void ready() {}
		});
	}
	
	public void getSentMessages(final String since_id, final String max_id, final String count, boolean transparent, Activity activity, TwitSerivceCallbackResultData<ArrayList<TwitMessage>> callback){
		taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitMessage>>(false, transparent, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.getSentMessages(since_id, max_id, count, null);
			}
			public void ready() {}
		});
	}

	/**
	 * After a successful post, the own-tweets list is always refreshed, and the home timeline only
	 * when refresh_timeline is true.
	 */
	public final void newStatus(final String text, final String placeId, final String lat, final String lon, final String in_reply_to_status_id, final boolean refresh_timeline, final Activity activity, TwitSerivceCallbackResultData<TwitStatus> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitStatus>(false, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.statusUpdate(text, in_reply_to_status_id, placeId, lat, lon);
			}
			public void ready() {
				if(result.success){
					if(refresh_timeline)
						timeline.refresh(activity, null);
					mytweets.refresh(activity, null);
				}
			}
		});
	}
	
	/**
	 * The tweet is removed from the home timeline and the own-tweets list, and listeners are
	 * notified, before the delete request is queued, so the change is visible at once; ready()
	 * puts nothing back when the request fails.
	 */
	public final void removeStatus(final String id, Activity activity, TwitSerivceCallbackResultEmpty callback){
		timeline.deleteTweetFromTimeline(Long.parseLong(id));
		timeline.fireOnChange();
		mytweets.deleteTweetFromTimeline(Long.parseLong(id));
		mytweets.fireOnChange();
		taskList.addTask(new TwitServiceCommandResultEmpty(false, false, activity, callback) {
			public void run() throws TwitException{
				twitService.statusDestroy(id);
			}
			public void ready() {
				if(!result.success){
				}
			}
		});
	}

	/**
	 * Marks the favorite in storage and adds it to the FAVORITES timeline before the request; if
	 * the request fails, ready() deletes both so storage matches the server again.
	 */
	public final void setFavorite(final String id, Activity activity, TwitSerivceCallbackResultEmpty callback){
		final long tweet_id = Long.parseLong(id);
		dataHelper.createFavorite(tweet_id, account_id);
		dataHelper.putToTimeline(tweet_id, 0, account_id, TimelineType.FAVORITES, 0, 0, 0);
		taskList.addTask(new TwitServiceCommandResultEmpty(false, false, activity, callback) {
			public void run() throws TwitException{
				twitService.setFavorite(id);
			}
			public void ready() {
				if(!result.success){
					dataHelper.deleteFromFavorites(Long.parseLong(id), account_id);
					dataHelper.deleteFromTimeline(tweet_id, account_id, TimelineType.FAVORITES);
				}
			}
		});
	}

	/**
	 * Mirror of setFavorite: the favorite is removed locally first, and on failure ready()
	 * recreates the favorite and its FAVORITES timeline entry.
	 */
	public final void destroyFavorite(final String id, Activity activity, TwitSerivceCallbackResultEmpty callback){
		final long tweet_id = Long.parseLong(id);
		dataHelper.deleteFromFavorites(tweet_id, account_id);
		dataHelper.deleteFromTimeline(tweet_id, account_id, TimelineType.FAVORITES);
		taskList.addTask(new TwitServiceCommandResultEmpty(false, false, activity, callback) {
			public void run() throws TwitException{
				twitService.destroyFavorite(id);
			}
			public void ready() {
				if(!result.success){
					dataHelper.createFavorite(Long.parseLong(id), account_id);
					dataHelper.putToTimeline(tweet_id, 0, account_id, TimelineType.FAVORITES, 0, 0, 0);
				}
			}
		});
	}

	/**
	 * Same as the overload below with no delay before the sent-messages refresh.
	 */
	public final void newMessage(final String text, final String screen_name, Activity activity, TwitSerivceCallbackResultEmpty callback){
		newMessage(text, screen_name, activity, 0, callback);
	}
	
	public final void newMessage(final String text, final String screen_name, final Activity activity, final long delayBeforeRefresh, TwitSerivceCallbackResultEmpty callback){
		taskList.addTask(new TwitServiceCommandResultEmpty(false, false, activity, callback) {
			public void run() throws TwitException{
				twitService.newMessage(null, screen_name, text);
			}
			public void ready() {
				if(result.success){
					// When delayBeforeRefresh is positive, ready() sleeps that many milliseconds
					// before refreshing messages_sent; an interruption just ends the wait early.
					if(delayBeforeRefresh>0){
						try{Thread.sleep(delayBeforeRefresh);}catch(Exception ex){}
					}
					messages_sent.refresh(activity, null, true, false);
				}
			}
		});
	}
	
	/**
	 * Unlike the callback-empty overloads, this one returns the created message in result.data,
	 * and only when the request succeeded.
	 */
	public final void newMessage(final String text, final String screen_name, Activity activity, TwitSerivceCallbackResultData<TwitMessage> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitMessage>(false, false, activity, callback) {
			TwitMessage message;
			public void run() throws TwitException{
				message = twitService.newMessage(null, screen_name, text);
			}
			public void ready() {
				if(result.success){
					result.data = message;
				}
			}
		});
	}

	public final void removeMessage(final String message_id, Activity activity, boolean blockingUI, TwitSerivceCallbackResultEmpty callback){
		taskList.addTask(new TwitServiceCommandResultEmpty(blockingUI, false, activity, callback) {
			public void run() throws TwitException{
				twitService.removeMessage(message_id);
			}
			public void ready() {
				if(!result.success){
				}
			}
		});
	}

	/**
	 * Same as the full overload with blockingUI set to true.
	 */
	public final void removeMessage(final String message_id, Activity activity, TwitSerivceCallbackResultEmpty callback){
		removeMessage(message_id, activity, true, callback);
	}

	/**
	 * On success the id is appended to blocks if that list is loaded, the returned user is stored
	 * with following set to "false", and the id is passed to removeUserFromTimeline on both the
	 * timeline and the mentions lists.
	 */
	public final void blockUser(final String user_id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitUser>(blocking, false, activity, callback) {
			TwitUser user;
			public void run() throws TwitException{
				user = twitService.createBlock(user_id, null);
			}
			public void ready() {
				if(result.success){
					if(blocks!=null)
						blocks.add(user_id);
					user.following = "false";
					result.data = user;
					dataHelper.createOrUpdateUser(account_id, user);
					timeline.removeUserFromTimeline(Long.parseLong(user_id));
					mentions.removeUserFromTimeline(Long.parseLong(user_id));
				}
			}
		});
	}
	
	/**
	 * Handles the server reply the same way as blockUser, but leaves the blocks list untouched.
	 */
	public final void reportSpam(final String user_id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitUser>(blocking, false, activity, callback) {
			TwitUser user;
			public void run() throws TwitException{
				user = twitService.reportSpam(user_id, null);
			}
			public void ready() {
				if(result.success){
					user.following = "false";
					result.data = user;
					dataHelper.createOrUpdateUser(account_id, user);
					timeline.removeUserFromTimeline(Long.parseLong(user_id));
					mentions.removeUserFromTimeline(Long.parseLong(user_id));
				}
			}
		});
	}

	/**
	 * The returned user is stored with following forced to "true" so local data shows the new
	 * state without another fetch.
	 */
	public final void createFriendship(final String user_id, final String screen_name, boolean modal, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitUser>(modal, false, activity, callback) {
			TwitUser user;
			public void run() throws TwitException{
				user = twitService.createFriendship(user_id, screen_name, null);
			}
			public void ready() {
				if(result.success){
					user.following = "true";
					result.data = user;
					dataHelper.createOrUpdateUser(account_id, user);
				}
			}
		});
	}

	public final void destroyFriendship(final String user_id, final String screen_name, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback){
		destroyFriendship(true, user_id, screen_name, activity, callback);
	}
	
	/**
	 * The returned user is stored with following forced to "false"; the shorter overload above
	 * always passes blocking as true.
	 */
	public final void destroyFriendship(boolean blocking, final String user_id, final String screen_name, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitUser>(blocking, false, activity, callback) {
			TwitUser user;
			public void run() throws TwitException{
				user = twitService.destroyFriendship(user_id, screen_name);
			}
			public void ready() {
				if(result.success){
					user.following = "false";
					result.data = user;
					dataHelper.createOrUpdateUser(account_id, user);
				}
			}
		});
	}

	/**
	 * On success the returned user is put in result.data and written to storage for this account.
	 */
	public final void acceptFollowerRequest(final String user_id, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitUser>(false, false, activity, callback) {
			TwitUser user;
			public void run() throws TwitException{
				user = twitService.acceptFollowerRequest(user_id);
			}
			public void ready() {
				if(result.success){
					result.data=user;
					dataHelper.createOrUpdateUser(account_id, user);
				}
			}
		});
	}

	public final void denyFollowerRequest(final String user_id, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitUser>(false, false, activity, callback) {
			TwitUser user;
			public void run() throws TwitException{
				user=twitService.denyFollowerRequest(user_id);
			}
			public void ready() {
				if(result.success){
					result.data=user;
					dataHelper.createOrUpdateUser(account_id, user);
				}
			}
		});
	}

	/**
	 * Returns the service's relationship data between source_id and target_id unchanged; nothing
	 * is cached.
	 */
	public final void showFriendship(final String source_id, final String target_id, Activity activity, TwitSerivceCallbackResultData<TwitRelationshipResponse> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitRelationshipResponse>(false, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.showFriendship(source_id, target_id);
			}
			public void ready() {}
		});
	}

	public final void updateWantRetweets(final String user_id, final boolean retweets, Activity activity, TwitSerivceCallbackResultData<TwitRelationshipResponse> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitRelationshipResponse>(false, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.updateWantRetweets(user_id, retweets);
			}
			public void ready() {
				// The local list follows the new setting only when the request succeeded and the
				// list is loaded: true removes the id from hide_retweets and false adds it.
				if(result.success && hide_retweets!=null){
					if(retweets){
						hide_retweets.remove(user_id);
					}else{
						hide_retweets.add(user_id);
					}
				}
			}
		});
	}

	/**
	 * The list is stored on the session field inside run() and logged; result.data is not set, so
	 * callers read hide_retweets after the callback.
	 */
	public final void getHideRetweets(Activity activity, TwitSerivceCallbackResultData<ArrayList<String>> callback){
		taskList.addTask(new TwitServiceCommandResultData<ArrayList<String>>(false, true, activity, callback) {
			public void run() throws TwitException{
				hide_retweets = twitService.getHideRetweets();
				Log.i(TAG, "hide_retweets: "+hide_retweets);
			}
			public void ready() {}
		});
	}

	/**
	 * The updated user returned by the upload is written to storage only when the request
	 * succeeded.
	 */
	public final void updateProfileImage(final byte[] raw_post_data, boolean blocking, Activity activity, TwitSerivceCallbackResultEmpty callback){
		taskList.addTask(new TwitServiceCommandResultEmpty(blocking, false, activity, callback) {
			TwitUser user;
			public void run() throws TwitException{
				user = twitService.updateProfileImage(raw_post_data);
			}
			public void ready() {
				if(result.success){
					dataHelper.createOrUpdateUser(account_id, user);
				}
			}
		});
	}
	
	public final void updateProfileBannerImage(final byte[] raw_post_data, boolean blocking, Activity activity, TwitSerivceCallbackResultEmpty callback){
		taskList.addTask(new TwitServiceCommandResultEmpty(blocking, false, activity, callback) {
			public void run() throws TwitException{
				twitService.updateProfileBannerImage(raw_post_data);
			}
			public void ready() {
			}
		});
	}

	/**
	 * A Context that is not an Activity gives a null activity for the command and for the timeline
	 * refreshes; with no photo the call goes to newStatus, otherwise the multipart body is built
	 * inside run() and posted.
	 */
	public final void newStatusWithPhoto(final String text, final String placeId, final String lat, final String lon, final String in_reply_to_status_id, final Uri attached_photo, final boolean refresh_timeline, final Context context, TwitSerivceCallbackResultData<TwitStatus> callback) {
		final Activity activity = context instanceof Activity? (Activity)context : null;
		if(attached_photo==null)
			newStatus(text, placeId, lat, lon, in_reply_to_status_id, refresh_timeline, activity, callback);
		else
			taskList.addTask(new TwitServiceCommandResultData<TwitStatus>(false, false, activity, callback) {
				public void run() throws TwitException{

					byte[] image_data = makeMultipart(text, attached_photo, context, placeId, lat, lon, in_reply_to_status_id);
					result.data = twitService.postTweetWithPhoto(image_data);

				}
				public void ready() {
					if(result.success){
						if(refresh_timeline)
							timeline.refresh(activity, null);
						mytweets.refresh(activity, null);
					}
				}
			});
	}
	
	/**
	 * Builds the multipart upload body: the image stream under "media[]" with file name
	 * "photo.jpg", plus status, in_reply_to_status_id, lat, long and place_id, each only when its
	 * value is non-null. Any exception is printed and null is returned; the stream is closed in
	 * every case.
	 */
	private byte[] makeMultipart(String text, Uri attached_photo, Context context, String placeId, String lat, String lon, String in_reply_to_status_id) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(attached_photo);
			MultipartMessage mm = new MultipartMessage();
			mm.setParameter("media[]", "photo.jpg", is);
			if(text!=null)
				mm.setParameter("status", text);
			if(in_reply_to_status_id!=null)
				mm.setParameter("in_reply_to_status_id", in_reply_to_status_id);
			if(lat!=null)
				mm.setParameter("lat", lat);
			if(lon!=null)
				mm.setParameter("long", lon);
			if(placeId!=null)
				mm.setParameter("place_id", placeId);
			return mm.getData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			Helper.closeStream(is);
		}
		return null;
	}

	/**
	 * Same as the full overload with blocking set to true.
	 */
	public final void updateProfile(String name, String url, String location, String description, Activity activity, TwitSerivceCallbackResultEmpty callback){
		updateProfile(name, url, location, description, true, activity, callback);
	}
	
	/**
	 * On success the profile returned by the service is written to storage for this account.
	 */
	public final void updateProfile(final String name, final String url, final String location, final String description, boolean blocking, Activity activity, TwitSerivceCallbackResultEmpty callback){
		taskList.addTask(new TwitServiceCommandResultEmpty(blocking, false, activity, callback) {
			public void run() throws TwitException{
				user = twitService.updateProfile(name, url, location, description);
			}
			public void ready() {
				if(result.success){
					dataHelper.createOrUpdateUser(account_id, user);
				}
			}
		});
	}

	/**
	 * The server's answer is copied into result.data only when the request succeeded.
	 */
	public final void existsBlock(final String screen_name, boolean blocking, Activity activity, TwitSerivceCallbackResultData<Boolean> callback){
		taskList.addTask(new TwitServiceCommandResultData<Boolean>(blocking, false, activity, callback) {
			Boolean exists;
			public void run() throws TwitException{
				exists=twitService.existsBlock(null, screen_name);
			}
			public void ready() {
				if(result.success){
					result.data=exists;
				}
			}
		});
	}

	/**
	 * On success the id is removed from blocks if that list is loaded, and the returned user is
	 * stored.
	 */
	public final void unblockUser(final String user_id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitUser>(blocking, false, activity, callback) {
			TwitUser user;
			public void run() throws TwitException{
				user=twitService.destroyBlock(user_id, 	null);
			}
			public void ready() {
				if(result.success){
					if(blocks!=null)
						blocks.remove(user_id);
					result.data=user;
					dataHelper.createOrUpdateUser(account_id, user);
				}
			}
		});
	}

	/**
	 * Like getHideRetweets, the result goes to the blocks field, not into result.data.
	 */
	public final void getBlocks(Activity activity, TwitSerivceCallbackResultData<ArrayList<String>> callback){
		taskList.addTask(new TwitServiceCommandResultData<ArrayList<String>>(false, true, activity, callback) {
			public void run() throws TwitException{
				blocks  = twitService.getBlocks();
				Log.i(TAG, "blocks: "+blocks);
			}
			public void ready() {}
		});
	}

	public final void retweet(final String twit_id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitStatus> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitStatus>(blocking, false, activity, callback) {
			TwitStatus twit;
			public void run() throws TwitException{
				twit = twitService.statusRetweet(twit_id);
			}
			public void ready() {
				if(result.success){
					result.data = twit;
				}
			}
		});
	}

	/**
	 * The stored copy of the list is updated inside run() right after the service call, so a
	 * thrown TwitException skips the storage write.
	 */
	public final void updateList(final String user_name, final String slug, final String list_name_new, final boolean is_private, final String description, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitList> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitList>(blocking, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.updateList(user_name, slug, list_name_new, is_private, description);
				dataHelper.createOrUpdateList(result.data, account_id, 1L, account_id);
			}
			public void ready() {}
		});
	}

	/**
	 * The new list is created under the session user's screen_name and stored inside run(), so
	 * storage is written only when the service call returned.
	 */
	public final void createList(final String list_name, final boolean is_private, final String description, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitList> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitList>(blocking, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.createList(user.screen_name, list_name, is_private, description);
				dataHelper.createOrUpdateList(result.data, account_id, 1L, account_id);
			}
			public void ready() {}
		});
	}

	/**
	 * Returns a cursor-paged list whose each load asks for one page of subscribers; result.data1
	 * is the users and result.data2 the next cursor, set only on success.
	 */
	public final CursorDataList<TwitUser> getListSubscribers(final String list_owner_name, final String list_name){
		return new CursorDataList<TwitUser>() {
			@Override
			void loadData(final String cursor, Activity activity, TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
				taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(false, true, activity, callback) {
					TwitUserList user_list;
					public void run() throws TwitException{
						user_list = twitService.getListSubscribers(list_owner_name, list_name, cursor);
					}
					public void ready() {
						if(result.success){
							result.data1 = user_list.users;
							result.data2 = user_list.next_cursor;
						}
					}
				});
			}
		};
	}
	
	public final void listSubscriptionExists(boolean blocking, final String list_owner_name, final String list_name, final String user_id, Activity activity, TwitSerivceCallbackResultData<Boolean> callback){
		taskList.addTask(new TwitServiceCommandResultData<Boolean>(blocking, false, activity, callback) {
			Boolean exists;
			public void run() throws TwitException{
				exists = twitService.listSubscriptionExists(list_owner_name, list_name, user_id);
			}
			public void ready() {
				if(result.success){
					result.data = exists;
				}
			}
		});
	}
	
	/**
	 * Makes one request per list name in order, so result.data holds one Boolean per name at the
	 * matching index; a failure on any name throws out of run() and no results are delivered.
	 */
	@Deprecated	
	public final void listMembershipExists(final String list_owner_name, final String[] list_names, final String user_id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<ArrayList<Boolean>> callback){
		taskList.addTask(new TwitServiceCommandResultData<ArrayList<Boolean>>(blocking, false, activity, callback) {
			ArrayList<Boolean> exists = new ArrayList<Boolean>();
			public void run() throws TwitException{
				for(int i=0; i<list_names.length; i++){
					boolean exists22 = twitService.listMembershipExists(list_owner_name, list_names[i], user_id);
					exists.add(exists22);
				}
			}
			public void ready() {
				if(result.success){
					result.data = exists;
				}
			}
		});
	}
	
	/**
	 * The caller's position is sent back with the answer as data[0] and the Boolean as data[1], so
	 * a result that arrives later can be matched to the right row.
	 */
	public final void listMembershipExist(final String list_owner_name, final String list_name, final String user_id, Activity activity, TwitSerivceCallbackResultData<Object[]> callback, final int position){
		taskList.addTask(new TwitServiceCommandResultData<Object[]>(false, false, activity, callback) {
			boolean exist;
			public void run() throws TwitException{
				exist = twitService.listMembershipExists(list_owner_name, list_name, user_id);
			}
			public void ready() {
				if(result.success){
					result.data = new Object[]{position, exist};
				}
			}
		});
	}

	/**
	 * After following, the list is stored and its id is linked to this account, both inside run()
	 * and only once the service call returned.
	 */
	public final void listFollow(final String list_owner_name, final String list_name, final Long list_id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitList> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitList>(blocking, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.listFollow(list_owner_name, list_name, list_id);
				dataHelper.createOrUpdateList(result.data, account_id);
				dataHelper.putToLinkList(Long.parseLong(result.data.id), account_id, 0);
			}
			public void ready() {}
		});
	}

	/**
	 * Each addListMember overload stores the list the service returns; this one passes owner, name
	 * and id, the shorter one below passes only the id.
	 */
	public final void addListMember(final String list_owner_name, final String list_name, final String list_id, final String user_id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitList> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitList>(blocking, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.addListMember(list_owner_name, list_name, list_id, user_id);
				dataHelper.createOrUpdateList(result.data, account_id, 1L, account_id);
			}
			public void ready() {}
		});
	}

	public final void addListMember(final String list_id, final String user_id, Activity activity, TwitSerivceCallbackResultData<TwitList> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitList>(false, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.addListMember(null, null, list_id, user_id);
				dataHelper.createOrUpdateList(result.data, account_id, 1L, account_id);
			}
			public void ready() {}
		});
	}

	/**
	 * Adds all ids in users with one service call and stores the list it returns.
	 */
	public final void addListMembers(final Long list_id,	final List<Long> users, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitList> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitList>(blocking, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.addListMembers(list_id, users);
				dataHelper.createOrUpdateList(result.data, account_id, 1L, account_id);
			}
			public void ready() {}
		});
	}

	/**
	 * following is set to "false" on the returned list before it is stored, and the list id is
	 * then unlinked from this account.
	 */
	public final void listUnfollow(final String list_owner_name, final String list_name, final Long list_id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitList> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitList>(blocking, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.listUnfollow(list_owner_name, list_name, list_id);
				result.data.following = "false";
				dataHelper.createOrUpdateList(result.data, account_id);
				dataHelper.deleteFromLinkList(Long.parseLong(result.data.id), account_id, 0);
			}
			public void ready() {}
		});
	}

	/**
	 * The list returned after removing the member is stored inside run(), but is given to the
	 * callback only in ready() when the request succeeded.
	 */
	public final void deleteListMember(final String list_owner_name, final String list_name, final String user_id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitList> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitList>(blocking, false, activity, callback) {
			TwitList list;
			public void run() throws TwitException{
				list = twitService.deleteListMember(list_owner_name, list_name, user_id);
				dataHelper.createOrUpdateList(list, account_id);
			}
			public void ready() {
				if(result.success){
					result.data = list;
				}
			}
		});
	}

	/**
	 * The deleted list returned by the service is removed from storage and unlinked from this
	 * account, both inside run().
	 */
	public final void deleteList(final String list_owner_name, final String list_name, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitList> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitList>(blocking, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.deleteList(list_owner_name, list_name);
				dataHelper.deleteList(result.data);
				dataHelper.deleteFromLinkList(Long.parseLong(result.data.id), account_id, 1);
			}
			public void ready() {}
		});
	}

	/**
	 * Same as the full overload with blocking set to false.
	 */
	public final void getSavedSearches(Activity activity, TwitSerivceCallbackResultData<ArrayList<TwitSavedSearch>> callback){
		getSavedSearches(false, activity, callback);
	}
	
	public final void getSavedSearches(boolean blocking, Activity activity, TwitSerivceCallbackResultData<ArrayList<TwitSavedSearch>> callback){
		taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitSavedSearch>>(blocking, false, activity, callback) {
			ArrayList<TwitSavedSearch> searches;
			public void run() throws TwitException{
				searches = twitService.getSavedSearches();
			}
			public void ready() {
				if(result.success){
					result.data = searches;
				}
			}
		});
	}

	public final void createSavedSearch(final String query, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitSavedSearch> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitSavedSearch>(blocking, false, activity, callback) {
			TwitSavedSearch search;
			public void run() throws TwitException{
				search = twitService.createSavedSearch(query);
			}
			public void ready() {
				if(result.success){
					result.data = search;
				}
			}
		});
	}

	/**
	 * Only sends the delete; result.data is left unset.
	 */
	public final void destroySavedSearch(final String id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<TwitSavedSearch> callback){
		taskList.addTask(new TwitServiceCommandResultData<TwitSavedSearch>(blocking, false, activity, callback) {
			public void run() throws TwitException{
				twitService.destroySavedSearch(id);
			}
			public void ready() {}
		});
	}

	/**
	 * The fetched user is stored for this account, but any Throwable from storage is caught,
	 * printed and reported, so run() still completes with result.data holding the user.
	 */
	@Override
	public final void getUser(final String userid, final String screen_name, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback, boolean blockUI, boolean blockingDialog) {
		taskList.addTask(new TwitServiceCommandResultData<TwitUser>(blockUI, blockingDialog, activity, callback) {
			public void run() throws TwitException {
				result.data = twitService.getUser(userid, screen_name);
				try{
					dataHelper.createOrUpdateUser(account_id, result.data);
				}catch(Throwable ex){
					ex.printStackTrace();
					Helper.reportError(ex, null);
				}
			}

			public void ready() {
			}
		});
	}	

	@Override
	public final void getUser(String screen_name, Activity activity, TwitSerivceCallbackResultData<TwitUser> callback, boolean blockUI, boolean blockingDialog) {
		getUser(null, screen_name, activity, callback, blockUI, blockingDialog);
	}
	
	/**
	 * Each page fetches outgoing follow-request ids for the cursor, then looks up those users. A
	 * protocol error is caught in run() instead of rethrown: the page becomes an empty list with
	 * cursor "0".
	 */
	public final CursorDataList<TwitUser> getPendingOutgoing(){
		return new CursorDataList<TwitUser>() {
			@Override
			void loadData(final String requested_cursor, Activity activity,	TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
				taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(false, true, activity, callback) {
					ArrayList<TwitUser> users;
					String cursor = requested_cursor;
					public void run() throws TwitException {
						try{
						TwitObjectList requests = twitService.getPendingOutgoing(cursor);
						cursor = requests.next_cursor;
						users = twitService.lookUpUsers(requests.ids, null);
						}catch(TwitExceptionProtocolError ex){
							ex.printStackTrace();
							cursor = "0";
							users = new ArrayList<TwitUser>();
						}
					}

					public void ready() {
						if(result.success) {
							result.data1 = users;
							result.data2 = cursor;
						}
					}
				});
			}
		};
	}
	
	/**
	 * Incoming follow requests are paged the same way as getPendingOutgoing, except that the ids
	 * sent to lookUpUsers are capped at 100.
	 */
	public final CursorDataList<TwitUser> getPendingRequests(){
		return new CursorDataList<TwitUser>() {
			@Override
			void loadData(final String requested_cursor, Activity activity,	TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
				taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(false, true, activity, callback) {
					ArrayList<TwitUser> users;
					String cursor = requested_cursor;
					public void run() throws TwitException {
						try{
						PendingRequests requests = twitService.getPendingRequests(cursor);
						// users are looked up for at most the first 100 ids
						ArrayList<String> ids = new ArrayList<String>();
						// With 250 ids, indices 0 to 99 are copied into a new list and looked up;
						// with 80 ids, the response's own list is passed unchanged.
						if(requests.ids.size()>100) {
							for (int i = 0; i < 100; i++) {
								ids.add(requests.ids.get(i));
							}
						}else ids = requests.ids;
						cursor = requests.next_cursor;
						users = twitService.lookUpUsers(ids, null);
						}catch(TwitExceptionProtocolError ex){
							ex.printStackTrace();
							cursor = "0";
							users = new ArrayList<TwitUser>();
						}
					}
					
					public void ready() {
						if(result.success) {
							result.data1 = users;
							result.data2 = cursor;
						}
					}
				});
			}
		};
	}
	
	/**
	 * Returns the service's banner data for the given screen name and id unchanged.
	 */
	public final void profileBanner(final String screenName, final String id, boolean blocking, Activity activity, TwitSerivceCallbackResultData<ProfileBannerList> callback){
		taskList.addTask(new TwitServiceCommandResultData<ProfileBannerList>(blocking, false, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.profileBanner(screenName, id);
			}
			public void ready() {
			}
		});
	}	
	
	/**
	 * Builds a page-numbered list of blocked users fetched PER_PAGE at a time; dontLoadMore is
	 * called on it before it is returned.
	 */
	public final PageDataList<TwitUser> blockedUsers(){
		PageDataList<TwitUser> list = new PageDataList<TwitUser>() {

			@Override
			void loadData(final Integer next_page, Activity activity, TwitSerivceCallbackResultData<ArrayList<TwitUser>> callback) {

				taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitUser>>(false, true, activity, callback) {
					public void run() throws TwitException{
						result.data = twitService.blockedUsers(next_page, PER_PAGE);
					}
					public void ready() {}
				});

			}
		};
		list.dontLoadMore();
		return list;
	}
	
	/**
	 * After fetching activity items, each status in every item's target_objects and targets gets
	 * created_at_long parsed from its created_at text; a parse failure is printed and leaves that
	 * status's created_at_long as it was.
	 */
	public final void getActivity(Activity activity, final String since_id, final String max_id, final String count, TwitSerivceCallbackResultData<ArrayList<AboutMe>> callback){
		taskList.addTask(new TwitServiceCommandResultData<ArrayList<AboutMe>>(false, true, activity, callback) {
			public void run() throws TwitException{
				result.data = twitService.getActivity(since_id, max_id, count);
				for(AboutMe item : result.data){
					for(TwitStatus status: item.target_objects){
						try {
							status.created_at_long = DateParseHelper.parseTweetDate(status.created_at);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					for(TwitStatus status: item.targets){
						try {
							status.created_at_long = DateParseHelper.parseTweetDate(status.created_at);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
			public void ready() {}
		});
	}
}
