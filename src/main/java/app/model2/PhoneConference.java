/*
 * Describes one phone conference: its identifier, the owner's jid, phone and name, its status,
 * subject, topic, description, creation time and participant list. equals and hashCode use only
 * conferenceIdentifier, so two instances with the same identifier match in sets and maps however
 * their other fields differ. Alias getters at the end return the identifier, the participants and
 * the creation time under other names.
 */
package app.model2;

import java.io.Serializable;
import java.util.List;

public class PhoneConference implements Serializable{
    
    private static final long serialVersionUID = 1L;
    /**
     * ownerJid starts as an empty string; every other field starts as null.
     */
    public String ownerJid                         = "";
    public String status;
    public String conferenceIdentifier ;
    public String ownerPhone;
    public String ownerName;
    public String subject;
    /**
     * Stored as passed by setParticipants and returned as is by getParticipants and getMembers, so
     * changes made through either reach this object.
     */
    public List<ConferenceParticipant> participants;
    //会议创建时间
    public String createTime;
    //会议描述
    public String description;
    //会议主题
    public String topic;

	public PhoneConference() {}

	public String getTopic() {
		return this.topic;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getConferenceIdentifier() {
		return this.conferenceIdentifier;
	}

	public String getCreateTime() {
		return this.createTime;
	}

	public String getDescription() {
		return this.description;
	}

	@Override
	public boolean equals(Object o) {
		// Any other object, including null, is not equal. Only the identifiers decide equality.
		if (!(o instanceof PhoneConference)) return false;
		PhoneConference con = (PhoneConference) o;
		// For example, identifiers "a" and "a" are equal, null and null are equal, and null and
		// "a" are not.
		return conferenceIdentifier == null ? con.getConferenceIdentifier() == null
				: conferenceIdentifier.equals(con.getConferenceIdentifier());

	}

	@Override
	public int hashCode() {
		// Gives 0 for a null identifier, which matches equals treating two null identifiers as
		// equal.
		return conferenceIdentifier == null ? 0 : conferenceIdentifier.hashCode();
	}

	public String getOwnerJid() {
		return this.ownerJid;
	}

	public String getOwnerName() {
		return this.ownerName;
	}

	public String getOwnerPhone() {
		return this.ownerPhone;
	}


	public List<ConferenceParticipant> getParticipants() {
		return participants;
	}


	public String getStatus() {
		return this.status;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setConferenceIdentifier(String conferenceIdentifier) {
		// Changing the identifier of an instance already held in a HashSet, or used as a HashMap
		// key, leaves it under its old hash.
		this.conferenceIdentifier = conferenceIdentifier;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setOwnerJid(String ownerJid) {
		this.ownerJid = ownerJid;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setOwnerPhone(String ownerPhone) {
		this.ownerPhone = ownerPhone;
	}

	public void setParticipants(List<ConferenceParticipant> participants) {
		this.participants = participants;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// subject, topic, description and ownerName are left out of the printout.
		return "[PhoneConference:  , ownerJID : " + ownerJid + " , status : "+ status
				+ " , conferenceIdentifier : " + conferenceIdentifier + " , createTime : " + createTime
				 + " , ownerPhone: " + ownerPhone 
				 + " , participant : " + participants + "]";
	}
	

	/**
	 * getId and getMeetingId both return conferenceIdentifier.
	 */
	public String getId() {
		return conferenceIdentifier;
	}

	public String getMeetingId() {
		return conferenceIdentifier;
	}

	public List<ConferenceParticipant> getMembers() {
		return participants;
	}

	/**
	 * Returns createTime unchanged.
	 */
	public String getStartTime() {
		return createTime;
	}
}
