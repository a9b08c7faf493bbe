package com.raltarel.civetphone.model.bean;

/** A chat's kind for the call screen (0 a one-to-one chat). */
public class ChatGroupInfo {

    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
