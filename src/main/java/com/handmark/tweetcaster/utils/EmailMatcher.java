/*
 * Scans a string for email addresses one at a time, like a regex matcher. Each call to find
 * resumes one character past the end of the last match or failed scan. After a successful call,
 * the two getters give the bounds of the match, with start inclusive and end exclusive. Local-part
 * and domain characters are checked by plain ASCII tests on single characters.
 */
package com.handmark.tweetcaster.utils;

public class EmailMatcher {

    private int start = 0;
    private int end = 0;
    private final String text;

    public EmailMatcher(final String text) {
        this.text = text;
    }

    public int getStartIndice() {
        return start;
    }

    public int getEndIndice() {
        return end;
    }

    public boolean find() {
        // Starting at end + 1 means the first scan skips index 0, which could not hold a usable
        // '@' anyway, since a local part must come before it.
        int index = end + 1;
        int dotIndex = index;
        // An '@' is only looked for before the last three characters, which leaves room for at
        // least a character, a dot and a character after it.
        while (index < text.length() - 3) {
            while (index < text.length() - 3 && text.charAt(index) != '@') {
                index++;
            }
            if (index >= text.length() - 3) continue;
            int indexAt = index;
            index++;
            int start = indexAt;
            if (!isLocalAllowedAt(start - 1)) continue;
            start--;
            while (start > 0 && (isLocalAllowedAt(start - 1) || isDotAt(start - 1))) {
                start--;
            }
            while (start <= indexAt && isDotAt(start)) {
                start++;
            }
            if (start == indexAt) continue;
            if (index != text.length() && isDomainAllowedAt(index)) {
                index++;
                while (index < text.length() && isDomainAllowedAt(index)) {
                    index++;
                }
                if (index == text.length() || !isDotAt(index)) continue;
                dotIndex = index;
                index++;
                while (index < text.length() && (isDomainAllowedAt(index) || isDotAt(index))) {
                    index++;
                }
                while (index >= dotIndex && isDotAt(index - 1)) {
                    index--;
                }
                if (index == dotIndex) continue;
                this.start = start;
                this.end = index;
                return true;
            }
        }
        this.end = index;
        return false;
    }

    private boolean isLocalAllowedAt(int index) {
        char c = text.charAt(index);
        return Helper.isASCIILetterOrDigit(c) || c == '!' || c == '#'
                || c == '$' || c == '%' || c == '&' || c == '\'' || c == '*'
                || c == '+' || c == '-' || c == '/' || c == '=' || c == '?'
                || c == '^' || c == '_' || c == '`' || c == '{' || c == '|'
                || c == '}' || c == '~';
    }

    private boolean isDomainAllowedAt(int index) {
        char c = text.charAt(index);
        return Helper.isASCIILetterOrDigit(c) || c == '-';
    }

    private boolean isDotAt(int index) {
        return text.charAt(index) == '.';
    }
}
