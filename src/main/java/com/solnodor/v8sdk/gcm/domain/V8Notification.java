/*
 * Domain notification built from GcmNotification, extending LaunchableItem with message, big text,
 * big image, forced and reengagement flags, and a list of nested Action items. The public
 * constructors of both classes set the launch type to UNKNOWN. Parceling appends each class's
 * fields after the base fields and writes the actions as a typed list, so a notification and its
 * actions travel together through one Parcel and are rebuilt by CREATOR in the same order.
 */
package com.solnodor.v8sdk.gcm.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class V8Notification extends LaunchableItem {

    String alternateId;
    String message;
    String bigText;
    String bigImage;
    boolean forced;
    boolean isReengagement;

    List<V8Notification.Action> actions;

    /**
     * The id argument receives the package name from GcmV8NotificationMapper, which is why
     * getPackageName returns getId.
     */
    public V8Notification(String id, String launchUri, String title, String iconUri, String alternateId, String message, String bigText, String bigImage, boolean forced, boolean isReengagement, List<Action> actions) {
        super(LaunchType.UNKNOWN, id, launchUri, title, iconUri);
        this.alternateId = alternateId;
        this.message = message;
        this.bigText = bigText;
        this.bigImage = bigImage;
        this.forced = forced;
        this.isReengagement = isReengagement;
        this.actions = actions;
    }

    public String getPackageName() {
        return getId();
    }

    public String getAlternateId() {
        return alternateId;
    }

    public String getMessage() {
        return message;
    }

    public String getBigText() {
        return bigText;
    }

    public String getBigImage() {
        return bigImage;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean isReengagement() {
        return isReengagement;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Action> getActions() {
        return actions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.alternateId);
        dest.writeString(this.message);
        dest.writeString(this.bigText);
        dest.writeString(this.bigImage);
        // Booleans travel as one byte each: 1 for true, 0 for false; reading treats any nonzero
        // byte as true.
        dest.writeByte(this.forced ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReengagement ? (byte) 1 : (byte) 0);
        // Each Action is written through its own writeToParcel, so the Action format must stay in
        // step with Action(Parcel).
        dest.writeTypedList(this.actions);
    }

    /**
     * Fields are read in the same order writeToParcel wrote them, starting with the base fields.
     */
    protected V8Notification(Parcel in) {
        super(in);
        this.alternateId = in.readString();
        this.message = in.readString();
        this.bigText = in.readString();
        this.bigImage = in.readString();
        this.forced = in.readByte() != 0;
        this.isReengagement = in.readByte() != 0;
        // Uses Action.CREATOR to rebuild each action; the list comes back as a new ArrayList.
        this.actions = in.createTypedArrayList(Action.CREATOR);
    }

    /**
     * Android requires this static CREATOR to recreate a V8Notification from a Parcel.
     */
    public static final Creator<V8Notification> CREATOR = new Creator<V8Notification>() {
        @Override
        public V8Notification createFromParcel(Parcel source) {
            return new V8Notification(source);
        }

        @Override
        public V8Notification[] newArray(int size) {
            return new V8Notification[size];
        }
    };

    /**
     * A call-to-action item: the inherited id, title and icon describe the parent notification,
     * while the inherited launch URI is the action's own, and its label and icon are kept in
     * separate fields.
     */
    public static class Action extends LaunchableItem {

        String actionTitle;
        String actionIconUri;
        boolean isReengagement;

        /**
         * Leaves every field null and the reengagement flag false.
         */
        public Action() {
        }

        public Action(String notificationId,
                      String notificationTitle,
                      String notificationIconUri,
                      String actionUri,
                      String actionTitle,
                      String actionIconUri,
                      boolean isReengagement) {
            // Argument order to the base constructor puts the action URI before the notification
            // title and icon, matching LaunchableItem's (type, id, launchUri, title, iconUri).
            super(LaunchType.UNKNOWN, notificationId, actionUri, notificationTitle, notificationIconUri);
            this.actionTitle = actionTitle;
            this.actionIconUri = actionIconUri;
            this.isReengagement = isReengagement;
        }

        public String getActionTitle() {
            return actionTitle;
        }

        public String getActionIconUri() {
            return actionIconUri;
        }

        public boolean isReengagement() {
            return isReengagement;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Action fields follow the base fields, and Action(Parcel) reads them back in the same
            // order.
            super.writeToParcel(dest, flags);
            dest.writeString(this.actionTitle);
            dest.writeString(this.actionIconUri);
            dest.writeByte(this.isReengagement ? (byte) 1 : (byte) 0);
        }

        protected Action(Parcel in) {
            super(in);
            this.actionTitle = in.readString();
            this.actionIconUri = in.readString();
            this.isReengagement = in.readByte() != 0;
        }

        /**
         * Also passed to createTypedArrayList when a V8Notification rebuilds its action list.
         */
        public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel source) {
                return new Action(source);
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };
    }
}
