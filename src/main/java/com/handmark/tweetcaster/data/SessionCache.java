/*
 * Keeps one shared in-memory instance per id for users, statuses, direct messages and lists within
 * a session, and can back chunked data lists with files on disk. Incoming objects pass through the
 * prepare methods, which look up the weakly held cached copy, merge into it or insert, and return
 * the instance callers should keep, so one id resolves to one object while anything still
 * references it. Statuses and messages also route their embedded users through prepareUser, using
 * the per-user newest ids and dates in user_rids to decide whether that user data may overwrite
 * the cached profile. All methods except the constructor synchronize on the instance.
 */
package com.handmark.tweetcaster.data;

import com.handmark.twitapi.Json;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class SessionCache {

	/**
	 * Session key: null disables the disk cache, and prepareUser compares user ids against it to
	 * decide when to save accounts.
	 */
	private String tag;
	
	// per user id: newest status id, newest message id, newest created_at
	private final Hashtable<String, String[]> user_rids;
	
	/**
	 * Values are weak references, so cached objects can be collected once nothing else holds them;
	 * a lookup then yields null and the next prepare call inserts a fresh entry. The same holds
	 * for the three maps below.
	 */
	private final Hashtable<String, WeakReference<TwitUser>> users;
	private final Hashtable<String, WeakReference<TwitStatus>> statuses;
	private final Hashtable<String, WeakReference<TwitMessage>> messages;
	private final Hashtable<String, WeakReference<TwitList>> lists;
	
	private File data_cache_dir;
	
	private AccountManager accountManager;
	
	
	SessionCache(CacheManager cacheManager, AccountManager accountManager, String tag) {
		this.accountManager = accountManager;
		this.tag = tag;
		user_rids = new Hashtable<String, String[]>();
		users = new Hashtable<String, WeakReference<TwitUser>>();
		statuses = new Hashtable<String, WeakReference<TwitStatus>>();
		messages = new Hashtable<String, WeakReference<TwitMessage>>();
		lists = new Hashtable<String, WeakReference<TwitList>>();
		
		data_cache_dir = tag!=null ? cacheManager.getDataCacheDir( tag ) : null;
		
		// The directory stays null when there is no tag or it cannot be created, which makes
		// prepareChunkDataList skip disk caching.
		if (data_cache_dir!=null && !data_cache_dir.exists()) 
			if (!data_cache_dir.mkdirs()) 
				data_cache_dir = null;
	}
	
	/**
	 * Creates and stores an empty three-slot array on first request; callers write into the
	 * returned array directly, so their changes persist in user_rids.
	 */
	final synchronized String[] getUserRids(String id) {
		String rids[] = user_rids.get( id );
		if (rids==null) {
			rids = new String[3];
			user_rids.put( id, rids );
		}
		return rids;
	}
	
	final synchronized TwitUser getUser(String id) {
		WeakReference<TwitUser> wr = users.get( id );
		return wr!=null ? wr.get() : null;
	}
	
	final synchronized TwitStatus getStatus(String id) {
		WeakReference<TwitStatus> wr = statuses.get( id );
		return wr!=null ? wr.get() : null;
	}
	
	final synchronized TwitMessage getMessage(String id) {
		WeakReference<TwitMessage> wr = messages.get( id );
		return wr!=null ? wr.get() : null;
	}
	
	final synchronized TwitList getList(String id) {
		WeakReference<TwitList> wr = lists.get( id );
		return wr!=null ? wr.get() : null;
	}
	
	final synchronized HashSet<String> getScreenNameList() {
		HashSet<String> res = new HashSet<String>();
		// Entries whose user was collected still sit in users with a cleared reference and are
		// skipped, so only users still reachable elsewhere contribute screen names; duplicates
		// collapse in the set.
		for (Iterator<Map.Entry<String, WeakReference<TwitUser>>> i=users.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, WeakReference<TwitUser>> e = i.next();
			TwitUser u = e.getValue().get();
			if (u!=null) {
				res.add( u.screen_name );
			}
		}
		return res;
	}
	
	/**
	 * Without force_update an existing cached user wins and s is dropped; with it, Json.copy is
	 * applied from s to the cached instance and that instance is returned. A user not yet cached
	 * is inserted and returned as is.
	 */
	final synchronized TwitUser prepareUser(TwitUser s, boolean force_update) {
		if (s != null) {
			TwitUser uc = getUser( s.id );
			if (force_update || uc == null) {
				if (uc != null) {
					Json.copy(s, uc);
					s = uc;
				} else {
					users.put( s.id, new WeakReference<TwitUser>(s) );
				}
			} else {
				s = uc;
			}
		}
		
		// This also runs on a forced first insert, whenever the user's id equals the session tag.
		if (force_update && s!=null && s.id.equals( tag )) {
			accountManager.saveAccounts();
		}
		
		return s;
	}
	
	/**
	 * Replaces each element in place with its cached instance, always forcing updates; the same
	 * list, or null, is returned.
	 */
	final synchronized ArrayList<TwitUser> prepareUsers(ArrayList<TwitUser> dat) {
		if (dat != null) {
			for (int i=0; i<dat.size(); i++) {
				TwitUser s = dat.get(i);
				TwitUser ss = prepareUser( s, true );
				if (s != ss) 
					dat.set(i, ss);
			}
			return dat;
		} else {
			return dat;
		}
	}

	
	
	final synchronized TwitStatus prepareStatus(TwitStatus s, boolean force_update) {
		if (s != null) {
			TwitStatus sc = getStatus( s.id );
			// A cached status is returned unchanged unless force_update is set; otherwise the
			// embedded user is handled first and then the status is merged or inserted.
			if (!force_update && sc!=null) {
				s = sc;
			} else {
				if (s.user != null) {
					boolean fl = false;
					String rids[] = getUserRids( s.user.id ); 
					// An id counts as newer when it is longer, or as long and sorting after, the recorded one. The
					// embedded user is forced into the cache only if created_at is also later, so
					// older statuses don't overwrite fresher profile data. If a date fails to
					// parse, rids[0] is still updated but the user is not.
					if (rids[0] == null || s.id.length()>rids[0].length() || (s.id.length()==rids[0].length() && s.id.compareTo( rids[0] )>0) ) {
						rids[0] = s.id;
						try {
							if (rids[2] == null || Kernel.tdf.parse( s.created_at ).getTime() > Kernel.tdf.parse( rids[2] ).getTime() ) {
								fl = true;
								rids[2] = s.created_at;
							}
						} catch (Exception ex) { ex.printStackTrace(); }
					}
					// With fl false a cached user is kept as is, but a user not yet cached is
					// still inserted.
					s.user = prepareUser( s.user, fl );
				}
				if (sc!= null) {
					Json.copy(s, sc);
					s = sc;
				} else {
					statuses.put( s.id, new WeakReference<TwitStatus>(s) );
				}
			}
		}
		return s;		
	}
	
	final synchronized ArrayList<TwitStatus> prepareStatuses(ArrayList<TwitStatus> dat) {
		if (dat != null) {
			for (int i=0; i<dat.size(); i++) {
				TwitStatus s = dat.get(i);
				TwitStatus ss = prepareStatus( s, true );
				if (s != ss) 
					dat.set(i, ss);
			}
			return dat;
		} else {
			return dat;
		}
	}
	
	
	
	final synchronized TwitMessage prepareMessage(TwitMessage s, boolean force_update) {
		if (s != null) {
			TwitMessage sc = getMessage(s.id);
			// Only an uncached message is processed; a cached one is returned unchanged even when
			// force_update is set.
			if (sc == null) {
				if (s.sender != null) {
					boolean fl = false;
					String rids[] = getUserRids( s.sender.id ); 
					// Same newer-id test as for statuses, with rids[1] tracking messages: if "9"
					// is recorded, the id "10" counts as newer because it is longer, although "10"
					// sorts before "9" as a string.
					if (rids[1] == null || s.id.length()>rids[1].length() || (s.id.length()==rids[1].length() && s.id.compareTo( rids[1] )>0) ) {
						rids[1] = s.id;
						try {
							if (rids[2] == null || Kernel.tdf.parse( s.created_at ).getTime() > Kernel.tdf.parse( rids[2] ).getTime() ) {
								fl = true;
								rids[2] = s.created_at;
							}
						} catch (Exception ex) { ex.printStackTrace(); }
					}
					s.sender = prepareUser( s.sender, fl );
				}
				// The recipient shares its rids[1] slot with messages it sent, but is forced on a
				// newer id alone, with no created_at check and no rids[2] update.
				if (s.recipient != null) {
					boolean fl = false;
					String rids[] = getUserRids( s.recipient.id ); 
					if (rids[1] == null || s.id.length()>rids[1].length() || (s.id.length()==rids[1].length() && s.id.compareTo( rids[1] )>0) ) {
						rids[1] = s.id;
						fl = true;
					}					
					s.recipient = prepareUser( s.recipient, fl );
				}
				if (sc!= null) {
					Json.copy(s, sc);
					s = sc;
				} 
				messages.put( s.id, new WeakReference<TwitMessage>(s) );				
			} else {
				s = sc;
			}
		}
		return s;		
	}
	
	final synchronized ArrayList<TwitMessage> prepareMessages(ArrayList<TwitMessage> dat) {
		if (dat != null) {
			for (int i=0; i<dat.size(); i++) {
				TwitMessage s = dat.get(i);
				TwitMessage ss = prepareMessage( s, true );
				if (s != ss) 
					dat.set(i, ss);
			}
			return dat;
		} else {
			return dat;
		}
	}
	
	
	
	final synchronized TwitList prepareList(TwitList s, boolean force_update) {
		if (s != null) {
			TwitList sc = getList( s.id );
			// Only uncached lists are processed, and their owning user is always forced into the
			// user cache.
			if (sc == null) {
				if (s.user!=null)
					s.user = prepareUser( s.user, true );
				if (sc!= null) {
					Json.copy(s, sc);
					s = sc;
				} else {
					lists.put( s.id, new WeakReference<TwitList>(s) );
				}
			} else {
				s = sc;
			}
		}
		return s;		
	}
	
	final synchronized ArrayList<TwitList> prepareLists(ArrayList<TwitList> dat) {
		if (dat != null) {
			for (int i=0; i<dat.size(); i++) {
				TwitList s = dat.get(i);
				TwitList ss = prepareList( s, true );
				if (s != ss) 
					dat.set(i, ss);
			}
			return dat;
		} else {
			return dat;
		}
	}
	
	
	/**
	 * The tag parameter names a subdirectory of the session's data cache dir and shadows the
	 * session tag. The list is first filled from that directory, then a listener writes it back on
	 * every change. With no data cache dir, or a subdirectory that cannot be created, the list
	 * stays in memory only.
	 */
	final synchronized void prepareChunkDataList(final String tag, final ChunkDataList<?> list) {
		if (data_cache_dir != null) {
			final File cache_dir = new File( data_cache_dir, tag );
			if (cache_dir.exists() || cache_dir.mkdirs()) {
				list.loadFromCache( cache_dir );
				list.addEventsListener( new DataList.EventsListener() {
					@Override
					public void onChange() {
						list.saveToCache( cache_dir );
					}
				});
			}
		}
	}
	

}
