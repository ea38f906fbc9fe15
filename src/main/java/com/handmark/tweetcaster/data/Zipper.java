/*
 * Keeps four lists of filter entries (users, trends, keywords and sources) and stores each one as
 * a comma-joined string in the default SharedPreferences. Entries come in as strings whose prefix
 * picks the list: "@" for users, "#" for trends, "via " for sources, and anything else for
 * keywords. getAll adds the same prefixes back. filter reports whether a status matches any entry.
 * init must run first, since it sets the prefs that filter reads and the context that save uses.
 */
package com.handmark.tweetcaster.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.EventReporterContainer;

import java.util.ArrayList;

public class Zipper
{
	/**
	 * Each preference key holds one list joined with commas.
	 */
	protected static String USERS_PREF = "zip_users";
	protected static String TRENDS_PREF = "zip_trends";
	protected static String KEYWORDS_PREF = "zip_keywords";
	protected static String SOURCES_PREF = "zip_sources";
	
	protected ArrayList<String> users = new ArrayList<String>();
	@Deprecated
	protected ArrayList<String> trends = new ArrayList<String>();
	protected ArrayList<String> keywords = new ArrayList<String>();
	protected ArrayList<String> sources = new ArrayList<String>();
	
	protected Context context;
	protected SharedPreferences prefs;
	
	public void init(Context context)
	{
		this.context = context;
		users.clear();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		restoreArray(prefs, users, USERS_PREF);
		restoreArray(prefs, trends, TRENDS_PREF);
		restoreArray(prefs, keywords, KEYWORDS_PREF);
		restoreArray(prefs, sources, SOURCES_PREF);	
	}

	private void restoreArray(SharedPreferences prefs, ArrayList<String> array, String pref_name)
	{
		// Splitting "" gives one empty piece, so empty pieces are skipped. For example, "a,,b"
		// restores as [a, b] and a missing key restores as an empty list. An entry that contained
		// a comma comes back as two entries.
		array.clear();
		String value = prefs.getString(pref_name, "");
		String[] tmp_array = value.split(",");
		
		for (String string : tmp_array)
		{
			if (!string.equals(""))
				array.add(string);
		}		
	}
	
	public void save()
	{		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();		
		
		saveArray(editor, users, USERS_PREF);
		saveArray(editor, trends, TRENDS_PREF);
		saveArray(editor, keywords, KEYWORDS_PREF);
		saveArray(editor, sources, SOURCES_PREF);
		
		// commit writes all four lists in one synchronous write.
		editor.commit();
	}

	// Stores the list as a single comma-separated string
	private void saveArray(SharedPreferences.Editor editor, ArrayList<String> array, String pref_name)
	{
		StringBuilder builder = new StringBuilder();
		for (String string : array)
		{
			builder.append(string + ",");
		}
		
		String to_store = builder.toString();
		// Drops the trailing comma: [a, b] builds "a,b," and is stored as "a,b". An empty list is
		// stored as "".
		if (to_store.length() > 0)
			to_store = to_store.substring(0, to_store.length() - 1);
		editor.putString(pref_name, to_store);
	}

	/**
	 * Returns true on the first match, checked in this order: the author, then the retweeted
	 * author when key_zip_retweets is on (it defaults to true), then hashtags, keywords and
	 * finally the source. Users, trends and keywords are compared without regard to case.
	 */
	public boolean filter(TwitStatus twit)
	{
		boolean ok = false;
		
		boolean zip_retweets = prefs.getBoolean("key_zip_retweets", true);
		
		if (twit != null)
		{
			if (twit.user != null)
			{
				for (String string : users)
				{
					if (string.equalsIgnoreCase(twit.user.screen_name))
						return true;
				}
			}
			
			if (twit.retweeted_status != null)
			{
				if (twit.retweeted_status.user != null)
				{					
					if (zip_retweets)
					{
						for (String string : users)
						{
							if (string.equalsIgnoreCase(twit.retweeted_status.user.screen_name))
								return true;
						}
					}
				}
			}
						
			String text = twit.text;
			// For a retweet only the original text is checked, not the retweeter's wrapper text.
			if (twit.retweeted_status != null)
				text = twit.retweeted_status.text;
			
			if (text != null)
			{
				for (String string : trends)
				{					
					// This is a substring test, so the trend "android" matches both "#Android" and
					// "#androids".
					if (text.toLowerCase().contains("#"+string.toLowerCase()))
						return true;
				}
				
				for (String string : keywords)
				{
					if (text.toLowerCase().contains(string.toLowerCase()))
						return true;
				}
			}
			
			if (twit.source != null)
			{
				for (String string : sources)
				{
					// Only the source is lowercased here, so entries are expected in lower case;
					// add and setAll lowercase them when storing.
					if (twit.source.toLowerCase().contains(string))
					{
						return true;
					}
				}
			}
		}
		
		return ok;
	}

