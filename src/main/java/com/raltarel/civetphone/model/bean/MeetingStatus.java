/*
 * Holds one conference participant's state as a serializable value: identifiers (jid, conference
 * id, access number), the participant's display name, a connection count and a CallState. Fields
 * are public and can also be set through setters; getMeetingId and getPartner return the same
 * confId and jid values as getConfId and getJid.
 */
package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

public class MeetingStatus implements Serializable{
    /**
     * 会议状态
     * 
     */
    private static final long serialVersionUID = 1L;
    /**
     * Call and conference states for a participant; status holds one of these, and it stays null
     * until setStatus or a direct field write assigns it.
     */
    public enum CallState {
        init, // 等待显示
        ringing, // 呼叫中
        connected, //已接通
        disconnected, //已挂断
        noanswer, // 无人接听
        busy, // 通话中
        cannotcall,//无法接通
        close,//闭会
        open,//开会
        hangup,//挂断
        over,//结束
        nophones;//无可用的电话号码
    }
    public String jid;
    
    public String selranoNo;//瞬信号
    
    public String connetNum;//接入号玛
    
    public CallState status;
    
    public String connecName;//参会人的名字
    
    public String confId;
    public int connectCount;

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setConnecName(String connecName) {
        this.connecName = connecName;
    }

    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setConnetNum(String connetNum) {
        this.connetNum = connetNum;
    }

    public CallState getStatus() {
        return status;
    }

    public void setStatus(CallState status) {
        this.status = status;
    }

    public int getConnectCount() {
        return connectCount;
    }

    @Override
    public String toString() {
        // connectCount is not part of this text, so two instances that differ only in their count
        // print the same.
        return "[MeetingStatus : jid : " + jid + ", selranoNo : " + selranoNo + ", connetNum : " + connetNum
                + ", status : " + status + ", connecName : " + connecName + ", conf_id : " + confId;
    }
    

    public String getMeetingId() {
        return confId;
    }

    public String getPartner() {
        return jid;
    }
}
