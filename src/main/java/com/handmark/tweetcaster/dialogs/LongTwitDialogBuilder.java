/*
 * Builds a header-less dialog offering ways to post long text: an optional single long post,
 * multiple posts, or cancel. Each press dismisses the dialog first and then calls the matching
 * OnLongTwitListener method; cancel only closes the dialog.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.tweetcaster.R;

public class LongTwitDialogBuilder extends BuilderAbs<CustomDialog> {
	
	private CustomDialog dialog;
	/**
	 * No-op default, so presses work even if setListener is never called.
	 */
	private OnLongTwitListener cListener = new OnLongTwitListener() {
		
		@Override
		public void onTwitLonger() {
		}
		
		@Override
		public void onMultipleTwit() {
		}
	};
	
	public interface OnLongTwitListener {
		public void onTwitLonger();
		public void onMultipleTwit();
	}

	private final View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Dismisses before calling back, so the listener's work runs with the dialog already
			// closed.
			dialog.dismiss();
			if (view.getId() == R.id.tl_post_btn) cListener.onTwitLonger();
			if (view.getId() == R.id.multiple_post_btn) cListener.onMultipleTwit();
		}
	};
	
	private final View view;

	public LongTwitDialogBuilder(Context context, boolean twitlonger_show) {
		super(context);
		
		view = LayoutInflater.from(getContext()).inflate(R.layout.long_tweet_dialog, null);
		view.findViewById(R.id.tl_cancel_btn).setOnClickListener(listener);
		// When twitlonger_show is false, the button is hidden and never gets the listener.
		if (twitlonger_show) view.findViewById(R.id.tl_post_btn).setOnClickListener(listener);
		else view.findViewById(R.id.tl_post_btn).setVisibility(View.GONE);
		view.findViewById(R.id.multiple_post_btn).setOnClickListener(listener);
	}
	
	/**
	 * Replaces the no-op default. onClick calls the listener without a null check, so it must not
	 * be null.
	 */
	public LongTwitDialogBuilder setListener(OnLongTwitListener listener) {
		cListener = listener;
		return this;
	}

	@Override
	protected CustomDialog onCreateDialog() {
		dialog = new CustomDialog(getContext());
		dialog.setView(view);
		return dialog;
	}

}
