/*
 * Immutable holder for one notification payload and its list of call-to-action buttons. Its
 * getters expose the stored values directly, except the alternate id and the button list, which
 * substitute a default when the stored value is null. Instances are read by
 * GcmV8NotificationMapper and CallToActionMapper to build the domain notification and its actions.
 */
package com.solnodor.v8sdk.gcm.data.network.models;

import java.util.ArrayList;
import java.util.List;

public final class GcmNotification {

    private final String title;
    private final String uri;
    private final String message;
    private final String icon;
    private final String big_picture;
    private final String big_text;
    private final String package_name;
    private final boolean forced;
    private final String alt_id;
    private final List<CallToAction> buttons;

    /**
     * Parameter order differs from field order: uri comes first and title third, and big_image is
     * stored as big_picture, so positional callers must match this order exactly.
     */
    public GcmNotification(String uri,
                           String message,
                           String title,
                           String icon,
                           String big_image,
                           String big_text,
                           String packageName,
                           boolean forced,
                           String altid,
                           List<CallToAction> buttons) {
        this.title = title;
        this.uri = uri;
        this.message = message;
        this.icon = icon;
        this.big_picture = big_image;
        this.big_text = big_text;
        this.package_name = packageName;
        this.forced = forced;
        this.alt_id = altid;
        // The list reference is kept as given, so later changes to the caller's list show up in
        // getButtons.
        this.buttons = buttons;
    }

    public String getUri() {
        return uri;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getBigPicture() {
        return big_picture;
    }

    public String getBigText() {
        return big_text;
    }

    public String getPackageName() {
        return package_name;
    }


    public boolean isForced() {
        return forced;
    }

    public String getAltId () {
        // With alt_id null and package_name "pkg", this returns "pkg"; a set alt_id always wins.
        return alt_id == null ? package_name : alt_id;
    }

    public List<CallToAction> getButtons() {
        // When no buttons were set, each call returns a new empty list, so items added to it are
        // not kept.
        return buttons == null ? new ArrayList<CallToAction>() : buttons;
    }

    /**
     * One button of a notification: its label, image and launch URI, all left exactly as supplied.
     */
    public static class CallToAction {
        final String title;
        final String img;
        final String uri;

        public CallToAction(String title, String img, String uri) {
            this.title = title;
            this.img = img;
            this.uri = uri;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getUri() {
            return uri;
        }

    }
}
