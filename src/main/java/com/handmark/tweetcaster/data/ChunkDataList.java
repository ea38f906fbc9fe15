/*
 * Keeps a paged timeline as a doubly linked chain of chunks, each holding up to CHUNK_SIZE items
 * fetched through the subclass's loadData, or null data marking an unloaded gap. Flat positions
 * count every item of a loaded chunk plus one row per gap chunk, and get, getChunk, size and the
 * id lookups all walk the chain from first_chunk in that same way. reload fetches the newest page,
 * and reloadChunk fills a gap, refreshes a chunk or loads above the top. Their asynchronous
 * callbacks relink chunks under the list's lock after checking the chunk is still linked. The
 * loaded run from the top can be written to a directory with Json.write and rebuilt from it
 * through loadCacheData.
 */
package com.handmark.tweetcaster.data;

import android.app.Activity;

import com.handmark.tweetcaster.data.SessionBase.TwitSerivceCallbackResultData;
import com.handmark.tweetcaster.data.SessionBase.TwitSerivceResultData;
import com.handmark.twitapi.Json;
import com.handmark.twitapi.TwitObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

public abstract class ChunkDataList<T extends TwitObject> extends DataList<T> {

	public abstract static class EventsListener {
		public abstract void onChange();
	}

	/**
	 * Chunk states: BLANK is an unloaded gap, READY holds data, LOADING blocks a second request
	 * for the same chunk, and LOADING_ERROR marks a failed or stale request.
	 */
	public static final int STATUS_CHUNK_BLANK = 0;
	public static final int STATUS_CHUNK_READY = 1;
	public static final int STATUS_CHUNK_LOADING = 2;
	public static final int STATUS_CHUNK_LOADING_ERROR = 3;

	/**
	 * Page size passed as count to loadData, and also the upper bound when a fetched page is
	 * merged into a neighbouring chunk.
	 */
	public static final int CHUNK_SIZE = 50;

	/**
	 * Node of the chain; a null data list means the chunk takes one flat position as a placeholder
	 * row.
	 */
	class DataChunk {

		ArrayList<T> data;
		DataChunk next_chunk, prev_chunk;
		int status;
	}

	/**
	 * Head of the chain; it starts as one blank chunk and becomes null after a reload returns no
	 * items, which makes size 0.
	 */
	DataChunk first_chunk = new DataChunk();
	/**
	 * Guards requests for items above the top (position -1), which have no chunk of their own to
	 * mark LOADING.
	 */
	private boolean is_prechunk_loading = false;

	/**
	 * Subclasses fetch up to count items bounded by since_id and max_id, either of which may be
	 * null. The code below parses ids as decimal longs and treats index 0 of a page as the highest
	 * id.
	 */
	public abstract void loadData(String since_id, String max_id,
			String count, Activity activity, TwitSerivceCallbackResultData<ArrayList<T>> callback);

	public final synchronized void reload(Activity activity) {
		reload(activity, null);
	}

	/**
	 * Refetches the newest page into first_chunk and drops every later chunk, so the list becomes
	 * that page plus one blank gap chunk. A call while the head is LOADING fails the callback at
	 * once instead of sending a second request.
	 */
	public final synchronized void reload(Activity activity, final TwitSerivceCallbackResultData<Integer> callback) {
		if (first_chunk == null) {
			first_chunk = new DataChunk();
		}
		final DataChunk xchunk = first_chunk;
		if (xchunk.status == STATUS_CHUNK_LOADING) {
			if (callback != null) {
				TwitSerivceResultData<Integer> res = new TwitSerivceResultData<Integer>();
				res.success = false;
				callback.ready(res);
			}
		} else {
			xchunk.status = STATUS_CHUNK_LOADING;
			// Cutting the chain here makes size show only the loading head row while the request
			// runs.
			xchunk.next_chunk = null;
			fireOnChange();
			loadData(null, null, String.valueOf(CHUNK_SIZE), activity,
					new TwitSerivceCallbackResultData<ArrayList<T>>() {

						@Override
						public void ready(TwitSerivceResultData<ArrayList<T>> result) {
							DataChunk chunk = first_chunk;
							synchronized (ChunkDataList.this) {
								// If first_chunk was replaced while the request ran, the result
								// counts as a failure so a stale page is not installed.
								if (chunk != xchunk) {
									result.success = false;
								}
								TwitSerivceResultData<Integer> res = new TwitSerivceResultData<Integer>();
								res.success = result.success;
								res.error = result.error;
								if (result.success) {
									if (result.data.size() > 0) {
										if (chunk == null) {
											first_chunk = new DataChunk();
											chunk = first_chunk;
										}
										chunk.status = STATUS_CHUNK_READY;
										chunk.data = result.data;
										// The trailing blank chunk stands for the older items not
										// loaded yet.
										chunk.next_chunk = new DataChunk();
										chunk.next_chunk.prev_chunk = chunk;
									} else {
										// An empty newest page means the list is empty; later
										// calls recreate the head when they find it null.
										first_chunk = null;
									}
								} else if (chunk != null) {
									chunk.status = STATUS_CHUNK_LOADING_ERROR;
								}
								fireOnChange();
								if (callback != null) {
									callback.ready(res);
								}
							}
						}
					});
		}
	}

