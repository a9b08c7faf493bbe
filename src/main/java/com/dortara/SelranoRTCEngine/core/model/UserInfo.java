/*
 * Describes one call participant by jid, nickname and avatar URL, together with flags for whether
 * the participant is still joining and whether they are in video rather than audio mode. Both
 * flags default to false.
 */
package com.dortara.SelranoRTCEngine.core.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * 昵称
     */
    private String nickName;

    private String jid;
    /**
     * 头像
     */
    private String headImgUrl;
    /**
     * 是否还在等待
     */
    private boolean isJoining = false;
    /**
     * 是否为视频状态，否则为音频状态
     */
    private boolean isVideo = false;

    public UserInfo() {
    }

    /**
     * The arguments run jid, nickName, headImgUrl here, but the four-argument constructor puts
     * nickName before jid, so swapping constructors means reordering arguments.
     */
    public UserInfo(String jid, String nickName, String headImgUrl) {
        this.jid = jid;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
    }

    public UserInfo(String nickName, String jid, String headImgUrl, boolean isJoining) {
        this.nickName = nickName;
        this.jid = jid;
        this.headImgUrl = headImgUrl;
        this.isJoining = isJoining;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public boolean isJoining() {
        return isJoining;
    }

    public void setJoining(boolean joining) {
        isJoining = joining;
    }
}
