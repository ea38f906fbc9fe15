/*
 * Shows one large avatar image in a no-title dialog that closes on an outside tap. Loading starts
 * in onCreate on an AsyncTask through Kernel.loadBigImage, and the view may not exist yet when it
 * finishes. The result is therefore stored in avatarBitmap and flagged with isLoaded.
 * onPostExecute displays it at once if the view exists; otherwise onCreateView displays it when
 * the view is built. A null bitmap shows the failure message in place of the image.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.data.Kernel;

public class AvatarViewDialogFragment extends DialogFragment {
	
	private static String BUNDLE_KEY_URL = "url";
	private String mUrl;
	private View mProgressView;
	private ImageView mAvatarImage;
	private TextView mFailedMessage;
	
	private Bitmap avatarBitmap;
	private boolean isLoaded = false;
	
    /**
     * Create the fragment through this method, because onCreate reads the URL from the arguments
     * bundle and getArguments() is null when none were set.
     */
    static AvatarViewDialogFragment newInstance(String url) {
    	AvatarViewDialogFragment newFragment = new AvatarViewDialogFragment();

        // Supply input arguments as an arguments Bundle.
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_URL, url);
        newFragment.setArguments(args);
        return newFragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getArguments().getString(BUNDLE_KEY_URL);
		// Keeps the current theme and only removes the title area.
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
		new AsyncTask<String, Integer, Bitmap>() {
			
			protected Bitmap doInBackground(String ... params) {
				final String url = params[0];
				return Kernel.loadBigImage(url);
			}

			// Runs on the main thread, so the fields and views can be updated directly here.
			protected void onPostExecute(final Bitmap result) {
				isLoaded = true;
				avatarBitmap = result;
				// getView() is null before onCreateView; in that case onCreateView shows the image
				// later through the isLoaded flag.
				if(getView() != null)
					displayAvatar();
			}
		}.execute(mUrl);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.setCanceledOnTouchOutside(true);
		return d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_avatar_view_fragment, container, false);
		mProgressView = thisView.findViewById(R.id.avatar_view_progress_bar);
		mAvatarImage = (ImageView)thisView.findViewById(R.id.avatar_view_image);
		mFailedMessage = (TextView)thisView.findViewById(R.id.avatar_view_failed_loading);
		// Covers the case where loading finished before the view existed.
		if (isLoaded)
			displayAvatar();
		return thisView;
	}
	
	private void displayAvatar() {
		// The progress bar is hidden whether loading succeeded or failed.
		mProgressView.setVisibility(View.GONE);
		if (avatarBitmap == null) {
			mFailedMessage.setVisibility(View.VISIBLE);
		} else {
			mAvatarImage.setImageBitmap(avatarBitmap);
			mAvatarImage.setVisibility(View.VISIBLE);
		}
	}
}
