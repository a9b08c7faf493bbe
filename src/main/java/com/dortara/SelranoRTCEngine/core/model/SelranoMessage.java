package com.dortara.SelranoRTCEngine.core.model;

/**
 * One signalling message from the peer: who sent it, to whom, its type and its JSON body.
 */
public class SelranoMessage {
    private final String fromUser;
    private final String toUser;
    private final String type;
    private final String body;

    public SelranoMessage(String fromUser, String toUser, String type, String body) {
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.type = type;
        this.body = body;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "SelranoMessage{fromUser=" + fromUser + ", toUser=" + toUser + ", type=" + type + ", body=" + body + "}";
    }
}
