/*
 * Fills a profile container's description, web and location fields from a TwitUser and makes links
 * in the description clickable. The views are looked up once in the constructor, so show can be
 * called again for each user.
 */
package com.handmark.utils;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.twitapi.TwitUser;

public final class ProfileInfoAdditionalViewHelper
{
	private final TextView description;
	private final TextView web;
	private final TextView location;
	private final View ll_profile_web;
	private final View ll_profile_location;

	public ProfileInfoAdditionalViewHelper(View container)
	{
		description = (TextView) container.findViewById(R.id.profile_description);
		description.setMovementMethod(LinkMovementMethod.getInstance());
		web = (TextView) container.findViewById(R.id.profile_web);
		location = (TextView) container.findViewById(R.id.profile_location);
		ll_profile_web = (View) container.findViewById(R.id.ll_profile_web);
		ll_profile_location = (View) container.findViewById(R.id.ll_profile_location);
	}

	public void show(TwitUser user)
	{
		// A null or empty description leaves the old text as it was. The web and location rows, by
		// contrast, are always updated or hidden.
		if (user.description != null && user.description.length() > 0)
		{
			// Each CR or LF becomes a space, so a CRLF pair becomes two spaces and the bio shows
			// on one flowing line.
			String desc = user.description.replaceAll("\\r|\\n", " ");
			if (user.entities != null && user.entities.description != null)
			{

				description.setText(SpannableHelper.make(desc, user.entities.description));

			} else
				description.setText(desc);
			description.setMovementMethod(LinkMovementMethod.getInstance());

		}

		

		if (user.url != null && user.url.length() > 0)
		{
			// Entity-based spans are used only for t.co links that come with url entities; any
			// other URL is shown as plain text.
			if (user.url.contains("t.co/") && user.entities != null && user.entities.url != null)
			{
				web.setText(SpannableHelper.make(user.url, user.entities.url));

			} else
				web.setText(user.url);
			ll_profile_web.setVisibility(View.VISIBLE);
		} else
			ll_profile_web.setVisibility(View.INVISIBLE);

		if (user.location != null && user.location.length() > 0)
		{
			location.setText(user.location);
			ll_profile_location.setVisibility(View.VISIBLE);
		} else
			ll_profile_location.setVisibility(View.INVISIBLE);

	}

}
