/*
 * Shows the full text of a long-tweet link opened through a VIEW intent. It shows a progress view,
 * fetches the text on a background task, then hides the progress view and shows the text or a
 * failure message.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.view.View;
import android.widget.TextView;

import com.handmark.tweetcaster.services.TwitLongerService;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TwitlongerActivity extends BaseActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Other actions leave the activity without any content view.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            setContentView(R.layout.twit_longer_activity);
            final TextView textView = (TextView) findViewById(R.id.text);

            final View progressView = findViewById(R.id.progress);
            ViewHelper.setVisibleOrGone(progressView, true);

            // Runs on the parallel executor; the intent's data URI string becomes params[0].
            AsyncTaskCompat.executeParallel(new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String text = null;
                    try {
                        String link = params[0];
                        if (link.contains("http://tl.gd")) {
                            link = link.replace("tl.gd", "www.twitlonger.com/show");
                        }
                        text = TwitLongerService.getTweetText(link);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return text;
                }

                @Override
                protected void onPostExecute(String text) {
                    // Results arriving after the activity started finishing are dropped.
                    if (!isFinishing()) {
                        ViewHelper.setVisibleOrGone(progressView, false);
                        textView.setText(text == null ? getString(R.string.twitlonger_get_text_fail) : text);
                    }
                }
            }, getIntent().getData().toString());
        }
    }
}
