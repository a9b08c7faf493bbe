/*
 * Describes one member of a phone conference: jid, the conference it belongs to, phone and names,
 * status values and an owner flag. PhoneConference keeps a list of these, and compareTo orders
 * them owner first. Alias accessors at the end map meeting-screen names onto the same fields, so
 * getPhone, getPartnerNumber and getParticipantPhone all read one value.
 */
package app.model2;

import java.io.Serializable;

public class ConferenceParticipant implements Serializable,Comparable<ConferenceParticipant>{
    private static final long serialVersionUID = 1L;
    /**
     * String fields start as empty strings rather than null, so readers and toString see "" until
     * a setter runs.
     */
    public String jid = "";

    public String conferenceIdentifier = "";
    public String participantPhone	= "";
    // 参与者名称
    public String participantName	= "";
    // 集团名称
    public String groupPartnerName = "";
    // 状态
    public String status = "";
    public int seq;
    // 号码名称
    public String phoneName = "";
    /**
     * phoneStatus, rank and phoneName have no setters. onPhoneStatusChanged and onRankUpdated are
     * empty and do not write them.
     */
    public int phoneStatus = 0;
    public int rank = 0;
    //是否为创建者：1为创建者
    public int isowner = 0;
    public int partnerType;
    // 备注
    public String remark = "";
    /**
     * Only the owner flag is compared, so a stable sort such as Collections.sort keeps non-owners
     * in input order. For example, [A(0), B(1), C(0)] becomes [B, A, C].
     */
    @Override
    public int compareTo(ConferenceParticipant conf) {
    	
        // Owners (isowner 1) go first; two owners or two non-owners compare as equal and give 0.
        if(this.isowner==1) return conf.isowner==1 ? 0 : -1;
        return conf.isowner==1 ? 1 : 0;
    }

	public String getRemark() {
		return remark;
	}

	public String getConferenceIdentifier() {
		return conferenceIdentifier;
	}

	public String getGroupPartnerName() {
		return groupPartnerName;
	}

	public int getIsOwner() {
		return isowner;
	}

	public String getJid() {
		return jid;
	}
	
	public String getParticipantName() {
		return participantName;
	}

	public String getParticipantPhone() {
		return participantPhone;
	}

	public int getPartnerType() {
		return partnerType;
	}

	public String getStatus() {
		return status;
	}

	public int getSeq() {
		return seq;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setConferenceIdentifier(String confId) {
		this.conferenceIdentifier = confId;
	}

	public void setGroupPartnerName(String groupPartnerName) {
		this.groupPartnerName = groupPartnerName;
	}

	public void setIsOwner(int isowner) {
		this.isowner = isowner;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void onPhoneStatusChanged(int status) {}

	public void setParticipantName(String participantName) {
		this.participantName = participantName;
	}

	public void setParticipantPhone(String participantPhone) {
		this.participantPhone = participantPhone;
	}

	public void setPartnerType(int partnerType) {
		this.partnerType = partnerType;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void onRankUpdated(int rank) {}

	@Override
	public String toString() {
		// phoneName, phoneStatus and rank appear here even though they have no setters; remark,
		// seq, callRole and type are left out.
		return "Participant [jid=" + jid + ", conferenceIdentifier="
				+ conferenceIdentifier + ", participantName=" + participantName
				+ ", participantPhone=" + participantPhone + ", phoneName="
				+ phoneName + ", status=" + status + ", phoneStatus=" + phoneStatus
				+ ", rank=" + rank + ", isowner="
				+ isowner + ", partnerType=" + partnerType + ", groupPartnerName="
				+ groupPartnerName + "]";
	}
	

	/*
	 * The meeting screens' names: the dialled number is participantPhone, the user jid, the meeting
	 * conferenceIdentifier and the own-line flag isowner.
	 */
	public int callRole;

	public int getCallRole() {
		return callRole;
	}

	public void setCallRole(int callRole) {
		this.callRole = callRole;
	}

	/**
	 * type and callRole are plain ints that default to 0 and play no part in comparison or
	 * printing.
	 */
	public int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPartnerNumber() {
		return participantPhone;
	}

	/**
	 * Writes participantPhone, so it also changes what getPhone and getParticipantPhone return.
	 */
	public void setPartnerNumber(String partnerNumber) {
		this.participantPhone = partnerNumber;
	}

	public String getPhone() {
		return participantPhone;
	}

	public String getUserId() {
		return jid;
	}

	/**
	 * Returns the same isowner value as getIsOwner.
	 */
	public int getSelfFlag() {
		return isowner;
	}

	/**
	 * Writes the same field as setConferenceIdentifier.
	 */
	public void setMeetingId(String meetingId) {
		this.conferenceIdentifier = meetingId;
	}
}
