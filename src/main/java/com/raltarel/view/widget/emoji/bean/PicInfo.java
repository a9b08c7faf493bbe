package com.raltarel.view.widget.emoji.bean;

/** A picture of a mall order: its id, source url and the order (pact) it belongs to. */
public class PicInfo {

    public String picId;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String picSrc;

    public String getPicSrc() {
        return picSrc;
    }

    public void setPicSrc(String picSrc) {
        this.picSrc = picSrc;
    }

    public String pactId;

    public String getPactId() {
        return pactId;
    }

    public void setPactId(String pactId) {
        this.pactId = pactId;
    }
}
