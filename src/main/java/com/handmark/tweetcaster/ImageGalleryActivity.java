/*
 * Shows a grid of images from a static data list that callers must fill before starting the
 * activity, and closes at once when that list is empty. The activity does not require a session,
 * so each navigation button checks for a current session before opening a screen that needs one.
 * The grid adapter is destroyed along with the activity.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.tweetcaster.db.BaseDataList;

public class ImageGalleryActivity extends BaseActivity {

	/**
	 * Handed over through a static field instead of the intent; create1 only reads it and never
	 * clears it.
	 */
	public static BaseDataList staticDataList;
	
	public ImageGalleryActivity() {
		// Lets the gallery open without a signed-in session.
		sessionRequired = false;
	}
	
	private GridView gallery;
	private ImageGalleryAdapter adapter;

	@Override
	protected void create1(Bundle savedInstanceState) {
		setContentView(R.layout.imagegallery_activity);

		if (staticDataList == null) {
			// The layout is already set, but no adapter exists, which is why onDestroy checks for
			// null.
			finish();
			return;
		}
		
		gallery = (GridView) findViewById(R.id.gallery);
		adapter = new ImageGalleryAdapter(this, staticDataList);
		gallery.setAdapter(adapter);
		
		TextView tv = (TextView) findViewById(R.id.empty_text);
		tv.setText(R.string.no_images);
		tv.setTextColor(Color.WHITE);
		gallery.setEmptyView(findViewById(R.id.empty));
		
		findViewById(R.id.search).setOnClickListener(searchClickListener);
		findViewById(R.id.create).setOnClickListener(createClickListener);
		findViewById(R.id.home).setOnClickListener(homeClickListener);
		
		TextView listText = (TextView)findViewById(R.id.list_text);
		listText.setText(R.string.filter_gallery);
	}
	
	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.destroy();
		}
		super.onDestroy();
	}
	
	
	// Click on home button
	View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// With a session the home button goes to the timeline, otherwise to the accounts
			// screen, and the gallery closes in both cases.
			if (Tweetcaster.kernel != null 
					&& Tweetcaster.kernel.getCurrentSession() != null) {
				
				Intent intent = new Intent(ImageGalleryActivity.this, TimelineActivity.class);
				startActivity(intent);
				
			} else {
				Intent intent = new Intent(ImageGalleryActivity.this, Accounts.class);
				startActivity(intent);
			}

			finish();
		}
	};
	
	// Click on create new twit button
	View.OnClickListener createClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a session, this button does nothing.
			if (Tweetcaster.kernel != null 
					&& Tweetcaster.kernel.getCurrentSession() != null) {
				Intent intent = new Intent(ImageGalleryActivity.this, NewTwitActivity.class);
				startActivity(intent);
			}
		}
	};
	
	// Click on search
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Tweetcaster.kernel != null 
					&& Tweetcaster.kernel.getCurrentSession() != null) {
				Intent intent = new Intent(ImageGalleryActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		}
	};
}
