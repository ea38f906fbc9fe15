/*
 * Full-screen ad activity that shows one downloaded image split into a top and a bottom tap area,
 * each tied to its own link and prefilled tweet text carried as intent extras. getOpenIntent packs
 * the five values, onCreate starts the image load and wires both areas to one click listener, and
 * any tap ends the activity after acting on the extras for the area tapped.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.media.MediaLoader;

public class SplitScreenAdActivity extends BaseActivity {
	private static final String EXTRA_IMAGE_URL = "com.handmark.tweetcaster.splitscreen.imageurl";
	private static final String EXTRA_TOP_URL = "com.handmark.tweetcaster.splitscreen.topurl";
	private static final String EXTRA_TOP_MESSAGE = "com.handmark.tweetcaster.splitscreen.topmessage";
	private static final String EXTRA_BOTTOM_URL = "com.handmark.tweetcaster.splitscreen.bottomurl";
	private static final String EXTRA_BOTTOM_MESSAGE = "com.handmark.tweetcaster.splitscreen.bottommessage";

	public static Intent getOpenIntent(Context context, String imageUrl, String topUrl, String topMessage, String bottomUrl, String bottomMessage) {
		return new Intent(context, SplitScreenAdActivity.class).putExtra(EXTRA_IMAGE_URL, imageUrl).putExtra(EXTRA_TOP_URL, topUrl).putExtra(EXTRA_TOP_MESSAGE, topMessage).putExtra(EXTRA_BOTTOM_URL, bottomUrl).putExtra(EXTRA_BOTTOM_MESSAGE, bottomMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ad_split_activity);
		
		String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
		
		final ImageView image = (ImageView)findViewById(R.id.ad_image);
		
		// The callback hands back the image URL unchanged as the download URL, and the image view
		// is filled once the bitmap resolves.
		MediaLoader.load(imageUrl, false, new MediaLoader.MediaLoaderCallback() {

			@Override
			public String getDownloadUrlInBackground(String url) {
				return url;
			}

			@Override
			public void onResolved(String url, Bitmap bitmap) {
				image.setImageBitmap(bitmap);
			}
			
		});
		
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = null;
				String message = null;
				
				// A view that is neither click area leaves both values null, so the tap only
				// closes the activity.
				switch (v.getId()) {
				case R.id.ad_top_click_area:
					url = getIntent().getStringExtra(EXTRA_TOP_URL);
					message = getIntent().getStringExtra(EXTRA_TOP_MESSAGE);
					break;
					
				case R.id.ad_bottom_click_area:
					url = getIntent().getStringExtra(EXTRA_BOTTOM_URL);
					message = getIntent().getStringExtra(EXTRA_BOTTOM_MESSAGE);
					break;
				}
				
				// Link and message are independent, so an area with both extras opens the browser
				// intent and then the compose screen, while a missing extra skips its step.
				if (url != null)
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				
				if (message != null) {
					startActivity(ActivitiesHelper.getOpenComposeIntent(SplitScreenAdActivity.this, message));
					// The analytics event is logged only when compose text was present, not for a
					// link alone.
					FlurryAgent.onEvent("CLKTOACT_TWEET");
				}
				
				finish();
			}
			
		};
		
		findViewById(R.id.ad_top_click_area).setOnClickListener(onClickListener);
		findViewById(R.id.ad_bottom_click_area).setOnClickListener(onClickListener);
	}
}
