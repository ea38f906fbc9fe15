/*
 * Preset MenuDialog builder for a two-entry help menu. Item code 0 opens the FAQ page and code 1
 * opens the feedback page, each through an ACTION_VIEW intent.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;

import java.util.ArrayList;

public class HelpDialogBuilder extends MenuDialog.Builder {
	
	public HelpDialogBuilder(Context context) {
		super(context);
		setTitle(R.string.label_help);
		ArrayList<MenuItemDetails> items = new ArrayList<MenuItemDetails>();

		// The second argument is the code that onItemSelected switches on, so the two must stay in
		// step.
		items.add(new MenuItemDetails(R.string.label_faq, 0));
		items.add(new MenuItemDetails(R.string.label_submit_feedback, 1));

		setItems(items);
		
		setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(MenuItemDetails item) {
				if (item.code == 0) openFAQ();
				else if (item.code == 1) openFeedback();
			}
		});		
	}
	
	/**
	 * ACTION_VIEW leaves the choice of app for the web page to the system.
	 */
	private void openFAQ() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/forums/faq"));
		getContext().startActivity(intent);
	}
	
	private void openFeedback() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://feedback.example/forums/android"));
		getContext().startActivity(intent);
	}

}
