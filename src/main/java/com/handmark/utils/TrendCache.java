/*
 * Keeps trend lists in a static in-memory map keyed by place id, shared across the process. put
 * replaces any earlier list, and get returns null for an unknown place.
 */
package com.handmark.utils;

import com.handmark.twitapi.TwitTrend;

import java.util.ArrayList;
import java.util.HashMap;

public class TrendCache {
	
	private static HashMap<String, ArrayList<TwitTrend>> cache = new HashMap<String, ArrayList<TwitTrend>>();
	
	public static void put(String place_id, ArrayList<TwitTrend> trends){
		cache.put(place_id, trends);
	}

	public static ArrayList<TwitTrend> get(String place_id) {
		return cache.get(place_id);
	}
	
	
	
	
	
}