	public final synchronized void reloadChunk(int pos, Activity activity) {
		reloadChunk(pos, activity, null);
	}

	/**
	 * pos is a flat position inside the chunk to refetch, or -1 for newer items above the top. The
	 * request is bounded by the neighbouring chunks' ids, so a gap chunk receives only the items
	 * between them.
	 */
	public final synchronized void reloadChunk(int pos, Activity activity,
			final TwitSerivceCallbackResultData<Integer> callback) {
		// A blank head has no id to anchor a request above it, so -1 is redirected to loading that
		// head chunk itself.
		if (pos == -1 && first_chunk != null && first_chunk.data == null) {
			pos = 0;
		}
		final int position = pos;
		final DataChunk start_chunk;
		if (position != -1) {
			start_chunk = getChunk(position);
		} else {
			start_chunk = first_chunk;
		}
		if (position == -1) {
			if (is_prechunk_loading) {
				if (callback != null) {
					TwitSerivceResultData<Integer> res = new TwitSerivceResultData<Integer>();
					res.success = false;
					callback.ready(res);
				}
				return;
			} else {
				is_prechunk_loading = true;
			}
		} else if (start_chunk != null) {
			if (start_chunk.status == STATUS_CHUNK_LOADING) {
				if (callback != null) {
					TwitSerivceResultData<Integer> res = new TwitSerivceResultData<Integer>();
					res.success = false;
					callback.ready(res);
				}
				return;
			}
			start_chunk.status = STATUS_CHUNK_LOADING;
			fireOnChange();
		}

		// For a gap between loaded chunks, e.g. the previous chunk ending at id 1000 and the next
		// starting at 900, max_id is 1000 and since_id is 900. no_top and no_bottom mark a bound
		// taken from the chunk's own data instead of a neighbour.
		final String since_id, max_id;
		final boolean no_top, no_bottom;
		if (position != -1) {
			if (start_chunk.prev_chunk != null && start_chunk.prev_chunk.data != null) {
				max_id = start_chunk.prev_chunk.data.get(start_chunk.prev_chunk.data.size() - 1).id;
				no_top = false;
			} else if (start_chunk.data != null) {
				max_id = start_chunk.data.get(0).id;
				no_top = true;
			} else {
				max_id = null;
				no_top = true;
			}
			if (start_chunk.next_chunk != null && start_chunk.next_chunk.data != null) {
				since_id = start_chunk.next_chunk.data.get(0).id;
				no_bottom = false;
			} else if (start_chunk.data != null) {
				since_id = start_chunk.data.get(start_chunk.data.size() - 1).id;
				no_bottom = true;
			} else {
				since_id = null;
				no_bottom = true;
			}
		} else {
			if (start_chunk != null && start_chunk.data != null) {
				since_id = start_chunk.data.get(0).id;
				max_id = null;
				no_top = true;
				no_bottom = false;
			} else {
				since_id = max_id = null;
				no_top = no_bottom = true;
			}
		}
		String s_since_id = null;
		if (since_id != null) {
			// since_id is lowered by one so the boundary item itself comes back: in the example
			// the request is since 899, and seeing 900 as the last result proves the gap is
			// closed.
			long id = Long.parseLong(since_id) - 1;
			s_since_id = String.valueOf(id);
		}
		String s_max_id = null;
		if (max_id != null) {
			// Only a neighbour's id is stepped down (1000 becomes 999); a chunk's own first id is
			// kept so refreshing that chunk still returns it.
			if (!no_top) {
				// max id itself is included
				long id = Long.parseLong(max_id) - 1;
				s_max_id = String.valueOf(id);
			} else {
				s_max_id = max_id;
			}
		}

		loadData(s_since_id, s_max_id, String.valueOf(CHUNK_SIZE), activity,
				new TwitSerivceCallbackResultData<ArrayList<T>>() {

					@Override
					public void ready(TwitSerivceResultData<ArrayList<T>> result) {
						DataChunk chunk = start_chunk;
						synchronized (ChunkDataList.this) {
							// The chunk is stale if it was unlinked while the request ran: a
							// neighbour no longer points back to it, or it has no predecessor yet
							// is not the head. The result is then dropped as a failure.
							if (chunk != null
									&& (chunk.prev_chunk != null && chunk.prev_chunk.next_chunk != chunk
											|| chunk.prev_chunk == null
											&& first_chunk != chunk || chunk.next_chunk != null
											&& chunk.next_chunk.prev_chunk != chunk)) {
								result.success = false;
							}
							TwitSerivceResultData<Integer> res = new TwitSerivceResultData<Integer>();
							res.success = result.success;
							res.error = result.error;
							if (result.success) {
								boolean is_end = false;
								ArrayList<T> dat = result.data;
								// is_end is true when the page reaches the boundary item. That
								// duplicate is removed only when it belongs to the next chunk;
								// when a chunk refreshes its own range it is kept.
								if (since_id != null && dat != null && dat.size() > 0) {
									T tw = dat.get(dat.size() - 1);
									if (tw.id.equals(since_id)) {
										is_end = true;
									}
									if (!no_bottom) {
										dat.remove(dat.size() - 1);
									}
								}
								if (dat.size() > 0) {
									if (position == -1) {
										// Newer items that reach the current head and fit, e.g. 10
										// new plus 30 existing within 50, are prepended to it;
										// otherwise they become a new head chunk.
										if (!no_bottom && is_end
												&& chunk.status == STATUS_CHUNK_READY
												&& chunk.data.size() + dat.size() <= CHUNK_SIZE) {
											chunk.data.addAll(0, dat);
										} else {
											if (chunk == null) {
												chunk = first_chunk = new DataChunk();
											}
											// A head that already holds data stays as the second
											// chunk behind the new one; a blank or newly made head
											// is filled in place.
											if (chunk.data != null) {
												chunk.status = STATUS_CHUNK_READY;
												DataChunk new_chunk = new DataChunk();
												new_chunk.next_chunk = chunk;
												chunk.prev_chunk = new_chunk;
												chunk = first_chunk = new_chunk;
											}
											chunk.data = dat;
										}
									} else {
										// When the gap closes and the page plus the next chunk fit
										// in CHUNK_SIZE, the gap chunk is unlinked and its items
										// are prepended to the next chunk.
										if (!no_bottom
												&& is_end
												&& chunk.next_chunk.status == STATUS_CHUNK_READY
												&& chunk.next_chunk.data.size()
														+ dat.size() <= CHUNK_SIZE) {
											if (chunk.prev_chunk != null) {
												chunk.next_chunk.prev_chunk = chunk.prev_chunk;
												chunk.prev_chunk.next_chunk = chunk.next_chunk;
											} else {
												chunk.next_chunk.prev_chunk = null;
												first_chunk = chunk.next_chunk;
											}
											chunk = chunk.next_chunk;
											chunk.data.addAll(0, dat);
										} else {
											chunk.data = dat;
										}
									}
									chunk.status = STATUS_CHUNK_READY;
									// Without reaching the boundary, more items may lie between
									// this page and the next chunk, so a blank gap chunk is
									// inserted after it.
									if (!is_end) {
										DataChunk new_chunk = new DataChunk();
										new_chunk.prev_chunk = chunk;
										new_chunk.next_chunk = chunk.next_chunk;
										if (chunk.next_chunk != null) {
											chunk.next_chunk.prev_chunk = new_chunk;
										}
										chunk.next_chunk = new_chunk;
									}
								} else if (position != -1) {
									if (chunk != null) {
										if (chunk.prev_chunk != null) {
											if (chunk.next_chunk != null) {
												chunk.next_chunk.prev_chunk = chunk.prev_chunk;
											}
											chunk.prev_chunk.next_chunk = chunk.next_chunk;
										} else {
											if (chunk.next_chunk != null) {
												chunk.next_chunk.prev_chunk = null;
											}
											first_chunk = chunk.next_chunk;
										}
									} else {
										first_chunk = null;
									}
								}
								res.data = dat.size();
							} else if (chunk != null) {
								chunk.status = STATUS_CHUNK_LOADING_ERROR;
							}
							// The -1 flag is cleared after success and failure alike, so a later
							// request above the top can start.
							if (position == -1) {
								is_prechunk_loading = false;
							}
							fireOnChange();
							if (callback != null) {
								callback.ready(res);
							}
						}
					}
				});
	}

