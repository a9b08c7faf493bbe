package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.ChatMember;

import app.model2.SubscribeMainBean;
import app.store.MessageDao;
import app.store.SubscribeManager;
import util.StringUtil;

/**
 * The followed public accounts as the chat screen needs them, over SubscribeManager (the
 * already_sub table): lookup by jid or user name, the receive flag (is_propelling) and clearing
 * an account chat's unread messages.
 */
public class PublicAccountManager {

    public static PublicAccountManager instance;
    public Context context;

    public PublicAccountManager(Context context) {
        this.context = context;
    }

    public static synchronized PublicAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new PublicAccountManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The stored account for a jid, a "public_" jid or a bare user name; null when not followed. */
    public SubscribeMainBean find(String jid) {
        if (jid == null) {
            return null;
        }
        String id = jid.replace("public_", "");
        SubscribeManager manager = SubscribeManager.getInstance(context);
        SubscribeMainBean bean = manager.getByUser(StringUtil.toBareJid(id));
        if (bean == null) {
            bean = manager.getByUser(id.contains("@") ? StringUtil.getUserPart(id) : StringUtil.toJid(id));
        }
        return bean;
    }

    public ChatMember getAccount(String jid) {
        return ChatMember.of(find(jid));
    }

    public ChatMember getPublicAccount(String jid) {
        return getAccount(jid);
    }

    /** Loads the account record (before its detail screen opens). */
    public ChatMember loadAccount(String jid) {
        return getAccount(jid);
    }

    public boolean isPublicAccount(String jid) {
        return find(jid) != null;
    }

    /** 1 when the account's messages are received (is_propelling), else 0. */
    public int getReceiveState(String jid) {
        SubscribeMainBean bean = find(jid);
        return bean == null ? 0 : bean.getPageSize();
    }

    /** Sets the account chat's unread count; 0 marks all its received messages read. */
    public void setUnreadCount(String publicId, int count) {
        if (count == 0 && publicId != null) {
            MessageDao.getInstance(context).markPublicRead(StringUtil.getUserPart(publicId.replace("public_", "")));
        }
    }

    public void resetUnread(String publicId, int count) {
        setUnreadCount(publicId, count);
    }
}
