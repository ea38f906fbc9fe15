/*
 * Shows an about screen whose toolbar title joins the app name with a fixed version label. It also
 * wires three views to one click listener that opens a different external page for each view id
 * through TweetcasterLinks.
 */
package com.handmark.tweetcaster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.handmark.tweetcaster.utils.TweetcasterLinks;

public class AboutPinkActivity extends BaseActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_pink_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.setTitle(getString(R.string.app_name) + " - v9.2.6");

		// One listener serves all three views: the switch on the clicked view's id picks the page
		// to open, and any other id does nothing.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_donate:
					TweetcasterLinks.open(AboutPinkActivity.this, "http://store.feelyourboobies.com/hodopa.html");
					break;
				case R.id.button_terms:
					TweetcasterLinks.open(AboutPinkActivity.this, "http://vendor.example/terms");
					break;
				case R.id.text_link:
					TweetcasterLinks.open(AboutPinkActivity.this, "http://www.feelyourboobies.com");
					break;
				}
			}
		};

		findViewById(R.id.button_donate).setOnClickListener(clickListener);
		findViewById(R.id.button_terms).setOnClickListener(clickListener);
		findViewById(R.id.text_link).setOnClickListener(clickListener);
	}
}
