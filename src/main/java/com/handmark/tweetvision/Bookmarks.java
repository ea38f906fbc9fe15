/*
 * Keeps the current account's pins in memory, backed by the local database and a remote pin
 * service. accountSelected loads the database copy and, the first time each account is seen,
 * starts a background refresh that fetches, stores and swaps in the pins. Adding and removing
 * update the list and the database, and removal also calls the service. Each edit bumps a counter
 * that lets a refresh drop its result if local edits happened while it was fetching.
 */
package com.handmark.tweetvision;

import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.Account;
import com.handmark.utils.Helper;

import java.util.ArrayList;
import java.util.HashSet;

public class Bookmarks  {

	private ArrayList<PinInfo> pins = new ArrayList<PinInfo>();
	/**
	 * Account ids already refreshed since the last resetRefreshedAccounts call; later selections
	 * of these accounts use only the database copy.
	 */
	HashSet<Long> refreshedAccouns = new HashSet<Long>(); 
	/**
	 * Counts local additions and removals; refresh only compares it for equality, so its absolute
	 * value means nothing.
	 */
	private int localChanges = 0;
	
	public void accountSelected() {
		Account account = Tweetcaster.kernel.accountManager.getAccounts().getCurrentAccount();
		
		long account_id = Long.parseLong(account.user.id);
		
		// load from DB
		pins = Tweetcaster.kernel.db.fetchBookmarks(account_id);
		// load from web if not refreshed yet
		if(!refreshedAccouns.contains(account_id)) {
			refreshedAccouns.add(account_id);
			// The id is recorded before the thread starts, so selecting the same account again
			// does not start a second refresh, even if this one fails.
			refreshInThread();
		}
	}
	
	public ArrayList<PinInfo> getPins() {
		return pins;
	}
	
	public void addPin(PinInfo pin) {
		synchronized(this) {
			pins.add(pin);
			localChanges++;
		}
		Account account = Tweetcaster.kernel.accountManager.getAccounts().getCurrentAccount();
		Tweetcaster.kernel.db.createBookmark(pin, Long.parseLong(account.user.id));
	}
	
	public void refreshInThread() {
		new Thread() {
			@Override
			public void run() {
				refresh();				
			}
		}.start();		
	}
	
	public void refresh() {
		Account account = Tweetcaster.kernel.accountManager.getAccounts().getCurrentAccount();
		int changes_at_start;
		synchronized(this) {
			// Snapshot taken before the network call; if it is 4 here and an addPin runs during
			// the fetch, the counter becomes 5 and the fetched list is discarded.
			changes_at_start = localChanges;
		}
		ArrayList<PinInfo> new_pins = Tweetcaster.tweetVisionClient.getPins(account);
		// A null result leaves both the database and the in-memory pins untouched. A database
		// failure is reported, but the pins are still replaced unless they changed locally meanwhile.
		if(new_pins != null) {
			try {
				Tweetcaster.kernel.db.createBookmarks(new_pins, Long.parseLong(account.user.id));
			} catch (Throwable th) {
				th.printStackTrace();
				Helper.reportError(th, null);
			}
			// assign pins to current instance too
			synchronized(this) {
				// The fetched list also replaces the pins only while the same account is still
				// current.
				if(account.equals( Tweetcaster.kernel.accountManager.getAccounts().getCurrentAccount() )
						&& localChanges == changes_at_start) {
					pins = new_pins;
				}
			}
		}
	}

	public boolean isUserBookmarked(long user_id) {
		return getPinByUser(user_id) != null;		
	}	
	
	public void removeUser(long user_id, TweetvisionClient.ActionCallback callback) {
		PinInfo pin = getPinByUser(user_id);
		if(pin != null)
			removePin(pin, callback);
	}
	
	private PinInfo getPinByUser(long user_id) {
		for(PinInfo info : pins) {
			if(info.type == PinInfo.TYPE_USER && info.user_id == user_id)
				return info;
		}
		return null;
	}

	public boolean isSearchBookmarked(String search_query) {
		return getPinBySearch(search_query) != null;
	}	
	
	private PinInfo getPinBySearch(String search_query) {
		for(PinInfo info : pins) {
			if(info.type == PinInfo.TYPE_SEARCH && search_query.equals(info.name))
				return info;
		}
		return null;
	}

	public void removeSearch(String search_query) {
		PinInfo pin = getPinBySearch(search_query);
		if(pin != null)
			removePin(pin, null);
	}

	public boolean isListBookmarked(long list_id) {
		return getPinByList(list_id) != null;		
	}	
	
	private PinInfo getPinByList(long list_id) {
		for(PinInfo info : pins) {
			if(info.type == PinInfo.TYPE_LIST && info.list_id == list_id)
				return info;
		}
		return null;
	}

	public void removeList(long list_id) {
		PinInfo pin = getPinByList(list_id);
		if(pin != null)
			removePin(pin, null);
	}	
		
	public void removePin(PinInfo pin, TweetvisionClient.ActionCallback callback) {
		synchronized(this) {
			pins.remove(pin);
			localChanges++;
		}
		
		// The pin is removed locally and from the database first; the service call then gets the
		// callback, which may be null.
		Tweetcaster.kernel.db.deleteBookmark(pin.id);
		
		Account account = Tweetcaster.kernel.accountManager.getAccounts().getCurrentAccount();
		
		Tweetcaster.tweetVisionClient.removePin(account, pin.id, callback);
	}

	public void resetRefreshedAccounts() {
		refreshedAccouns.clear();
	}

	public boolean isPlaceBookmarked(long place_id) {
		return getPinByPlace(place_id) != null;
	}	
	
	private PinInfo getPinByPlace(long place_id) {
		for(PinInfo info : pins) {
			// Place pins keep their place id in user_id, as PinInfo.parsePins fills it.
			if(info.type == PinInfo.TYPE_PLACE && info.user_id == place_id)
				return info;
		}
		return null;
	}

	public void removePlace(long place_id) {
		PinInfo pin = getPinByPlace(place_id);
		if(pin != null)
			removePin(pin, null);
	}	
	
}
