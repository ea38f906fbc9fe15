/*
 * Dialog for picking a color: a ViewColorPicker in CustomDialog content, a reset button and
 * OK/Cancel buttons. Reset sets the picker back to the shared default_color. OK passes the
 * picker's current color to an OnConfirmListener. The nested Builder collects the title, icon,
 * starting color, labels and listener, and onCreateDialog applies them to a new dialog. The
 * default OK and Cancel labels are replaced only by non-null labels.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.ViewColorPicker;

public class ColorPickerDialog extends CustomDialog {

	private ViewColorPicker picker;

	private OnConfirmListener listener = null;

	private CustomDialog.ButtonsConfig bConfig;

	private Button reset_button;
	/**
	 * Static and mutable, so one value is shared by every instance. The reset button reads it at
	 * click time, while a Builder copies it when constructed.
	 */
	public static int default_color = 0;

	public interface ColorChangedCallback {
		void onChanged(int color);
	}

	protected ColorPickerDialog(Context context) {
		super(context);

		// The content must be set and its views looked up before configButtons, whose click
		// handler uses picker.
		View contentView = getLayoutInflater().inflate(R.layout.color_view_blue, null);

		setView(contentView);

		picker = (ViewColorPicker) contentView.findViewById(R.id.color1);
		reset_button = ((Button) contentView.findViewById(R.id.button1));
		reset_button.setOnClickListener(resetListener);
		configButtons();
	}

	private View.OnClickListener resetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ColorPickerDialog.this.setColor(default_color);
		}
	};

	/**
	 * A null color is ignored, leaving the picker as it is. The Builder always passes a boxed int,
	 * so its color always applies.
	 */
	protected void setColor(Integer color) {
		if (color != null) {
			picker.setColor((int) color);
		}
	}

	protected void setPositiveButtonLabel(CharSequence label) {
		if (label != null) {
			// Reuses the config built in configButtons, so changing one label and re-applying it
			// keeps the other label and the click handler.
			bConfig.button1Text = label;
			setButtons(bConfig);
		}
	}

	protected void setnegativeButtonLabel(CharSequence label) {
		if (label != null) {
			bConfig.button2Text = label;
			setButtons(bConfig);
		}
	}

	private void configButtons() {
		bConfig = new CustomDialog.ButtonsConfig();
		bConfig.button1Text = getContext().getText(R.string.label_ok);
		bConfig.button2Text = getContext().getText(R.string.label_cancel);
		bConfig.click1 = new CustomDialog.OnButtonClick() {

			@Override
			public void onClick() {
				// listener is read at click time, so a listener set after configButtons still
				// receives the color.
				if (listener != null && picker != null) {
					listener.onConfirm(picker.getColor());
				}
			}
		};
		setButtons(bConfig);
	}

	public interface OnConfirmListener {
		void onConfirm(int color);
	}

	protected void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	public static class Builder extends BuilderAbs<ColorPickerDialog> {
		private CharSequence title = null;
		private int iconId = -1;
		/**
		 * Copied from default_color when this Builder is created. A later change to default_color
		 * does not reach this Builder unless setColor is called.
		 */
		private int color = default_color;

		private CharSequence positiveButtonText = null;
		private CharSequence negativeButtonText = null;

		private ColorPickerDialog.OnConfirmListener confirmListener = null;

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

		public Builder setColor(int color) {
			this.color = color;
			return this;
		}

		public Builder setOnConfirmListener(OnConfirmListener confirmListener) {
			this.confirmListener = confirmListener;
			return this;
		}

		public Builder setPositiveButtonLabel(CharSequence label) {
			positiveButtonText = label;
			return this;
		}

		public Builder setNegativeButtonLabel(CharSequence label) {
			negativeButtonText = label;
			return this;
		}

		public Builder setPositiveButtonLabel(int labelId) {
			positiveButtonText = getContext().getText(labelId);
			return this;
		}

		public Builder setNegativeButtonLabel(int labelId) {
			negativeButtonText = getContext().getText(labelId);
			return this;
		}

		@Override
		protected ColorPickerDialog onCreateDialog() {
			ColorPickerDialog dialog = new ColorPickerDialog(getContext());
			// When nothing was set, iconId stays -1 and title stays null, and both are passed to
			// setHeader as they are.
			dialog.setHeader(iconId, title);
			dialog.setColor(color);
			dialog.setOnConfirmListener(confirmListener);
			// Null labels are skipped, so the OK and Cancel defaults remain.
			dialog.setPositiveButtonLabel(positiveButtonText);
			dialog.setnegativeButtonLabel(negativeButtonText);
			return dialog;
		}
	}
}
