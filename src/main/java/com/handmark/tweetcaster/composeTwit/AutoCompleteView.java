/*
 * Shows autocomplete suggestions as a horizontal row of tappable black text views inside a scroll
 * view. show rebuilds the row from a collection of strings. Tapping an item passes its string to
 * the registered listener and hides the row. A do-nothing listener is installed at construction,
 * so taps work before setOnStringSelectedListener is called.
 */
package com.handmark.tweetcaster.composeTwit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

import java.util.Collection;

/**
 * View for showing autocomplite string in composer screen.
 */
public class AutoCompleteView {
	private final Context context;
	private final HorizontalScrollView scrollView;
	private final LinearLayout gallery;
	private OnStringSelectedListener stringSelectedListener;
	
	/**
	 * One click handler is shared by every item; it reads the string from the view's tag rather
	 * than its displayed text.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String string = (String) v.getTag();
			stringSelectedListener.onStringSelected(string);
			gallery.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Constructor.
	 * @param context Your context.
	 * @param scrollView Horizontal scroll view.
	 * @param gallery Empty gallery.
	 */
	public AutoCompleteView(Context context, HorizontalScrollView scrollView, LinearLayout gallery) {
		this.scrollView = scrollView;
		this.gallery = gallery;
		this.context = context;
		
		stringSelectedListener = new OnStringSelectedListener() {
			@Override
			public void onStringSelected(String string) {}
		};
	}
	
	/**
	 * Show specified user or hashtag.
	 * @param strings Collection of strings for view.
	 */
	public void show(Collection<String> strings) {
		// An empty collection only hides the row; the old views stay until the next non-empty call
		// rebuilds them.
		if (strings.isEmpty()) {
			gallery.setVisibility(View.GONE);
		} else {
			gallery.removeAllViews();
			// Scrolls back to the left so each new list starts at its first item.
			scrollView.scrollTo(0, 0);

			for (String s: strings) {
				gallery.addView(getTextView(s));
			}
			
			gallery.setVisibility(View.VISIBLE);
		}
	}
	
	public void hide() {
		gallery.setVisibility(View.GONE);
	}
	
	private TextView getTextView(String string) {
		TextView result = new TextView(context);
		result.setTextAppearance(context, R.style.TextDefaultStyle);
		result.setText(string);
		result.setTextSize(20f);
		result.setPadding(5, 10, 5, 10);
		result.setOnClickListener(listener);
		// The tag carries the exact string that the click handler reports.
		result.setTag(string);
		result.setTextColor(Color.BLACK);
		return result;
	}

	public void setOnStringSelectedListener(OnStringSelectedListener stringSelectedListener) {
		this.stringSelectedListener = stringSelectedListener;
	}
	
	/**
	 * Interface for listening string selection.
	 */
	public interface OnStringSelectedListener {
		void onStringSelected(String string);
	}
}
