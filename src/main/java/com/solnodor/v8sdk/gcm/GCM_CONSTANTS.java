/*
 * Holds the intent action names and extra keys that BaseGCMReceiver matches and reads. Actions are
 * compared with equals, so broadcasts must carry these exact strings. The notification actions
 * share one package-style prefix. The two GCM actions use the c2dm intent namespace instead.
 */
package com.solnodor.v8sdk.gcm;

public class GCM_CONSTANTS {
    /**
     * Key for the int index of the tapped call-to-action; the receiver defaults it to -1 when it
     * is absent.
     */
    public static final String EXTRA_CALL_TO_ACTION_SLOT
            = "com.solnodor.pushpin.EXTRA_CALL_TO_ACTION_SLOT";
    public static final String EXTRA_CAMPAIGN_ID
            = "com.solnodor.pushpin.EXTRA_CAMPAIGN_ID";
    public static final String EXTRA_NOTIFICATION
            = "com.solnodor.pushpin.EXTRA_NOTIFICATION";
    public static final String EXTRA_REASON
            = "com.solnodor.pushpin.EXTRA_REASON";
    public static final String ACTION_NOTIFICATION_DISPLAYED
            = "com.solnodor.pushpin.NOTIFICATION_DISPLAYED";
    public static final String ACTION_NOTIFICATION_NOT_DISPLAYED
            = "com.solnodor.pushpin.NOTIFICATION_NOT_DISPLAYED";
    public static final String ACTION_NOTIFICATION_FAILED
            = "com.solnodor.pushpin.NOTIFICATION_FAILED";
    public static final String ACTION_NOTIFICATION_CLICKED
            = "com.solnodor.pushpin.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_DISMISSED
            = "com.solnodor.pushpin.NOTIFICATION_DISMISSED";
    public static final String ACTION_GCM_RECEIVED
            = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_GCM_ERROR
            = "com.google.android.c2dm.intent.GCM_ERROR";
}
