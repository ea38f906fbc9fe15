/*
 * Keeps one Flurry session open while any tracked activity is running, and reports crashes and
 * caught errors to it. Activities are tracked by class name plus hash code in a shared static set,
 * and start and stop calls act as a reference count over that set. A null activity forces the
 * session to start or end. init must run first because it stores the application and key used by
 * every session call.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.flurry.android.FlurryAgent;

import java.util.HashSet;
import java.util.Vector;

public class FlurryWrapper {
	
	private static boolean sessionStarted;
	private static HashSet<String> activeKeys = new HashSet<String>();
	private static String flurry_key;
	private static Application application;
	
	
	public static void init(Application application, String flurry_key)
	{
		FlurryWrapper.flurry_key = flurry_key;
		FlurryWrapper.application = application;
		FlurryAgent.setCaptureUncaughtExceptions(false);
		
		// The forwarder's constructor reads the current default handler before this line replaces
		// it, so after a crash is reported it is still passed on to the previous handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionForwarder());
		
		activeKeys.clear();
	}

	public static void terminate()
	{
		stop_flurry_session(null);
		activeKeys.clear();
	}
	
	public static void start_flurry_session(Activity activity)
	{
		String activityKey = null;
		if (activity != null)
        	activityKey = activity.getClass().getName() + activity.hashCode();
		
		// Example: activity A starts the session with keys {A}. B only adds itself, giving {A, B}.
		// Stopping A leaves {B} with the session open, and stopping B empties the set and ends it.
		if (!sessionStarted && (activityKey == null || activeKeys.size() == 0))
		{
			sessionStarted = true;
			
			FlurryAgent.onStartSession(application, flurry_key);
			System.out.println("!========= start Flurry");
		}
		
		if (activityKey != null)
			activeKeys.add(activityKey);		
	}

	public static void stop_flurry_session(Activity activity)
	{
		String activityKey = null;
		if (activity != null)
        	activityKey = activity.getClass().getName() + activity.hashCode();
		if (activityKey != null)
			activeKeys.remove(activityKey);
		
		// A null activity ends the session even while other keys remain, and those keys stay in
		// the set.
		if (sessionStarted && (activityKey == null || activeKeys.size() == 0))
		{
			sessionStarted = false;
			
			FlurryAgent.onEndSession(application);
			System.out.println("!========= stop Flurry");
		}
	}
	
	
	static class UncaughtExceptionForwarder implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultExceptionHandler;
        
        public UncaughtExceptionForwarder() 
        {        
        	defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        
        @Override
        public final void uncaughtException(Thread t, Throwable e)
        {
			try
			{
				// Opens a session with no activity key so the crash can be sent even if none was
				// running; terminate then ends it and clears every key.
				start_flurry_session(null);
				reportThrowable(e, true, null);
			}
			finally
			{
				terminate();

				if (defaultExceptionHandler != null)
					defaultExceptionHandler.uncaughtException(t, e);
			}
        }
        
	}
	
	public final static void reportThrowable(Throwable e, boolean fatal, String context)
	{
		Throwable originalThrowable = e;
		
		try
		{
			Vector<Throwable> cas = new Vector<Throwable>();
			while(true)
			{
				Throwable cause = e.getCause();
				if (cause == null)
					break;
				cas.add(e);
				e = cause;
			}
			cas.add(e);
			
			String reportPackage = "com.handmark.";
	        String build = Build.MODEL;
	        String os = Build.VERSION.RELEASE;
		
		    // cas runs from the outermost throwable at index 0 to the innermost cause. The loop
		    // walks from the innermost cause outward and reports the first one whose stack has a
		    // frame under reportPackage. The outermost is reported regardless, so exactly one
		    // error is sent on this path.
		    for (int index = cas.size() - 1; index >= 0; --index) 
		    {
		    	e = cas.elementAt(index);
		    	
		    	String rs = "";
		    	boolean anyReport = false;
		    	StackTraceElement[] stack = e.getStackTrace();
		        for (int i=0; i<stack.length; ++i)
		        {
		        	boolean report = stack[i].getClassName().startsWith(reportPackage);
		        	anyReport |= report;
		        	// Frame 0 and app frames are kept with the package prefix stripped, and each
		        	// run of other frames collapses into one "..." line.
		        	if (i == 0 || report)
		        		rs += " \nat " + stack[i].toString().replace(reportPackage, "");
		        	else
		        		if (!rs.endsWith("\n..."))
		        			rs += "\n...";
		        }
		        if (index > 0) {
		         	if (!anyReport)
		        		continue; // try the next outer throwable
		         }
		        	
		        String message = e.getMessage();
	        	if (message == null)
	        		message = "";
	        	
	        	String error = e.getClass().getName() + rs;
	        	String description = build + "|" + os;
	        	description += "|";
	        	if (context != null)
	        		description += context;
	        	description += "|" + message;
	        	
	        	FlurryAgent.onError(fatal ? "uncaught_error" : "internal_error", error, description);
	        	return;
	        }
		}
		catch(Exception ex)
		{
        	// If building the report fails, two "DEAD" events are sent: the failure itself and the
        	// original throwable's toString.
        	ex.printStackTrace();
        	FlurryAgent.onError("uncaught_error", ex.toString(), "DEAD");
        	FlurryAgent.onError(fatal ? "uncaught_error" : "internal_error", originalThrowable.toString(), "DEAD");
        }
	}
}
