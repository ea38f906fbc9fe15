/*
 * Wraps one inflated account row and holds its large icon, small badge icon and toggle button,
 * looked up by id once in the constructor. Callers either show a default icon with the badge
 * hidden, or load an avatar from a URL with a given badge shown. They then attach a listener to
 * the toggle, and the listener reads the account id back from the button's tag.
 */
package com.handmark.tweetcaster.compose.accounts;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;

class AccountView {
	private final View container;
	
	private final ImageView accountIcon;
	private final ImageView miniIcon;
	private final ToggleButton toggleButton;
	
	public AccountView(View container) {
		this.container = container;
		accountIcon = (ImageView)container.findViewById(R.id.account_icon);
		miniIcon = (ImageView)container.findViewById(R.id.mini_icon);
		toggleButton = (ToggleButton)container.findViewById(R.id.switch_button);
	}

	/**
	 * Hides the badge so that only the given resource shows in the large icon.
	 */
	public void setDefaultIcon(int iconRes) {
		miniIcon.setVisibility(View.GONE);
		accountIcon.setImageResource(iconRes);
	}
	
	public void hide() {
		container.setVisibility(View.GONE);
	}
	
	/**
	 * The avatar is loaded through MediaDisplayer, while the badge is a local resource that is
	 * made visible here.
	 */
	public void displayAvatar(String imageUrl, int miniIconRes) {
		MediaDisplayer.displayUserImage(imageUrl, accountIcon);
		miniIcon.setImageResource(miniIconRes);
		miniIcon.setVisibility(View.VISIBLE);
	}

	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener, long accountId) {
		//save tag for callback method
		toggleButton.setTag(accountId);
		toggleButton.setOnCheckedChangeListener(listener);
	}
	
	public void setChecked(boolean isChecked) {
		toggleButton.setChecked(isChecked);
	}
}
