/*
 * Drives a filter bar inside the given container and reports every change to the hosting activity,
 * which must implement OnFilterChangedListener. A popup menu offers two kinds of filter. A text
 * filter shows an edit field whose edits report ALL plus the current text. A content filter
 * (MEDIA, GALLERY or LINKS) shows an icon and label and reports an empty string. The same popup
 * can also toggle retweet hiding. Clearing empties the text, hides the bar and hides the soft
 * keyboard.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.utils.ViewHelper;

public class FilterView implements PopupMenu.OnMenuItemClickListener {
    /**
     * Content filter codes passed to onFilterChanged. ALL goes with the text filter; the other
     * three are always sent with an empty string.
     */
    public final static int ALL = 100;
    public final static int MEDIA = 200;
    public final static int GALLERY = 300;
    public final static int LINKS = 400;
    private final View container;
    private final OnFilterChangedListener onFilterChangedListener;
    private final EditText filterEditText;
    private final TextView contentFilterText;
    private final ImageView contentFilterImage;
    private final Activity activity;

    public FilterView(final Activity activity, View container) {
        this.activity = activity;
        this.container = container;

        // The cast throws ClassCastException when the activity does not implement
        // OnFilterChangedListener.
        onFilterChangedListener = (OnFilterChangedListener) activity;
        container.findViewById(R.id.cancel_filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAndCloseFilter();
            }
        });

        filterEditText = (EditText) container.findViewById(R.id.filter_text);
        contentFilterImage = (ImageView) container.findViewById(R.id.content_filter_image);
        contentFilterText = (TextView) container.findViewById(R.id.content_filter_text);

        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit reports the whole current text together with ALL, so a text filter
                // never combines with a content filter.
                onFilterChangedListener.onFilterChanged(FilterView.ALL, filterEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing
            }
        });
    }

    /**
     * retweetsHided decides which of the show and hide retweets items is visible, so the menu
     * offers only the opposite of the current state.
     */
    public void openSelectFilterPopup(View anchorView, final boolean retweetsHided) {
        CenteredPopupMenu popupMenu = new CenteredPopupMenu(activity, anchorView);
        popupMenu.inflate(R.menu.tweets_filters);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenu().findItem(R.id.menu_tweets_filter_show_retweets).setVisible(retweetsHided);
        popupMenu.getMenu().findItem(R.id.menu_tweets_filter_hide_retweets).setVisible(!retweetsHided);
        popupMenu.show();
        FlurryAgent.onEvent("SMART_FILTER_OPEN");
    }

    public void clearAndCloseFilter() {
        ViewHelper.setVisibleOrGone(container, false);
        // Emptying the field fires the text watcher, so clearing also resets the listener to ALL
        // with an empty string.
        filterEditText.setText("");

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);
    }

    public boolean isVisible() {
        return ViewHelper.isVisible(container);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_tweets_filter_text:
                // Choosing the text filter immediately drops any content filter by reporting ALL
                // with an empty string, before anything is typed.
                showContentOrStringFilter(false);
                filterEditText.requestFocus();
                onFilterChangedListener.onFilterChanged(FilterView.ALL, "");

                FlurryAgent.onEvent("SMART_FILTER_SELECT_BY_STRING");
                break;
            case R.id.menu_tweets_filter_media:
                contentFilterImage.setImageResource(R.drawable.filter_photo);
                contentFilterText.setText(R.string.filter_media);
                showContentOrStringFilter(true);
                onFilterChangedListener.onFilterChanged(FilterView.MEDIA, "");

                FlurryAgent.onEvent("SMART_FILTER_SELECT_MEDIA");
                break;
            case R.id.menu_tweets_filter_gallery:
                contentFilterImage.setImageResource(R.drawable.filter_gallery);
                contentFilterText.setText(R.string.filter_gallery);
                showContentOrStringFilter(true);
                onFilterChangedListener.onFilterChanged(FilterView.GALLERY, "");

                FlurryAgent.onEvent("SMART_FILTER_SELECT_IMAGES_GALLERY");
                break;
            case R.id.menu_tweets_filter_links:
                contentFilterImage.setImageResource(R.drawable.filter_links);
                contentFilterText.setText(R.string.filter_links);
                showContentOrStringFilter(true);
                onFilterChangedListener.onFilterChanged(FilterView.LINKS, "");

                FlurryAgent.onEvent("SMART_FILTER_SELECT_LINKS");
                break;
            // The retweet items only report the new setting; the filter bar is left as it is.
            case R.id.menu_tweets_filter_show_retweets:
                onFilterChangedListener.onHideRetweetsChanged(false);
                break;
            case R.id.menu_tweets_filter_hide_retweets:
                onFilterChangedListener.onHideRetweetsChanged(true);
                break;
        }
        // Every click is reported as handled, including ids not listed above.
        return true;
    }

    /**
     * Shows either the icon and label for a content filter or the edit field for a text filter,
     * never both, and always makes the bar visible.
     */
    private void showContentOrStringFilter(boolean isContent) {
        ViewHelper.setVisibleOrGone(contentFilterImage, isContent);
        ViewHelper.setVisibleOrGone(contentFilterText, isContent);

        ViewHelper.setVisibleOrGone(filterEditText, !isContent);
        ViewHelper.setVisibleOrGone(container, true);
    }

    public interface OnFilterChangedListener {
        void onHideRetweetsChanged(boolean needHide);

        void onFilterChanged(int contentFilter, String stringFilter);
    }
}
