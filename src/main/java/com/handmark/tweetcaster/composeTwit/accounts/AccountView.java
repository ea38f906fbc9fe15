/*
 * Wraps one account row, whose large icon, small overlay icon and toggle are looked up once in the
 * constructor. setDefaultIcon shows a fixed image and hides the overlay. displayAvatar loads the
 * user's image and shows the overlay with the given resource.
 */
package com.handmark.tweetcaster.composeTwit.accounts;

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
        accountIcon = (ImageView) container.findViewById(R.id.account_icon);
        miniIcon = (ImageView) container.findViewById(R.id.mini_icon);
        toggleButton = (ToggleButton) container.findViewById(R.id.switch_button);
    }

    public void setDefaultIcon(int res) {
        miniIcon.setVisibility(View.GONE);
        accountIcon.setImageResource(res);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void displayAvatar(String url, int miniIconRes) {
        MediaDisplayer.displayUserImage(url, accountIcon);
        miniIcon.setImageResource(miniIconRes);
        miniIcon.setVisibility(View.VISIBLE);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener,
                                           long id) {
        // The account id is stored as the toggle's tag, so the listener can read it back from the
        // CompoundButton it receives.
        toggleButton.setTag(id);
        toggleButton.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked) {
        // CompoundButton calls its listener when the state changes, so calling this after
        // setOnCheckedChangeListener can trigger it.
        toggleButton.setChecked(checked);
    }
}
