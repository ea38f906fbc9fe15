/*
 * Holds one incoming message: action, URI, type, campaign id and two string-keyed maps of
 * notifications, regular and reengagement. The constructor always leaves both maps null, so the
 * map getters substitute empty maps.
 */
package com.solnodor.v8sdk.gcm.data.network.models;

import java.util.HashMap;
import java.util.Map;

public final class Message {

    private final String action;
    private final String uri;
    private final String type;
    private final String campaign_id;
    private final Map<String, GcmNotification> regular;
    private final Map<String, GcmNotification> reengage;

    /**
     * Known values for the action field; the constant name is spelled as it stands.
     */
    public final static String ACTION_NOTIFICAITON = "notification";
    public final static String ACTION_INTENT = "intent";

    /**
     * Known values for the type field.
     */
    public final static String TYPE_BROADCAST = "broadcast";
    public final static String TYPE_SERVICE = "service";

    public Message(String action, String uri, String type, String campaign_id) {
        this.action = action;
        this.uri = uri;
        this.type = type;
        this.campaign_id = campaign_id;
        this.regular = null;
        this.reengage = null;
    }

    public String getAction() {
        return action;
    }

    public String getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public String getCampaignId() {
        return campaign_id;
    }

    public Map<String, GcmNotification> getRegularNotifications() {
        // Each call with no map stored returns a new empty map, so changes to it are not kept.
        return regular == null ? new HashMap<String, GcmNotification>() : regular;
    }

    public Map<String, GcmNotification> getReengagementNotifications() {
        return reengage == null ? new HashMap<String, GcmNotification>() : reengage;
    }
}
