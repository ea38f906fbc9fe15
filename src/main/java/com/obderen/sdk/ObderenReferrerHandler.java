/*
 * Receives the install-referrer broadcast and extracts an Obderen click id from its "referrer"
 * extra. The id is either the whole URL-decoded referrer or the first query-parameter value
 * matching the pattern. When an id is found and a network connection is active,
 * ObderenReferrerService is started with the id as an extra. Otherwise the broadcast is dropped
 * with a log message. Exceptions inside the try block are logged, not rethrown.
 */
package com.obderen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * INSTALL_REFERRER broadcast receiver which picks the Obderen click id out of the
 * referrer and hands it to ObderenReferrerService, which sends it to the Obderen
 * ad server on a background thread.
 */
public class ObderenReferrerHandler extends BroadcastReceiver {
	/**
	 * matches() must cover the whole string: "OBDEREN123" passes, but "OBDEREN" and "xOBDEREN123"
	 * do not.
	 */
	private static final Pattern REFERRER_PATTERN = Pattern.compile("OBDEREN[0-9]+");
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must equal this exact string; any other broadcast returns before the extras
        // are read.
        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            ObderenLogger.d("ObderenReferrerHandler", "Not processing install further. This is not the INSTALL_REFERRER intent.");
            return;
        }

        // process the INSTALL_REFERRER
        try {
        	Bundle extras = intent.getExtras();
        	if (extras == null) {
        		ObderenLogger.d("ObderenReferrerHandler", "Not processing install further.  Referrer is not available.");
        		return;
        	}
        	// getString gives null when the extra is absent, and parseObderenReferrerId then
        	// returns null.
        	String referrer = parseObderenReferrerId(extras.getString("referrer"));
        	if (referrer == null) {
        		ObderenLogger.d("ObderenReferrerHandler", "Not processing install further. We're not processing an Obderen referrer.");
        		return;
        	}
        	ObderenLogger.d("ObderenReferrerHandler", "I'm an Obderen referrer");
            // With no connection the click id is not stored anywhere here, so it is lost.
            if (ConnectionManager.isActiveConnection(context)) {
              	ObderenLogger.d("ObderenReferrerHandler", "Starting ObderenReferrerService");
               	Intent apIntent = new Intent(context, ObderenReferrerService.class);
               	apIntent.putExtra("com.obderen.sdk.EXTRA_OBDEREN_REFERRER", referrer);
               	context.startService(apIntent);
            } else {
             	ObderenLogger.d("ObderenReferrerHandler", "There is no active network connection.");
            }
        } catch(Exception e) {
            ObderenLogger.e("ObderenReferrerHandler", e.getMessage());
        }
    } 
    
    /**
     * 
     * @param fullReferrer The raw internal referrer to be parsed.
     * @return The obderen referrer code, or null.
     */
    private String parseObderenReferrerId(String fullReferrer) {
    	String res = null;
    	
    	if (fullReferrer == null) return res;

    	try {
    		// Decodes once, so "utm_source%3DOBDEREN77" becomes "utm_source=OBDEREN77" before it
    		// is split below.
    		String decoded = URLDecoder.decode(fullReferrer, "UTF-8");
    		
    		// A referrer with no '=' that is itself a valid id, such as "OBDEREN77", is returned
    		// as is. A value with no '=' that does not match falls through to the pair parsing.
    		if (!decoded.contains("=") && isValidObderenClickId(decoded)) {
    			// Special case where the Intent referrer is the actual value.
    			res = decoded;
    			ObderenLogger.i("ObderenReferrerHandler", "Found referrer: " + res);
    			return res;
    		}

    		List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
    		// URLEncodedUtils splits each '&'-separated token at '=' and decodes it again. For
    		// example, "a=1&b=OBDEREN5" yields the pairs (a,1) and (b,OBDEREN5).
    		Scanner sc = new Scanner(decoded).useDelimiter("&");
    		URLEncodedUtils.parse(nvPairs, sc, "UTF-8");

	    	// Any parameter name is accepted; the first value matching the pattern wins, and later
	    	// matches are ignored.
	    	for (NameValuePair nvp : nvPairs) {
	    		ObderenLogger.d("ObderenReferrerHandler", String.format("Query Param Name = %s Value = %s", nvp.getName(), nvp.getValue()));
	    		if (isValidObderenClickId(nvp.getValue())) {
	    			res = nvp.getValue();
	    			break;
	    		}
	    	}
	    	
	    	if (null != res) ObderenLogger.i("ObderenReferrerHandler", "Found referrer: " + res);
    	} catch (Exception e) {
    		ObderenLogger.e("ObderenReferrerHandler", e.getMessage());
    	}
    	
    	return res;
    }
    
    /**
     * Pair values can be null when a token has no '=', so null is rejected before matching.
     */
    private static boolean isValidObderenClickId(String referrer) {
    	if (referrer == null) 
    		return false;
    	
    	return REFERRER_PATTERN.matcher(referrer).matches();
    }
}
