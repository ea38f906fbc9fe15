/*
 * Keeps two in-memory maps, one from user id to color and one from list id to color. Both are
 * loaded from preferences when the class is first used and written back whole after every change.
 * Each map is stored as id_color pairs joined by semicolons, so any add or remove rewrites the
 * full preference value, while reads touch only memory.
 */
package com.handmark.utils;

import android.support.v4.util.LongSparseArray;

import com.handmark.tweetcaster.preference.AppPreferences;

public class ColorCodeHelper {

	private static LongSparseArray<Integer> userColors = new LongSparseArray<Integer>();
	private static LongSparseArray<Integer> listColors = new LongSparseArray<Integer>();

	private static String key_code_colors = "key_code_colors";
	private static String key_lists_code_colors = "key_lists_code_colors";

	static {
		readCodeColorsFromSettings(key_code_colors, userColors);
		readCodeColorsFromSettings(key_lists_code_colors, listColors);
	}

	/**
	 * Splitting an empty value yields one empty piece, which the length checks skip. A number that
	 * fails to parse ends the whole read and is reported; entries parsed before it are kept.
	 */
	private static void readCodeColorsFromSettings(String key, LongSparseArray<Integer> colors) {
		try {
			String[] value = AppPreferences.getString(key, "").split(";");
			for (String s : value) {
				String[] str = s.split("_");
				if (str.length == 2 && str[0].length() > 0 && str[1].length() > 0) {
					colors.put(Long.parseLong(str[0]), Integer.parseInt(str[1]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Helper.reportError(e, "ColorCodeHelper readCodeColorsFromSettings");
		}
	}

	/**
	 * Writes pairs in the map's ascending key order: ids 7 and 42 with colors 255 and -65536 give
	 * "7_255;42_-65536".
	 */
	private static void saveCodeColorsToSettings(String key, LongSparseArray<Integer> colors) {
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < colors.size(); i++) {
			if (i > 0) {
				values.append(";");
			}
			values.append(colors.keyAt(i)).append("_").append(colors.valueAt(i));
		}
		AppPreferences.putString(key, values.toString());
	}

	/**
	 * A null color is ignored and is neither stored nor saved.
	 */
	public static void addUserColor(long userId, Integer codeColor) {
		if (codeColor!=null) {
			userColors.put(userId, codeColor);
			saveCodeColorsToSettings(key_code_colors, userColors);
		}
	}

	public static void removeUserColor(long userId) {
		userColors.remove(userId);
		saveCodeColorsToSettings(key_code_colors, userColors);
	}

	public static Integer getUserColor(long userId) {
		return userColors.get(userId);
	}

	public static void addListColor(long listId, Integer codeColor) {
		if (codeColor!=null) {
			listColors.put(listId, codeColor);
			saveCodeColorsToSettings(key_lists_code_colors, listColors);
		}
	}

	public static void removeListColor(long listId) {
		listColors.remove(listId);
		saveCodeColorsToSettings(key_lists_code_colors, listColors);
	}

	public static Integer getListColor(long listId) {
		return listColors.get(listId);
	}

}
