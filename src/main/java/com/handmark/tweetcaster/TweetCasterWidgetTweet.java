/*
 * Small widget variant that shows just the tweet. Its constructor sets small, so the inherited
 * onUpdate and onReceive build the small layout. The static helpers here find this provider's own
 * widgets and rebuild them in small form.
 */
package com.handmark.tweetcaster;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.Helper;

public class TweetCasterWidgetTweet extends TweetCasterLargeWidget{
	
	public TweetCasterWidgetTweet()
	{
		small = true;
	}

	/**
	 * This static method hides the parent's and looks up this subclass's component; the parent's
	 * own calls still use its version.
	 */
	static int[] getWidgetIds(Context c)
	{
		int[] appWidgetIds = null;
		try
		{
			ComponentName thisWidget = new ComponentName(c, TweetCasterWidgetTweet.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(c);
			appWidgetIds = manager.getAppWidgetIds(thisWidget);
		}
		catch (Throwable th)
		{
			th.printStackTrace();
			Helper.reportError(th, null);
			appWidgetIds = new int[0];
		}
		
		return appWidgetIds;
	}
	
	/**
	 * Looks up the session for the account stored in this widget's preferences.
	 */
	static Session getAccountByWidgetId(int widget_id)
	{
		WidgetPreferences widgetPrefs = new WidgetPreferences(widget_id);
		long account_id = widgetPrefs.getAccount();
		Session acc = Sessions.getSession(account_id);
		return acc;
	}

	
	/**
	 * Rebuilds every small widget in small form.
	 */
	public static void updateMiniWidgets(Context context)
	{		
		int ids[] = getWidgetIds(context);
		for (int i = 0; i < ids.length; i++) 
		{
			buildUpdate(context, ids[i], false, true);
		}
		
	}
}
