/*
 * Reads the platform API level, preferring Build.VERSION.SDK_INT through reflection and falling
 * back to parsing the older Build.VERSION.SDK string. It returns VERSION_UNKNOWN (-1) when that
 * string is not numeric.
 */
package com.handmark.utils;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

public class GetSDKVersionHelper
{
	public static final int VERSION_UNKNOWN = -1;

	private static final String TAG = GetSDKVersionHelper.class.getSimpleName();

	public static int getVersion()
	{
		int version = VERSION_UNKNOWN;
		try
		{
			Field field = Build.VERSION.class.getDeclaredField("SDK_INT");
			field.setAccessible(true);

			// SDK_INT is a static field, so the object passed to getInt is ignored.
			version = field.getInt(Build.VERSION.class);
			Log.i(TAG, "get Version from SDK_INT " + version);
		}
		catch (Exception e)
		{
			try
			{
				// for old API
				version = Integer.parseInt(Build.VERSION.SDK);
				Log.i(TAG, "get Version from SDK " + version);
			}
			catch (NumberFormatException nfe)
			{
				version = VERSION_UNKNOWN;
				Log.i(TAG, "get Version Unknown ");
			}
		}
		return version;
	}
}