	/**
	 * Finds the chunk whose id range, e.g. 1000 down to 951, holds the numeric id and refetches
	 * it, with res tracking that chunk's first flat position. An id newer than a loaded head loads
	 * above the top, and an id older than the last chunk refetches that chunk. Any other case,
	 * such as an id in a gap or an empty list, reloads everything.
	 */
	public final synchronized void reload(String id, Activity activity) {
		long xid = Long.parseLong(id);
		int res = 0;
		DataChunk chunk = first_chunk;
		if (chunk != null) {
			do {
				if (chunk.data != null) {
					long to_id = Long.parseLong(chunk.data.get(0).id);
					long from_id = Long.parseLong(chunk.data.get(chunk.data.size() - 1).id);
					if (to_id >= xid && xid >= from_id) {
						reloadChunk(res, activity);
						return;
					} else if (xid > to_id && chunk == first_chunk) {
						reloadChunk(-1, activity);
						return;
					} else if (xid < from_id && chunk.next_chunk == null) {
						reloadChunk(res, activity);
						return;
					}
					res += chunk.data.size();
				} else {
					++res;
				}
				chunk = chunk.next_chunk;
			} while (chunk != null);
		}
		reload(activity);
	}

	@Override
	public final synchronized void invalidate() {
		if (first_chunk != null) {
			first_chunk.next_chunk = null;
			first_chunk.status = STATUS_CHUNK_BLANK;
			first_chunk.data = null;
		} else {
			first_chunk = new DataChunk();
		}
		fireOnChange();
	}

