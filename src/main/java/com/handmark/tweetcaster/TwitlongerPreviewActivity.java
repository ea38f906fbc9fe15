/*
 * Shows the full text behind a long-post link. When opened with ACTION_VIEW, a background thread
 * fetches the text for the intent's URL, then sets it (or a failure message) in the TextView on
 * the UI thread and hides the spinner. Other actions leave the spinner running with no text.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.handmark.services.twitLonger.TwitLongerService;

public class TwitlongerPreviewActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the progress indicator can't
		// be turned on.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.twitlonger_preview);
		setProgressBarIndeterminateVisibility(true);
		long_twit_text = (TextView) findViewById(R.id.long_twit_text);

		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action))
		{
			Uri uri = intent.getData();
			final String url = uri.toString();
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// expand tl.gd short links to the full twitlonger address
						String long_url = url;
						if (url.contains("http://tl.gd"))
							long_url = url.replace("tl.gd", "www.twitlonger.com/show");
						final String long_text = TwitLongerService.getFullTwitText(long_url);
						// The fetch runs off the main thread, so view updates are sent back with
						// runOnUiThread.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								long_twit_text.setText(long_text);
								setProgressBarIndeterminateVisibility(false);
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								long_twit_text.setText(R.string.twitlonger_get_text_fail);
								setProgressBarIndeterminateVisibility(false);
							}
						});
					}
				}
			}.start();
		}
	}

	private TextView long_twit_text;
}
