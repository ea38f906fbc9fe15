/*
 * Tests for a case-insensitive substring and decodes HTML character entities. The ESCAPES table is
 * turned into the name-to-character lookupMap once, when the class loads. unescapeHtml3 consults
 * that map for named entities such as "&amp;" and parses numeric ones such as "&#65;" or "&#x41;"
 * directly. It returns the input instance itself when nothing was decoded.
 */
package com.handmark.tweetcaster.utils;

import java.io.StringWriter;
import java.util.HashMap;

public class StringUtils {

	/**
	 * Slides a window the length of searchStr across str and compares each region ignoring case.
	 * An empty searchStr matches at offset 0 and gives true. When searchStr is longer than str,
	 * max is negative, the loop never runs and the result is false.
	 */
	public static boolean containsIgnoreCase(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return false;
		}
		final int len = searchStr.length();
		final int max = str.length() - len;
		for (int i = 0; i <= max; i++) {
			if (str.regionMatches(true, i, searchStr, 0, len)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pairs of {character, entity name}; only the name-to-character direction is used, through
	 * lookupMap.
	 */
	private static final String[][] ESCAPES = new String[][] {
			{ "\"", "quot" }, { "&", "amp" }, { "<", "lt" }, { ">", "gt" },

			// Latin 1 (ISO-8859-1)
			{ "\u00A0", "nbsp" }, { "\u00A1", "iexcl" }, { "\u00A2", "cent" },
			{ "\u00A3", "pound" }, { "\u00A4", "curren" }, { "\u00A5", "yen" },
			{ "\u00A6", "brvbar" }, { "\u00A7", "sect" }, { "\u00A8", "uml" },
			{ "\u00A9", "copy" }, { "\u00AA", "ordf" }, { "\u00AB", "laquo" },
			{ "\u00AC", "not" }, { "\u00AD", "shy" }, { "\u00AE", "reg" },
			{ "\u00AF", "macr" }, { "\u00B0", "deg" }, { "\u00B1", "plusmn" },
			{ "\u00B2", "sup2" }, { "\u00B3", "sup3" }, { "\u00B4", "acute" },
			{ "\u00B5", "micro" }, { "\u00B6", "para" }, { "\u00B7", "middot" },
			{ "\u00B8", "cedil" }, { "\u00B9", "sup1" }, { "\u00BA", "ordm" },
			{ "\u00BB", "raquo" }, { "\u00BC", "frac14" },
			{ "\u00BD", "frac12" }, { "\u00BE", "frac34" },
			{ "\u00BF", "iquest" }, { "\u00C0", "Agrave" },
			{ "\u00C1", "Aacute" }, { "\u00C2", "Acirc" },
			{ "\u00C3", "Atilde" }, { "\u00C4", "Auml" }, { "\u00C5", "Aring" },
			{ "\u00C6", "AElig" }, { "\u00C7", "Ccedil" },
			{ "\u00C8", "Egrave" }, { "\u00C9", "Eacute" },
			{ "\u00CA", "Ecirc" }, { "\u00CB", "Euml" }, { "\u00CC", "Igrave" },
			{ "\u00CD", "Iacute" }, { "\u00CE", "Icirc" }, { "\u00CF", "Iuml" },
			{ "\u00D0", "ETH" }, { "\u00D1", "Ntilde" }, { "\u00D2", "Ograve" },
			{ "\u00D3", "Oacute" }, { "\u00D4", "Ocirc" },
			{ "\u00D5", "Otilde" }, { "\u00D6", "Ouml" }, { "\u00D7", "times" },
			{ "\u00D8", "Oslash" }, { "\u00D9", "Ugrave" },
			{ "\u00DA", "Uacute" }, { "\u00DB", "Ucirc" }, { "\u00DC", "Uuml" },
			{ "\u00DD", "Yacute" }, { "\u00DE", "THORN" },
			{ "\u00DF", "szlig" }, { "\u00E0", "agrave" },
			{ "\u00E1", "aacute" }, { "\u00E2", "acirc" },
			{ "\u00E3", "atilde" }, { "\u00E4", "auml" }, { "\u00E5", "aring" },
			{ "\u00E6", "aelig" }, { "\u00E7", "ccedil" },
			{ "\u00E8", "egrave" }, { "\u00E9", "eacute" },
			{ "\u00EA", "ecirc" }, { "\u00EB", "euml" }, { "\u00EC", "igrave" },
			{ "\u00ED", "iacute" }, { "\u00EE", "icirc" }, { "\u00EF", "iuml" },
			{ "\u00F0", "eth" }, { "\u00F1", "ntilde" }, { "\u00F2", "ograve" },
			{ "\u00F3", "oacute" }, { "\u00F4", "ocirc" },
			{ "\u00F5", "otilde" }, { "\u00F6", "ouml" }, { "\u00F7", "divide" },
			{ "\u00F8", "oslash" }, { "\u00F9", "ugrave" },
			{ "\u00FA", "uacute" }, { "\u00FB", "ucirc" }, { "\u00FC", "uuml" },
			{ "\u00FD", "yacute" }, { "\u00FE", "thorn" },
			{ "\u00FF", "yuml" }, };

	/**
	 * Keyed by the exact entity name, so lookups are case-sensitive: "Agrave" and "agrave" give
	 * different characters.
	 */
	private static final HashMap<String, CharSequence> lookupMap;
	static {
		lookupMap = new HashMap<String, CharSequence>();
		for (CharSequence[] seq1 : ESCAPES)
			lookupMap.put(seq1[1].toString(), seq1[0]);
	}

	/**
	 * An entity body, meaning the text between '&' and ';', must be 2 to 6 chars long to be
	 * considered; "&amp;" has a body of 3.
	 */
	private static final int MIN_ESCAPE = 2;
	private static final int MAX_ESCAPE = 6;

	/**
	 * Un-escapes HTML entities embedded within the given {@code s}.
	 * <p>
	 * Recognizes named, decimal and hexadecimal entities. Output is guaranteed
	 * to be shorter than or equal to the input.
	 */
	public static final String unescapeHtml3(String s) {

		// Created only when the first entity is decoded, so text without entities allocates
		// nothing.
		StringWriter sw = null;
		int len = s.length();

		// position right after a candidate '&'
		int i = 1;
		// Start of the input not yet copied to sw.
		int prev = 0;
		for (;;) {
			if (i < len && s.charAt(i - 1) != '&') {
				i++;
				continue;
			}

			// No more entities?
			if (i >= len) {
				break;
			}

			int semicolon = i;
			// The scan stops at ';', at the end of the text, or after MAX_ESCAPE + 1 chars, which
			// keeps a stray '&' from scanning the rest of the string.
			while (semicolon < len && semicolon < i + MAX_ESCAPE + 1
					&& s.charAt(semicolon) != ';') {
				++semicolon;
			}

			// No ';' found, or unknown/invalid entity; leave it and proceed.
			if (semicolon == len || semicolon < i + MIN_ESCAPE
					|| semicolon == i + MAX_ESCAPE + 1) {
				i++;
				continue;
			}

			if (s.charAt(i) == '#') {

				// Numeric entity.
				int start = i + 1;
				int int_radix = 10;
				char char_radix = s.charAt(start);
				if (char_radix == 'x' || char_radix == 'X') {
					start++;
					int_radix = 16;
				}
				try {
					// "&#x41;" parses to 65 in radix 16 and is written as 'A'.
					int codePoint = Integer.parseInt(s.substring(start, semicolon), int_radix);
					if (sw == null) {
						sw = new StringWriter(s.length());
					}
					sw.append(s.substring(prev, i - 1));
					// Code points above the BMP need a surrogate pair of two chars.
					if (codePoint > 0xffff) {
						char[] chs = Character.toChars(codePoint);
						sw.write(chs[0]);
						sw.write(chs[1]);
					} else {
						sw.write(codePoint);
					}
				} catch (NumberFormatException x) {
					// Ignore other type of entities
					i++;
					continue;
				}

			} else {

				// Named entity.
				CharSequence value = lookupMap.get(s.substring(i, semicolon));

				// Ignore other type of entities.
				if (value == null) {
					i++;
					continue;
				}

				if (sw == null) {
					sw = new StringWriter(s.length());
				}
				sw.append(s.substring(prev, i - 1));
				sw.append(value);
			}

			// Moves past the ';' so the next copy starts after the entity; i = prev means the '&'
			// test looks at the char after ';'.
			prev = semicolon + 1;
			i = prev;
		}

		// Copies the tail after the last decoded entity.
		if (sw != null) {
			sw.append(s.substring(prev, len));
			return sw.toString();
		} else {
			return s;
		}
	}
}