	/**
	 * Blanks the chunk at a flat position and folds a directly following blank chunk into it, so
	 * two gaps do not end up side by side. -1 instead puts a blank chunk above a loaded head, or
	 * creates the head when it is null.
	 */
	public final synchronized void invalidateChunk(int position) {
		if (position != -1) {
			DataChunk chunk = getChunk(position);
			chunk.status = STATUS_CHUNK_BLANK;
			chunk.data = null;
			if (chunk.next_chunk != null && chunk.next_chunk.data == null) {
				if (chunk.next_chunk.next_chunk != null) {
					chunk.next_chunk.next_chunk.prev_chunk = chunk;
				}
				chunk.next_chunk = chunk.next_chunk.next_chunk;
			}
		} else {
			if (first_chunk == null) {
				first_chunk = new DataChunk();
			} else if (first_chunk.data != null) {
				DataChunk new_chunk = new DataChunk();
				new_chunk.next_chunk = first_chunk;
				first_chunk.prev_chunk = new_chunk;
				first_chunk = new_chunk;
			}
		}
		fireOnChange();
	}

	/**
	 * Same id-range search as reload(String, Activity), but the chunk found is blanked rather than
	 * fetched, falling back to invalidating everything.
	 */
	public final synchronized void invalidate(String id) {
		long xid = Long.parseLong(id);
		int res = 0;
		DataChunk chunk = first_chunk;
		if (chunk != null) {
			do {
				if (chunk.data != null) {
					long to_id = Long.parseLong(chunk.data.get(0).id);
					long from_id = Long.parseLong(chunk.data.get(chunk.data.size() - 1).id);
					if (to_id >= xid && xid >= from_id) {
						invalidateChunk(res);
						return;
					} else if (xid > to_id && chunk == first_chunk) {
						invalidateChunk(-1);
						return;
					} else if (xid < from_id && chunk.next_chunk == null) {
						invalidateChunk(res);
						return;
					}
					res += chunk.data.size();
				} else {
					++res;
				}
				chunk = chunk.next_chunk;
			} while (chunk != null);
		}
		invalidate();
	}

