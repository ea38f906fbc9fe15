/*
 * Shows a screen for reporting problems: one button opens a feedback web page, the other builds an
 * email share intent. That intent carries the typed description, the device model, the Android
 * release and the app version, and attaches the log file whose path came in through getOpenIntent.
 * An empty description shows an alert instead of sending.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class SendLogActivity extends BaseActivity {
	
	/**
	 * Extra key under which getOpenIntent stores the log path read back when sending.
	 */
	private static final String EXTRA_FILEPATH = "com.handmark.tweetcaster.filepath";
	
	public static Intent getOpenIntent(Context context, String filepath) {
		return new Intent(context, SendLogActivity.class).putExtra(EXTRA_FILEPATH, filepath);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_log_layout);
		
		final EditText editText = (EditText)findViewById(R.id.text);
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_feedback:
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-feedback.example/feedback.php")));
					break;
				case R.id.button_send_log:
					// The description is required; without it only the alert is shown.
					if (editText.getText().length() > 0) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
				        sendIntent.setType("plain/text");
				        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
				        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "TweetCaster Logs");
				        sendIntent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString()
				        		+ "\nDevice: " + Build.MODEL
				        		+ "\nAndroid Version: " + Build.VERSION.RELEASE
				        		+ "\nTweetCaster Version: 9.2.6"
				        		+ "\n");
				        String filepath = getIntent().getStringExtra(EXTRA_FILEPATH);
				        if (filepath != null) {
				        	// The log is attached as a file URI built from the raw path, only when
				        	// the opening intent carried one.
				        	sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
				        }
				        // The chooser lets the user pick which app sends the email.
				        startActivity(Intent.createChooser(sendIntent, "Send TweetCaster Logs"));
					} else {
						AlertDialogFragment.show(SendLogActivity.this, R.string.send_log_empty_desc_message);
					}
					break;
				}
				
			}
		};
		
		findViewById(R.id.button_feedback).setOnClickListener(clickListener);
		findViewById(R.id.button_send_log).setOnClickListener(clickListener);
	}
}
