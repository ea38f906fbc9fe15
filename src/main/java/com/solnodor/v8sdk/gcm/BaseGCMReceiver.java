/*
 * Receives notification-lifecycle and GCM broadcasts, logs each intent, and routes it by its exact
 * action string to one overridable hook per event. Subclasses override only the hooks they need.
 * The hooks for displayed, not displayed, dismissed and received messages do nothing by default,
 * and the failed and error hooks only log. The click hook reads the notification and an optional
 * call-to-action slot from the extras. It then passes either the chosen action or the notification
 * itself to the launcher. Any action that matches none of the constants is logged as an error and
 * dropped.
 */
package com.solnodor.v8sdk.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnodor.v8sdk.gcm.domain.LaunchableItem;
import com.solnodor.v8sdk.gcm.domain.V8Notification;
import com.solnodor.v8sdk.gcm.launcher.V8Launcher;
import com.milelix.pushpin.PushLog;

/**
 * Base class for all V8 GCM BroadcastReceivers. Provides base functionality for
 * handling GCM and V8 notification events.
 *
 */
public abstract class BaseGCMReceiver extends BroadcastReceiver {
  private static final String TAG = "GCM_CONSTANTSReceiver";

  /**
   * Receives intents for all V8 notification events
   *
   * @param context
   * @param intent
   */
  @Override
  public final void onReceive(Context context, Intent intent) {
    PushLog.d(TAG, "onReceive(): " + intent.toUri(0));
    handleIntent(context, intent);
  }

  /**
   * Dispatches actions to their appropriate handlers
   *
   * @param intent
   */
  private void handleIntent(Context context, Intent intent) {
    String action = intent.getAction();
    // Comparisons use the exact strings from GCM_CONSTANTS, so a sender must use those constants
    // verbatim or the intent falls through to the unknown-action branch.
    if (action.equals(GCM_CONSTANTS.ACTION_NOTIFICATION_DISPLAYED)) {
      handleNotificationDisplayed(context, intent);
    } else if (action.equals(GCM_CONSTANTS.ACTION_NOTIFICATION_NOT_DISPLAYED)) {
      handleNotificationNotDisplayed(context, intent);
    } else if (action.equals(GCM_CONSTANTS.ACTION_NOTIFICATION_FAILED)) {
      handleNotificationFailed(context, intent);
    } else if (action.equals(GCM_CONSTANTS.ACTION_NOTIFICATION_CLICKED)) {
      handleNotificationClicked(context, intent);
    } else if (action.equals(GCM_CONSTANTS.ACTION_NOTIFICATION_DISMISSED)) {
      handleNotificationDismissed(context, intent);
    } else if (action.equals(GCM_CONSTANTS.ACTION_GCM_RECEIVED)) {
      handleGcmReceived(context, intent);
    } else if (action.equals(GCM_CONSTANTS.ACTION_GCM_ERROR)) {
      handleGcmError(context, intent);
    } else {
      PushLog.e(TAG, "Unknown action: " + action);
    }
  }

  public void handleNotificationDisplayed(Context context, Intent intent) {
  }

  public void handleNotificationNotDisplayed(Context context, Intent intent) {
  }

  public void handleNotificationFailed(Context context, Intent intent) {
    PushLog.e(TAG, "Failed to display notification", new RuntimeException("notification failed"));
  }

  public void handleNotificationClicked(Context context, Intent intent) {
    V8Notification notification = intent.getParcelableExtra(GCM_CONSTANTS.EXTRA_NOTIFICATION);
    String campaign = intent.getStringExtra(GCM_CONSTANTS.EXTRA_CAMPAIGN_ID);
    // A missing slot extra yields -1, which getAction treats as "no call-to-action chosen".
    int actionNumber = intent.getIntExtra(GCM_CONSTANTS.EXTRA_CALL_TO_ACTION_SLOT, -1);
    if (notification != null) {
      V8Notification.Action action = getAction(notification, actionNumber);
      // If no action resolves, the notification itself is launched. For example, slot 1 with two
      // actions launches the second action, while slot 5 or slot -1 launches the notification.
      LaunchableItem item = action != null ? action : notification;
      V8Launcher.get(context).launchItem(item);
    } else {
      PushLog.d(TAG, "Ignoring launch. Notification was null or campaign ID was null.");
    }
  }

  public void handleNotificationDismissed(Context context, Intent intent) {
  }

  public void handleGcmReceived(Context context, Intent intent) {
  }

  public void handleGcmError(Context context, Intent intent) {
    Exception gcmException = new RuntimeException("GcmError");
    PushLog.e(TAG, "GCM error occurred", gcmException);
  }

  protected abstract void handleRefreshContent(Context context);

  private V8Notification.Action getAction(V8Notification notification, int actionNumber) {
    V8Notification.Action action;
    try {
      // -1 short-circuits to null without touching the action list. Any other index that is out of
      // range, or a null action list, throws; the exception is caught below and the click falls
      // back to the notification.
      action = actionNumber == -1 ? null : notification.getActions().get(actionNumber);
    } catch (Exception e) {
      // This just covers fault tolerance for an error state already
      PushLog.e(TAG, e);
      action = null;
    }
    return action;
  }
}
