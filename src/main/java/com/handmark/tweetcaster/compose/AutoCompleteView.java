/*
 * Shows a list of mention or hashtag suggestions for the word being typed at the cursor and
 * reports the chosen one back to the subclass. onTextChanged and forceShow both run updateView,
 * which finds the last '@' or '#' before the cursor, gathers up to 30 matches from the session's
 * saved lists and then from the timeline, and fills stringsContainer with clickable TextViews. A
 * click hides the list and calls onStringSelected with the span to replace, using the start and
 * cursor positions remembered by the last update.
 */
package com.handmark.tweetcaster.compose;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.StringUtils;
import com.handmark.utils.ViewHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public abstract class AutoCompleteView {
    /**
     * Index of the trigger character found by the last update, or -1 when there is none; the
     * replacement span starts just after it.
     */
    private int startPosition = -1;
    private int cursorPosition = 0;

    private final View scrollContainer;
    private final ViewGroup stringsContainer;

    private View.OnClickListener stringClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            ViewHelper.setVisibleOrGone(stringsContainer, false);
            onStringSelected(startPosition + 1, cursorPosition, (String) v.getTag());
        }
    };

    public AutoCompleteView(View scrollContainer, ViewGroup stringsContainer) {
        this.scrollContainer = scrollContainer;
        this.stringsContainer = stringsContainer;
    }

    private void updateView(String twitText, int cursorPosition, boolean force){
        // A cursor of -1 means the end of the text.
        this.cursorPosition = cursorPosition == -1 ? twitText.length() : cursorPosition;

        String textToCursor = twitText.toLowerCase().substring(0, this.cursorPosition);

        boolean isUsersOrHashtags;
        int atPosition = textToCursor.lastIndexOf('@');
        int hashPosition = textToCursor.lastIndexOf('#');
        // The later of '@' and '#' wins; when neither exists both are -1, hashtags are chosen and
        // startPosition stays -1, which blocks any suggestions below.
        if(atPosition > hashPosition){
            isUsersOrHashtags = true;
            startPosition = atPosition;
        } else {
            isUsersOrHashtags = false;
            startPosition = hashPosition;
        }
        // The partial word typed after the trigger; for "hi @jo" with the cursor at the end this
        // is "jo".
        String ender = textToCursor.substring(startPosition + 1);

        LinkedHashSet<String> strings = new LinkedHashSet<String>();
        // Suggestions appear only when the partial word has no space, and either the user forced
        // it or at least one character was typed; a forced call with an empty word lists
        // everything.
        if(startPosition != -1 && !ender.contains(" ") && (force || ender.length() != 0)){
            ArrayList<String> fromSaved;
            if(isUsersOrHashtags){
                fromSaved = Sessions.getCurrent().getAutocompliteMentions();
            } else {
                fromSaved = Sessions.getCurrent().getAutocompliteHashtags();
            }
            // Saved entries come first and keep their order; the LinkedHashSet drops repeats, and
            // at most 30 entries are kept.
            for (String s : fromSaved) {
                if(ender.length() == 0 || StringUtils.containsIgnoreCase(s, ender)){
                    strings.add(s);
                    if (strings.size() >= 30) {
                        break;
                    }
                }
            }

            HashSet<String> feedSet;
            if(isUsersOrHashtags){
                feedSet = Sessions.getCurrent().timeline.getAuthors();
            } else {
                feedSet = Sessions.getCurrent().timeline.getHashtags();
            }
            // Timeline names fill any room left up to 30; an entry containing a space is cut at
            // the first space before being added.
            if (feedSet != null && strings.size() < 30) {
                for (String s : feedSet) {
                    if(ender.length() == 0 || StringUtils.containsIgnoreCase(s, ender)){
                        if(s.contains(" ")){
                            s = s.substring(0, s.indexOf(' '));
                        }
                        strings.add(s);
                        if (strings.size() >= 30) {
                            break;
                        }
                    }
                }
            }
        }

        // Hides the container when nothing matched; old rows are cleared and the list is scrolled
        // back to the top only when new rows are shown.
        ViewHelper.setVisibleOrGone(stringsContainer, !strings.isEmpty());
        if (!strings.isEmpty()) {
            stringsContainer.removeAllViews();
            scrollContainer.scrollTo(0, 0);
            for(String string : strings){
                TextView v = new TextView(stringsContainer.getContext(), null, R.style.TextDefaultStyle);
                v.setText(string);
                v.setTextSize(20);
                v.setPadding(5, 10, 5, 10);
                v.setOnClickListener(stringClickListener);
                v.setTag(string);
                v.setTextColor(Color.BLACK);
                stringsContainer.addView(v);
            }
        }
    }

    /**
     * Called as the user types; an empty partial word shows nothing.
     */
    public void onTextChanged(String twitText, int cursorPosition) {
        updateView(twitText, cursorPosition, false);
    }

    /**
     * Shows suggestions even right after a bare '@' or '#'.
     */
    public void forceShow(String twitText, int cursorPosition) {
        updateView(twitText, cursorPosition, true);
    }

    public void forceHide() {
        ViewHelper.setVisibleOrGone(stringsContainer, false);
    }

    /**
     * startPos is the index after the trigger character and cursorPosition the end of the word, so
     * the subclass can replace that span with string.
     */
    public abstract void onStringSelected(int startPos, int cursorPosition, String string);
}
