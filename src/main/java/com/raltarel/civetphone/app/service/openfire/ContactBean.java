/*
 * Carries one contact operation and its arguments as a Parcelable. The action and invite source
 * are held as enum constant names in plain strings so they parcel with writeString, and getAction
 * turns the name back into a ContactAction. writeToParcel and the Parcel constructor handle the
 * same six fields in the same order, so adding a field means changing both.
 */
package com.raltarel.civetphone.app.service.openfire;

import android.os.Parcel;
import android.os.Parcelable;

import app.roster.InviteExtension;

public class ContactBean implements Parcelable {

    public enum ContactAction {
        delete, add, refuse, changePwd, changeContactName, setToTop, notification;
    }

    /**
     * These defaults, delete for the action and NORMAL for the invite source, remain when a
     * constructor receives null.
     */
    public String action = ContactAction.delete.name();
    public String userJid;
    public String contactName;
    public String password;
    public String inviteType = InviteExtension.InviteSource.NORMAL.name();
    public int status;

    public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel in) {
            return new ContactBean(in);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };

    public ContactBean(Parcel in) {
        this.action = in.readString();
        this.userJid = in.readString();
        this.contactName = in.readString();
        this.password = in.readString();
        this.inviteType = in.readString();
        this.status = in.readInt();
    }

    public ContactAction getAction() {
        // Enum.valueOf throws NullPointerException when action is null, for instance after a
        // parcel carried null, and IllegalArgumentException for a name that is not a ContactAction
        // constant.
        return ContactAction.valueOf(action);
    }

    public String getContactName() {
        return contactName;
    }

    public String getPassword() {
        return password;
    }

    public int getStatus() {
        return status;
    }

    public String getUserJid() {
        return userJid;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }


    /**
     * Unlike the two-argument constructor, a null here throws NullPointerException instead of
     * keeping the current value.
     */
    public void setInviteType(InviteExtension.InviteSource inviteType) {
        this.inviteType = inviteType.name();
    }


    public void setStatus(int status) {
        this.status = status;
    }

    /** The contact (setUserJid) and its name (setContactName) under the names the contact pages use. */
    public void setJid(String jid) {
        setUserJid(jid);
    }

    public void setName(String name) {
        setContactName(name);
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    @Override
    public String toString() {
        return "ContactBean [action=" + action + ", userJID=" + userJid
                + ", contactName=" + contactName + ", password=" + password
                + ", status=" + status + ", inviteType=" + inviteType + "]";
    }

    /**
     * A null action leaves the delete default in place; the invite source stays NORMAL.
     */
    public ContactBean(ContactAction action) {
        super();
        if (action != null) {
            this.action = action.name();
        }
    }

    public ContactBean(ContactAction action, InviteExtension.InviteSource inviteType) {
        super();
        if (action != null) {
            this.action = action.name();
        }
        if (inviteType != null) {
            this.inviteType = inviteType.name();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(userJid);
        dest.writeString(contactName);
        dest.writeString(password);
        dest.writeString(inviteType);
        dest.writeInt(status);
    }

}
