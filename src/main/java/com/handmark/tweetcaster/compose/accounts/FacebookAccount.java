/*
 * Represents the Facebook posting target, using the fixed id -1 that AccountsWrapper compares
 * against to route check changes. The name and picture URL are cached in preferences. They are
 * fetched in the background when logged in and either cached value is missing, or whenever
 * loadInfo is called. The checked state is persisted, so the last choice is restored by the next
 * instance. When not logged in at construction, name and picture stay null and the account starts
 * unchecked.
 */
package com.handmark.tweetcaster.compose.accounts;

import android.os.AsyncTask;
import android.support.v4.util.Pair;

import com.handmark.facebook.FacebookApi;
import com.handmark.tweetcaster.preference.AppPreferences;

public class FacebookAccount implements AccountInterface
{

    public static final long FACEBOOK_ID = -1;

    private static final String PREF_NAME_PICTURE = "facebook_picture";
    private static final String PREF_NAME_NAME = "facebook_name";
    private static final String PREF_NAME_LAST_SENDED = "facebook_last_sended";

    private String picture;
    private String name;
    private boolean isChecked = false;

    private OnInfoLoadedListener infoLoadedListener;

    public FacebookAccount()
    {
        if(FacebookApi.isLoggined())
        {
            picture = AppPreferences.getString(PREF_NAME_PICTURE, "");
            name = AppPreferences.getString(PREF_NAME_NAME, "");
            // Either value being empty, including a missing preference that returns the default,
            // triggers a background refresh.
            if (picture.length() == 0 || name.length() == 0)
            {
                loadInfo();
            }
            isChecked = AppPreferences.getBoolean(PREF_NAME_LAST_SENDED, false);
        }
    }

    @Override
    public void setChecked(boolean state)
    {
        isChecked = state;
        AppPreferences.putBoolean(PREF_NAME_LAST_SENDED, isChecked);
    }

    @Override
    public boolean isChecked()
    {
        return isChecked;
    }

    @Override
    public long getId()
    {
        return FACEBOOK_ID;
    }

    @Override
    public String getFullName()
    {
        return name;
    }

    @Override
    public String getScreenName()
    {
        return name;
    }

    @Override
    public String getPicture()
    {
        return picture;
    }

    public boolean hasSession()
    {
        return FacebookApi.isLoggined();
    }

    public void loadInfo()
    {
        // doInBackground runs off the main thread, while onPostExecute runs on the main thread, so
        // the field updates and the listener call happen there. A null result leaves the cached
        // values untouched and the listener uncalled.
        new AsyncTask<Void, Integer, Pair<String, String>>()
        {
            @Override
            protected Pair<String, String> doInBackground(Void... params)
            {
                return FacebookApi.getInfo();
            }

            @Override
            protected void onPostExecute(Pair<String, String> result)
            {
                if (result != null)
                {

                    // The pair holds the name in first and the picture URL in second, as returned
                    // by FacebookApi.getInfo.
                    picture = result.second;
                    name = result.first;
                    AppPreferences.putString(PREF_NAME_NAME, name);
                    AppPreferences.putString(PREF_NAME_PICTURE, picture);

                    if (infoLoadedListener != null)
                    {
                        infoLoadedListener.onInfoLoaded();
                    }

                }
            }
        }.execute();
    }

    public void setOnInfoLoadedListener(OnInfoLoadedListener listener)
    {
        infoLoadedListener = listener;
    }

    public interface OnInfoLoadedListener
    {

        void onInfoLoaded();

    }

}
