/*
 * Carries a notification whose meaning is set by an ActionType, with many optional strings, two
 * coordinates and an arbitrary content object, all filled through setters. toXml builds the whole
 * payload itself and does not use appendFields, which stays empty. It writes TYPE and ACTION
 * first, then each field under its own element in a fixed order. Fields that StringUtil.hasValue
 * rejects are skipped, as are coordinates equal to zero. Field text passes through escapeXml, and
 * only the irevert action reads content, which it expects to be a UserProfile.
 */
package app.message;

import java.util.List;

import app.model2.SortableItem;
import app.model2.UserProfile;

import util.StringUtil;

public class NotifyMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;
	public ActionType action;
	public String admin;
	/**
	 * Typed as Object; toXml reads it only when action is irevert, and then casts it to
	 * UserProfile.
	 */
	public Object content;
	public String description;
	public String extra;
	public String nickname;
	public String remark;
	public int participantType;
	public String jid;
	public String owner;
	public String ownerJid;
	public String subject;
	public String confId;
	public String date;
	public String cover;
	public String updateTime;
	public List<SortableItem> items;
	public String phoneName;
	public String phoneNum;
	public String contactPhone;
	public String status;
	public String dateTime;
	public String sourceName;
	/**
	 * latitude and longitude count as unset when exactly 0, and toXml then leaves them out.
	 */
	public double latitude;
	public double longitude;
	public String info;
	public int sequence;
	

	public NotifyMessage() {
		this.type = MsgType.notify;
	}
	
	public String getSourceName() {
		return this.sourceName;
	}
	
	public List<SortableItem> getItems() {
		return this.items;
	}
	
	public String getRemark() {
		return this.remark;
	}
	
	public Object getContent() {
		return this.content;
	}
	
	public String getPhoneName() {
		return phoneName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getOwnerJid() {
		return ownerJid;
	}

	public String getOwner() {
		return owner;
	}

	public int getParticipantType() {
		return participantType;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getStatus() {
		return status;
	}

	public String getConfId() {
		return confId;
	}

	/**
	 * Returns the same remark field as getRemark.
	 */
	public String getRemark2() {
		return this.remark;
	}

	public void setAction(ActionType action) {
		this.action = action;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setItems(List<SortableItem> items) {
		this.items = items;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setOwnerJid(String ownerJid) {
		this.ownerJid = ownerJid;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setParticipantType(int participantType) {
		this.participantType = participantType;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public ActionType getAction() {
		return action;
	}

	public String getAdmin() {
		return admin;
	}

	public String getInfo() {
		return info;
	}

	public String getJid() {
		return jid;
	}

	public int getSequence() {
		return sequence;
	}

	public String getExtra() {
		return extra;
	}

	public String getDescription() {
		return description;
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * Sets action at construction, and toXml needs it non-null; the no-argument constructor leaves
	 * it null until setAction is called.
	 */
	public NotifyMessage(ActionType action) {
		this.type = MsgType.notify;
		this.action = action;
	}

	/**
	 * Left empty because the overridden toXml below writes every element itself.
	 */
	@Override
	public void appendFields(StringBuilder xml) {
	}

	@Override
	public String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<content>");
		// TYPE is the fixed literal notify, not the value of the inherited type field.
		xml.append("<TYPE>notify</TYPE>");

		xml.append("<ACTION>");
		// action must be non-null here or this throws NullPointerException; an enum constant's
		// toString gives its declared name, so irevert gives <ACTION>irevert</ACTION>.
		xml.append(this.action.toString());
		xml.append("</ACTION>");
		
		// Each optional element below follows one pattern: it is written only if
		// StringUtil.hasValue accepts the field, and the value passes through escapeXml. The
		// element order stays fixed whatever subset of fields is set.
		if (StringUtil.hasValue(this.confId)) {
			xml.append("<CONF_ID>");
			xml.append(escapeXml(this.confId));
			xml.append("</CONF_ID>");
		}
	
		if (StringUtil.hasValue(this.phoneName)) {
			xml.append("<PHONENAME>");
			xml.append(escapeXml(this.phoneName));
			xml.append("</PHONENAME>");
		}
		
		if (StringUtil.hasValue(this.ownerJid)) {
			xml.append("<OWNER_JID>");
			xml.append(escapeXml(this.ownerJid));
			xml.append("</OWNER_JID>");
		}
		
		if (StringUtil.hasValue(this.owner)) {
			xml.append("<OWNER>");
			xml.append(escapeXml(this.owner));
			xml.append("</OWNER>");
		}
		
		if (StringUtil.hasValue(this.updateTime)) {
			xml.append("<UPDATE_TIME>");
			xml.append(escapeXml(this.updateTime));
			xml.append("</UPDATE_TIME>");
		}
		
		if (StringUtil.hasValue(this.participantType)) {
			xml.append("<PARTICIPANT_TYPE>");
			// The int is appended as decimal digits and needs no escaping.
			xml.append(this.participantType);
			xml.append("</PARTICIPANT_TYPE>");
		}
		
		if (StringUtil.hasValue(this.phoneNum)) {
			xml.append("<PHONENUM>");
			xml.append(escapeXml(this.phoneNum));
			xml.append("</PHONENUM>");
		}
		
		if (StringUtil.hasValue(this.jid)) {
			xml.append("<JID>");
			xml.append(escapeXml(this.jid));
			xml.append("</JID>");
		}
		
		if (StringUtil.hasValue(this.status)) {
			xml.append("<STATUS>");
			xml.append(escapeXml(this.status));
			xml.append("</STATUS>");
		}
		
		// Zero means unset, so a coordinate of exactly 0.0 is not written; longitude always comes
		// before latitude when both appear.
		if (longitude != 0) {
			xml.append("<longitude>");
			// StringBuffer.append(double) uses the Double.toString form, for example 116.4 or
			// 1.0E-5.
			xml.append(longitude);
			xml.append("</longitude>");
		}
		
		if (latitude != 0) {
			xml.append("<latitude>");
			xml.append(latitude);
			xml.append("</latitude>");
		}
		
		if (StringUtil.hasValue(this.info)) {
			xml.append("<Info>");
			xml.append(escapeXml(this.info));
			xml.append("</Info>");
		}
		
		if (StringUtil.hasValue(this.date)) {
			xml.append("<DATE>");
			xml.append(escapeXml(this.date));
			xml.append("</DATE>");
		}

		if (StringUtil.hasValue(this.nickname)) {
			xml.append("<NICKNAME>");
			xml.append(escapeXml(this.nickname));
			xml.append("</NICKNAME>");
		}

		if (StringUtil.hasValue(this.description)) {
			xml.append("<DESCRIPTION>");
			xml.append(escapeXml(this.description));
			xml.append("</DESCRIPTION>");
		}

		if (StringUtil.hasValue(this.subject)) {
			xml.append("<SUBJECT>");
			xml.append(escapeXml(this.subject));
			xml.append("</SUBJECT>");
		}

		if (StringUtil.hasValue(this.admin)) {
			xml.append("<ADMIN>");
			xml.append(escapeXml(this.admin));
			xml.append("</ADMIN>");
		}

		if (StringUtil.hasValue(this.cover)) {
			xml.append("<COVER>");
			xml.append(escapeXml(this.cover));
			xml.append("</COVER>");
		}
		
		// contactPhone goes under a lowercase phonenum element, separate from the PHONENUM element
		// used for phoneNum.
		if (StringUtil.hasValue(this.contactPhone)) {
			xml.append("<phonenum>");
			xml.append(escapeXml(this.contactPhone));
			xml.append("</phonenum>");
		}
		
		if (StringUtil.hasValue(this.dateTime)) {
			xml.append("<DateTime>");
			xml.append(escapeXml(this.dateTime));
			xml.append("</DateTime>");
		}

		// Both checks are needed: content is interpreted only for irevert, and a null content
		// skips the block before the cast is reached.
		if (this.content != null && this.action == ActionType.irevert) {
			try {
				// A content that is not a UserProfile throws ClassCastException, which the empty
				// catch swallows. If a getter throws partway through, the elements already
				// appended stay in the buffer, so the output can hold part of this block.
				UserProfile p = (UserProfile) this.content;
				// The nine elements take their text from the profile's getters in this order;
				// getCity feeds both date and place.
				xml.append("<date>");
				xml.append(escapeXml(p.getCity()));
				xml.append("</date>");
				xml.append("<mycontent>");
				xml.append(escapeXml(p.getBirthday()));
				xml.append("</mycontent>");
				xml.append("<place>");
				xml.append(escapeXml(p.getCity()));
				xml.append("</place>");
				xml.append("<type>");
				xml.append(escapeXml(p.getUserId()));
				xml.append("</type>");
				xml.append("<revertno>");
				xml.append(escapeXml(p.getPhone()));
				xml.append("</revertno>");
				xml.append("<torevertno>");
				xml.append(escapeXml(p.getEmail()));
				xml.append("</torevertno>");
				xml.append("<irevertid>");
				xml.append(escapeXml(p.getNickname()));
				xml.append("</irevertid>");
				xml.append("<ifriendcircleid>");
				xml.append(escapeXml(p.getGender()));
				xml.append("</ifriendcircleid>");
				xml.append("<lang>");
				xml.append(escapeXml(p.getAvatarUrl()));
				xml.append("</lang>");
			} catch (Exception e) {
			}
		}

		// Closed unconditionally, so the result is always a single content element.
		xml.append("</content>");
		return xml.toString();
	}

	/**
	 * Replaces the five XML-special characters with entity references and copies every other
	 * character. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null value returns
	 * null, and any other object is escaped through its toString.
	 */
	private static String escapeXml(Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString();
		// Sized to the input length; each escaped character grows the builder past that as needed.
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * The constant names are the text that toXml writes under ACTION, so renaming a constant
	 * changes the emitted value.
	 */
	public static enum ActionType {
		ifriendcircle, irevert, pttparticipantstatus, pttconferencestatus, verification, recommendfriend, civetmall, webcivetlogin, sayHi, kickParticipant, addParticipant, muc_setmaxusers, 
		muc_addParticipant, muc_kickParticipant, muc_changeNickname, muc_Complete, muc_changeSubject, muc_changeAdmin, muc_leaveRoom, muc_needAuth, muc_confirmInvite, muc_clear_notice, 
		MucJoinNewChatroom, MucJoinOldChatroom, MucKickParticipant,MucChangeSubject,	MucChangeNickname,MucLeaveRoom,MucChangeAdmin,MucSetMaxUsers, MucQrCodeJoinChatroom, MucChannelJoinChatroom,
		coverpraise, releaseBound, sql_backdoor, clean_data, forcedUpdate, pushmail, immediate_location, inews, unknown, new_locations, oa_func_update, oa_ad_update,
		pttmissedcall;
	}
}
