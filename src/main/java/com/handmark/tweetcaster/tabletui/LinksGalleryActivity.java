/*
 * Tablet screen that shows a gallery of link previews. create1 sets the layout, attaches a
 * LinksGalleryAdapter, jumps without animation to the "pos" extra (0 when absent) and leaves item
 * clicks unhandled.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.widget.Gallery;

import com.handmark.tweetcaster.BaseActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.db.DataList;

public class LinksGalleryActivity extends BaseActivity {
	private Gallery gallery;
	private LinksGalleryAdapter adapter;
	private DataList data;

    @Override
	protected void setTheme() {
	}

	@Override
	protected void create(Bundle savedInstanceState) {}

	@Override
	protected void create1(Bundle savedInstanceState) {
		setContentView(R.layout.tablet_imagegallery_activity);
		
		gallery = ((Gallery)findViewById(R.id.gallery));
		adapter = new LinksGalleryAdapter(this, data);
		gallery.setAdapter(adapter);
		// The false argument turns off the scroll animation for the first selection.
		gallery.setSelection(getIntent().getIntExtra("pos", 0), false);
		gallery.setOnItemClickListener(null);
	}
}
