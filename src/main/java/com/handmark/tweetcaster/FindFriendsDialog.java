/*
 * Builds a find-friends dialog with two buttons: one opens the suggestions screen and the other
 * opens the people search screen. The dialog is created once in the constructor, and show()
 * displays it and logs a Flurry event.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.flurry.android.FlurryAgent;

public class FindFriendsDialog {

	private final Activity activity;
	private final Dialog dialog;

	public FindFriendsDialog(Activity activity) {
		this.activity = activity;
		dialog = createDialog();
	}

	private Dialog createDialog() {
		final View view = createView();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.find_friends);
		builder.setView(view);

		return builder.create();
	}

	private View createView() {
		final View view = LayoutInflater.from(activity).inflate(R.layout.find_friends_dialog, null);

		view.findViewById(R.id.button_browse_categories).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, SuggestionsActivity.class);
				activity.startActivity(intent);
			}
		});

		view.findViewById(R.id.button_search_people).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, SearchResultActivityAddList.class);
				// The action string is the only data passed to the search screen besides the
				// target class.
				intent.setAction("follow_users");
				activity.startActivity(intent);
			}
		});

		return view;
	}

	public void show() {
		dialog.show();
		// The event is sent on every call, so showing the same dialog twice counts twice.
		FlurryAgent.onEvent("FIND_FRIENDS_OPEN");
	}
}