	@Override
	public final synchronized int size() {
		return size(false);
	}

	public final synchronized int realSize() {
		return size(true);
	}

	/**
	 * Each gap chunk counts as one row unless only real items are wanted; e.g. chunks of 50, a gap
	 * and 20 give 71, or 70 real items.
	 */
	private final synchronized int size(boolean real_items_only) {
		int res = 0;
		DataChunk chunk = first_chunk;
		if (chunk != null) {
			do {
				if (chunk.data != null) {
					res += chunk.data.size();
				} else if (!real_items_only) {
					++res;
				}
				chunk = chunk.next_chunk;
			} while (chunk != null);
		}
		return res;
	}

	@Override
	public final synchronized ArrayList<T> getAll() {
		DataChunk chunk = first_chunk;
		ArrayList<T> res = new ArrayList<T>();
		while (chunk != null) {
			if (chunk.data != null) {
				res.addAll(chunk.data);
			}
			chunk = chunk.next_chunk;
		}
		return res;
	}

	@Override
	public final synchronized T get(int position) {
		int res = 0;
		DataChunk chunk = first_chunk;
		if (chunk != null && position >= 0) {
			do {
				if (chunk.data != null) {
					res += chunk.data.size();
				} else {
					++res;
				}
				if (position < res) {
					return chunk.data != null ? chunk.data.get(chunk.data.size() - (res - position)) : null;
				}
				chunk = chunk.next_chunk;
			} while (chunk != null);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Returns the flat position the item had, or -1 if no chunk holds the id. A chunk left empty
	 * by the removal is unlinked, so no zero-sized data chunk remains.
	 */
	public final synchronized int remove(String id) {
		int res = 0, i;
		DataChunk chunk = first_chunk;
		if (chunk != null) {
			do {
				if (chunk.data != null) {
					for (i = 0; i < chunk.data.size(); i++) {
						T tw = chunk.data.get(i);
						if (tw.id.equals(id)) {
							chunk.data.remove(i);
							if (chunk.data.size() == 0) {
								if (chunk.prev_chunk != null) {
									if (chunk.next_chunk != null) {
										chunk.next_chunk.prev_chunk = chunk.prev_chunk;
									}
									chunk.prev_chunk.next_chunk = chunk.next_chunk;
								} else {
									if (chunk.next_chunk != null) {
										chunk.next_chunk.prev_chunk = null;
									}
									first_chunk = chunk.next_chunk;
								}
							}
							fireOnChange();
							return res + i;
						}
					}
				}
				if (chunk.data != null) {
					res += chunk.data.size();
				} else {
					++res;
				}
				chunk = chunk.next_chunk;
			} while (chunk != null);
		}
		return -1;
	}

	/**
	 * Same walk as remove without changing anything; gap rows are counted so the result matches
	 * get's positions.
	 */
	public final synchronized int getPosition(String id) {
		int res = 0, i;
		DataChunk chunk = first_chunk;
		if (chunk != null) {
			do {
				if (chunk.data != null) {
					for (i = 0; i < chunk.data.size(); i++) {
						T tw = chunk.data.get(i);
						if (tw.id.equals(id)) {
							return res + i;
						}
					}
				}
				if (chunk.data != null) {
					res += chunk.data.size();
				} else {
					++res;
				}
				chunk = chunk.next_chunk;
			} while (chunk != null);
		}
		return -1;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the chain, as getChunk does.
	 */
	public final synchronized int getChunkStatus(int position) {
		return getChunk(position).status;
	}

	/**
	 * Returns the chunk covering a flat position, counting one row per gap. It throws
	 * IndexOutOfBoundsException for a negative position, a null head or a position past the end.
	 */
	private final synchronized DataChunk getChunk(int position) {
		int res = 0;
		DataChunk chunk = first_chunk;
		if (chunk != null && position >= 0) {
			do {
				if (chunk.data != null) {
					res += chunk.data.size();
				} else {
					++res;
				}
				if (position < res) {
					return chunk;
				}
				chunk = chunk.next_chunk;
			} while (chunk != null);
		}
		throw new IndexOutOfBoundsException();
	}

	// Cache files are named "<first id>-<first id of next chunk>-<count>.dat"
	public synchronized void loadFromCache(File cache_dir) {
		// Reads each .dat file through loadCacheData into a map keyed by its name without the
		// suffix; files that fail to read are skipped.
		File[] files = cache_dir.listFiles();
		int i;
		TreeMap<String, ArrayList<T>> data_by_key = new TreeMap<String, ArrayList<T>>();
		if (files != null) {
			for (i = 0; i < files.length; i++) {
				String name = files[i].getName();
				if (name.endsWith(".dat")) {
					try {
						String ids = name.substring(0, name.length() - 4);
						BufferedInputStream is = new BufferedInputStream(new FileInputStream(files[i]), 4096);
						ArrayList<T> dat;
						try {
							dat = loadCacheData(is);
						} finally {
							is.close();
						}
						data_by_key.put(ids, dat);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		String[] keys = new String[data_by_key.size()];
		data_by_key.keySet().toArray(keys);
		String[] _ids = null;

		DataChunk chunk, new_chunk;
		// The head is reset to one blank chunk, which is all that remains if no file was read.
		if (first_chunk != null) {
			chunk = first_chunk;
		} else {
			first_chunk = chunk = new DataChunk();
		}
		chunk.status = STATUS_CHUNK_BLANK;
		chunk.data = null;
		chunk.next_chunk = null;

		// Keys are walked from the greatest in string order down. Each file is chained only while
		// its first id equals the previous name's middle id, and the first mismatch ends the loop,
		// so only one continuous run is restored; a name with an empty middle id matches nothing
		// after it.
		for (i = keys.length - 1; i >= 0; i--) {
			String[] ids = keys[i].split("-");
			if (_ids != null) {
				if (!ids[0].equals(_ids[1])) {
					break;
				}
				new_chunk = new DataChunk();
				chunk.next_chunk = new_chunk;
				new_chunk.prev_chunk = chunk;
				chunk = new_chunk;
			}
			chunk.status = STATUS_CHUNK_READY;
			chunk.data = data_by_key.get(keys[i]);
			_ids = ids;
		}
		// A trailing blank chunk stands for the older items beyond the restored run.
		if (_ids != null) {
			new_chunk = new DataChunk();
			chunk.next_chunk = new_chunk;
			new_chunk.prev_chunk = chunk;
		}
		fireOnChange();
	}

	/**
	 * Writes loaded chunks from the top until at least 250 items are saved or a chunk without a
	 * loaded successor is written. It then deletes every other file in the directory.
	 */
	synchronized void saveToCache(File cache_dir) {
		int total_size = 0;
		HashSet<String> file_names = new HashSet<String>();
		DataChunk chunk = first_chunk;
		while (chunk != null && total_size < 250) {
			if (chunk.data != null) {
				String name1 = chunk.data.get(0).id + "-", name2 = "";
				if (chunk.next_chunk != null && chunk.next_chunk.data != null
						&& chunk.next_chunk.data.size() != 0) {
					name2 = chunk.next_chunk.data.get(0).id;
				}
				String name3 = "-" + chunk.data.size() + ".dat";
				File fl1 = new File(cache_dir, name1 + name3);
				// fl1 is the name used while the next chunk was not loaded; once it is, that file
				// is renamed to the linked name fl2 instead of being rewritten.
				File fl2 = new File(cache_dir, name1 + name2 + name3);
				if (!fl2.exists()) {
					if (!fl1.exists()) {
						try {
							BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fl2), 4096);
							try {
								Json.write(chunk.data, os);
							} finally {
								os.close();
							}
						} catch (Exception ex) {
							// A partly written file is deleted rather than left for loadFromCache
							// to read.
							fl2.delete();
							ex.printStackTrace();
						}
					} else {
						fl1.renameTo(fl2);
					}
				}
				file_names.add(fl2.getName());
				total_size += chunk.data.size();
				// An empty middle id means the next chunk is a gap, so nothing past it could be
				// chained on load and saving stops.
				if ("".equals(name2)) {
					break;
				}
			}
			chunk = chunk.next_chunk;
		}

		// Names not recorded above are deleted, including older files for the same chunk with a
		// different count or successor id.
		File[] files = cache_dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (!file_names.contains(files[i].getName())) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Subclasses parse one chunk's items from a cache file's stream; any exception makes
	 * loadFromCache skip that file.
	 */
	public abstract ArrayList<T> loadCacheData(BufferedInputStream is) throws Exception;
}
