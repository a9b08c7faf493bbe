/*
 * Holds one phone-book contact as public fields with plain getters and setters, plus alias
 * accessors that reach the same fields under other names. Each alias reads or writes an existing
 * field directly, so a value set through one name is seen through all of its aliases. No method
 * validates, copies or trims anything, and null fields stay null.
 */
package app.model2;

import java.io.Serializable;

public class Contacts implements Serializable{
	/**
	 * A fixed serialVersionUID lets streams written before a field was added or dropped still
	 * deserialize; changing it makes such old streams fail with InvalidClassException.
	 */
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
     * Returns a primitive, so an unset state reads as false rather than null.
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
        // Lists only the first ten fields; ownerJid, remark, selected and phoneType do not appear
        // in the output.
        return "Contacts [jid=" + jid + ", contactName=" + contactName
                + ", contactNum=" + contactNum + ", rankId=" + rankId
                + ", type=" + type + ", contactState=" + contactState
                + ", isShowToOther=" + showToOther + ", updateTime="
                + updateTime + ", contact_area=" + contactArea
                + ", countryCode=" + countryCode + "]";
    }

	/*
	 * A phone-book entry under the names the meeting screens use: the name is contactName, the
	 * number contactNum, the prefix and country the country code and area.
	 */
	public String ownerJid;

	public String getOwnerJid() {
		return ownerJid;
	}

	public void setOwnerJid(String ownerJid) {
		this.ownerJid = ownerJid;
	}

	public String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * In-memory selection state with no alias; like every other field it is not transient, so it
	 * is serialized too.
	 */
	public boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int phoneType;

	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	public String getName() {
		return contactName;
	}

	public void setName(String name) {
		this.contactName = name;
	}

	public String getPhone() {
		return contactNum;
	}

	/**
	 * getPhone and getNumber both return contactNum, so a change through setPhone or setContactNum
	 * shows in both.
	 */
	public String getNumber() {
		return contactNum;
	}

	public void setPhone(String phone) {
		this.contactNum = phone;
	}

	public String getPrefix() {
		return countryCode;
	}

	public String getPhonePrefix() {
		return countryCode;
	}

	public int getContactType() {
		return type;
	}

	/**
	 * Writes contactArea, not countryCode, so getPrefix and getPhonePrefix are unaffected by this
	 * setter.
	 */
	public void setCountry(String country) {
		this.contactArea = country;
	}

	/**
	 * The order value is stored in rankId and read back through getRankId.
	 */
	public void setOrder(int order) {
		this.rankId = order;
	}
}
