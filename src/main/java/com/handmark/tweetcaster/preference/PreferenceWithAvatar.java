/*
 * Adds an avatar image to the delete-button preference row, using its own row layout while keeping
 * the delete widget set by the parent. A caller sets either a remote image URL or a drawable
 * resource before the row is bound. On bind, the URL takes priority and is resolved through
 * UserHelper and loaded by MediaDisplayer; otherwise a positive resource id is shown.
 */
package com.handmark.tweetcaster.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.utils.UserHelper;

public class PreferenceWithAvatar extends PreferenceWithDeleteButton {

	/**
	 * Null means no remote image, so onBindView falls back to avatarResourceId.
	 */
	private String avatarUrl = null;
	private int avatarResourceId = 0;

	public PreferenceWithAvatar(Context context) {
		super(context);
		// Each constructor swaps in a row layout that should hold avatar_image_view; the delete
		// widget layout chosen by the parent constructor stays in place.
		setLayoutResource(R.layout.preference_with_avatar);
	}

	public PreferenceWithAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_with_avatar);
	}

	public PreferenceWithAvatar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.preference_with_avatar);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PreferenceWithAvatar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setLayoutResource(R.layout.preference_with_avatar);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		ImageView avatar = (ImageView)view.findViewById(R.id.avatar_image_view);
		if(avatar != null) {
			// The URL wins when both are set; a resource id of 0 or less counts as unset, and the
			// image view is left as the layout provides it.
			if(avatarUrl != null)
				MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(avatarUrl), avatar);
			else if (avatarResourceId > 0)
				avatar.setImageResource(avatarResourceId);
		}
	}

	/**
	 * Neither setter calls notifyChanged, so the new image appears on the next bind of the row.
	 */
	public void setAvatarUrl(String url) {
		this.avatarUrl = url;
	}

	public void setAvatarResourceId(int resId) {
		this.avatarResourceId = resId;
	}

}
