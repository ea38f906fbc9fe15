package com.handmark.tweetcaster.composeTwit;

import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Implements autocomplite for users and hashtags.
 */
public class AutoCompleter {
	private static enum Mode {USERS, HASHTAGS};
	
	private OnStringsListener stringsListener;
	
	private String lowerText = "";
	/**
	 * -1 means neither '@' nor '#' occurs before the cursor.
	 */
	private int startPosition = -1;
	private Mode mode = Mode.USERS;
	private String ender = "";
	private int cursorPosition = 0;
	
	/**
	 * Default constructor.
	 */
	public AutoCompleter() {
		stringsListener = new OnStringsListener() {
			@Override
			public void onStrings(Collection<String> strings) {}
		};	
	}
	
	/**
	 * Set text for autocomplite.
	 * @param text Text.
	 * @param cursorPosition Cursor position. Must differ from -1 always, if you use it for real autocomplite.
	 */
	public void setText(String text, int cursorPosition) {
		setParams(text, cursorPosition);
		
		// Users need at least one typed character after '@'; hashtags are suggested even for a
		// bare '#'.
		if (mode == Mode.USERS) {
			sendStrings(true);
		} else if (mode == Mode.HASHTAGS) {
			sendStrings(false);
		}
	}

	/**
	 * Set text params.
	 * @param text Text for autocomplite.
	 * @param cursorPosition Cursor position. Can be -1.
	 */
	private void setParams(String text, int cursorPosition) {
		// -1 stands for the end of the text.
		if (cursorPosition == -1) {
			this.cursorPosition = text.length();
		} else {
			this.cursorPosition = cursorPosition;
		}
		
		lowerText = text.toLowerCase();
		// cursorPosition must lie in 0..text.length(), or substring throws.
		String before_cursor = lowerText.substring(0, this.cursorPosition);
		int atPosition = before_cursor.lastIndexOf('@');
		int hashPosition = before_cursor.lastIndexOf('#');
		
		// The later of '@' and '#' before the cursor wins. For "hi @bo" with cursor 6: USERS,
		// startPosition 3, ender "bo". With neither present, both are -1, so mode is HASHTAGS and
		// startPosition is -1.
		if (atPosition > hashPosition) {
			startPosition = atPosition;
			mode = Mode.USERS;
		} else {
			startPosition = hashPosition;
			mode = Mode.HASHTAGS;
		}
		ender = before_cursor.substring(startPosition + 1);
	}
	
	/**
	 * Forces autocomplition, also for an empty ender.
	 * @param text Text.
	 * @param cursorPosition Cursor position.
	 */
	public void forceAutocomplete(String text, int cursorPosition) {
		setParams(text, cursorPosition);
		sendStrings(false);
	}
	
	/**
	 * Method for handler strings for autocomplite, and processing some rules for it (i.e. enderString must be non empty string).
	 * @param checkForEmpty If true checks that ender is non empty string. 
	 */
	private void sendStrings(boolean checkForEmpty) {
		// The listener is always called, with an empty list to clear old suggestions. A space in
		// the ender means the word has ended.
		if (startPosition == -1 || (checkForEmpty && ender.length() == 0) || ender.contains(" ")) {
			stringsListener.onStrings(new ArrayList<String>());
		} else {
			stringsListener.onStrings(getStrings());
		}
	}
	
	/**
	 * Gets strings for autocomplite(users or hashtags).
	 * @return
	 */
	private Collection<String> getStrings() {
		Collection<String> result;
		switch (mode) {
			case USERS: {
				// Requires a current session.
				HashSet<String> users = Sessions.getCurrent().timeline.getAuthors();
				ArrayList<String> saved_users = Sessions.getCurrent().getAutocompliteMentions();
				result = getStrings(saved_users, users, true);
				break;
			}
			case HASHTAGS: {
				HashSet<String> hashtags = Sessions.getCurrent().timeline.getHashtags();
				ArrayList<String> saved_hashtags = Sessions.getCurrent().getAutocompliteHashtags();
				result = getStrings(saved_hashtags, hashtags, false);
				break;
			}
			
			default: {
				result = new ArrayList<String>();
				break;
			}
		}
		return result;
	}
	
	/**
	 * Gets result strings for autocomplite.
	 * @param saved_strings Saved strings(users or hashtags)
	 * @param scanned_strings Strings from scanned timeline. 
	 * @param forUsers Trigger for work with users.
	 * @return
	 */
	private Collection<String> getStrings(ArrayList<String> saved_strings, HashSet<String> scanned_strings, boolean forUsers) {
		// LinkedHashSet keeps saved entries ahead of scanned ones and drops duplicates. The result
		// holds at most 30 entries.
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		for (String s : saved_strings) {
			if ((ender.length() == 0 || StringUtils.containsIgnoreCase(s, ender))) {
				result.add(s);
				// Saved strings can fill all 30 places, and then scanned strings are skipped.
				if (result.size() >= 30) {
					return result;
				}
			}
		}
		
		if (scanned_strings != null) {
			for (String s : scanned_strings) {
				if ((ender.length() == 0 || StringUtils.containsIgnoreCase(s, ender))) {
					String str_to_add = s;
					if (forUsers) {
						// Only the text before the first space of a scanned author is offered.
						int pos = s.indexOf(' ');
						if (pos >= 0) {
							str_to_add = s.substring(0, pos);
						}
					}
					result.add(str_to_add);
					if (result.size() >= 30) {
						break;
					}
				}
			}
		}

		return result;
	}
	
	public int getStartPosition() {
		return startPosition;
	}
	
	/**
	 * Getter for cursor position.
	 * @return
	 */
	public int getCursorPosition() {
		return cursorPosition;
	}
	
	public void setOnStringsListener(OnStringsListener stringsListener) {
		this.stringsListener = stringsListener;
	}
	
	/**
	 * Interface for listening when stirng for autocomplite ready.
	 */
	public interface OnStringsListener {
		void onStrings(Collection<String> strings);
	}
}
