package com.raltarel.civetphone.model.bean;

/** The shown friend-circle post's author role (1: the owner may manage it). */
public class FriendItemInfo implements java.io.Serializable {

    public int role;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
