/*
 * Keeps up to ten recent search strings in AppPreferences, newest first, with a matching in-memory
 * list. The "RecentList" preference holds space-separated numeric ids, newest first, and each
 * string is stored under "Recent" plus its id. Every change writes to preferences and then reloads
 * the list, so count and get always follow the stored order.
 */
package com.handmark.utils;

import com.handmark.tweetcaster.preference.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;

public class RecentSearchStore
{

	private static final String PREF_PREFIX = "Recent";
	private static final String PREF_NAME_LIST = "RecentList";

	private final ArrayList<String> recents = new ArrayList<String>();

	public RecentSearchStore()
	{
		loadRecentSearchs();
	}

	public int count()
	{
		return recents.size();
	}

	public String get(int i)
	{
		return recents.get(i);
	}

	public void add(String str)
	{
		// A repeated search moves to the front instead of being added twice. Only a new string can
		// push the count above ten, so trimming happens only on that path.
		if (recents.contains(str))
			moveStringToUpInRecentSearchs(str);
		else
			addStringToRecentSearch(str);
	}
	
	public void delete(int i)
	{
		// Deletes by value: every stored entry equal to the string at index i is removed.
		deleteRecent(recents.get(i));
	}

	public void update()
	{
		loadRecentSearchs();
	}

	private void loadRecentSearchs()
	{
		recents.clear();
		ArrayList<String> recentIds = getArrayList(AppPreferences.getString(PREF_NAME_LIST, ""));
		if (recentIds != null)
		{
			for (int i = 0; i < recentIds.size(); i++)
			{		
				// An entry whose key is missing loads as an empty string.
				recents.add(AppPreferences.getString(PREF_PREFIX + recentIds.get(i), ""));
			}
		}
	}

	private void addStringToRecentSearch(String str)
	{
		addRecentToUp(str);
		removeLastRecentIfNeeded();
	}

	private void moveStringToUpInRecentSearchs(String str)
	{
		deleteRecent(str);
		addRecentToUp(str);
	}

	private void addRecentToUp(String str)
	{
		ArrayList<String> recentsIds = getArrayList(AppPreferences.getString(PREF_NAME_LIST, ""));
		int id = 0;
		// The new id is one more than the newest id: the list "3 2 1" gives id 4 and becomes "4 3
		// 2 1". After clear the list is empty, so ids start again at 1 and reuse old keys.
		if (recentsIds.size() != 0)
			id = Integer.valueOf(recentsIds.get(0));
		id = id + 1;
		recentsIds.add(0, id + "");
		AppPreferences.putString(PREF_NAME_LIST, getString(recentsIds));
		AppPreferences.putString(PREF_PREFIX + id, str);
		loadRecentSearchs();
	}

	private void removeLastRecentIfNeeded()
	{
		ArrayList<String> recentsIds = getArrayList(AppPreferences.getString(PREF_NAME_LIST, ""));
		// Drops only the oldest entry, which is enough because add inserts one string at a time.
		// With eleven ids, the last id's key is removed and the list goes back to ten.
		if (recentsIds.size() > 10)
		{
			int i = recentsIds.size();
			String idForRemove = PREF_PREFIX + Integer.valueOf(recentsIds.get(i - 1));
			AppPreferences.remove(idForRemove);
			recentsIds.remove(i - 1);
			AppPreferences.putString(PREF_NAME_LIST, getString(recentsIds));
			loadRecentSearchs();
		}
	}

	public void deleteRecent(String str)
	{
		ArrayList<String> recents = getArrayList(AppPreferences.getString(PREF_NAME_LIST, ""));
		ArrayList<String> newRecents = new ArrayList<String>();
		for (int i = 0; i < recents.size(); i++)
		{
			// Compares against the stored text, not against the in-memory list.
			if (str.equals(AppPreferences.getString(PREF_PREFIX + recents.get(i), "")))
			{
				AppPreferences.remove(PREF_PREFIX + Integer.valueOf(recents.get(i)));
			} else
				newRecents.add(recents.get(i));
		}
		AppPreferences.putString(PREF_NAME_LIST, getString(newRecents));
		loadRecentSearchs();
	}
	
	public void clear()
	{
		// Only the id list is emptied. Each "Recent" key stays in preferences until an id reuses
		// it.
		AppPreferences.putString(PREF_NAME_LIST, "");
		recents.clear();
	}

	/**
	 * Splits on single spaces. An empty string returns an empty list instead of one empty element.
	 */
	public static ArrayList<String> getArrayList(String str)
	{
		ArrayList<String> array = new ArrayList<String>();
		if (str.length() == 0)
			return array;
		String[] c = str.split(" ");
		try
		{
			Collections.addAll(array, c);
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		return array;
	}

	/**
	 * Reverses getArrayList by joining with single spaces, so ["5","4"] becomes "5 4".
	 */
	public static String getString(ArrayList<String> array)
	{
		String str = "";
		if (array.size() == 0)
			return str;
		for (int i = 0; i < array.size(); i++)
		{
			str += array.get(i);
			if (i != array.size() - 1)
				str += " ";
		}
		return str;
	}

}
