/*
 * On each broadcast, sets the "upgrade_to_9_0" preference when the installed version code is 106
 * or lower. A failed package lookup is only printed.
 */
package com.handmark.tweetcaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.handmark.tweetcaster.preference.AppPreferences;

public class UpgradeBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			int versionInstalled = TweetCasterApplication.getApplication().getPackageManager().getPackageInfo(TweetCasterApplication.getApplication().getPackageName(), 0).versionCode;
			if (versionInstalled <= 106) {
				AppPreferences.putBoolean("upgrade_to_9_0", true);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
