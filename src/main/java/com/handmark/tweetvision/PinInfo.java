/*
 * Holds one pin and turns a JSON response holding a pins array into a list of them. The first
 * entry of each pin's views array decides the type. A twitterUsers entry makes a user pin and
 * twitterLists a list pin. A clientSources entry whose class is Search or Trend makes a search or
 * place pin.
 */
package com.handmark.tweetvision;

import com.handmark.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinInfo {
	public long id;
	public long user_id;
	public long list_id;	
	public String name;
	public String icon;
	public String tagline;
	public String description;
	
	/**
	 * Stays -1 when the view matches none of the known shapes, such as a clientSources class other
	 * than Search or Trend.
	 */
	public int type = -1;
	// constants for type	
	public final static int TYPE_USER = 0;
	public final static int TYPE_SEARCH = 1;
	public final static int TYPE_PLACE = 2;
	public final static int TYPE_LIST = 3;
	
	public static ArrayList<PinInfo> parsePins(String response) throws JSONException {
    	ArrayList<PinInfo> pins = new ArrayList<PinInfo>();
    	// A null response, or one without a pins key, gives an empty list rather than null;
    	// malformed top-level JSON throws JSONException.
    	if(response == null) return pins;
    	
		JSONObject o = new JSONObject(response);

		if(!o.has("pins")) 
			return pins;

		JSONArray pins_array = o.getJSONArray("pins");
		for(int i=0; i < pins_array.length(); i++) {

			try {
				JSONObject pin_json = (JSONObject)pins_array.get(i);

				PinInfo pin = new PinInfo();
				pin.id = Long.parseLong( pin_json.getString("id") );
				// The pin is added before its view is read, so if reading fails it stays in the
				// list with its id and whatever fields were already set; the error is reported and
				// the loop goes on.
				pins.add(pin);

				JSONObject view_json = pin_json.getJSONArray("views").getJSONObject(0);

				if(view_json.has("twitterUsers")) {
					pin.type = PinInfo.TYPE_USER;
					pin.name = view_json.getString("name");
					pin.icon = view_json.getString("iconURL");
					pin.tagline = view_json.getString("tagline");
					pin.description = view_json.getString("description");
					pin.user_id = Long.parseLong(view_json.getJSONArray("twitterUsers").getJSONObject(0).getString("id"));					
				} else if(view_json.has("twitterLists")) {
					pin.type = PinInfo.TYPE_LIST;
					pin.name  = view_json.getString("name");
					pin.icon  = view_json.getString("iconURL");
					pin.tagline  = view_json.getString("tagline");
					pin.list_id = Long.parseLong(view_json.getJSONArray("twitterLists").getJSONObject(0).getString("id"));					
				} else if(view_json.has("clientSources")) {
					JSONObject sources_json = view_json.getJSONArray("clientSources").getJSONObject(0);
					String source_class = sources_json.getString("class");					
					if("Search".equals(source_class)) {
						pin.type = PinInfo.TYPE_SEARCH;
						pin.name  = view_json.getString("name");
					} else if("Trend".equals(source_class)) {
						pin.type = PinInfo.TYPE_PLACE;
						pin.name  = view_json.getString("name");
						// Trend pins store their param in user_id.
						pin.user_id  = sources_json.getLong("param");
					}
				}
			} catch (Throwable th) {
				th.printStackTrace();
				Helper.reportError( th, response );
			}

		}
		
    	return pins;
	}	
}
