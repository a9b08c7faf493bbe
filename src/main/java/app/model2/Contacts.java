package app.model2;

import java.io.Serializable;

/**
 * Unset fields keep Java defaults: strings are null, rankId and type are 0, and both flags are
 * false.
 */
public class Contacts implements Serializable{
	private static final long serialVersionUID = 1L;
	public String jid ;
    public String contactName ;
    public String contactNum ;
    public int rankId ;
    public int type  ;
    public boolean contactState ;
    public boolean showToOther ;
    public String updateTime ;
    public String contactArea ;
    public String countryCode;

    public String getContactName() {
        return contactName;
    }

    public String getContactNum() {
        return contactNum;
    }

    public String getContactArea() { return contactArea; }

    public String getCountryCode() { return countryCode; }

    public String getJid() {
        return jid;
    }

    public int getRankId() {
        return rankId;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Boolean getters use the get prefix, so bean introspection still reports contactState and
     * showToOther as properties.
     */
    public boolean getContactState(){
        return contactState;
    }

    public boolean getShowToOther(){
        return showToOther;
    }


    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactNum(String contactNum) {
        this.contactNum = contactNum;
    }

    public void setContactState(boolean contactState) {
        this.contactState = contactState;
    }

    public void setContactArea(String contactArea) {
        this.contactArea = contactArea;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    public void setShowToOther(boolean showToOther) {
        this.showToOther = showToOther;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // The printed labels isShowToOther and contact_area differ from the field names, so a log
        // search by field name misses them.
        return "Contacts [jid=" + jid + ", contactName=" + contactName
                + ", contactNum=" + contactNum + ", rankId=" + rankId
                + ", type=" + type + ", contactState=" + contactState
                + ", isShowToOther=" + showToOther + ", updateTime="
                + updateTime + ", contact_area=" + contactArea
                + ", countryCode=" + countryCode + "]";
    }
}
