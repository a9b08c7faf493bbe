package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

/** A contact row of the contact page: the contact's jid and shown name. */
public class ContactEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String jid;
    public String name;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
