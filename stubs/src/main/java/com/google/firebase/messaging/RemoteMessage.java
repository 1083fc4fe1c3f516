/*
 * Stand-in for Firebase's RemoteMessage: what the sender put in, read back by the getters.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/**
 * Keeps the given values; data is wrapped read-only, and a null map throws.
 */
public final class RemoteMessage {

    private final String from;
    private final String messageId;
    private final String messageType;
    private final Map<String, String> data;

    public RemoteMessage(String from, String messageId, String messageType, Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.messageType = messageType;
        this.data = Collections.unmodifiableMap(data);
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public Map<String, String> getData() {
        return data;
    }
}
