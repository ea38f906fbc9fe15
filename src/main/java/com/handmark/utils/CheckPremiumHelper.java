/*
 * Keeps premium status in a static flag that the static initializer computes on first use and
 * updateIsPremium recomputes. The app counts as premium when a key app signed with the same
 * certificate is installed, or when PurchaseHelper reports an in-app purchase.
 */
package com.handmark.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.billing.PurchaseHelper;

public class CheckPremiumHelper {
	private static boolean isPremium = false;
	
	static{
		updateIsPremium();
	}
	
	private static boolean isKeyAppInstalled(){
		Context context = TweetCasterApplication.getApplication();
		try{
			PackageInfo thisPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			PackageInfo keyPackageInfo = context.getPackageManager().getPackageInfo("com.handmark.tweetcaster.key", PackageManager.GET_SIGNATURES);
			// Compares only the first signature of each package. Any exception, such as a missing
			// key package or an empty signatures array, means not premium.
			return thisPackageInfo.signatures[0].toCharsString().equals(keyPackageInfo.signatures[0].toCharsString());
		}catch(Exception ex){
			return false;
		}
	}
	
	public static boolean isAppPremium(){
		// Returns the cached flag, which does not change until updateIsPremium runs again.
		return isPremium;
	}
	
	public static void updateIsPremium(){
		isPremium = isKeyAppInstalled() || PurchaseHelper.isInAppPurchased();
	}
}
