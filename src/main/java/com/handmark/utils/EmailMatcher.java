/*
 * Scans a string for email-like substrings one at a time. init sets the text and resets the
 * bounds. Each find resumes after the previous end, sets start and the exclusive end of the next
 * match, and reports whether one was found. A match is a run of local-part characters before an
 * '@', then a domain label, a dot and further labels, with leading and trailing dots trimmed.
 */
package com.handmark.utils;

public class EmailMatcher {

	public int start;
	public int end;
	
	public String text;
	
	public void init(String text) {
		this.text = text;
		this.start = this.end = 0;
	}
	
	public boolean find() {
		// init must run first. An '@' within the last three characters is never considered.
		int p = end + 1;
 
		boolean found = false;
		while (p < text.length()-3) {

			while (p < text.length()-3 && text.charAt(p) != '@') {
				p++;	
			}
			
			if (p >= text.length()-3) {
				continue;
			}
			
			int at = p++;
			int a = at;
			
			if (!isLocalAllowedAt(a - 1)) {
				continue;
			}
			a--;
			
			while (0 < a && (isLocalAllowedAt(a-1) || isDotAt(a-1))) {
				a--;
			}
			// skip leading dots of the local part
			while (a <= at && isDotAt(a)) {
				a++;
			}
			
			if (a == at) {
				continue;
			}
			if (p == text.length()) {
				continue;
			}
			
			if (!isDomainAllowedAt(p)) {
				continue;
			}
			
			p++;
			
			while (p < text.length() && isDomainAllowedAt(p)) {
				p++;
			}
			if (p == text.length()) {
				continue;
			}
			
			if (!isDotAt(p)) {
				continue;
			}
			// q marks the first dot after the first label; the match needs at least one non-dot
			// character after it.
			int q = p;
			
			while (p < text.length() && ( isDomainAllowedAt(p) || isDotAt(p))) {
				p++;
			}
			// drop trailing dots of the domain
			while (p >= q && isDotAt(p-1)) {
				p--;
			}
			if (p == q) {
				continue;
			}
			
			found = true;
			this.start = a;
			this.end = p;
			break;
			
		}
		end = p;
		
		return found;
	}

	private boolean isLocalAllowedAt(int position) {
		char c = text.charAt(position);
		if (Helper.isASCIILetterOrDigit(c)) {
			return true;
		}
		switch (c) {
		case '!':
		case '#':
		case '$':
		case '%':
		case '&':
		case '\'':
		case '*':
		case '+':
		case '-':
		case '/':
		case '=':
		case '?':
		case '^':
		case '_':
		case '`':
		case '{':
		case '|':
		case '}':
		case '~':
			return true;
		}
		return false;
	}
	
	private boolean isDomainAllowedAt(int position) {
		char c = text.charAt(position);
		if (Helper.isASCIILetterOrDigit(c)) {
			return true;
		}
		switch (c) {
		case '-':
			return true;
		}
		return false;
	}

	private boolean isDotAt(int position) {
		return text.charAt(position) == '.';
	}
}
