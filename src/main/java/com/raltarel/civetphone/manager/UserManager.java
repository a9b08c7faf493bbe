package com.raltarel.civetphone.manager;

import android.content.Context;

import com.raltarel.civetphone.model.bean.VCardInfo;

import app.model2.ContactInfo;
import app.store.VCardDao;

/** A user's profile as the profile screens show it, from the stored vCard (see VCardDao). */
public class UserManager {

    public static UserManager instance;
    public Context context;

    public UserManager(Context context) {
        this.context = context;
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The user's profile (jid, nickname, phone, head, organisation), or null when no vCard is stored. */
    public ContactInfo getContactInfo(String jid) {
        VCardInfo vcard = VCardDao.getInstance(context).getVCard(jid);
        if (vcard == null) {
            return null;
        }
        ContactInfo info = new ContactInfo();
        info.setJid(jid);
        info.setNickname(vcard.getNickname());
        info.setPhone(vcard.getPhone());
        info.setAvatarUrl(vcard.getHeadUrl());
        info.setOrganization(vcard.getOrganization());
        info.setOrganizationUnit(vcard.getOrganizationUnit());
        info.setFirstName(vcard.getFirstName());
        return info;
    }

    public ContactInfo getUserInfo(String jid) {
        return getContactInfo(jid);
    }
}
