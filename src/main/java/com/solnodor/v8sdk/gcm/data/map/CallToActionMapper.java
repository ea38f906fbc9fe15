/*
 * Converts call-to-action buttons into V8Notification.Action objects. Each action takes its id,
 * title and icon from the parent notification given at construction, and its launch URI, own title
 * and own icon from the button. The collection overload feeds each button through the single-item
 * map in iteration order, so all actions from one mapper share the same parent fields and
 * reengagement flag.
 */
package com.solnodor.v8sdk.gcm.data.map;

import com.solnodor.v8sdk.gcm.EntityMapper;
import com.solnodor.v8sdk.gcm.data.network.models.GcmNotification;
import com.solnodor.v8sdk.gcm.domain.V8Notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CallToActionMapper implements EntityMapper<GcmNotification.CallToAction, V8Notification.Action> {

    private final GcmNotification mParentNotification;
    private final boolean mIsReengagement;

    public CallToActionMapper(GcmNotification parentNotification, boolean isReengagement) {
        this.mParentNotification = parentNotification;
        this.mIsReengagement = isReengagement;
    }

    @Override
    public V8Notification.Action map(GcmNotification.CallToAction callToAction) {
        // The id, title and icon stored in the action's base fields describe the parent
        // notification, not the button.
        String notificationId = mParentNotification.getPackageName();
        String notificationTitle = mParentNotification.getTitle();
        String notificationIconUri = mParentNotification.getIcon();

        String actionLaunchUri = callToAction.getUri();
        String actionTitle = callToAction.getTitle();
        String actionIconUri = callToAction.getImg();

        return new V8Notification.Action(notificationId, notificationTitle,
                notificationIconUri,
                actionLaunchUri,
                actionTitle,
                actionIconUri,
                mIsReengagement);
    }

    @Override
    public List<V8Notification.Action> map(Collection<GcmNotification.CallToAction> obj) {
        // Presized to the input count; an empty collection yields an empty list, and a null
        // collection throws before the loop.
        List<V8Notification.Action> result = new ArrayList<>(obj.size());
        for(GcmNotification.CallToAction callToAction: obj) {
            result.add(map(callToAction));
        }
        return result;
    }
}
