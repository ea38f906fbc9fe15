/*
 * Shows a list of strings with checkboxes and reports the final check state as a boolean array.
 * The Builder stores the title, icon, items, initial checks, listeners and button labels, and
 * onCreateDialog creates the dialog and hands them over. The dialog owns one ButtonsConfig: its
 * first button collects the ListView's checked rows and calls the confirm listener, and its second
 * button calls the cancel listener. Both listeners are read at click time, so it does not matter
 * that they are set after the items.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.tweetcaster.R;

public class MultiChoiceDialog extends CustomDialog {
	private OnCancelListener cancel_listener;
	private ListView choiceList;
	private OnConfirmListener listener;
	private ButtonsConfig bConfig;

	public interface OnConfirmListener {
		void onConfirm(boolean[] checks);
	}
	
	public interface OnCancelListener {
		void onCancel();
	}

	protected MultiChoiceDialog(Context context) {
		super(context);
		
		listener = null;
		cancel_listener = null;
		View content = getLayoutInflater().inflate(R.layout.dialog_multi_choice, null);
		choiceList = (ListView) content.findViewById(R.id.choiceList);		
		setView(content);

		configButtons();
	}

	protected void setPositiveButtonLabel(CharSequence positiveButtonLabel) {

		if (positiveButtonLabel != null) {
			bConfig.button1Text = positiveButtonLabel;
			setButtons(bConfig);
		}
	}

	protected void setnegativeButtonLabel(CharSequence negativeButtonLabel) {

		if (negativeButtonLabel != null) {
			bConfig.button2Text = negativeButtonLabel;
			setButtons(bConfig);
		}
	}

	protected void setMultiChoiceItems(String[] items, boolean[] checks ) {
		if (choiceList != null) {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getContext(),
					R.layout.list_item_multiple_choice, items);

			// Multiple-choice mode is needed so the ListView tracks the checked rows that the OK
			// handler later reads.
			choiceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			choiceList.setAdapter(adapter);
			
			// Initial checks are applied only when both arrays have the same length, and flag i
			// maps to row i. For example, 3 items with 2 flags leave all 3 rows unchecked.
			if (items.length == checks.length) {
				for (int i = 0; i < checks.length; i++)
					choiceList.setItemChecked(i, checks[i]);
			}
		}
	}
	
	private void configButtons() {
		
		// The labels default to the OK and cancel strings. The Builder's labels replace them only
		// when they are non-null.
		bConfig = new ButtonsConfig();
		bConfig.button1Text = getContext().getText(R.string.label_ok);
		bConfig.button2Text = getContext().getText(R.string.label_cancel);
		bConfig.click1 = new OnButtonClick() {

			public void onClick() {
				// The result covers every row in the list, and a row missing from the
				// SparseBooleanArray reads as false. With 4 rows and rows 0 and 2 checked, the
				// listener gets {true, false, true, false}.
				SparseBooleanArray checked_positions = choiceList.getCheckedItemPositions();
				int len = choiceList.getCount();
				boolean[] new_checks = new boolean[len];
				for (int p = 0; p < len; p++)
					new_checks[p] = checked_positions.get(p);
					
				if (listener != null) {
					listener.onConfirm(new_checks);
				}
			}
		};
		
		bConfig.click2 = new OnButtonClick() {

			public void onClick() {
				if (cancel_listener != null) {
					cancel_listener.onCancel();
				}
			}			
		};
		
		setButtons(bConfig);
	}
	
	protected void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}
	
	protected void setOnCancelListener(OnCancelListener listener) {
		this.cancel_listener = listener;
	}
	


	public static class Builder extends BuilderAbs<MultiChoiceDialog> {
		private CharSequence title = null;
		private int iconId = -1;
		/**
		 * Null listeners are stored as they are, and the button handlers check for null before
		 * calling them.
		 */
		private OnConfirmListener confirmListener = null;
		private OnCancelListener cancelListener = null;
		private CharSequence positiveButtonText = null;
		private CharSequence negativeButtonText = null;
		private String[] items;
		private boolean[] checks;
		
		
		public Builder(Context context) {
			super(context);
		}
		
		public Builder setTitle(int id) {
			title = this.getContext().getText(id);
			return this;
		}
		
		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}
		
		public Builder setIcon(int id) {
			this.iconId = id;
			return this;
		}
		
		
		public Builder setOnConfirmListener(OnConfirmListener confirmListener) {
			this.confirmListener = confirmListener;
			return this;
		}
		
		public Builder setOnCancelListener(OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}
		
		public Builder setPositiveButtonLabel(CharSequence positiveButtonLabel) {
			this.positiveButtonText = positiveButtonLabel;
			return this;
		}
		
		public Builder setNegativeButtonLabel(CharSequence negativeButtonLabel) {
			this.negativeButtonText = negativeButtonLabel;
			return this;
		}
		
		public Builder setPositiveButtonLabel(int id) {
			this.positiveButtonText = this.getContext().getText(id);
			return this;
		}

		public Builder setNegativeButtonLabel(int id) {
			this.negativeButtonText = this.getContext().getText(id);
			return this;
		}
		
		
		/**
		 * setMultiChoiceItems must be called on the Builder before the dialog is created, because
		 * the dialog reads the length of both arrays. Null labels keep the defaults, and null
		 * listeners make the clicks do nothing beyond the button's own action.
		 */
		protected MultiChoiceDialog onCreateDialog() {
			MultiChoiceDialog dialog = new MultiChoiceDialog(this.getContext());
			dialog.setHeader(iconId, title);
			dialog.setMultiChoiceItems(items, checks);
			dialog.setOnConfirmListener(confirmListener);
			dialog.setOnCancelListener(cancelListener);
			dialog.setPositiveButtonLabel(positiveButtonText);
			dialog.setnegativeButtonLabel(negativeButtonText);
			return dialog;
		}

		public Builder setMultiChoiceItems(String[] items,
				boolean[] checks) {
			this.items = items;
			this.checks = checks;
			return this;
		}
	}
}
