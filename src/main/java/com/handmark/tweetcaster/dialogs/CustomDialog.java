/*
 * Builds the app's standard dialog shell from one layout: a header panel (icon, title, optional
 * right-hand image button), a content frame and a row of up to three buttons. The constructor
 * hides the header and the button row, and setHeader, setView and setButtons then show and fill
 * only the parts they are given. The nested Builder stores values and applies them in that order
 * in onCreateDialog. One shared click listener routes each press to the OnButtonClick stored for
 * that view and, unless isNoDismiss is set, closes the dialog afterwards.
 */
package com.handmark.tweetcaster.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;

public class CustomDialog extends Dialog {
	
	/**
	 * Callback with no arguments, run when one of the three buttons or the header right button is
	 * pressed.
	 */
	public interface OnButtonClick {
		public void onClick();
	}
	
	private OnButtonClick headerRightButtonClick = null;
	
	/**
	 * Set from ButtonsConfig in setButtons. A null entry means pressing that button only
	 * dismisses.
	 */
	private OnButtonClick click1 = null;
	private OnButtonClick click2 = null;
	private OnButtonClick click3 = null;
	
	/**
	 * When true, pressing button1 to button3 runs the callback but leaves the dialog open. It is
	 * copied from the config in setButtons.
	 */
	private boolean isNoDismiss = false;
	
	private final View headerPanel;
	private final ImageView iconView;
	private final TextView titleView;
	private final ImageView headerRightButton;
	private final FrameLayout contentContainer;
	private final View buttonsPanel;
	private final Button button1;
	private final Button button2;
	private final Button button3;

