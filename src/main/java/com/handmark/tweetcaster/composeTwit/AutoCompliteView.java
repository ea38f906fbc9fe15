/*
 * Shows suggestion strings as a horizontal row of tappable black TextViews inside a scroll view.
 * Tapping one passes its text to the OnStringSelectedListener and hides the row. show replaces the
 * row's contents, while hide only hides it.
 */
package com.handmark.tweetcaster.composeTwit;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

import java.util.List;

public class AutoCompliteView {

    private final Context context;
    private final LinearLayout gallery;
    private final HorizontalScrollView scrollView;
    private OnStringSelectedListener stringSelectedListener;

    public AutoCompliteView(Context context, HorizontalScrollView scrollView, LinearLayout gallery) {
        this.scrollView = scrollView;
        this.gallery = gallery;
        this.context = context;
        // Starts with a listener that does nothing, so taps made before
        // setOnStringSelectedListener are ignored instead of hitting null.
        stringSelectedListener = new OnStringSelectedListener() {

            @Override
            public void onStringSelected(String string) {
            }
        };
    }

    /**
     * One listener serves every suggestion view. It reads the chosen string from the tag that
     * getTextView sets.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String string = (String) view.getTag();
            stringSelectedListener.onStringSelected(string);
            gallery.setVisibility(View.GONE);
        }
    };

    public void show(List<String> strings) {
        // An empty list only hides the row. The old views stay until the next non-empty call
        // replaces them and scrolls back to the start.
        if (strings.isEmpty()) {
            gallery.setVisibility(View.GONE);
        } else {
            gallery.removeAllViews();
            scrollView.scrollTo(0, 0);
            for (String string : strings) {
                gallery.addView(getTextView(string));
            }
            gallery.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        gallery.setVisibility(View.GONE);
    }

    private TextView getTextView(String string) {
        TextView result = new TextView(new ContextThemeWrapper(context, R.style.TextDefaultStyle));
        result.setText(string);
        result.setTextSize(20f);
        result.setPadding(5, 10, 5, 10);
        result.setOnClickListener(listener);
        result.setTag(string);
        result.setTextColor(Color.BLACK);
        return result;
    }

    public void setOnStringSelectedListener(OnStringSelectedListener stringSelectedListener) {
        this.stringSelectedListener = stringSelectedListener;
    }

    public interface OnStringSelectedListener {
        public void onStringSelected(String string);
    }
}
