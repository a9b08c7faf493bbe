package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

/** A contact change the contact page waits to finish (e.g. a removal sent to the server): the contact and the action. */
public class PendingItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String jid;
    public String action;

    public PendingItem() {
    }

    public PendingItem(String jid, String action) {
        this.jid = jid;
        this.action = action;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
