/*
 * Stores one message id with its text in four language variants (cn, tw, en, jp), an active flag
 * and an update time, read and written through getters and setters.
 */
package app.model2;

public class LanguageEntry {

	public String msgId;
	public String cn;
	public String tw;
	public String en;
	public String jp;
	public int active;
	/**
	 * updateTime starts as an empty string; the other Strings start as null.
	 */
	public String updateTime = "";

	public LanguageEntry() {}

	public String getCn() {
		return cn;
	}

	public String getEn() {
		return en;
	}

	public int getActive() {
		return active;
	}

	public String getJp() {
		return jp;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTw() {
		return tw;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setEn(String en) {
		this.en = en;
	}

	/**
	 * Empty; it changes no field whatever type is passed.
	 */
	public void notifyChanged(int type) {}

	public void setActive(int active) {
		this.active = active;
	}

	public void setJp(String jp) {
		this.jp = jp;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setTw(String tw) {
		this.tw = tw;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		// Prints active under the key isActive and labels the class OaLanguage.
		return "OaLanguage{" +
				"msgId='" + msgId + '\'' +
				", cn='" + cn + '\'' +
				", tw='" + tw + '\'' +
				", en='" + en + '\'' +
				", jp='" + jp + '\'' +
				", isActive=" + active +
				", updateTime='" + updateTime + '\'' +
				'}';
	}
}
