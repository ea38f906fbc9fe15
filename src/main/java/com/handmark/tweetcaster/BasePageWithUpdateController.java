/*
 * Page that owns an UpdateController built by the subclass and wired to a callback. The controller
 * triggers update, reports new-item counts to a badge, and after each update runs the page's
 * finishing hooks in a fixed order.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.widget.TextView;

import com.handmark.utils.ViewHelper;

public abstract class BasePageWithUpdateController extends BasePage {

	private final UpdateController updateController;
	private final TextView counterTextView;
	
	protected UpdateController getUpdateController() {
		return this.updateController;
	}

	public BasePageWithUpdateController(Activity activity, int viewLayoutId, TextView badgeTV) {
		super(activity, viewLayoutId);
		this.counterTextView = badgeTV;
		// createUpdater is called from this constructor, before the subclass's field initializers
		// and constructor body run, so implementations must not rely on subclass fields.
		// counterTextView is assigned first.
		this.updateController = createUpdater(activity, new UpdateCallback() {
					@Override
					public void update() {
						BasePageWithUpdateController.this.update();
					}

					@Override
					public void displayNotification(int newItemCount) {
						// Skips the badge once the page is destroyed (no activity) or when it has
						// no badge view.
						if (getActivity() != null) {
							if (BasePageWithUpdateController.this.counterTextView != null) {
								BasePageWithUpdateController.this.setNewCounterValue(newItemCount);
							}
						}
					}

					@Override
					public void afterUpdate(int newItemCount) {
						// The widget refresh runs only when the update brought new items. The
						// timestamp is renewed on every update, before updateFooterByTimer runs.
						if (newItemCount != 0) {
							BasePageWithUpdateController.this.widgetUpdate();
						}
						BasePageWithUpdateController.this.getLastUpdated().update();
						BasePageWithUpdateController.this.onUpdateFinish();
						BasePageWithUpdateController.this.updateFooterByTimer();
						BasePageWithUpdateController.this.restoreScrollPosition();
					}
				});
	}

	protected abstract UpdateController createUpdater(Activity activity, UpdateCallback updateCallback);

	protected void setNewCounterValue(int newItemCount) {
		counterTextView.setText(String.valueOf(newItemCount));
		// The badge is hidden for a count of zero and shown otherwise.
		ViewHelper.setVisibility(counterTextView, newItemCount != 0);
	}

	protected void widgetUpdate() {
	}

	protected void onUpdateFinish() {
	}

	protected void restoreScrollPosition() {
	}

}
