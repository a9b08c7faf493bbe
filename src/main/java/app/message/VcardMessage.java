/*
 * A contact card. appendFields writes JID and NICKNAME only when they are set, then always writes
 * CIVETID, HEADURL and VCARDTYPE.
 */
package app.message;

import util.StringUtil;

public class VcardMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;
	public String jid;
	public String nickname;
	/**
	 * selranoId and headUrl default to empty strings, and a null set later is also written as
	 * empty, so CIVETID and HEADURL never hold the text null.
	 */
	public String selranoId = "";
	public String headUrl = "";
	public int vcardType = 0;

	public VcardMessage() {
		this.type = MsgType.vcard;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setVcardType(int vcardType) {
		this.vcardType = vcardType;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		if (this.jid != null) {
			xml.append("<JID>");
			// JID is appended raw, while NICKNAME goes through StringUtil.wrapCdata.
			xml.append(this.jid);
			xml.append("</JID>");
		}

		if (this.nickname != null) {
			xml.append("<NICKNAME>");
			xml.append(StringUtil.wrapCdata(this.nickname));
			xml.append("</NICKNAME>");
		}

		xml.append("<CIVETID>");
		xml.append(this.selranoId == null ? "" : this.selranoId);
		xml.append("</CIVETID>");
		xml.append("<HEADURL>");
		xml.append(this.headUrl == null ? "" : this.headUrl);
		xml.append("</HEADURL>");
		xml.append("<VCARDTYPE>");
		// An int, so the default gives <VCARDTYPE>0</VCARDTYPE>.
		xml.append(this.vcardType);
		xml.append("</VCARDTYPE>");
	}

	public String getSelranoId() {
		return selranoId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getJid() {
		return jid;
	}

	public String getNickname() {
		return nickname;
	}

	public int getVcardType() {
		return vcardType;
	}

	public void setSelranoId(String selranoId) {
		this.selranoId = selranoId;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}
}
