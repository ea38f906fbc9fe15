/*
 * Base for notifications and their actions, holding id, launch URI, launch type, title and icon
 * URI along with their Parcel format. Subclasses write their own fields after calling
 * super.writeToParcel, and their Parcel constructors call the protected LaunchableItem(Parcel)
 * first. Reads must mirror writes field for field, so any field added here has to be written and
 * read at the same position.
 */
package com.solnodor.v8sdk.gcm.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * V8 has two types of launchable items - notifications and their CallToActions (action items)
 * This class encapsulates commonalities between these two types of entities
 */
public abstract class LaunchableItem implements Parcelable {

    /**
     * Parcels store the ordinal, so reordering these constants changes how written values are read
     * back.
     */
    public enum LaunchType {
        APP,
        WEB,
        UNKNOWN,
    }

    String id;
    String launchUri;
    LaunchType launchType;
    String title;
    String iconUri;

    /**
     * Leaves every field null.
     */
    public LaunchableItem() {
    }

    public LaunchableItem(LaunchType launchType, String id, String launchUri, String title, String iconUri) {
        this.launchType = launchType;
        this.id = id;
        this.launchUri = launchUri;
        this.title = title;
        this.iconUri = iconUri;
    }

    public LaunchType getLaunchType() {
        return launchType;
    }

    public String getId() {
        return id;
    }

    public String getLaunchUri() {
        return launchUri;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUri() {
        return iconUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null launch type, because an ordinal is never negative.
        dest.writeInt(this.launchType == null ? -1 : this.launchType.ordinal());
        dest.writeString(this.id);
        dest.writeString(this.launchUri);
        dest.writeString(this.title);
        dest.writeString(this.iconUri);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; an ordinal outside the enum's range would
     * throw ArrayIndexOutOfBoundsException.
     */
    protected LaunchableItem(Parcel in) {
        int tmpLaunchType = in.readInt();
        this.launchType = tmpLaunchType == -1 ? null : LaunchType.values()[tmpLaunchType];
        this.id = in.readString();
        this.launchUri = in.readString();
        this.title = in.readString();
        this.iconUri = in.readString();
    }

}
