/*
 * About screen whose link text and two buttons open fixed web pages in whatever app handles
 * ACTION_VIEW. create sets the layout and a title made of the app name plus a fixed version
 * suffix. It routes all three clicks to one listener that switches on the view id.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class AboutPink extends BaseActivity
{
	private static final String URL_SITE = "http://www.feelyourboobies.com";
	private static final String URL_DONATE = "http://store.feelyourboobies.com/hodopa.html";

	private final View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.text_link:
				openSite(URL_SITE);
				break;

			case R.id.button_donate:
				openSite(URL_DONATE);
				break;

			case R.id.button_terms:
				openSite("http://maker.example/terms");
				break;
			}

		}
	};

	public AboutPink()
	{
		// sessionRequired is cleared in the constructor, before any lifecycle callback runs.
		sessionRequired = false;
	}

	@Override
	public void create(Bundle savedInstanceState)
	{
		setContentView(R.layout.about_pink);

		String title = getText(R.string.app_name) + " - v9.0.0";
		setTitle(title);

		findViewById(R.id.button_donate).setOnClickListener(clickListener);
		findViewById(R.id.button_terms).setOnClickListener(clickListener);
		findViewById(R.id.text_link).setOnClickListener(clickListener);
	}

	private void openSite(String adress)
	{
		// If no app handles the view intent, startActivity throws ActivityNotFoundException, which
		// is not caught here.
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(adress));
		startActivity(viewIntent);
	}

}
