/*
 * Represents the logged-in Facebook user on the compose screen with a fixed id, a cached picture
 * and name, and a checked flag. Picture and name are read from preferences at construction and
 * fetched in background tasks only when missing or when loadInfo is called. Each successful fetch
 * updates the field, the cache and the info listener. The checked flag is persisted so the next
 * compose screen starts with the last choice, and post hands the message and image path to the
 * Facebook API.
 */
package com.handmark.tweetcaster.composeTwit.accounts;

import android.content.Context;
import android.os.AsyncTask;

import com.handmark.facebook.FacebookApi;
import com.handmark.tweetcaster.preference.AppPreferences;

public class FacebookAccount implements AccountInterface{

    public static final long FACEBOOK_ID = -1;
    private static final String PREF_NAME_PICTURE="facebook_picture";
    private static final String PREF_NAME_NAME="facebook_name";
    private static final String PREF_NAME_LAST_SENDED="facebook_last_sended";

    private String picture;
    private String name;
    private boolean isChecked = false;

    private OnInfoLoadedListener listener = new OnInfoLoadedListener(){
        @Override
        public void onPictureLoaded() {}

        @Override
        public void onNameLoaded() {}
    };

    public FacebookAccount(Context context) {
        // When not logged in, picture and name stay null and the account starts unchecked.
        if (FacebookApi.isLoggined()){
            picture = AppPreferences.getString(PREF_NAME_PICTURE, "");
            if (picture.length()==0)
                loadPicture();
            name = AppPreferences.getString(PREF_NAME_NAME, "");
            if (name.length()==0)
                loadName();
            // Restores whether Facebook was selected for the last post.
            isChecked = AppPreferences.getBoolean(PREF_NAME_LAST_SENDED, false);
        }
    }

    @Override
    public String getPicture() {
        return picture;
    }
    
    public boolean hasSession() {
    	return FacebookApi.isLoggined();
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        AppPreferences.putBoolean(PREF_NAME_LAST_SENDED, isChecked);
    }

    /**
     * Clears only the in-memory flag and leaves the stored choice for the next compose screen,
     * unlike setChecked.
     */
    public void uncheckedAfterSend() {
        isChecked = false;
    }

    public void loadInfo(){
        loadPicture();
        loadName();
    }

    private void loadPicture(){
        // doInBackground runs off the main thread and onPostExecute runs on it, so fields and the
        // listener are updated on the UI thread.
        new AsyncTask<Void, Integer, String>() {
            
            @Override
            protected String doInBackground(Void... params) {
                return FacebookApi.getMyPicture();
            }
            
            @Override
            protected void onPostExecute(String result) {
                // A null or empty result keeps the cached value and does not call the listener.
                if (result != null && !result.equals("")){
                    picture = result;
                    AppPreferences.putString(PREF_NAME_PICTURE, picture);
                    // A load that finishes before a view sets its listener reaches only the
                    // default no-op, but picture is already updated for later reads.
                    listener.onPictureLoaded();
                }
            }
            
        }.execute();
    }

    private void loadName(){
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return FacebookApi.getMyName();
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null && !result.equals("")){
                    name = result;
                    AppPreferences.putString(PREF_NAME_NAME, name);
                    listener.onNameLoaded();
                }
            }

        }.execute();
    }

    public static interface OnInfoLoadedListener{
        void onPictureLoaded();
        void onNameLoaded();
    }

    public void setOnInfoLoadedListener(OnInfoLoadedListener listener){
        // Replaces the previous listener; only one is held at a time.
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public long getId() {
        return FACEBOOK_ID;
    }

    public boolean post(String messageToPost, String imagePath) {
        return FacebookApi.postFeed(messageToPost,imagePath);
    }

	@Override
	public String getFullName() {
		return name;
	}

	@Override
	public String getScreenName() {
		// Returns the same name as getFullName.
		return name;
	}
}
