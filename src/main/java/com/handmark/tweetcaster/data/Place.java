/*
 * Builds a two-level, name-sorted place tree from the flat list of trend locations.
 * constructPlaces takes the first entry whose parent id is null or "0" as the root and adds the
 * entries whose parent id is "1" as its children. Each child then gets the entries whose parent id
 * equals that child's woeid. It returns null when there is no root entry, and levels below the
 * grandchildren are not attached.
 */
package com.handmark.tweetcaster.data;

import com.handmark.twitapi.TrendsAvailable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Place {
	
	public static Comparator<Place> comparator = new Comparator<Place>() {
		@Override
		public int compare(Place lhs, Place rhs) {
			// Throws if either name is null.
			return lhs.name.compareTo(rhs.name);
		}
	};
	
	public final String name;
	public final String woeid;
	
	public final ArrayList<Place> childrens;
	
	private Place(String name, String woeid) {
		this.name = name;
		this.woeid = woeid;
		
		this.childrens = new ArrayList<Place>();
	}
	
	public static Place fromAvailable(TrendsAvailable available) {
		return new Place(available.name, available.woeid);
	}
	
	public static Place constructPlaces(ArrayList<TrendsAvailable> availables) {
		Place global = null;
		for (TrendsAvailable available : availables) {
			if (available.parentid == null || available.parentid.equals("0")) {
				global = fromAvailable(available);
				break;
			}
		}
		
		if (global != null) {
			for (TrendsAvailable available : availables) {
				if (available.parentid != null && available.parentid.equals("1")) {
					global.childrens.add(fromAvailable(available));
				}
			}
			
			for (Place place : global.childrens) {
				for (TrendsAvailable available : availables) {
					if (available.parentid != null && available.parentid.equals(place.woeid)) {
						place.childrens.add(fromAvailable(available));
					}
				}
			}
			
			// Sorting runs after the grandchildren are attached, so both levels end up ordered by
			// name.
			Collections.sort(global.childrens, comparator);
			for (Place place : global.childrens) {
				Collections.sort(place.childrens, comparator);
			}
		}
		
		return global;
	}
}
