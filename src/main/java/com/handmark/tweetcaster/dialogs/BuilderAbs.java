/*
 * Base class for dialog builders, holding the Context for subclasses. create returns whatever
 * onCreateDialog builds, and show creates the dialog and then displays it.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;

public abstract class BuilderAbs<T extends CustomDialog> {

	private final Context context;

	public BuilderAbs(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	protected abstract T onCreateDialog();

	public final T create() {
		T dialog = onCreateDialog();
		return dialog;
	}

	public final T show() {
		T dialog = create();
		dialog.show();
		return dialog;
	}
}
