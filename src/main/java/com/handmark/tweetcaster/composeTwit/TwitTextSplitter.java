/*
 * Splits a long text on spaces into numbered chunks that fit a 140-character limit. Room is kept
 * for a "(i/n)" counter, and URL words are counted at t.co length. In reply mode a leading @name
 * is cut off and repeated at the start of every chunk. All chunks are built and numbered in the
 * constructor, then taken off one by one, front first, with hasNextChunk and nextChunk.
 */
package com.handmark.tweetcaster.composeTwit;

import com.handmark.services.shortenUrl.TCOService;
import com.handmark.utils.Helper;
import com.handmark.utils.RegexHelper;

import java.util.ArrayList;

public class TwitTextSplitter {

    private static final int MAX_TWIT_LENGTH = 140;
    /**
     * Space kept in each chunk for the appended " (i/n)" counter, for example " (1/3)".
     */
    private static final int COUNTER_CHARTER_COUNT = 6;
    private int urlLength;

    private ArrayList<String> chunks = new ArrayList<>();
    private String reply_to;

    public TwitTextSplitter(String long_text, boolean is_reply) {
        urlLength = new TCOService().getUrlLength(false);

        if (is_reply) {
            reply_to = getReplyTo(long_text);
            if (reply_to != null)
                long_text = long_text.substring(reply_to.length()).trim();
        }

        // Splitting on single spaces turns runs of spaces into empty words, and each of them still
        // adds one space.
        String[] words = long_text.split(" ");
        String chunk = "";
        int currentSize = 0;

        if (reply_to != null) {
            chunk += reply_to;
            currentSize += reply_to.length();
        }

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            int wordSize = getWordSize(word);

            // When the word does not fit, the current chunk is closed and a new one is started
            // with the reply prefix, and the word then goes into the new chunk.
            if (!canAddWorldToChunk(currentSize, wordSize)) {
                chunks.add(chunk);
                chunk = "";
                currentSize = 0;

                if (reply_to != null) {
                    chunk += reply_to;
                    currentSize += reply_to.length();
                }
            }

            // Every word gets a leading space, so a chunk without a reply prefix starts with a
            // space, as in " hello world".
            chunk += " " + word;
            currentSize += (wordSize + 1 /* space */);
        }

        if (currentSize != 0) {
            chunks.add(chunk);
        }

        // The count is fixed before numbering, so every chunk gets the same total, for example
        // "(2/3)".
        String chunksCount = String.valueOf(chunks.size());
        for (int i = 0; i < chunks.size(); i++) {
            String tmpChunk = chunks.get(i);

            if (tmpChunk.length() != 0 && !tmpChunk.endsWith(" ")) {
                tmpChunk += " ";
            }
            tmpChunk += "(" + String.valueOf(i + 1) + "/" + chunksCount + ")";
            chunks.set(i, tmpChunk);
        }
    }

    public boolean hasNextChunk() {
        return chunks.size() > 0;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing is left, so hasNextChunk must be checked
     * first.
     */
    public String nextChunk() {
        String res = chunks.get(0);
        chunks.remove(0);
        return res;
    }

    private String getReplyTo(String text) {
        String replyTo = null;
        int pos = 0;

        if (text.length() < 2)
            return replyTo;

        if (!text.startsWith("@"))
            return replyTo;

        pos = 1;

        while (pos < text.length()
                && (Helper.isASCIILetterOrDigit(text.charAt(pos))
                || text.charAt(pos) == '_')) {
            pos++;
        }

        if (pos != 1) {
            replyTo = text.substring(0, pos);
        }

        return replyTo;
    }

    private boolean canAddWorldToChunk(int chunkSize, int wordSize) {
        // Uses a strict comparison. For example, a chunk of 120 takes a 12-character word (120 + 1
        // + 12 + 6 = 139) but not a 13-character one (140).
        return chunkSize + 1 + wordSize + COUNTER_CHARTER_COUNT < MAX_TWIT_LENGTH;
    }

    private int getWordSize(String word) {
        int res = word.length();

        // A word holding any URL counts as urlLength, plus 1 for a leading "https", even if it
        // also holds other characters.
        ArrayList<String> urls = RegexHelper.extractUrl(word);
        if (urls.size() > 0) {
            res = urlLength;
            if (word.startsWith("https")) {
                res++;
            }
        }

        return res;
    }
}
