/*
 * Shows a draft dialog whose save, schedule, delete and cancel buttons share one click listener.
 * Every click first dismisses the dialog. Then, if an action listener is set, save maps to onSave,
 * shedule to onShedule and delete to onDiscard. Cancel matches no case and only closes the dialog.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.tweetcaster.R;

public class SaveDraftAndExitDialogBuilder extends BuilderAbs<CustomDialog> {

	private final View view;
	private OnActionListener actionListener;
	private CustomDialog dialog;

	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dismissing uses the field set in onCreateDialog, so the dialog must have been
			// created before any button is pressed.
			dialog.dismiss();

			if (actionListener != null) {
				switch (view.getId()) {
					case R.id.save:
						actionListener.onSave();
						break;
					case R.id.shedule:
						actionListener.onShedule();
						break;
					case R.id.delete:
						actionListener.onDiscard();
						break;
					default:
						break;
				}
			}
		}
	};
	public SaveDraftAndExitDialogBuilder(Context context) {
		super(context);

		view = LayoutInflater.from(context).inflate(R.layout.dialog_draft, null);
		view.findViewById(R.id.save).setOnClickListener(listener);
		view.findViewById(R.id.delete).setOnClickListener(listener);
		view.findViewById(R.id.cancel).setOnClickListener(listener);
        view.findViewById(R.id.shedule).setOnClickListener(listener);

	}

	public SaveDraftAndExitDialogBuilder setActionListener(OnActionListener listener) {
		this.actionListener = listener;
		return this;
	}

	@Override
	protected CustomDialog onCreateDialog() {
		dialog = new CustomDialog(getContext());
		dialog.setView(view);
		return dialog;
	}

	public interface OnActionListener {
		public abstract void onCancel();

		public abstract void onDiscard();

		public abstract void onSave();

        public abstract void onShedule();
	}
}
