/*
 * Models a message event whose sender, recipient, text and entities live in nested message_create
 * objects. The getters read straight through that chain. The setters first build any missing link,
 * so a setter works on a freshly created event. Nested static classes mirror the nested data, and
 * MessageData collects attachment media into its entities.
 */
package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

public class TwitEvent extends TwitObject {
    public long created_timestamp = 0;
    public TwitUser sender;
    public TwitUser recipient;
    public MessageCreate message_create;
    public boolean read = false;

    /**
     * Reads through message_create without creating it, so the chain must already be set, for
     * example by parsing or by a setter.
     */
    public long getSenderId() {
        return message_create.sender_id;
    }

    public void setSenderId(long senderId) {
        createMessageCreateIfNull();
        message_create.sender_id = senderId;
    }

    public long getRecipientId() {
        return message_create.target.recipient_id;
    }

    public void setRecipientId(long recipientId) {
        createTargetIfNull();
        message_create.target.recipient_id = recipientId;
    }

    public String getText() {
        return message_create.message_data.text;
    }

    public void setText(String text) {
        createMessageDataIfNull();
        message_create.message_data.text = text;
    }

    public TwitStatus.TwitEntities getEntities() {
        return message_create.message_data.entities;
    }

    public void setEntities(TwitStatus.TwitEntities entities) {
        createMessageDataIfNull();
        message_create.message_data.entities = entities;
    }

    private void createMessageCreateIfNull() {
        if (message_create == null) message_create = new MessageCreate();
    }

    /**
     * message_create is created first so that the target can be attached to it; for example,
     * setRecipientId(5) on a new event builds both objects and leaves message_data null.
     */
    private void createTargetIfNull() {
        createMessageCreateIfNull();
        if (message_create.target == null) message_create.target = new Target();
    }

    private void createMessageDataIfNull() {
        createMessageCreateIfNull();
        if (message_create.message_data == null) message_create.message_data = new MessageData();
    }

    public static class Wrapper {
        public TwitEvent event;
    }

    public static class MessageCreate {
        public long sender_id = 0;
        public Target target;
        public MessageData message_data;
    }

    public static class Target {
        public long recipient_id = 0;
    }

    public static class MessageData {
        public String text;
        public TwitStatus.TwitEntities entities;

        /**
         * Media is added only when entities already exists, and its media list is created on first
         * use; when entities, the attachment or its media is null, nothing is stored.
         */
        public void jset_attachment(Attachment attachment) {
            if (attachment == null || attachment.media == null) return;

            if (entities != null) {
                if (entities.media == null) {
                    entities.media = new ArrayList<>();
                }
                entities.media.add(attachment.media);
            }
        }
    }

    public static class Attachment {
        public TwitStatus.TwitMedia media;
    }
}