	public int getCount()
	{
		int count = 0;
		count += users.size();
		count += trends.size();
		count += keywords.size();
		count += sources.size();
		
		return count;
	}
	
	public ArrayList<String> getAll()
	{
		ArrayList<String> all = new ArrayList<String>();
		for (String s : users) all.add("@" + s);
		for (String s : trends) all.add("#" + s);
		for (String s : keywords) all.add(s);
		for (String s : sources) all.add("via " + s);
		
		return all;
	}

	/**
	 * Replaces every list by routing each entry on its prefix, then saves. A null argument clears
	 * everything and saves empty lists.
	 */
	public void setAll(ArrayList<String> zips)
	{
		users.clear();
		trends.clear();
		keywords.clear();
		sources.clear();
		
		if (zips != null)
		{
			for (String string : zips)
			{
				if (string.startsWith("@"))
					users.add(string.substring(1));
				else if (string.startsWith("#"))
					trends.add(string.substring(1));
				else if (string.startsWith("via "))
					sources.add(string.substring(4).toLowerCase());
				else
					keywords.add(string);
			}
		}
		
		save();
	}
	
	private void add(String string)
	{
		// The "via " prefix includes the space, so "via" alone becomes a keyword. "via Web" is
		// stored as "web" to match the lowercased source in filter.
		if (string.startsWith("@"))
			users.add(string.substring(1));
		else if (string.startsWith("#"))
			trends.add(string.substring(1));
		else if (string.startsWith("via "))
			sources.add(string.substring(4).toLowerCase());
		else
			keywords.add(string);
		
	}	
	
	public void add(ArrayList<String> zips)
	{
		for (String string : zips)
		{
			add(string);
		}
		save();
		
		EventReporterContainer.report("ZIP_ADDED");
	}
	
	/**
	 * Removes by exact match after stripping the prefix, so users and keywords are matched
	 * case-sensitively here. It saves even when nothing is removed or the entry is null.
	 */
	public void removeZip(String zip)
	{
		
		if (zip != null)	
		{
			if (zip.startsWith("@") && users != null)
				users.remove(zip.substring(1));
			else if (zip.startsWith("#") && trends != null)
				trends.remove(zip.substring(1));
			else if (zip.startsWith("via ") && sources != null)
				sources.remove(zip.substring(4).toLowerCase());
			else if (keywords != null)
				keywords.remove(zip);
		}
		save();		
	}
	
	public void addZip(String zip)
	{
		add(zip);
		save();
	}
	
	/**
	 * These setters replace the list with the caller's own object and do not save.
	 */
	public void setKeywords(ArrayList<String> keywords)
	{
		this.keywords = keywords;
	}
	public void setTrends(ArrayList<String> trends)
	{
		this.trends = trends;
	}
	public void setUsers(ArrayList<String> users)
	{
		this.users = users;
	}
	
	/**
	 * Getters return the live lists, so changes made to them affect filter at once but are stored
	 * only on the next save.
	 */
	public ArrayList<String> getKeywords()
	{
		return keywords;
	}
	
	public ArrayList<String> getTrends()
	{
		return trends;
	}
	
	public ArrayList<String> getUsers()
	{
		return users;
	}
	
	
}
