/*
 * Holds the draft tweet text and edits it. The length count treats every URL as a t.co link. The
 * shortener given to the constructor is used only to find long URLs. The insert methods pad with
 * spaces and return the cursor position that follows the inserted text.
 */
package com.handmark.tweetcaster.composeTwit;

import com.handmark.services.shortenUrl.ShortenUrlService;
import com.handmark.services.shortenUrl.TCOService;
import com.handmark.utils.RegexHelper;

import java.util.ArrayList;

public class TwitText {

    /**
     * Used only through isLongUrl. length() always measures against a new TCOService, whatever
     * service is passed here.
     */
    private final ShortenUrlService shortenService;
    private String text = "";

    public TwitText(ShortenUrlService shortenService) {
        this.shortenService = shortenService;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isEmpty() {
        return this.text.length() == 0;
    }

    /**
     * Get text length
     */
    public int length() {
        int counter = 0;
        counter = this.text.length();
        ArrayList<String> urls = RegexHelper.extractUrl(text);
        for (String url : urls) {
            // Each URL counts as L = getUrlLength(false), whatever its real length. For example,
            // 50 characters of text holding a 40-character http URL count as 50 - 40 + L.
            counter -= (url.length() - new TCOService().getUrlLength(false));
            // An https URL counts one more than an http one, so a 40-character https URL counts as
            // L + 1.
            if (url.startsWith("https"))
                counter++;
        }
        return counter;
    }

    private ArrayList<String> getLongUrls() {
        ArrayList<String> urls = RegexHelper.extractUrl(this.text);
        ArrayList<String> longUrls = new ArrayList<>();
        for (String url : urls) {
            if (shortenService.isLongUrl(url)) {
                longUrls.add(url);
            }
        }
        return longUrls;
    }

    /**
     * Stops at the first long URL. res is never changed, so reaching the end returns false.
     */
    public boolean isContainsLongUrls() {
        boolean res = false;
        ArrayList<String> urls = RegexHelper.extractUrl(this.text);
        for (String url : urls) {
            if (shortenService.isLongUrl(url)) {
                return true;
            }
        }
        return res;
    }

    public String[] getLongUrlsArray() {
        ArrayList<String> longUrlsList = getLongUrls();
        String[] longUrls = new String[longUrlsList.size()];
        return longUrlsList.toArray(longUrls);
    }

    /**
     * Adds at most one separating space before the new string and always one after it. For
     * example, "hi" plus "x" gives "hi x ".
     */
    private void appendString(String string) {
        if (!isEmpty() && !this.text.endsWith(" "))
            this.text += " ";
        this.text += (string + " ");
    }

    /**
     * Returns the length before the insertion, which is where the separating space or the
     * signature begins. "hi" plus "sig" gives "hi sig" and returns 2. Empty text gives " sig" and
     * returns 0.
     */
    public int insertSignature(String obj) {
        int res;

        res = this.text.length();

        if (!this.text.endsWith(" "))
            this.text += " ";

        this.text += obj;

        return res;
    }

    /**
     * Positions at or past the end append and return -1. Otherwise the index of the old tail in
     * the new text is returned.
     */
    public int insertStringToPosition(String string, int position) {
        int res = -1;

        // Appending leaves a trailing space, and the method returns -1 in this case.
        if (position >= this.text.length()) {
            appendString(string);
        } else {
            // A negative position makes substring throw. For example, "abcdef" at position 3 with
            // "X" gives "abc X def" and returns 9 - 3 = 6, the index of "d".
            String str_pre = this.text.substring(0, position);
            String str_aft = this.text.substring(position);
            String space_pre = str_pre.endsWith(" ") ? "" : " ";
            String space_next = str_aft.startsWith(" ") ? "" : " ";
            this.text = str_pre + space_pre + string + space_next + str_aft;
            res = this.text.length() - str_aft.length();
        }

        return res;
    }

    /**
     * Like insertStringToPosition, but adds no space after the symbol, so the returned index sits
     * right after it. For example, "ab" at position 1 with "#" gives "a #b" and returns 3.
     */
    private int insertSymbolToPosition(int position, String symbol) {
        int res = -1;

        if (position >= this.text.length()) {
            appendSymbol(symbol);
        } else {
            String str_pre = this.text.substring(0, position);
            String str_aft = this.text.substring(position);
            String space_pre = str_pre.endsWith(" ") ? "" : " ";
            this.text = str_pre + space_pre + symbol + str_aft;
            res = this.text.length() - str_aft.length();
        }

        return res;
    }

    /**
     * Adds no trailing space, so text typed next joins the symbol.
     */
    private void appendSymbol(String symbol) {
        if (!isEmpty() && !this.text.endsWith(" "))
            this.text += " ";
        this.text += symbol;
    }

    public int insertHashToPosition(int position) {
        return insertSymbolToPosition(position, "#");
    }

    public int insertAtToPosition(int position) {
        return insertSymbolToPosition(position, "@");
    }

    public void autocomplite(int startPos, int length, String user) {
        this.text = text.substring(0, startPos) + user + " " + text.substring(length);
    }
}
