/*
 * Connects to a separate Aviary photo-editing plugin app. It builds the edit intent for a JPEG,
 * checks through PackageManager whether the plugin or its older package name is installed, and
 * opens the plugin's market page. Failure to open the market page is reported and shown to the
 * user as a toast.
 */
package com.handmark.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.handmark.tweetcaster.R;

import java.io.File;

public class AviaryIntegrator {
	
	public static final String AVIARY_PLUGIN_PACKAGE = "com.handmark.tweetcaster.plugin.aviary";

	public static final String AVIARY_SECRET = "YOUR_AVIARY_API_SECRET";
	
	public static final String INTENT_ACTION_AVIARY_EDIT = AVIARY_PLUGIN_PACKAGE
			+ ".action.EDIT";
	
	/**
	 * Sends the photo as image/jpeg data along with the API secret, the output file as a file Uri,
	 * the JPEG format name and the quality value as extras.
	 */
	public static Intent createAviaryIntent(Uri originalPhoto, File saveLocation, int jpegQuality){
		Intent newIntent = new Intent(INTENT_ACTION_AVIARY_EDIT);								                   
		newIntent.setDataAndType(originalPhoto, "image/jpeg");
	    newIntent.putExtra("extra-api-key-secret", AVIARY_SECRET);
	    // MediaStore.EXTRA_OUTPUT carries the file Uri for the edited result.
	    newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveLocation));
	    newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
	    newIntent.putExtra("output-quality", jpegQuality);
	    return newIntent;
	}
	
	public static boolean isAviarySupported(){
		// Always returns true.
		return true;
	}
	
	public static boolean isAviaryPluginInstalled(Context context){
		return isAppInstalled(context, AVIARY_PLUGIN_PACKAGE);
	}
	
	private static boolean isAppInstalled(Context context, String pkgName){
		boolean installed = false;
		try{
			// getPackageInfo throws NameNotFoundException when the package is absent, and that
			// exception is the "not installed" signal.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			installed = true;
		}catch(PackageManager.NameNotFoundException e){
			installed = false;
		}
		return installed;
	}
	
	public static void openAviaryInMarket(Context context){
		try{
			Intent intent = MarketIntentHelper.getMarketIntent(AVIARY_PLUGIN_PACKAGE);
			context.startActivity(intent);
		}catch(ActivityNotFoundException ex){
			ex.printStackTrace();
			Helper.reportError(ex, null);
			Toast.makeText(context, R.string.could_not_start_the_application, Toast.LENGTH_LONG).show();
		}
	}

	public static boolean isOldAviaryPluginInstalled(Context context) {
		// Checks the same way, under an older package name.
		return isAppInstalled(context, "com.handmark.friendcaster.plugin.aviary");
	}
	
}
