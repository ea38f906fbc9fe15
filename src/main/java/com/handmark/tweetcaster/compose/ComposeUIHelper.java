/*
 * Wires an activity's drafts button, drafts counter and voice-input button to a Callback. The view
 * id setters must be called before onCreate, which looks the views up, registers a listener on the
 * shared DraftsDataList and does a first refresh; onDestroy unregisters that listener. A click on
 * the voice button starts speech recognition for a result, and the activity must forward
 * onActivityResult here so the first match reaches onInsertVoiceString. setCallback must run
 * before any click or handleIntent, because both call the callback without a null check.
 */
package com.handmark.tweetcaster.compose;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ComposeUIHelper {

	/**
	 * Request code that onActivityResult uses to recognise the speech result.
	 */
	private static final int REQUEST_VOICE = 80;

	private final Intent voiceIntent;

	public static interface Callback {
		public void onInsertVoiceString(String voiceString);
		public void openDrafts();
	}

	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	private final Activity activity;

	public ComposeUIHelper(Activity activity) {
		this.activity = activity;
		// The free-form language model asks the recognizer for dictation-style text rather than
		// short commands.
		voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	}

	// =================== Drafts ====================
	private int draftsButtonViewId = 0;

	public void setDraftsButtonViewId(int id) {
		draftsButtonViewId = id;
	}

	private int draftsCounterViewId = 0;

	public void setDraftsCounterViewId(int id) {
		draftsCounterViewId = id;
	}

	private View draftsButtonView;
	private TextView draftsCounterView;

	private final OnChangeListener draftsChangeListener = new OnChangeListener() {

		@Override
		public void onChange(boolean afterStreaming) {
			// Counts by fetching the full draft list. A count of 9 or more shows as "*": 3 shows
			// "3" and 12 shows "*". The button is hidden when there are no drafts.
			int draftsCount = DraftsDataList.getInstance().fetch().size();
			if (draftsCounterView != null)
				draftsCounterView.setText(draftsCount < 9 ? ""
						+ draftsCount : "*");
			if (draftsButtonView != null)
				ViewHelper.setVisibleOrGone(draftsButtonView,
						draftsCount > 0);
		}
	};

	// =================== Voice ====================
	private int voiceButtonViewId = 0;

	public void setVoiceButtonViewId(int id) {
		voiceButtonViewId = id;
	}

	// ==================== Lifecycle ======================

	private final android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == draftsButtonViewId)
				callback.openDrafts();
			else if (v.getId() == voiceButtonViewId)
				activity.startActivityForResult(voiceIntent, REQUEST_VOICE);
		}
	};

	public void onCreate() {
		draftsButtonView = activity.findViewById(draftsButtonViewId);
		draftsCounterView = (TextView) activity
				.findViewById(draftsCounterViewId);
		if (draftsButtonView != null)
			draftsButtonView.setOnClickListener(clickListener);
		DraftsDataList.getInstance().addOnChangeListener(draftsChangeListener);
		// Called once directly so the counter and button show the current drafts before any change
		// event arrives.
		draftsChangeListener.onChange(false);

		View voiceButtom = activity.findViewById(voiceButtonViewId);
		if (voiceButtom != null) {
			voiceButtom.setOnClickListener(clickListener);

			PackageManager pm = activity.getPackageManager();
			// The voice button is shown only when some installed activity can handle the speech
			// intent.
			List<?> activities = pm.queryIntentActivities(voiceIntent, 0);
			ViewHelper.setVisibleOrGone(voiceButtom, activities.size() > 0);
		}
	}

	/**
	 * Opens drafts when the launching intent carries the open_drafts extra set to true; a missing
	 * extra counts as false.
	 */
	public void handleIntent(Intent intent) {
		boolean openDrafts = intent.getBooleanExtra(
				"com.handmark.tweetcaster.open_drafts", false);
		if (openDrafts)
			callback.openDrafts();
	}

	public void onDestroy() {
		DraftsDataList.getInstance().removeOnChangeListener(draftsChangeListener);
	}

	/**
	 * Any result other than RESULT_OK, including a cancelled recognition, is ignored. Only the
	 * first match, which the recognizer ranks highest, is inserted.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_VOICE:
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches.size() > 0) {
					callback.onInsertVoiceString(matches.get(0));
				}
				break;
			}
		}
	}
}
