/*
 * Builds a V8Notification from a GcmNotification, using the reengagement flag the caller passes
 * and CallToActionMapper for the buttons.
 */
package com.solnodor.v8sdk.gcm.data.map;

import com.solnodor.v8sdk.gcm.data.network.models.GcmNotification;
import com.solnodor.v8sdk.gcm.domain.V8Notification;

import java.util.List;

public class GcmV8NotificationMapper {

    public static V8Notification map(GcmNotification notification, boolean isReengagement) {
        // A null input produces null rather than a notification.
        if (notification != null) {
            String id = notification.getPackageName();
            // Falls back to the package name when no alternate id was set.
            String altId = notification.getAltId();
            String title = notification.getTitle();
            String iconUri = notification.getIcon();
            String launchUri = notification.getUri();
            String message = notification.getMessage();
            String bigText = notification.getBigText();
            String bigPicture = notification.getBigPicture();
            boolean isForced = notification.isForced();

            // getButtons gives an empty list when none were set, so the result always has a
            // non-null action list.
            List<V8Notification.Action> actions = new CallToActionMapper(notification, isReengagement)
                    .map(notification.getButtons());

            return new V8Notification(id, launchUri, title, iconUri, altId, message, bigText, bigPicture,
                    isForced, isReengagement, actions);
        }
        return null;
    }
}