    /**
     * Shared by all four clickable views and tells them apart by view id, so these ids must match
     * those in the inflated layout.
     */
    private final View.OnClickListener buttonsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button1 && click1 != null) click1.onClick();
			if (v.getId() == R.id.button2 && click2 != null) click2.onClick();
			if (v.getId() == R.id.button3 && click3 != null) click3.onClick();
			if (v.getId() == R.id.dialog_title_right_button && headerRightButtonClick != null) headerRightButtonClick.onClick();
			// The header right button never closes the dialog. Other presses close it only after
			// their callback has run, so a callback still sees the dialog showing.
			if (v.getId() != R.id.dialog_title_right_button && !isNoDismiss) dismiss();			
		}
	};

	/**
	 * Inflates the layout with a null parent and looks up every part once, keeping them in final
	 * fields for the setters to use.
	 */
	protected CustomDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_custom_view, null);
		setContentView(dialogView);
		
		headerPanel = dialogView.findViewById(R.id.dialog_title_panel);
		iconView = (ImageView)headerPanel.findViewById(R.id.dialog_title_icon);
		titleView = (TextView)headerPanel.findViewById(R.id.dialog_title_string);
		headerRightButton = (ImageView)headerPanel.findViewById(R.id.dialog_title_right_button);
		headerRightButton.setOnClickListener(buttonsClickListener);
		
		contentContainer = (FrameLayout)dialogView.findViewById(R.id.dialog_content_container);
		buttonsPanel = dialogView.findViewById(R.id.dialog_buttons_panel);
		button1 = (Button)dialogView.findViewById(R.id.button1);
		button2 = (Button)dialogView.findViewById(R.id.button2);
		button3 = (Button)dialogView.findViewById(R.id.button3);
		
		// Both panels start hidden, so a dialog given no header or buttons shows only its content.
		headerPanel.setVisibility(View.GONE);
		buttonsPanel.setVisibility(View.GONE);
		
		button1.setOnClickListener(buttonsClickListener);
		button2.setOnClickListener(buttonsClickListener);
		button3.setOnClickListener(buttonsClickListener);
	}
	

	/**
	 * -1 means no icon and null means no title, and with both absent the header stays hidden.
	 * Otherwise the header is shown and the missing part is hidden; for example, setHeader(-1,
	 * "Help") shows only the text.
	 */
	protected void setHeader(int iconId, CharSequence title) {
		if (iconId != -1 || title != null) {
			headerPanel.setVisibility(View.VISIBLE);
			
			if (iconId == -1) {
				iconView.setVisibility(View.GONE);
			} else {
				iconView.setImageResource(iconId);
			}
			
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
		}
	}
	
	/**
	 * Follows the same rules as the resource overload, but loads the icon from a URL through
	 * MediaDisplayer.displayUserImage. A null URL hides the icon view.
	 */
	protected void setHeader(String iconUrl, CharSequence title) {
		if (iconUrl != null || title != null) {
			headerPanel.setVisibility(View.VISIBLE);
			
			if (iconUrl == null) {
				iconView.setVisibility(View.GONE);
			} else {
				MediaDisplayer.displayUserImage(iconUrl, iconView);
			}
			
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
		}
	}
	
	/**
	 * Shows the right image button but does not show the header panel, so the button is visible
	 * only if setHeader also revealed the header.
	 */
	protected void setHeaderRightButton(int iconResId, OnButtonClick onButtonClick) {
		headerRightButton.setVisibility(View.VISIBLE);
		headerRightButton.setImageResource(iconResId);
		headerRightButtonClick = onButtonClick;
	}
	
	/**
	 * Adds the content to the frame, and a null content leaves the frame empty. Each call adds
	 * another child rather than replacing the earlier one.
	 */
	protected void setView(View content) {
		if (content != null) {
			contentContainer.addView(content);
		}
	}

	/**
	 * A null config leaves the button row hidden. For each button, null text hides it; otherwise
	 * the button gets its text and callback.
	 */
	protected void setButtons(ButtonsConfig bConfig) {
		if (bConfig != null) {
			buttonsPanel.setVisibility(View.VISIBLE);
			
			int buttonsCount = 0;
			// Ends up as the last shown button and is used only when exactly one button is shown.
			Button activeButton = null;
			
			if (bConfig.button1Text == null) {
				button1.setVisibility(View.GONE);
			} else {
				button1.setText(bConfig.button1Text);
				click1 = bConfig.click1;
				buttonsCount ++;
				activeButton = button1;
			}
			
			if (bConfig.button2Text == null) {
				button2.setVisibility(View.GONE);
			} else {
				button2.setText(bConfig.button2Text);
				click2 = bConfig.click2;
				buttonsCount ++;
				activeButton = button2;
			}
			
			if (bConfig.button3Text == null) {
				button3.setVisibility(View.GONE);
			} else {
				button3.setText(bConfig.button3Text);
				click3 = bConfig.click3;
				buttonsCount ++;
				activeButton = button3;
			}
			
			// If only button2Text is set, the count is 1 and activeButton is button2. It gets
			// weight 0.5 and centred gravity, and both spacers are shown so it sits in the middle
			// instead of filling the row. The cast assumes the buttons' parent is a LinearLayout.
			if (buttonsCount == 1) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activeButton.getLayoutParams();
				params.gravity = Gravity.CENTER_HORIZONTAL;
				params.weight = 0.5f;
				activeButton.setLayoutParams(params);
				buttonsPanel.findViewById(R.id.dialog_buttons_panel_left_spacer).setVisibility(View.VISIBLE);
				buttonsPanel.findViewById(R.id.dialog_buttons_panel_right_spacer).setVisibility(View.VISIBLE);
			} else if (buttonsCount ==0) {
				buttonsPanel.setVisibility(View.GONE);
			}
			
			// The dismiss flag changes only when a non-null config is passed.
			isNoDismiss = bConfig.isNoDismiss;
		}
	}
	
	/**
	 * Plain value holder. A null text hides that button, and a null callback leaves the button
	 * with dismiss-only behaviour.
	 */
	public static class ButtonsConfig {
		public CharSequence button1Text = null;
		public CharSequence button2Text = null;
		public CharSequence button3Text = null;
		public OnButtonClick click1 = null;
		public OnButtonClick click2 = null;
		public OnButtonClick click3 = null;		
		public boolean isNoDismiss = false;
	}
	
	/**
	 * Collects header, content and button settings and applies them to a new CustomDialog when the
	 * dialog is created.
	 */
	public static class Builder extends BuilderAbs<CustomDialog> {
		
		private CharSequence title = null;
		private int iconId = -1;
		private View view = null;
		private ButtonsConfig bConfig = null;

		public Builder(Context context) {
			super(context);
		}
		
		public Builder setTitle(int titleResId) {
			title = getContext().getText(titleResId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int iconResId) {
			iconId = iconResId;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setButtons(ButtonsConfig bConfig) {
			this.bConfig = bConfig;
			return this;
		}

		@Override
		protected CustomDialog onCreateDialog() {
			CustomDialog dialog = new CustomDialog(getContext());
			dialog.setHeader(iconId, title);
			dialog.setView(view);
			dialog.setButtons(bConfig);
			return dialog;
		}
	}
}
