package com.raltarel.civetphone.model.bean;

import app.model2.SubscribeMainBean;

/**
 * A public account as the chat screen shows it: its name, id (the account jid, passed on as
 * "public_id") and access info (the stored organisation restriction; "[noaccess]" when the user
 * may not use its menu).
 */
public class ChatMember {

    public String name;
    public String publicId;
    public String accessInfo;

    public static ChatMember of(SubscribeMainBean bean) {
        if (bean == null) {
            return null;
        }
        ChatMember member = new ChatMember();
        member.name = bean.getSubContent();
        member.publicId = bean.getUserJid();
        member.accessInfo = bean.getStatus();
        return member;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getAccessInfo() {
        return accessInfo;
    }

    public void setAccessInfo(String accessInfo) {
        this.accessInfo = accessInfo;
    }
}
